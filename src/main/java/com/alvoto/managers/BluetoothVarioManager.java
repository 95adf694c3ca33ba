/*
 * Connects to a Bluetooth variometer and polls its readings every 100 ms on the handler built for
 * the chosen provider. Vertical speed goes to the listener unchanged, and pressure goes through an
 * IIR filter first. startVarioUpdates has to run before connectDisconnectVariometer can do
 * anything, because it creates the BluetoothManager. After that, each connect/disconnect call
 * toggles between connecting and stopping. stopVarioUpdates cancels the polling task, then stops
 * and detaches the Bluetooth manager.
 */
package com.alvoto.managers;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.alvoto.R;
import com.alvoto.helpers.IIRFilter;
import com.alvoto.varioproviders.AltiVarioProvider;
import com.alvoto.varioproviders.VarioHandler;
import com.alvoto.varioproviders.VarioHandlerFactory;

public class BluetoothVarioManager {

    /**
     * Polling period in milliseconds, used both for the first delayed post and for every repost of
     * the update task.
     */
    private final static long UPDATE_VARIO_TEMPO = 100; //ms
    private BluetoothManager bluetoothManager;
    private Context mCtx;
    private VarioHandler mBluetoothVarioHandler;
    private AltiVarioProvider mVarioProvider;
    private IIRFilter mFilterPressure;
    private String mBluetoothDeviceMac;
    private IVarioListener mVarioListener;

    public BluetoothVarioManager(Context ctx, IVarioListener listener) {
        mCtx = ctx;
        mVarioListener = listener;
    }

    public void startVarioUpdates(AltiVarioProvider provider) {
        // A repeated start first closes the connection of the previous one.
        stopVarioUpdates();
        mVarioProvider = provider;
        // A fresh filter on each start, so no smoothing state carries over from an earlier
        // session.
        mFilterPressure = new IIRFilter();
        mFilterPressure.setDampingFactor(0.1f);
        boolean btInitialized = initBluetooth();
        if (btInitialized) {
            // Removing any queued copy before posting keeps two polling loops from running on the
            // same handler.
            mBluetoothVarioHandler.removeCallbacks(mUpdateVarioTask);
            mBluetoothVarioHandler.postDelayed(mUpdateVarioTask, UPDATE_VARIO_TEMPO);
        }
    }

    public void stopVarioUpdates() {
        // The handler is assigned only after Bluetooth is reported as supported.
        if (mBluetoothVarioHandler != null) {
            mBluetoothVarioHandler.removeCallbacks(mUpdateVarioTask);
        }
        if (bluetoothManager != null) {
            bluetoothManager.stop();
            bluetoothManager.removeHandlers();
        }
    }

    /**
     * Creates a new BluetoothManager on every call, replacing the previous one. Without Bluetooth
     * support it shows a toast and returns false, leaving the handler unset so no polling starts.
     * Otherwise it binds the provider-specific handler and returns true, even if Bluetooth has
     * only been asked to turn on.
     */
    private boolean initBluetooth() {
        bluetoothManager = new BluetoothManager(mCtx);
        // Bluetooth is not supported
        if (!bluetoothManager.isBluetoothSupported()) {
            Toast.makeText(mCtx, mCtx.getString(R.string.bt_not_supported), Toast.LENGTH_LONG).show();
            return false;
        } else {
            // The handler type depends on mVarioProvider, so the provider must be assigned before
            // this runs, as startVarioUpdates does.
            mBluetoothVarioHandler = VarioHandlerFactory.getVarioHandler(mVarioProvider, mCtx);
            bluetoothManager.setHandler(mBluetoothVarioHandler);

            // If BT is not on, request that it be enabled.
            if (!bluetoothManager.isBluetoothEnabled()) {
                bluetoothManager.enableBluetooth();
            }
            return true;
        }
    }

    public void connectDisconnectVariometer(String macAdress) {
        // The MAC is stored even when no manager exists yet; in that case nothing else happens.
        mBluetoothDeviceMac = macAdress;
        if (bluetoothManager != null) {
            // Each call flips the state: a connected device is stopped, otherwise a connection is
            // attempted.
            if (bluetoothManager.isConnected()) {
                disconnectBluetoothDevice();
            } else {
                connectBluetoothDevice();
            }
        }
    }

    private void connectBluetoothDevice() {
        // No device MAC address defined
        if (mBluetoothDeviceMac == null || mBluetoothDeviceMac.length() == 0) {
            Toast.makeText(mCtx, mCtx.getString(R.string.bt_no_defined_device), Toast.LENGTH_LONG).show();
        } else {
            // Attempt to connect to the device
            bluetoothManager.connect(mBluetoothDeviceMac);
        }
    }

    private void disconnectBluetoothDevice() {
        if (bluetoothManager != null) {
            bluetoothManager.stop();
        }
    }

    public boolean isConnected() {
        return bluetoothManager.isConnected();
    }

    /**
     * Polling loop: each run reports only the readings the handler flags as updated, then
     * reschedules itself 100 ms later, so it keeps running until stopVarioUpdates removes it.
     */
    private Runnable mUpdateVarioTask = new Runnable() {
        @Override
        public void run() {
            // If variometer returns vertical speed
            if (mBluetoothVarioHandler.isVerticalSpeedUpdated()) {
                float vSpeed = mBluetoothVarioHandler.getVerticalSpeed();
                mVarioListener.onVarioSpeedResult(vSpeed);
            }
            // If variometer returns pressure
            if (mBluetoothVarioHandler.isPressureUpdated()) {
                float pressure = mBluetoothVarioHandler.getPressure();
                mFilterPressure.addSample(pressure);
                // The listener receives the filtered value, not the raw reading.
                mVarioListener.onVarioPressureResult(mFilterPressure.get());
            }
            mBluetoothVarioHandler.postAtTime(this, SystemClock.uptimeMillis() + UPDATE_VARIO_TEMPO);
        }
    };

    public interface IVarioListener {
        void onVarioSpeedResult(float verticalSpeed);

        void onVarioPressureResult(float pressure);
    }
}
