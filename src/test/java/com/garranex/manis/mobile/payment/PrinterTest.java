/*
 * Exercises the Bluetooth receipt printer through Robolectric's shadow adapter, which has one
 * bonded device. The static activities_printer.bluetoothSerial is shared by every test, so it is
 * cleared before and after each one. connectPrinter and printed are package-visible so VoucherTest
 * can reuse them: the first connects a BluetoothSerial and installs it as the app's printer, and
 * the second reads back what the app wrote. The tests cover the toolbar printer item's permission,
 * enable and pairing paths, and printing from a notification dialog.
 */
package com.garranex.manis.mobile.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;

import com.garranex.manis.mobile.payment.activities.activities_home;
import com.garranex.manis.mobile.payment.activities.activities_master;
import com.garranex.manis.mobile.payment.activities.activities_printer;
import com.garranex.manis.mobile.payment.bluetooth.BluetoothSerial;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth receipt printer, with a paired printer in Robolectric's Bluetooth adapter. */
public class PrinterTest extends AppTestBase {
    /**
     * The bonded device and connectPrinter both use this address, so they refer to the same shadow
     * device.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Exact permissions, in order, that the app requests;
     * printerItemAsksForPermissionsThenForBluetooth compares this array element by element, so the
     * order matters.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION};
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;

    @Before
    public void pairPrinter() {
        activities_printer.bluetoothSerial = null; // a static: the previous test's printer would stay connected
        adapter = BluetoothAdapter.getDefaultAdapter();
        // An enabled adapter lets the printer item list devices instead of asking to turn
        // Bluetooth on.
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(printer).setName("Printer58");
        // The device becomes the only paired one, and the printer list shows it by the name set
        // above.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    @After
    public void forgetPrinter() {
        activities_printer.bluetoothSerial = null; // other classes' tests expect no printer
    }

    /** Connects the paired printer as the printer screen does; Robolectric keeps one socket for it, whose sink holds what the app writes. */
    static InputStream connectPrinter(android.app.Application app) throws Exception {
        // Granting the permissions first lets BluetoothSerial reach the adapter without a runtime
        // request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        BluetoothSerial serial = new BluetoothSerial(app);
        serial.connect(ADDRESS);
        activities_printer.bluetoothSerial = serial;
        // The sink is returned before anything is printed, so callers read it after the app has
        // written its receipt.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
    }

    static String printed(InputStream sink) throws Exception {
        // available() is taken as the number of bytes written so far, and the assert makes a
        // single short read fail instead of truncating silently; the bytes are decoded as UTF-8.
        byte[] bytes = new byte[sink.available()];
        assertEquals(bytes.length, sink.read(bytes));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Fires the toolbar's printer action directly, as choosing the menu item would, without
     * opening the menu.
     */
    private static void printerItem(activities_home home) {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.printer, 0);
    }

    @Test
    public void printerItemListsPairedPrinterConnectsAndReturnsHome() throws Exception {
        // With permissions granted and Bluetooth enabled, the item opens the printer list at once
        // and home finishes.
        shadowOf(app).grantPermissions(PERMISSIONS);
        activities_home home = loginAndOpenHome();
        printerItem(home);
        activities_printer screen = next(activities_printer.class);
        assertTrue(home.isFinishing());
        ListView list = screen.findViewById(R.id.lvPrinter);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Printer58", list.getAdapter().getItem(0));

        // Clicking the only row connects to that printer; the printer screen then starts home
        // again and finishes.
        shadowOf(list).performItemClick(0);
        assertTrue(notNull(activities_printer.bluetoothSerial).isConnected());
        activities_home again = next(activities_home.class);
        assertTrue(screen.isFinishing());
        printerItem(again);
        // A second tap while connected only shows a toast and starts nothing.
        assertEquals("Anda sedang terhubung", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void printerItemAsksForPermissionsThenForBluetooth() throws Exception {
        activities_home home = loginAndOpenHome();
        printerItem(home);
        // Without permissions the item requests all of them with code 1111 and stays on home.
        assertEquals(1111, shadowOf(home).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(home.isFinishing());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // With permissions granted but Bluetooth off, the item asks to enable Bluetooth instead.
        shadowOf(adapter).setEnabled(false);
        printerItem(home);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, notNull(shadowOf(app).getNextStartedActivity()).getAction());
        assertFalse(home.isFinishing());
    }

    @Test
    public void cetakOnSuccessNotificationPrintsOrSaysNotConnected() throws Exception {
        loginAndOpenHome();
        // Content parts are separated by '|'. With no printer connected, the dialog's positive
        // button only shows a toast.
        NotificationTest.deliver(app, "1", "m1", "info", "message_success", "Struk", "Pulsa 10000|SN 123|Terima kasih");
        activities_master.messageAlert.positive.performClick();
        assertEquals("Anda belum terhubung keprinter", ShadowToast.getTextOfLatestToast());

        InputStream sink = connectPrinter(app);
        NotificationTest.deliver(app, "2", "m2", "info", "message_success", "Struk", "Pulsa 5000|SN 456");
        // Once a printer is connected, the positive button reads "CETAK".
        assertEquals("CETAK", activities_master.messageAlert.positive.getText().toString());
        activities_master.messageAlert.positive.performClick();
        // Each '|' becomes a newline in the printed text, and no trailing newline is added.
        assertEquals("Pulsa 5000\nSN 456", printed(sink));
    }
}
