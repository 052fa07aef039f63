// Stand-in for the fenvilia library's UsbService (not obtainable): a USB link to the first attached device the app
// may use that has a bulk in and a bulk out endpoint. What the device sends goes to the read queue.
package com.fenvilia.connectivity;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.fenvilia.services.CommonService;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

public class UsbService {

    private static final int TIMEOUT = 1000;

    private final Context context;
    private final BlockingQueue<byte[]> readQueue;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;
    private volatile boolean running;

    public UsbService(Context context, CommonService service, BlockingQueue<byte[]> readQueue) {
        this.context = context;
        this.readQueue = readQueue;
    }

    /** Throws IOException when no such device is attached. */
    public synchronized void connect() throws IOException {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (!manager.hasPermission(device)) {
                continue;
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface candidate = device.getInterface(i);
                UsbEndpoint in = null;
                UsbEndpoint out = null;
                for (int e = 0; e < candidate.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = candidate.getEndpoint(e);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            in = endpoint;
                        } else {
                            out = endpoint;
                        }
                    }
                }
                if (in == null || out == null) {
                    continue;
                }
                UsbDeviceConnection opened = manager.openDevice(device);
                if (opened == null) {
                    continue;
                }
                if (!opened.claimInterface(candidate, true)) {
                    opened.close();
                    continue;
                }
                connection = opened;
                usbInterface = candidate;
                endpointOut = out;
                startReading(opened, in);
                return;
            }
        }
        throw new IOException("No USB device to connect to");
    }

    private void startReading(final UsbDeviceConnection opened, final UsbEndpoint in) {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    while (running) {
                        int len = opened.bulkTransfer(in, buffer, buffer.length, TIMEOUT);
                        if (len > 0) {
                            readQueue.put(Arrays.copyOf(buffer, len));
                        }
                    }
                } catch (InterruptedException ignore) {
                }
            }
        }).start();
    }

    public synchronized void write(byte[] data) {
        if (connection != null) {
            connection.bulkTransfer(endpointOut, data, data.length, TIMEOUT);
        }
    }

    public synchronized void disconnect() {
        running = false;
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }
}
