// Stand-in for JavaPOS's StatusUpdateListener (org.javapos:javapos-contracts, not served here): only a parameter type of the device
// control interfaces in jpos/, which nothing implements.
package jpos.events;

public interface StatusUpdateListener {
}
