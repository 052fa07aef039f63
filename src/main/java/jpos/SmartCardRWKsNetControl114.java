package jpos;

/**
 * The interface for JposSmartCardRWKsNet Control 1.14
 *
 */

public interface SmartCardRWKsNetControl114 extends SmartCardRWKsNetControl113 {
}
