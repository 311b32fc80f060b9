/*
 * Walks the whole train purchase through five screens: search, schedule, booking, order and
 * result. Each screen is taken with next after the previous one starts it. Home's menu item is
 * opened by finding the "kereta" entry in the cached menu JSON and passing it to
 * adapter_activities_home.open, as a tap would. The test checks the empty-field refusal, the
 * schedule rows and the train handed to booking as a JSON extra. It then checks the payment reply
 * and the new balance in preferences and on home.
 */
package com.garranex.manis.mobile.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garranex.manis.mobile.payment.activities.*;
import com.garranex.manis.mobile.payment.adapter.adapter_activities_home;
import com.garranex.manis.mobile.payment.helpers.Utils;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The train flow from home's menu item to the result, against the stand-in. */
public class TrainTest extends AppTestBase {

    @Test
    public void searchChooseBookPayAndFinish() throws Exception {
        activities_home home = loginAndOpenHome();
        // If no entry had systemMenu "kereta", nothing would open and next would fail to find the
        // search screen.
        JSONArray menu = new JSONObject(prefs().getPreferences("menu")).getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) {
            if (menu.getJSONObject(i).getString("systemMenu").equals("kereta")) adapter_activities_home.open(home, menu.getJSONObject(i));
        }
        activities_kereta search = next(activities_kereta.class);

        // an empty field is refused: a toast, nothing sent
        fill(search, R.id.etOrigin, "STA");
        fill(search, R.id.etDate, "2025-02-01");
        fill(search, R.id.etAdult, "1");
        // Keeps the last request body so the check below can show that the refused search sent
        // nothing new.
        String sent = Utils.lastRequest;
        search.findViewById(R.id.btnCari).performClick();
        // Sleeping and then idling the main looper gives any work the click posts time to run, so
        // a missing request is not just a slow one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Silahkan isi semua data", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Utils.lastRequest);
        assertNull(shadowOf(app).getNextStartedActivity());

        fill(search, R.id.etDestination, "STB");
        search.findViewById(R.id.btnCari).performClick();
        activities_kereta_schedule schedule = next(activities_kereta_schedule.class);
        ListView list = schedule.findViewById(R.id.listItem);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Ekspres Satu (101)"));
        View second = list.getAdapter().getView(1, null, list);
        // The message argument prints the row's texts if the check fails; the row shows name,
        // number, then departure and arrival times.
        assertTrue(texts(second), texts(second).contains("Lokal Dua (205)\n19:30 - 23:45"));
        // Clicking the second row hands that train to booking.
        second.performClick();

        activities_kereta_booking booking = next(activities_kereta_booking.class);
        // Booking receives the chosen train as a JSON string in the "data" extra; the first
        // element of its "train" array holds the row's fields.
        JSONObject train = new JSONObject(booking.getIntent().getStringExtra("data")).getJSONArray("train").getJSONObject(0);
        assertEquals("205", train.getString("trainno"));
        assertEquals("Lokal Dua", train.getString("trainname"));
        assertEquals("120", train.getString("seat"));
        assertEquals("Ekonomi 3", train.getString("wangon"));
        assertEquals("95000", train.getString("price_adult"));
        assertEquals("STA", train.getString("origin"));
        fill(booking, R.id.etName, "Budi Santoso");
        fill(booking, R.id.etIdNumber, "3201000000000001");
        fill(booking, R.id.etPhone, "081200000000");
        fill(booking, R.id.etEmail, "budi@mail.example");
        booking.findViewById(R.id.btnPesan).performClick();

        activities_kereta_order order = next(activities_kereta_order.class);
        String content = ((TextView) order.findViewById(R.id.tvContent)).getText().toString();
        // The booking code starts with "KB", and the content lists the chosen train.
        assertTrue(content, content.startsWith("Kode booking: KB") && content.contains("\nKereta: Lokal Dua (205)\n"));
        fill(order, R.id.etPin, "111111");
        order.findViewById(R.id.btnBayar).performClick();

        activities_kereta_result result = next(activities_kereta_result.class);
        String info = ((TextView) result.findViewById(R.id.tvContent)).getText().toString();
        // One adult at 95,000 taken from the 5,000,000 starting balance leaves 4,905,000. The
        // reply shows it, the "saldo" preference stores it and home's balance shows it.
        assertTrue(info, info.startsWith("Pembayaran tiket kereta berhasil\nKode booking: KB") && info.endsWith("\nSisa saldo: Rp 4.905.000"));
        assertEquals("4905000", prefs().getPreferences("saldo"));
        assertEquals("Rp. " + NumberFormat.getNumberInstance().format(4905000d), activities_home.tvBalance.getText().toString());
        // Each earlier screen finishes once it has started the next, leaving only home under the
        // result.
        assertTrue(search.isFinishing() && schedule.isFinishing() && booking.isFinishing() && order.isFinishing());

        // Finishing the result returns to home, which stays open.
        result.findViewById(R.id.btnFinish).performClick();
        assertTrue(result.isFinishing());
        assertFalse(home.isFinishing());
    }

    private static void fill(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
