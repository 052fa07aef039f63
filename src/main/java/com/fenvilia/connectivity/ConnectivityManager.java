/*
 * Process-wide singleton that picks one transport from a type string, builds the matching service,
 * and runs that service's connect step on a fresh single-thread executor, with an optional
 * timeout. The shared state is connectionType together with the per-transport service fields.
 * connect tears down the current link before it records the new type. write, getDeviceName and
 * disconnect all dispatch on connectionType, so they act only on the transport that connect last
 * selected.
 */
package com.fenvilia.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.fenvilia.services.CommonService;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jpos.events.JposEvent;

public class ConnectivityManager {

    private static final String TAG = "ConnectivityManager";

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still get one
     * instance.
     */
    private static ConnectivityManager inst = null;

    private BluetoothService bluetoothService;
    private NetworkService networkService;
    private UsbService usbService;
    private WifiP2pService wifiP2pService;

    private ConnectionType connectionType = ConnectionType.NONE;

    private ExecutorService executorService;
    /**
     * Kept from the last connect so that disconnect can reuse it as its awaitTermination poll
     * interval. A value of zero or less falls back to 100 ms.
     */
    private int timeout;

    private ConnectivityManager() {
    }

    public static synchronized ConnectivityManager getInstance() {
        if (inst == null) {
            inst = new ConnectivityManager();
        }
        return inst;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    /**
     * type must exactly match "Bluetooth", "Network" or "USB". For any other string, callable
     * stays null, so nothing is torn down or started and connectionType keeps its previous value.
     * The timeout bounds the whole connect step from outside the service.
     */
    public void connect(final CommonService service, final BlockingQueue<byte[]> readQueue, final BlockingQueue<JposEvent> eventQueue, final Context context, String type, String target, final boolean secure, int timeout) throws Exception {
        this.timeout = timeout;
        final String address = target;
        Callable<Void> callable = null;
        if (type.equals("Bluetooth")) {
            // Runs while connectionType still names the old transport, so the old service is
            // stopped before the new type overwrites it.
            disconnect();
            connectionType = ConnectionType.BLUETOOTH;
            callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (bluetoothService != null) {
                        bluetoothService.stop();
                        bluetoothService = null;
                    }
                    bluetoothService = new BluetoothService(context, service, readQueue);
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address.toUpperCase(Locale.getDefault()));
                    bluetoothService.connect(device, secure);
                    return null;
                }
            };
        } else if (type.equals("Network")) {
            disconnect();
            connectionType = ConnectionType.NETWORK;
            callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (networkService != null) {
                        networkService.stop();
                        networkService = null;
                    }
                    networkService = new NetworkService(service, readQueue);
                    // A target of "host:9200" splits into host "host" and port 9200. A target
                    // without a colon connects to port 9100. A non-numeric port throws inside the
                    // callable and reaches the caller through the ExecutionException branch below.
                    String[] addr = address.split(":");
                    if (addr.length > 1) {
                        networkService.connect(addr[0], Integer.valueOf(addr[1]));
                    } else {
                        networkService.connect(address, 9100);
                    }
                    return null;
                }
            };
        } else if (type.equals("USB")) {
            disconnect();
            connectionType = ConnectionType.USB;
            callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (usbService != null) {
                        usbService.disconnect();
                        usbService = null;
                    }
                    usbService = new UsbService(context, service, readQueue);
                    usbService.connect();
                    return null;
                }
            };
        }
        if (callable != null) {
            // Each connect gets its own executor; disconnect shuts it down and clears the field.
            executorService = Executors.newSingleThreadExecutor();
            try {
                // A positive timeout caps the wait in milliseconds; otherwise get blocks until the
                // callable finishes.
                if (timeout > 0) {
                    executorService.submit(callable).get(timeout, TimeUnit.MILLISECONDS);
                } else {
                    executorService.submit(callable).get();
                }
            } catch (InterruptedException | TimeoutException e) {
                // shutdownNow interrupts the worker, and the loop waits until it exits before
                // disconnect tears down the partly built service.
                executorService.shutdownNow();
                while (!executorService.awaitTermination(timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS)) {
                }
                disconnect();
                throw e;
            } catch (ExecutionException e) {
                disconnect();
                throw (Exception) e.getCause();
            }
        }
    }

    /**
     * With NONE no service is touched, but an executor left from an earlier connect is still shut
     * down.
     */
    public void disconnect() {
        switch (connectionType) {
            case BLUETOOTH:
                // stop() sets STATE_NONE before it returns, so this spin normally ends on its
                // first check.
                bluetoothService.stop();
                while (bluetoothService.getState() != BluetoothService.STATE_NONE) ;
                bluetoothService = null;
                break;
            case NETWORK:
                networkService.stop();
                while (networkService.getState() != 0) ;
                networkService = null;
                break;
            case USB:
                usbService.disconnect();
                usbService = null;
                break;
            case WIFI_DIRECT:
                wifiP2pService.disconnect();
                wifiP2pService = null;
                break;
        }
        connectionType = ConnectionType.NONE;
        if (executorService != null) {
            executorService.shutdownNow();
            try {
                while (!executorService.awaitTermination(timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS)) {
                }
            } catch (InterruptedException ignore) {
            }
            executorService = null;
        }
    }

    /**
     * With NONE the data is dropped without error.
     */
    public void write(byte[] data) {
        switch (connectionType) {
            case BLUETOOTH:
                bluetoothService.write(data);
                break;
            case NETWORK:
                networkService.write(data);
                break;
            case USB:
                usbService.write(data);
                break;
            case WIFI_DIRECT:
                wifiP2pService.write(data);
                break;
        }
    }

    /**
     * Only the Bluetooth link reports a name; every other type returns null.
     */
    public String getDeviceName() {
        String deviceName = null;
        switch (connectionType) {
            case BLUETOOTH:
                deviceName = bluetoothService.getDeviceName();
                break;
            case NETWORK:
                break;
            case USB:
                break;
            case WIFI_DIRECT:
                break;
            default:
                break;
        }
        return deviceName;
    }

    public enum ConnectionType {
        NONE,
        BLUETOOTH,
        NETWORK,
        USB,
        WIFI_DIRECT
    }


}
