/*
 * Declares no members of its own and inherits every method of SmartCardRWNiceControl110.
 */
package jpos;

public interface SmartCardRWNiceControl111 extends SmartCardRWNiceControl110 {
}
