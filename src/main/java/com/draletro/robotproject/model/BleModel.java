/*
 * Pairs a row label with the scanned BluetoothDevice. BlueToothActivity compares device addresses
 * to skip repeats and passes the device on when its row is tapped.
 */
package com.draletro.robotproject.model;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the Bluetooth list.
 */
public class BleModel {
    private String deviceName;
    private BluetoothDevice device;

    public BleModel(String deviceName, BluetoothDevice device) {
        this.deviceName = deviceName;
        this.device = device;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
