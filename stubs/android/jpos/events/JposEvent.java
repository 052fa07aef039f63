// Stand-in for JavaPOS's JposEvent (org.javapos:javapos-contracts, not served here): the base of device events,
// carried in com.fenvilia.connectivity.ConnectivityManager's event queue.
package jpos.events;

import java.util.EventObject;

public abstract class JposEvent extends EventObject {

    public JposEvent(Object source) {
        super(source);
    }
}
