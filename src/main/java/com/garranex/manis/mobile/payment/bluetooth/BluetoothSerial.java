package com.garranex.manis.mobile.payment.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * The printer link: one RFCOMM socket (serial port profile) to a paired device. The Bluetooth
 * permissions are asked for by activities_home before this is used.
 */
public class BluetoothSerial {
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket bluetoothSocket;

    public BluetoothSerial(Context context) {
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Asks the user to turn Bluetooth on; context must be an Activity.
     */
    public void enable() {
        context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    public boolean isConnected() {
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }

    /**
     * Blocks until connected; throws when the device cannot be reached.
     */
    public void connect(String address) throws IOException {
        BluetoothSocket socket = bluetoothAdapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_UUID);
        socket.connect();
        bluetoothSocket = socket;
    }

    public void write(String text) {
        writeBytes(text.getBytes());
    }

    public void writeBytes(byte[] bytes) {
        try {
            bluetoothSocket.getOutputStream().write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
