/*
 * Tests activities_home after logging in as agen01: the balance and name, the menu groups and
 * drawer, and the screens or sub-menus the items open. It also covers refresh, deposit, the member
 * upgrade dialog, and the "sidompul" method channel answered through the cached Flutter engine.
 * The helpers find items by their "title" in adapters of JSON items. A tap is simulated by
 * building an item's view and clicking it, and the started intents or dialogs are then inspected.
 * Many checks read static views of activities_home, so each test first calls loginAndOpenHome().
 */
package com.garranex.manis.mobile.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garranex.manis.mobile.payment.activities.activities_deposit;
import com.garranex.manis.mobile.payment.activities.activities_home;
import com.garranex.manis.mobile.payment.helpers.Utils;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** activities_home and what it opens, logged in as agen01 against the stand-in. */
public class HomeTest extends AppTestBase {

    private static List<String> titles(Adapter adapter) throws Exception {
        List<String> titles = new ArrayList<>();
        // Each adapter item is a JSONObject, and its "title" is what the tests match against.
        for (int i = 0; i < adapter.getCount(); i++) titles.add(((JSONObject) adapter.getItem(i)).getString("title"));
        return titles;
    }

    private static GridView group(int index) {
        // Each child of scrollableMenu is a LinearLayout whose second child (index 1) is that
        // group's GridView.
        return (GridView) ((LinearLayout) activities_home.scrollableMenu.getChildAt(index)).getChildAt(1);
    }

    /** Clicks the row of the item with that title, as a finger on the grid would. */
    private static void tap(Adapter adapter, ViewGroup parent, String title) throws Exception {
        // The title must be present: if it is not, indexOf gives -1 and getView is asked for
        // position -1.
        adapter.getView(titles(adapter).indexOf(title), null, parent).performClick();
    }

    private static String rp(long amount) {
        // This uses the same default-locale grouping as the balance display, so 5000000 is
        // formatted the way the screen shows it.
        return "Rp. " + NumberFormat.getNumberInstance().format(amount);
    }

    @Test
    public void homeShowsBalanceNameGroupsDrawerAndVersion() throws Exception {
        loginAndOpenHome();
        assertEquals(rp(5000000), activities_home.tvBalance.getText().toString());
        assertEquals("Agen Satu", activities_home.tvNameSidebar.getText().toString());
        assertEquals("server.example - 1.0", activities_home.tvCreated.getText().toString());
        // only the "init" groups, each with the items its data names, in that order
        assertEquals(2, activities_home.scrollableMenu.getChildCount());
        // Each group's text is its heading followed by its item titles, in the order the menu data
        // lists them.
        assertEquals("Pembelian\nCek Harga Pulsa\nVoucher Fisik\nCek Voucher\nKereta\nPesawat\n", texts(activities_home.scrollableMenu.getChildAt(0)));
        assertEquals("Tagihan\nMultifinance\nDeposit\nMember\n", texts(activities_home.scrollableMenu.getChildAt(1)));
        assertEquals(Arrays.asList("Beranda", "Deposit", "Notifikasi"), titles(activities_home.lvSidebar.getAdapter()));
    }

    @Test
    public void menuItemsOpenTheirScreenOrSubMenu() throws Exception {
        loginAndOpenHome();
        String[][] screens = {{"Cek Harga Pulsa", "activities_cek_harga"}, {"Voucher Fisik", "activities_voucher_bulk"},
                {"Cek Voucher", "activities_check_voucher"}, {"Kereta", "activities_kereta"}, {"Pesawat", "activities_pesawat_step_2"}};
        Intent started = null;
        for (String[] s : screens) {
            tap(group(0).getAdapter(), group(0), s[0]);
            started = shadowOf(app).getNextStartedActivity();
            // The item title is the assertion message, so a failure names the menu item that
            // opened the wrong screen.
            assertEquals(s[0], "com.garranex.manis.mobile.payment.activities." + s[1], started.getComponent().getClassName());
        }
        // After the loop, started is the Pesawat intent. descriptionUpdate is an empty string, not
        // null, since a null would show up as "null".
        assertEquals("pesawat|Pesawat|pesawat|Tiket pesawat|", started.getStringExtra("input") + "|" + started.getStringExtra("title") + "|"
                + started.getStringExtra("systemMenu") + "|" + started.getStringExtra("description") + "|" + started.getStringExtra("descriptionUpdate"));
        // the drawer opens its items the same way
        tap(activities_home.lvSidebar.getAdapter(), activities_home.lvSidebar, "Notifikasi");
        assertEquals("com.garranex.manis.mobile.payment.activities.activities_notifikasi",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Multifinance opens a sub-menu in gridViewHF instead of starting an activity.
        tap(group(1).getAdapter(), group(1), "Multifinance");
        assertEquals(Arrays.asList("Angsuran Kendaraan"), titles(activities_home.gridViewHF.getOriginalAdapter()));
    }

    @Test
    public void refreshShowsNewBalanceOrTheServersRefusal() throws Exception {
        activities_home home = loginAndOpenHome();
        // Changing saldo in server.data and refreshing restarts home: a new activities_home is
        // started, the old one finishes, and the new balance is shown.
        server.data.getJSONObject("users").getJSONObject(USER).put("saldo", "7250000");
        activities_home.ivRefresh.performClick();
        next(activities_home.class);
        assertTrue(home.isFinishing());
        assertEquals(rp(7250000), activities_home.tvBalance.getText().toString());

        // With the server's password changed, the refresh's login is refused and the server's
        // message is shown in the dialog.
        server.data.getJSONObject("users").getJSONObject(USER).put("password", "diganti");
        activities_home.ivRefresh.performClick();
        waitFor("the refusal", () -> "Username atau password salah".equals(dialogText(R.id.tvMessage)));

        // a request that can't be signed, with no user name to send, ends in the error message
        activities_home.Username = null;
        activities_home.ivRefresh.performClick();
        // String.valueOf covers the time before any dialog is shown, when dialogText may give
        // null.
        waitFor("the error", () -> String.valueOf(dialogText(R.id.tvMessage)).startsWith("Terjadi kesalahan ketika menerima data dari server"));
    }

    @Test
    public void homeShowsItsMenuWithNoBackgroundOrAStretchedOne() throws Exception {
        JSONObject theme = server.data.getJSONObject("menu").getJSONObject("theme");
        // "-" as the background URL only has to let home open. Nothing is checked about the
        // background itself.
        theme.put("BackgroundURL", "-");
        loginAndOpenHome();
        // the stand-in's 64 x 64 background is smaller than the screen: the stretched one is cut to its size
        theme.put("BackgroundURL", "/background.png").put("BackgroundType", "stretch");
        activities_home home = loginAndOpenHome();
        // A width of 64 shows that the stretched background was not scaled up to the screen.
        assertEquals(64, ((BitmapDrawable) home.findViewById(R.id.frameBackground).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void depositSendsTheAmountAndShowsTheReply() throws Exception {
        loginAndOpenHome();
        activities_home.btnDeposit.performClick();
        activities_deposit deposit = next(activities_deposit.class);
        EditText amount = deposit.findViewById(R.id.etNominal);
        deposit.findViewById(R.id.btnProses).performClick();
        assertEquals("Nominal belum diisi", ShadowToast.getTextOfLatestToast());
        // An empty amount is caught before any request is made, so Utils.lastRequest stays empty.
        assertEquals("", Utils.lastRequest);

        amount.setText("50000");
        deposit.findViewById(R.id.btnProses).performClick();
        // The amount in the reply is grouped with dots.
        waitFor("the reply", () -> "Permintaan deposit Rp 50.000 diterima\nSilahkan transfer ke VA 8800000001".equals(dialogText(R.id.tvMessage)));
    }

    @Test
    public void mlmUpgradeNeedsChoiceAndPinThenShowsTheReply() throws Exception {
        activities_home home = loginAndOpenHome();
        // Member opens a sub-menu, and its "Upgrade Member" item opens the upgrade dialog.
        tap(group(1).getAdapter(), group(1), "Member");
        tap(activities_home.gridViewHF.getOriginalAdapter(), activities_home.gridViewHF, "Upgrade Member");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View upgrade = dialog.findViewById(R.id.tvUpgrade);
        upgrade.performClick();
        assertEquals("Jenis upgrade belum dipilih", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) dialog.findViewById(R.id.rgUpgrade)).getChildAt(1).performClick();
        upgrade.performClick();
        assertEquals("Masukan pin terlebih dahulu", ShadowToast.getTextOfLatestToast());
        // Neither refusal sends a request. Both the choice and the PIN are checked first.
        assertEquals("", Utils.lastRequest);

        ((EditText) dialog.findViewById(R.id.etPin)).setText("111111");
        upgrade.performClick();
        String info = "Upgrade member GOLD berhasil, saldo terpotong Rp 100.000, sisa saldo Rp 4.900.000";
        View decor = home.getWindow().getDecorView();
        // The snackbar's text view exists only once the snackbar is shown, hence the null check
        // before reading it.
        waitFor("the snackbar", () -> decor.findViewById(com.google.android.material.R.id.snackbar_text) != null
                && info.equals(((TextView) decor.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString()));
        JSONObject sent = new JSONObject(Utils.lastRequest);
        // The request carries the upgrade type and the PIN entered in the dialog.
        assertEquals("20005|2|gold|111111", sent.getString("id") + "|" + sent.getString("confirm") + "|" + sent.getString("jenis") + "|" + sent.getString("pin"));
    }

    @Test
    public void sidompulChannelAnswersRequestAndColor() throws Exception {
        loginAndOpenHome();
        // These preferences feed the channel's request: pin as is, and imei as deviceId.
        prefs().setPreferences("pin", "111111");
        prefs().setPreferences("imei", "dev-1");
        Object[] answer = new Object[1];
        // The anonymous Result writes into a one-element array, because a local variable it
        // captures must be effectively final.
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override public void success(Object r) { answer[0] = r; }
            @Override public void error(String code, String message, Object details) { }
            @Override public void notImplemented() { }
        };
        // The call goes straight to the handler registered on the "sidompul" channel of the engine
        // cached as "flutter_engine".
        FlutterEngineCache.getInstance().get("flutter_engine").getDartExecutor().getBinaryMessenger()
                .invokeMethod("sidompul", new MethodCall("request", null), result);
        JSONObject request = new JSONObject((String) answer[0]);
        // The "request" answer is a JSON string with the login's credentials, the stored PIN and
        // device id, and the app version.
        assertEquals(USER + "|" + PASSWORD + "|111111|dev-1|1.0", request.getString("username") + "|" + request.getString("password")
                + "|" + request.getString("pin") + "|" + request.getString("deviceId") + "|" + request.getJSONObject("application").getString("VersionNumber"));

        FlutterEngineCache.getInstance().get("flutter_engine").getDartExecutor().getBinaryMessenger()
                .invokeMethod("sidompul", new MethodCall("color", null), result);
        // The "color" answer is the theme's first colour string.
        assertEquals("#1565C0", answer[0]);
    }
}
