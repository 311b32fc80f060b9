/*
 * Picks a paired Bluetooth device as the printer and keeps the open connection in a static field.
 * On creation it refills activities_home's btName and btAddress from the bonded devices, in one
 * loop so both lists share positions, and shows btName in the list. A tap connects to the address
 * at the tapped position. On success the connection replaces bluetoothSerial and a new home
 * activity starts; on failure a toast appears and the screen stays open. Back also starts home
 * rather than only finishing.
 */
package com.garranex.manis.mobile.payment.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.bluetooth.BluetoothSerial;

import java.io.IOException;

/**
 * Lists the paired Bluetooth devices; a tap connects the printer and goes back to a new home
 * (home finished itself when it opened this screen).
 */
public class activities_printer extends activities_master {
    /**
     * This is read by other classes as the current printer link; a failed connect leaves any
     * earlier value in place.
     */
    public static BluetoothSerial bluetoothSerial;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ListView lvPrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_printer);

        objectDeclaration();
        objectStylish();
        objectAction();
    }

    private void objectDeclaration() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        lvPrinter = findViewById(R.id.lvPrinter);

        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        toolbarTitle.setText("Pilih Printer");

        // Both lists belong to activities_home and are cleared together, so each visit rebuilds
        // them with matching indexes.
        activities_home.btName.clear();
        activities_home.btAddress.clear();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // a device without a name is listed by its address
            activities_home.btName.add(device.getName() != null ? device.getName() : device.getAddress());
            activities_home.btAddress.add(device.getAddress());
        }
        // The adapter shows home's btName list itself, so position n on screen is entry n in both
        // lists.
        lvPrinter.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, activities_home.btName));
    }

    private void objectStylish() {
        // setStatusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(Color3D));
        }
        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
    }

    private void objectAction() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lvPrinter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept only once connected, so a non-null bluetoothSerial always has a socket.
                BluetoothSerial serial = new BluetoothSerial(activities_printer.this);
                try {
                    // The tapped position indexes btAddress directly, which holds because both
                    // lists were filled in the same loop.
                    serial.connect(activities_home.btAddress.get(position));
                    bluetoothSerial = serial;
                    backToHome();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(getApplicationContext(), "Gagal terhubung ke printer", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * A fresh home is started because the home that opened this screen had finished itself; finish
     * then removes this screen.
     */
    private void backToHome() {
        startActivity(new Intent(activities_printer.this, activities_home.class));
        finish();
        overridePendingTransition(R.anim.home_in, R.anim.home_out);
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }
}
