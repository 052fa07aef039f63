// Stand-in for the fenvilia JavaPOS service base (not obtainable): what the connectivity classes tell the device
// service, here a change of its power state.
package com.fenvilia.services;

public interface CommonService {

    void setPowerState(int powerState, boolean notify);
}
