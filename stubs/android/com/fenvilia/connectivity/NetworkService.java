// Stand-in for the fenvilia library's NetworkService (not obtainable): a TCP link to a network device. What the
// device sends goes to the read queue; when the device drops the link the service is told it is off line.
package com.fenvilia.connectivity;

import com.fenvilia.services.CommonService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

public class NetworkService {

    static final int STATE_NONE = 0;
    static final int STATE_CONNECTED = 2;

    private static final int CONNECT_TIMEOUT = 10000;

    private final CommonService service;
    private final BlockingQueue<byte[]> readQueue;
    private Socket socket;
    private int state = STATE_NONE;

    public NetworkService(CommonService service, BlockingQueue<byte[]> readQueue) {
        this.service = service;
        this.readQueue = readQueue;
    }

    synchronized int getState() {
        return state;
    }

    /** Blocks until connected; throws IOException when the device can't be reached. */
    public void connect(String host, Integer port) throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        final InputStream in = s.getInputStream();
        synchronized (this) {
            socket = s;
            state = STATE_CONNECTED;
        }
        final Socket connected = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        readQueue.put(Arrays.copyOf(buffer, len));
                    }
                } catch (IOException | InterruptedException ignore) {
                }
                boolean dropped;
                synchronized (NetworkService.this) {
                    dropped = socket == connected;
                }
                if (dropped) {
                    stop();
                    service.setPowerState(2004, true);
                }
            }
        }).start();
    }

    public void write(byte[] data) {
        OutputStream out;
        synchronized (this) {
            if (socket == null) {
                return;
            }
            try {
                out = socket.getOutputStream();
            } catch (IOException e) {
                return;
            }
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException ignore) {
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
            socket = null;
        }
        state = STATE_NONE;
    }
}
