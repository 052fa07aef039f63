/*
 * Lets the user pick a Bluetooth device and returns its address under EXTRA_DEVICE_ADDRESS. Paired
 * devices are listed once Bluetooth permission is available. The scan button starts discovery,
 * whose results arrive through mReceiver into a second list. Both lists hold "name\naddress"
 * strings. The click listener takes the address from the end of the tapped entry and ignores
 * placeholder messages, which have no newline.
 */
package co.briberix.jego3s;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

/**
 * 블루투스 장치 선택 (페어링된 장치 + 검색된 장치), 선택한 주소를 EXTRA_DEVICE_ADDRESS로 돌려준다.
 */
public class DeviceListActivity extends Jego3SAppCompatActivity {

    /**
     * Key under which the chosen address is returned to the caller.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private final int REQUEST_BT_PERMISSION = 1;

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mPairedDevicesAdt, mNewDevicesAdt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Set first, so that leaving by back, or finishing because Bluetooth is missing, reports a
        // cancel to the caller.
        setResult(RESULT_CANCELED);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitleMarginStart(50);
        // call_type 1 only switches the title to the barcode-scanner wording; every other value
        // shows the generic device title.
        toolbar.setTitle(getIntent().getIntExtra("call_type", 0) == 1 ? " - 바코드 스캐너 선택" : " - 장치 선택");
        setSupportActionBar(toolbar);

        mPairedDevicesAdt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mNewDevicesAdt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(mPairedDevicesAdt);
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        ListView newListView = (ListView) findViewById(R.id.new_devices);
        newListView.setAdapter(mNewDevicesAdt);
        newListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before the adapter check, so the unregisterReceiver in onDestroy always has a
        // matching registration, even on the early-finish path.
        registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            MJToast.Show(getApplicationContext(), "블루투스를 지원하지 않습니다.");
            finish();
            return;
        }
        // From API 31 the connect and scan permissions must be granted at runtime. Until then the
        // paired list stays empty, and onRequestPermissionsResult fills it after a grant.
        if (Build.VERSION.SDK_INT >= 31 && !CheckPermissionBluetoothConnect()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, REQUEST_BT_PERMISSION);
        } else {
            showPairedDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_BT_PERMISSION && CheckPermissionBluetoothConnect()) showPairedDevices();
    }

    private void showPairedDevices() {
        mPairedDevicesAdt.clear();
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            mPairedDevicesAdt.add(device.getName() + "\n" + device.getAddress());
        }
        // The placeholder has no newline, which is how the click listener tells it apart from a
        // real device.
        if (mPairedDevicesAdt.getCount() == 0) mPairedDevicesAdt.add("페어링된 장치가 없습니다.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Discovery is stopped on exit. A SecurityException from a missing permission is
            // ignored, and the receiver is still unregistered.
            if (mBtAdapter != null) mBtAdapter.cancelDiscovery();
        } catch (SecurityException e) {
        }
        unregisterReceiver(mReceiver);
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan: // 장치 검색
                // Each scan starts from an empty list, and a running discovery is cancelled and
                // restarted. The button hides only if startDiscovery reports that it began, and it
                // reappears on ACTION_DISCOVERY_FINISHED.
                mNewDevicesAdt.clear();
                try {
                    if (mBtAdapter.isDiscovering()) mBtAdapter.cancelDiscovery();
                    if (mBtAdapter.startDiscovery()) v.setVisibility(View.GONE);
                } catch (SecurityException e) {
                    MJToast.Show(getApplicationContext(), "블루투스 검색 권한이 없습니다.");
                }
                break;
        }
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            String info = (String) av.getItemAtPosition(position);
            if (info.indexOf('\n') < 0) return; // 안내 문구
            try {
                mBtAdapter.cancelDiscovery();
            } catch (SecurityException e) {
            }
            Intent intent = new Intent();
            // A Bluetooth address written as six hex pairs joined by colons is 17 characters long.
            // The last 17 characters of the entry are therefore the address, whatever the length
            // of the name.
            intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    // 검색된 장치 추가, 검색 종료
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices that are already bonded are skipped because they already appear in the
                // paired list.
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mNewDevicesAdt.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                findViewById(R.id.btn_scan).setVisibility(View.VISIBLE);
                // Uses the same newline-free placeholder as the paired list when discovery found
                // nothing.
                if (mNewDevicesAdt.getCount() == 0) mNewDevicesAdt.add("검색된 장치가 없습니다.");
            }
        }
    };
}
