package jpos;

/**
 * <code>SmartCardRWNiceControl113</code>
 */
public interface SmartCardRWNiceControl113 extends SmartCardRWNiceControl112 {
}
