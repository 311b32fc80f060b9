/*
 * Drives the price-check screen through the app's own UI under Robolectric. Each test logs in,
 * taps a home menu entry, takes the started screen with next, then clicks buttons and waits for
 * the asynchronous replies before checking widgets, toasts, dialogs and the JSON body recorded in
 * Utils.lastRequest. The first test uses an operator type the test server knows. The second
 * reaches the same screen through a sub-menu whose type the server does not know.
 */
package com.garranex.manis.mobile.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garranex.manis.mobile.payment.activities.activities_cek_harga;
import com.garranex.manis.mobile.payment.activities.activities_home;
import com.garranex.manis.mobile.payment.helpers.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The price check screen, opened from home's menu, against the stand-in. */
public class PriceCheckTest extends AppTestBase {

    @Test
    public void loadsOperatorsAndListsThePricesOfTheChosenOne() throws Exception {
        activities_home home = loginAndOpenHome();
        tapMenu(home, "Cek Harga Pulsa");
        activities_cek_harga screen = next(activities_cek_harga.class);
        assertEquals("Cek Harga Pulsa", ((TextView) screen.findViewById(R.id.toolbarTitle)).getText().toString());

        // Checking before any operator is loaded is refused with a toast.
        screen.findViewById(R.id.btnCek).performClick();
        assertEquals("Muat produk dahulu", ShadowToast.getTextOfLatestToast());

        Spinner spinner = screen.findViewById(R.id.spinnerProduk);
        screen.findViewById(R.id.btnProduk).performClick();
        // The operator names arrive in a network reply, so the test polls until the spinner has an
        // adapter instead of asserting right away.
        waitFor("the operators", () -> spinner.getAdapter() != null);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Seluler Satu", spinner.getAdapter().getItem(0));
        assertEquals("Seluler Dua", spinner.getAdapter().getItem(1));

        // Index 1 picks the second operator, and the request checked below must carry that name,
        // which shows that the selection drives the query.
        spinner.setSelection(1);
        screen.findViewById(R.id.btnCek).performClick();
        ListView list = screen.findViewById(R.id.lvProduk);
        waitFor("the price rows", () -> list.getAdapter() != null);
        // Utils.lastRequest holds the body of the latest request, here the price query for the
        // chosen operator.
        JSONObject sent = new JSONObject(Utils.lastRequest);
        assertEquals("1", sent.getString("confirm"));
        assertEquals("pulsa", sent.getString("type"));
        assertEquals("Seluler Dua", sent.getString("operator"));
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        // texts joins each text view of a row with a newline after each one. Only the first and
        // third rows start with a header line ("Reguler", "Promo"), so the second row is shown
        // without one.
        assertEquals("Reguler\nSD10\nPulsa 10.000\n10.700\n", texts(rows.getView(0, null, list)));
        assertEquals("SD20\nPulsa 20.000\n20.500\n", texts(rows.getView(1, null, list)));
        assertEquals("Promo\nSDP50\nPulsa 50.000 promo\n49.000\n", texts(rows.getView(2, null, list)));
    }

    @Test
    public void anUnknownTypeShowsTheServersMessage() throws Exception {
        activities_home home = loginAndOpenHome();
        tapMenu(home, "Multifinance");
        // Tapping "Multifinance" opens a sub-menu inside home rather than a new screen, so the
        // test waits for the sub-menu's entry to appear in home's view tree.
        waitFor("the Multifinance sub-menu", () -> findText(home.getWindow().getDecorView(), "Angsuran Kendaraan") != null);
        tapMenu(home, "Angsuran Kendaraan");
        activities_cek_harga screen = next(activities_cek_harga.class);

        screen.findViewById(R.id.btnProduk).performClick();
        // Also waiting for tvMessage makes sure the latest dialog is the app's message dialog and
        // not some other dialog shown earlier.
        waitFor("the message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Angsuran Kendaraan", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Produk tidak ditemukan", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // The spinner stays hidden because no operators were loaded.
        assertEquals(View.GONE, ((Spinner) screen.findViewById(R.id.spinnerProduk)).getVisibility());
        // The positive button dismisses the message.
        dialog.findViewById(R.id.btnPositive).performClick();
        assertFalse(dialog.isShowing());
    }
}
