// Stand-in for the xPDA device SDK's ServiceManager (not obtainable): the device services. No device firmware is
// present here, so the system version is empty.
package com.basewin.services;

import android.content.Context;

public class ServiceManager {

    public static class DeviceInfo {
        public String getSystemVersion() {
            return "";
        }
    }

    private static ServiceManager sInstance;

    private final DeviceInfo mDeviceInfo = new DeviceInfo();

    public static synchronized ServiceManager getInstence() {
        if (sInstance == null) {
            sInstance = new ServiceManager();
        }
        return sInstance;
    }

    /** Nothing to bind to without the device's services. */
    public void init(Context context) {
    }

    public DeviceInfo getDeviceinfo() {
        return mDeviceInfo;
    }
}
