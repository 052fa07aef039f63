// Stand-in for the fenvilia library's WifiP2pService (not obtainable): over Wi-Fi Direct the device is reached by a
// TCP link to its group address, so this is the network link under another name.
package com.fenvilia.connectivity;

import com.fenvilia.services.CommonService;

import java.util.concurrent.BlockingQueue;

public class WifiP2pService extends NetworkService {

    public WifiP2pService(CommonService service, BlockingQueue<byte[]> readQueue) {
        super(service, readQueue);
    }

    public void disconnect() {
        stop();
    }
}
