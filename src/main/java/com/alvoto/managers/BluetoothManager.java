package com.alvoto.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alvoto.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Serial (RFCOMM) connection to a Bluetooth variometer. Each line read goes to the handler as
 * message 2 (arg1 its length, obj its bytes); a failed or lost connection as message 5 with the
 * text under "toast".
 */
public class BluetoothManager {
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_TOAST = 5;

    private Context mCtx;
    private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private volatile Handler mHandler;
    private volatile BluetoothSocket mSocket;
    private volatile boolean mConnected;

    public BluetoothManager(Context ctx) {
        mCtx = ctx;
    }

    public boolean isBluetoothSupported() {
        return mAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter.isEnabled();
    }

    public void enableBluetooth() {
        mAdapter.enable();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void removeHandlers() {
        mHandler = null;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Drops any current connection, then connects and reads in a thread of its own.
     */
    public void connect(String address) {
        stop();
        try {
            final BluetoothSocket socket = mAdapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            mSocket = socket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    read(socket);
                }
            }).start();
        } catch (IOException e) {
            sendToast(R.string.bt_connection_failed);
        }
    }

    private void read(BluetoothSocket socket) {
        int error = R.string.bt_connection_failed;
        try {
            mAdapter.cancelDiscovery();
            socket.connect();
            mConnected = true;
            error = R.string.bt_connection_lost;
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                byte[] bytes = line.getBytes();
                Handler handler = mHandler;
                if (handler != null) {
                    handler.obtainMessage(MESSAGE_READ, bytes.length, -1, bytes).sendToTarget();
                }
            }
        } catch (IOException e) {
            // reported below
        }
        // A socket that stop() took away was closed on purpose and is not reported.
        if (mSocket == socket) {
            stop();
            sendToast(error);
        }
    }

    public void stop() {
        BluetoothSocket socket = mSocket;
        mSocket = null;
        mConnected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void sendToast(int textId) {
        Handler handler = mHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage(MESSAGE_TOAST);
            Bundle bundle = new Bundle();
            bundle.putString("toast", mCtx.getString(textId));
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
