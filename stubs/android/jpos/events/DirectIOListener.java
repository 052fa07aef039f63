// Stand-in for JavaPOS's DirectIOListener (org.javapos:javapos-contracts, not served here): only a parameter type of the device
// control interfaces in jpos/, which nothing implements.
package jpos.events;

public interface DirectIOListener {
}
