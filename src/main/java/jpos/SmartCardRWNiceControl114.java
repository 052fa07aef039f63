package jpos;

/**
 * The interface for JposSmartCardRWNice Control 1.14
 *
 */

public interface SmartCardRWNiceControl114 extends SmartCardRWNiceControl113 {
}
