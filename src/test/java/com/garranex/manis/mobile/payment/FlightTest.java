/*
 * Drives the flight booking flow end to end under Robolectric, from home's menu item to the
 * booking reply. search() logs in, opens the menu item whose systemMenu is "pesawat", fills step
 * 2's search fields and waits for the two schedule rows that server.data yields. The first test
 * takes the connecting row through the price check (step 3), the passenger forms (step 4) and the
 * booking (step 5). At each step it checks both the request that was sent, read from preferences
 * or Utils.lastRequest, and the text the screen shows. The second test changes server.data or the
 * server URL before tapping a row, to reach the refusal and network-error paths, and then opens
 * the leg detail screen.
 */
package com.garranex.manis.mobile.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garranex.manis.mobile.payment.activities.*;
import com.garranex.manis.mobile.payment.adapter.adapter_activities_home;
import com.garranex.manis.mobile.payment.helpers.Utils;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The flight flow from home's menu item to the booking reply, against the stand-in. */
public class FlightTest extends AppTestBase {

    /** Opens the flight screen from home's menu item and searches BDA - BDB for 1 adult and 1 child. */
    private ListView search() throws Exception {
        activities_home home = loginAndOpenHome();
        // The menu is read from the JSON kept in preferences under "menu" rather than from the
        // grid views, so the item is found by its systemMenu value whatever its position on
        // screen.
        JSONArray menu = new JSONObject(prefs().getPreferences("menu")).getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) {
            if (menu.getJSONObject(i).getString("systemMenu").equals("pesawat")) adapter_activities_home.open(home, menu.getJSONObject(i));
        }
        activities_pesawat_step_2 step2 = next(activities_pesawat_step_2.class);
        // The values and ids arrays are paired by index: origin, destination, date, adults,
        // children, infants. Both must keep the same order and length.
        String[] values = {"BDA", "BDB", "2025-03-10", "1", "1", "0"};
        int[] ids = {R.id.etOrigin, R.id.etDestination, R.id.etDate, R.id.etDewasa, R.id.etAnak, R.id.etBayi};
        for (int i = 0; i < ids.length; i++) ((EditText) step2.findViewById(ids[i])).setText(values[i]);
        step2.findViewById(R.id.btnCari).performClick();
        ListView list = step2.findViewById(R.id.lvSchedule);
        // The schedules arrive asynchronously, and the list has no adapter until they do, so a
        // non-null adapter is the signal that the search has been answered.
        waitFor("the schedules", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void connectingFlightPricePassengersAndBooking() throws Exception {
        // a stretched background smaller than the screen (the stand-in's is 64 x 64)
        server.data.getJSONObject("menu").getJSONObject("theme").put("BackgroundType", "stretch");
        // The stretch background type is set before the flow starts, so that step 4 later loads a
        // stretched background.
        ListView list = search();
        // The default-locale number format is used so the expected prices group digits the same
        // way the rows do under the test locale.
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Row 0 is a direct flight, shown as "Langsung". Row 1 has one stop and shows "1 x
        // transit" instead. The texts() string holds each text followed by a newline.
        assertEquals("Maskapai Satu XA-101\n07:00 - 08:30\nRp. " + nf.format(750000d) + "/\nLangsung\n30 Kursi\nDetail\nPesan\n",
                texts(list.getAdapter().getView(0, null, list)));
        assertEquals("Maskapai Dua XB-201\n09:00 - 12:45\nRp. " + nf.format(700000d) + "/\n1 x transit \n12 Kursi\nDetail\nPesan\n",
                texts(list.getAdapter().getView(1, null, list)));

        // getView with a null convertView builds a fresh row, and clicking its linearRow starts
        // the price check for that schedule.
        list.getAdapter().getView(1, null, list).findViewById(R.id.linearRow).performClick();
        activities_pesawat_step_3 step3 = next(activities_pesawat_step_3.class);
        // The price check request is kept in preferences. For a connecting flight, flightid,
        // classid and origin each join the two legs' values with '#', one value per leg.
        JSONObject price = new JSONObject(prefs().getPreferences("pesawat_step_2_request"));
        assertEquals("270002/1", price.getString("id") + "/" + price.getString("confirm"));
        assertEquals("F2001#F2002", price.getString("flightid"));
        assertEquals("C2001#C2002", price.getString("classid"));
        assertEquals("BDA#BDC", price.getString("origin"));
        assertEquals("1/1/0", price.getString("dewasa") + "/" + price.getString("anak") + "/" + price.getString("bayi"));
        // Only the presence of these three keys is checked, not their values.
        assertTrue(price.has("accounts") && price.has("application") && price.has("deviceId"));
        String info = ((TextView) step3.findViewById(R.id.tvInfo)).getText().toString();
        // The flight line lists both legs' flight numbers, while the route shows the overall
        // origin and destination, not the transit airport.
        assertTrue(info, info.startsWith("Penerbangan: Maskapai Dua XB-201, XB-305\nRute: BDA - BDB\n"));
        assertEquals("Total : 1540000", ((TextView) step3.findViewById(R.id.tvTotal)).getText().toString());
        step3.findViewById(R.id.btnLanjut).performClick();

        activities_pesawat_step_4 step4 = next(activities_pesawat_step_4.class);
        // The stretched background is applied asynchronously, so the test waits until it has
        // become a BitmapDrawable.
        waitFor("step 4's background", () -> step4.findViewById(R.id.clBackground).getBackground() instanceof BitmapDrawable);
        LinearLayout rows = step4.findViewById(R.id.linearPassenger);
        // There is one row for the contact and one for each adult and child. With zero infants, no
        // infant row appears.
        assertEquals("1\nKontak Pemesan\n2\nPenumpang Dewasa\n3\nPenumpang Anak\n", texts(rows));
        step4.findViewById(R.id.btnLanjut).performClick();
        assertEquals("Silahkan isi semua data", ShadowToast.getTextOfLatestToast());
        // Continuing with unfilled forms only shows a toast and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // the contact's form refuses a missing phone, then saves
        Dialog form = fillForm(rows, 0, 0, "3201000000000001", "Budi", "Santoso", "1990-01-01", "", "");
        // The toast is reset so that the next assertion sees the save's toast, not the one left
        // from the earlier Lanjut click.
        ShadowToast.reset();
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Silahkan isi semua data", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the form open.
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.etMobilePhone)).setText("081200000000");
        ((EditText) form.findViewById(R.id.etEmail)).setText("budi@mail.example");
        form.findViewById(R.id.btnSave).performClick();
        assertFalse(form.isShowing());
        // Copy fills the adult passenger row from the contact, as the row texts below show.
        step4.findViewById(R.id.btnCopy).performClick();
        // Row 2 is the child. Title position 2 gives "Ms." where position 0 gave "Mr.".
        fillForm(rows, 2, 2, "", "Citra", "Santoso", "2018-05-05", "", "").findViewById(R.id.btnSave).performClick();
        assertEquals("1\nMr. Budi Santoso\n2\nMr. Budi Santoso\n3\nMs. Citra Santoso\n", texts(rows));

        step4.findViewById(R.id.btnLanjut).performClick();
        activities_pesawat_step_5 step5 = next(activities_pesawat_step_5.class);
        // Utils.lastRequest holds the body of the booking request sent when step 5 opened.
        JSONObject book = new JSONObject(Utils.lastRequest);
        assertEquals("270002/2", book.getString("id") + "/" + book.getString("confirm"));
        // segments keeps one entry per leg in order, so index 1 is the second leg.
        assertEquals("F2002", book.getJSONArray("segments").getJSONObject(1).getString("flightid"));
        assertEquals("Budi", book.getJSONArray("contacts").getJSONObject(0).getString("firstname"));
        assertEquals("Citra", book.getJSONArray("passengers").getJSONObject(1).getString("firstname"));
        info = ((TextView) step5.findViewById(R.id.tvInfo)).getText().toString();
        // The booking summary is expected with a dot-grouped total, unlike the number format used
        // for the schedule rows.
        assertTrue(info, info.startsWith("Booking berhasil\nKode booking: PB") && info.contains("\nPemesan: Budi Santoso\nTotal: Rp 1.540.000\n"));
    }

    @Test
    public void refusedPriceShowsItsMessageAndDetailShowsTheLegs() throws Exception {
        // server.data is changed only after the search, so the schedules still list F2001 while
        // the price check no longer finds it.
        ListView list = search();
        // the stand-in no longer knows the first leg: the price check is answered with status "0"
        server.data.getJSONObject("pesawat").getJSONArray("flights").getJSONObject(1).getJSONArray("Data2")
                .getJSONObject(0).getJSONArray("ClassObjects").getJSONObject(0).put("FlightId", "F2999");
        // One row view is reused for the three clicks below.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.linearRow).performClick();
        // The refusal appears in the static messageAlert dialog of activities_master.
        waitFor("the refusal", () -> activities_master.messageAlert.alertDialog != null && activities_master.messageAlert.alertDialog.isShowing());
        assertTrue(texts(activities_master.messageAlert.alertDialog.getWindow().getDecorView()).contains("Penerbangan tidak ditemukan"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // a price check that can't reach the server hides the loading and says so
        activities_home.ServerURL = "http://127.0.0.1:1/api";
        row.findViewById(R.id.linearRow).performClick();
        waitFor("the error", () -> texts(activities_master.messageAlert.alertDialog.getWindow().getDecorView())
                .contains("Terjadi kesalahan ketika menerima data dari server"));
        // No ProgressDialog may still be showing: the loading indicator must be hidden on failure.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());

        row.findViewById(R.id.tvAirlineDetail).performClick();
        Airport_Detail detail = next(Airport_Detail.class);
        assertEquals("Tanggal Berangkat : 2025-03-10\n", texts(detail.findViewById(R.id.tvTanggal)));
        // Each leg shows its airline and flight, its own route, and its departure and arrival
        // date-times.
        assertEquals("Maskapai Dua XB-201\nBDA - BDC\n2025-03-10 09:00 - 2025-03-10 10:00\n"
                + "Maskapai Dua XB-305\nBDC - BDB\n2025-03-10 11:30 - 2025-03-10 12:45\n", texts(detail.findViewById(R.id.linearLegs)));
    }

    /** Opens the passenger form of a row and fills it; returns the dialog. */
    private static Dialog fillForm(LinearLayout rows, int row, int title, String... values) {
        // row picks a child of linearPassenger. Clicking that child's lPassenger opens the form,
        // which is then taken to be the latest shown dialog.
        rows.getChildAt(row).findViewById(R.id.lPassenger).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((Spinner) form.findViewById(R.id.spTitle)).setSelection(title);
        int[] ids = {R.id.etIdNumber, R.id.etFirstName, R.id.etLastName, R.id.etBirthDate, R.id.etMobilePhone, R.id.etEmail};
        // values must hold at least six entries, in the same order as ids, or the array access
        // fails.
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        return form;
    }
}
