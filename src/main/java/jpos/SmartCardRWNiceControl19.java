package jpos;

/**
 * The JavaPOS Control of the Smart Card Reader Writer 1.9 for Nice: the same contract as the KsNet one.
 */
public interface SmartCardRWNiceControl19 extends SmartCardRWKsNetControl19 {
}
