// Stand-in for JavaPOS's JposException (org.javapos:javapos-contracts, not served here): the checked exception the
// device control interfaces in jpos/ declare.
package jpos;

public class JposException extends Exception {
}
