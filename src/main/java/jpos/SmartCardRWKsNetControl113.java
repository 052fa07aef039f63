package jpos;

/**
 * <code>SmartCardRWKsNetControl113</code>
 */
public interface SmartCardRWKsNetControl113 extends SmartCardRWKsNetControl112 {
}
