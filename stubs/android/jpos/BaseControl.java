// Stand-in for JavaPOS's BaseControl (org.javapos:javapos-contracts, which the registry here does not serve): the
// base of the device control interfaces in jpos/. Nothing in the app calls its members.
package jpos;

public interface BaseControl {
}
