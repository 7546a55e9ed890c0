// Stand-in for the PWM board's BLE service (its library is not served by any registry). It makes the real Android GATT
// calls: connects to the board, broadcasts connection, disconnection, discovered services and incoming data, and
// writes the board's 3-byte commands (E8, a command code, the value) to its serial characteristic.
package com.example.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE1 = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE1";
    public static final String EXTRA_DATA1 = "com.example.bluetooth.le.EXTRA_DATA1";

    /** The board's serial service and its characteristic. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    public static final byte HEAD = (byte) 0xE8;
    public static final byte CODE_FREQUENCY = (byte) 0xA1;
    public static final byte CODE_OPEN = (byte) 0xA2;
    public static final byte CODE_PWM1 = (byte) 0xA3;
    public static final byte CODE_PWM2 = (byte) 0xA4;
    public static final byte CODE_PWM3 = (byte) 0xA5;

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic characteristic;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                characteristic = null;
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "service discovery failed: " + status);
                return;
            }
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            if (characteristic != null) {
                gatt.setCharacteristicNotification(characteristic, true);
            }
            sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic changed) {
            Intent intent = new Intent(ACTION_DATA_AVAILABLE1);
            intent.putExtra(EXTRA_DATA1, changed.getValue());
            sendBroadcast(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        return bluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        return bluetoothGatt != null;
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public boolean set_PWM_frequency(int frequency) {
        return write(CODE_FREQUENCY, frequency);
    }

    public boolean set_PWM_OPEN(int open) {
        return write(CODE_OPEN, open);
    }

    public boolean set_PWM1_pulse(int pulse) {
        return write(CODE_PWM1, pulse);
    }

    public boolean set_PWM2_pulse(int pulse) {
        return write(CODE_PWM2, pulse);
    }

    public boolean set_PWM3_pulse(int pulse) {
        return write(CODE_PWM3, pulse);
    }

    private boolean write(byte code, int value) {
        if (bluetoothGatt == null || characteristic == null) {
            Log.w(TAG, "not connected: command " + bytesToHexString1(new byte[]{HEAD, code, (byte) value}) + " dropped");
            return false;
        }
        characteristic.setValue(new byte[]{HEAD, code, (byte) value});
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    public String bytesToHexString1(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
