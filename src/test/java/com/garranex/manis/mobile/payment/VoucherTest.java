/*
 * Exercises three voucher screens reached from home's menu: checking one serial number, choosing a
 * product from a grouped list, and unlocking a range of physical vouchers, which lowers the
 * balance and can be printed. Screens are taken with next, or with start when the test must keep
 * the ActivityController to follow a recreation. The product list's result is handed to the bulk
 * screen with receiveResult. Tests edit the server's data in place to remove keys, and point the
 * static server URL elsewhere to make a load fail.
 */
package com.garranex.manis.mobile.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garranex.manis.mobile.payment.activities.activities_check_voucher;
import com.garranex.manis.mobile.payment.activities.activities_home;
import com.garranex.manis.mobile.payment.activities.activities_printer;
import com.garranex.manis.mobile.payment.activities.activities_product_list;
import com.garranex.manis.mobile.payment.activities.activities_voucher_bulk;
import com.garranex.manis.mobile.payment.helpers.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Voucher check, product list and bulk unlock, opened from home's menu, against the stand-in. */
public class VoucherTest extends AppTestBase {

    /**
     * Polls for the next started activity, checks its class, and builds the activity from the very
     * intent that was started. It returns the controller so the caller can still reach the live
     * instance after the activity recreates itself. The one-element array lets the lambda keep the
     * intent it found.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void checkShowsAKnownVouchersRows() throws Exception {
        tapMenu(loginAndOpenHome(), "Cek Voucher");
        activities_check_voucher screen = next(activities_check_voucher.class);
        EditText sn = screen.findViewById(R.id.etSN);
        LinearLayout content = screen.findViewById(R.id.llContent);

        // Five digits is below the 13-digit minimum, so the check is refused locally with a toast.
        sn.setText("10000");
        screen.findViewById(R.id.btnProcess).performClick();
        assertEquals("Serial Number harus 13 digit/lebih", ShadowToast.getTextOfLatestToast());

        sn.setText("1000000000002");
        screen.findViewById(R.id.btnProcess).performClick();
        waitFor("the voucher rows", () -> content.getChildCount() > 0);
        assertEquals("check_voucher", new JSONObject(Utils.lastRequest).getString("id"));
        // Each field is a label line followed by a value line starting with ": ".
        String rows = "Serial Number\n: 1000000000002\nProduk\n: Voucher Data 2GB\nStatus\n: Terkunci\nBerlaku\n: 31-12-2030\n";
        assertEquals(rows, texts(content));

        // An unknown serial adds no rows, so counting the dialogs shown so far gives the wait
        // below something to notice.
        int dialogs = ShadowDialog.getShownDialogs().size();
        sn.setText("9999999999999");
        screen.findViewById(R.id.btnProcess).performClick();
        // the reply's handler shows the loading dialog (then hides it) whatever the status
        waitFor("the reply", () -> ShadowDialog.getShownDialogs().size() > dialogs);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The previous voucher's rows stay, so an unknown serial neither clears nor replaces them.
        assertEquals(rows, texts(content));
    }

    @Test
    public void bulkUnlockChoosesAProductAndLowersTheBalance() throws Exception {
        tapMenu(loginAndOpenHome(), "Voucher Fisik");
        ActivityController<activities_voucher_bulk> controller = start(activities_voucher_bulk.class);
        activities_voucher_bulk bulk = controller.get();
        ((EditText) bulk.findViewById(R.id.etVoucherStart)).setText("1000000000001");
        bulk.findViewById(R.id.btnProcess).performClick();
        // A start serial without a chosen product is refused.
        assertEquals("Produk belum dipilih", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bulk.isDestroyed()); // the screen recreates itself on that refusal
        // After the recreation, controller.get() returns the new instance, so the views must be
        // looked up again.
        bulk = controller.get();
        EditText start = bulk.findViewById(R.id.etVoucherStart), end = bulk.findViewById(R.id.etVoucherEnd);
        start.setText("");
        // With no start serial, an end serial alone counts zero vouchers.
        end.setText("1000000000003"); // with no start SN
        assertEquals(": 0", text(bulk, R.id.tvVoucherBulk));
        // Filling the start copies it into the end. The count is end minus start plus one:
        // 1000000000001 to itself gives 1, and to 1000000000003 gives 3.
        start.setText("1000000000001");
        assertEquals("1000000000001", end.getText().toString());
        assertEquals(": 1", text(bulk, R.id.tvVoucherBulk));
        end.setText("1000000000003");
        assertEquals(": 3", text(bulk, R.id.tvVoucherBulk));

        bulk.findViewById(R.id.tvSelectProduct).performClick();
        activities_product_list list = next(activities_product_list.class);
        // The list receives a request JSON whose id is "bulk".
        assertEquals("bulk", new JSONObject(list.getIntent().getStringExtra("request")).getString("id"));
        Spinner groups = list.findViewById(R.id.spinProductGroup);
        RecyclerView rv = list.findViewById(R.id.rvList);
        waitFor("the products", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3 && rv.getChildCount() > 0);
        assertEquals(3, groups.getAdapter().getCount());
        // "Semua" comes first, then the product groups.
        assertEquals("Semua|Data|Pulsa", groups.getAdapter().getItem(0) + "|" + groups.getAdapter().getItem(1) + "|" + groups.getAdapter().getItem(2));
        assertEquals("Data\nVD2\nVoucher Data 2GB\nMasa aktif 30 hari\n10,000\n", texts(rv.getChildAt(0)));
        // Index 2 selects "Pulsa", which leaves one product.
        groups.setSelection(2);
        waitFor("the Pulsa products", () -> rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1);
        assertEquals("Pulsa\nVP10\nVoucher Pulsa 10.000\n10,500\n", texts(rv.getChildAt(0)));
        rv.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The list's result is handed to the bulk screen by hand, using the list's own intent as
        // the request.
        shadowOf(bulk).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(": 10,500", text(bulk, R.id.tvProductPrice2));
        // The total is the price times the count: 10,500 × 3 = 31,500.
        assertEquals(": 31,500", text(bulk, R.id.tvTotal));

        bulk.findViewById(R.id.btnProcess).performClick();
        // Without a PIN the unlock is refused with a toast.
        assertEquals("Masukan PIN Transaksi", ShadowToast.getTextOfLatestToast());
        ((EditText) bulk.findViewById(R.id.etPIN)).setText("111111");
        bulk.findViewById(R.id.btnProcess).performClick();
        // Before sending, a framework AlertDialog asks for confirmation and names the product
        // code.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Kode : VP10"));
        Button proses = confirm.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Proses", proses.getText().toString());
        assertEquals(View.VISIBLE, proses.getVisibility());
        proses.performClick();

        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Voucher Fisik", ((TextView) done.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) done.findViewById(R.id.tvMessage)).getText().toString()
                .startsWith("Unlock voucher berhasil\nProduk: VP10\nSN: 1000000000001 - 1000000000003\nJumlah: 3\nTotal: Rp 31.500"));
        assertEquals("CETAK", ((TextView) done.findViewById(R.id.btnPositive)).getText().toString());
        // The server's balance drops by the total: 5,000,000 − 31,500 = 4,968,500.
        assertEquals("4968500", server.data.getJSONObject("users").getJSONObject(USER).getString("saldo"));

        // the reply's bold text is its last line, "Sisa saldo: Rp 4.968.500"
        InputStream printer = PrinterTest.connectPrinter(app);
        done.findViewById(R.id.btnPositive).performClick();
        // Clears the static printer right after printing, because PrinterTest's @After does not
        // run for this class.
        activities_printer.bluetoothSerial = null;
        // The printed receipt is the dialog's message plus one trailing newline.
        assertEquals(((TextView) done.findViewById(R.id.tvMessage)).getText() + "\n", PrinterTest.printed(printer));
    }

    @Test
    public void checkOpensWithoutAStoredTheme() {
        prefs().setPreferences("menu", "{}");
        // The screen is built directly with only a title extra, and the menu preference holds no
        // theme; it must still open and show that title.
        activities_check_voucher screen = open(activities_check_voucher.class, new Intent().putExtra("title", "Cek Voucher"));
        assertEquals("Cek Voucher", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void productListBearsMissingKeysAndSaysWhenItCannotLoad() throws Exception {
        // Removing "group" from the second product and "Saldo terpotong" from the third checks
        // that the list copes with missing keys.
        JSONArray products = server.data.getJSONObject("bulk").getJSONArray("voucher_fisik");
        products.getJSONObject(1).remove("group");
        products.getJSONObject(2).remove("Saldo terpotong");
        tapMenu(loginAndOpenHome(), "Voucher Fisik");
        activities_voucher_bulk bulk = next(activities_voucher_bulk.class);
        ((EditText) bulk.findViewById(R.id.etVoucherStart)).setText("1000000000001");
        bulk.findViewById(R.id.tvSelectProduct).performClick();
        activities_product_list list = next(activities_product_list.class);
        Spinner groups = list.findViewById(R.id.spinProductGroup);
        RecyclerView rv = list.findViewById(R.id.rvList);
        waitFor("the products", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3 && rv.getChildCount() > 0);
        // "Pulsa" is now at index 3 instead of 2 as in the previous test.
        assertEquals("Pulsa", groups.getAdapter().getItem(3));
        groups.setSelection(3);
        // the first row, bound to VD2 before, now shows VP10, which has no price, and hands on VP10
        waitFor("the Pulsa products", () -> rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1);
        // The row has no price line because its price key was removed.
        assertEquals("Pulsa\nVP10\nVoucher Pulsa 10.000\n", texts(rv.getChildAt(0)));
        rv.getChildAt(0).performClick();
        // The chosen product comes back as JSON in the "result" extra, identified by "kode".
        assertEquals("VP10", new JSONObject(shadowOf(list).getResultIntent().getStringExtra("result")).getString("kode"));

        // Pointing the static server URL at port 1 makes the next product load fail.
        activities_home.ServerURL = "http://127.0.0.1:1/api";
        bulk.findViewById(R.id.tvSelectProduct).performClick();
        activities_product_list failed = next(activities_product_list.class);
        String error = "Terjadi kesalahan ketika menerima data dari server, silahkan coba lagi/hubungi kami untuk informasi lebih lanjut";
        waitFor("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar is hidden once the load has failed.
        assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());
    }
}
