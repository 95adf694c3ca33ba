/*
 * Copies the name and address of each bonded Bluetooth device into a list supplied by the caller.
 */
package com.alvoto.helpers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;

public final class BluetoothHelper {
    public final class ALVOTOBluetoothDevice {
        public String name;
        public String adress;
    }

    /**
     * Appends to the list without clearing it, and returns false with the list unchanged when
     * there is no Bluetooth adapter. Because the inner class is non-static, a throwaway outer
     * instance is needed to create entries.
     */
    public static boolean getPairedDevices(List<ALVOTOBluetoothDevice> devices) {
        BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ALVOTOBluetoothDevice device;
        BluetoothHelper tmp = new BluetoothHelper();
        if (myBluetoothAdapter != null) {
            for (BluetoothDevice pairedDevice : myBluetoothAdapter.getBondedDevices()) {
                device = tmp.new ALVOTOBluetoothDevice();
                device.name = pairedDevice.getName();
                device.adress = pairedDevice.getAddress();
                devices.add(device);
            }

            return true;
        } else {
            // Device does not support Bluetooth
            return false;
        }
    }
}
