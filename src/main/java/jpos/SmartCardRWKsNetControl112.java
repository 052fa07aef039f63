/*
 * Declares no members; SmartCardRWKsNetControl113 inherits every SmartCardRWKsNetControl111 method
 * through it.
 */
package jpos;

public interface SmartCardRWKsNetControl112 extends SmartCardRWKsNetControl111 {
}
