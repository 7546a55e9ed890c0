/*
 * Builds a list of nearby Bluetooth LE devices. Results from the system LE scanner go through the
 * scan callback into addDevice, which appends each new address to mData and tells the adapter
 * about the inserted row. The adapter and the tap handler share mData, so a row's position indexes
 * the same list in both. The scan starts in onCreate only when the device has an LE scanner, and
 * onDestroy stops it with the same callback object.
 */
package com.draletro.robotproject.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draletro.robotproject.R;
import com.draletro.robotproject.adapter.BleAdapter;
import com.draletro.robotproject.model.BleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for BLE devices while open and lists each one once; a tap opens ControlActivity for that device.
 */
public class BlueToothActivity extends AppCompatActivity {

    /**
     * Shared with BleAdapter. Rows are only appended, never removed, so a position the click
     * handler receives stays valid.
     */
    private final List<BleModel> mData = new ArrayList<>();
    private BleAdapter mAdapter;
    /**
     * Null when there is no Bluetooth service, adapter or LE scanner (getBluetoothLeScanner
     * returns null while Bluetooth is off). In that case no scan runs and onDestroy has nothing to
     * stop.
     */
    private BluetoothLeScanner mScanner;

    /**
     * Kept in a field because stopScan must get the same callback instance that startScan got.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            addDevice(result.getDevice());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results go through the same one-row-per-address check, one device at a time.
            for (ScanResult result : results) {
                addDevice(result.getDevice());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth);
        RecyclerView recyclerView = findViewById(R.id.recycle_ble);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BleAdapter(this, mData);
        // Sends the tapped row's BluetoothDevice, which is Parcelable, to ControlActivity as the
        // extra "blue".
        mAdapter.setOnAdapterItemClickListener(position ->
                startActivity(new Intent(this, ControlActivity.class).putExtra("blue", mData.get(position).getDevice())));
        recyclerView.setAdapter(mAdapter);

        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        mScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (mScanner != null) {
            mScanner.startScan(mScanCallback);
        }
    }

    /**
     * A linear search by address drops devices the scan reports again, so each address gets
     * exactly one row. The cost grows with the list.
     */
    private void addDevice(BluetoothDevice device) {
        for (BleModel model : mData) {
            if (model.getDevice().getAddress().equals(device.getAddress())) {
                return;
            }
        }
        // getName can be null for a device that advertises no name. The address then labels the
        // row.
        String name = device.getName();
        mData.add(new BleModel(name == null ? device.getAddress() : name, device));
        // Announces only the new last row, so the adapter inserts one item instead of rebinding
        // them all.
        mAdapter.notifyItemInserted(mData.size() - 1);
    }

    @Override
    protected void onDestroy() {
        // The anonymous callback holds a reference to this activity, so a scan left running would
        // keep the activity alive.
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
        super.onDestroy();
    }
}
