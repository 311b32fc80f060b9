/*
 * Covers the launch path. activities_cek fetches and caches the menu, stores the device id, and
 * routes to login or update; with stored credentials and phone-state permission it goes straight
 * to home. activities_login validates its fields and sends a signed login request. Tests set up
 * and read back shared state: preferences, the test server's data and Utils.lastRequest. The
 * expected signature is recomputed from the fields actually sent, so the hashing scheme is checked
 * exactly.
 */
package com.garranex.manis.mobile.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.EditText;

import com.garranex.manis.mobile.payment.activities.activities_cek;
import com.garranex.manis.mobile.payment.activities.activities_home;
import com.garranex.manis.mobile.payment.activities.activities_login;
import com.garranex.manis.mobile.payment.activities.activities_update;
import com.garranex.manis.mobile.payment.helpers.Utils;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;

/** activities_cek, activities_login and activities_update against the stand-in. */
public class StartupTest extends AppTestBase {

    /**
     * Stores the cached menu body, as the server returns it, together with the test user's
     * credentials and server URL, as an earlier login would, so activities_cek tries an automatic
     * login.
     */
    private void storeCredentials() throws Exception {
        prefs().setPreferences("menu", post("/menu", "{}"));
        prefs().setPreferences("username", USER);
        prefs().setPreferences("password", PASSWORD);
        prefs().setPreferences("serverUrl", "http://127.0.0.1:8089/api");
    }

    @Test
    public void startCachesMenuAndOpensLoginOrUpdate() throws Exception {
        // ANDROID_ID is what ends up in the "imei" preference, as the assertion below shows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // setup runs create, start and resume, so the start screen sends its request during this
        // call.
        activities_cek cek = Robolectric.buildActivity(activities_cek.class).setup().get();
        next(activities_login.class);
        assertEquals(post("/menu", "{}"), prefs().getPreferences("menu"));
        assertEquals("android-1", prefs().getPreferences("imei"));
        assertTrue(cek.isFinishing());

        // With the server's menu now reporting versionCode 10000, the next start opens
        // activities_update instead of login.
        server.data.getJSONObject("menu").getJSONObject("server").put("versionCode", "10000");
        Utils.lastRequest = ""; // a second start in the same process would send the same body
        Robolectric.buildActivity(activities_cek.class).setup();
        activities_update update = next(activities_update.class);
        Intent intent = update.getIntent();
        // The update screen receives its three theme colours as intent extras.
        assertEquals("#1565C0", intent.getStringExtra("ColorDefault"));
        assertEquals("#1E88E5", intent.getStringExtra("ColorPressed"));
        assertEquals("#0D47A1", intent.getStringExtra("Color3D"));
        update.findViewById(R.id.btnClose).performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldAndWrongPasswordThenOpensHome() throws Exception {
        prefs().setPreferences("menu", post("/menu", "{}"));
        prefs().setPreferences("imei", "dev-1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activities_login login = Robolectric.buildActivity(activities_login.class).setup().get();
        EditText user = login.findViewById(R.id.etUsername), pass = login.findViewById(R.id.etPassword);
        View btn = login.findViewById(R.id.btnLogin);

        user.setText(USER);
        // Only the username is filled, so the click is refused with a toast and the empty
        // lastRequest shows that nothing was sent.
        btn.performClick();
        assertEquals("Username dan password harus diisi", ShadowToast.getTextOfLatestToast());
        assertEquals("", Utils.lastRequest);

        pass.setText("salah");
        btn.performClick();
        // The wrong password is refused by the server in a dialog, and no screen starts.
        waitFor("the refusal", () -> "Username atau password salah".equals(dialogText(R.id.tvMessage)));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // one SIM in slot 0 whose subscription id is 5, roaming
        SubscriptionManager sims = app.getSystemService(SubscriptionManager.class);
        // Builds one active SIM with id 5 in slot 0; marking id 5 as roaming must show up both at
        // the top level and in the sims array of the request.
        shadowOf(sims).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(5).setSimSlotIndex(0).buildSubscriptionInfo());
        shadowOf(sims).setNetworkRoamingStatus(5, true);
        pass.setText(PASSWORD);
        btn.performClick();
        next(activities_home.class);
        assertTrue(login.isFinishing());
        assertEquals("Agen Satu", activities_home.tvNameSidebar.getText().toString());
        // The expected balance is formatted with the default locale's number format after "Rp. ",
        // the same way the screen does, so it does not depend on the locale.
        assertEquals("Rp. " + NumberFormat.getNumberInstance().format(5000000), activities_home.tvBalance.getText().toString());
        assertEquals(USER, prefs().getPreferences("username"));
        assertEquals(PASSWORD, prefs().getPreferences("password"));
        assertEquals("http://127.0.0.1:8089/api", prefs().getPreferences("serverUrl"));

        JSONObject sent = new JSONObject(Utils.lastRequest);
        assertEquals("1", sent.getString("id"));
        assertEquals("dev-1", sent.getString("deviceId"));
        String time = sent.get("time").toString();
        // The signature is the SHA-256 hex of the MD5 hex of device id, username, password and
        // time joined in that order. Using the sent time keeps the check independent of the clock.
        assertEquals(DigestUtils.sha256Hex(DigestUtils.md5Hex("dev-1" + USER + PASSWORD + time)), sent.getString("signature"));
        assertEquals("true", sent.getString("isNetworkRoaming"));
        assertEquals("true", sent.getJSONArray("sims").getJSONObject(0).getString("isNetworkRoaming"));
    }

    @Test
    public void storedCredentialsLogInWithPermissionAndAskForItWithout() throws Exception {
        storeCredentials();
        activities_cek cek = Robolectric.buildActivity(activities_cek.class).setup().get();
        // Without READ_PHONE_STATE the start screen asks for it first and sends nothing.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(cek).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", Utils.lastRequest);
        // Delivering a denial by hand with request code 1 shows the explanation dialog with its
        // image visible.
        cek.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Untuk masuk, kami perlu ijin anda untuk membaca informasi device, ijinkan sekarang ?", dialogText(R.id.tvMessage));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ivImage).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        cek = Robolectric.buildActivity(activities_cek.class).setup().get();
        next(activities_home.class);
        assertTrue(cek.isFinishing());
        // A successful automatic login stores the reply's "va" value and fills home's balance.
        assertEquals("8800000001", prefs().getPreferences("va"));
        assertEquals("Rp. " + NumberFormat.getNumberInstance().format(5000000), activities_home.tvBalance.getText().toString());

        // the stored password no longer logs in: the login screen asks again
        server.data.getJSONObject("users").getJSONObject(USER).put("password", "diganti");
        // After the server's password changes, the stored one fails, so start routes to login
        // instead of home.
        cek = Robolectric.buildActivity(activities_cek.class).setup().get();
        next(activities_login.class);
        assertTrue(cek.isFinishing());
    }

    @Test
    public void serverDownShowsErrorWhoseOkClosesTheScreen() {
        // With the server stopped the request fails, and the error dialog's button finishes the
        // start screen without starting another.
        server.stop();
        activities_cek cek = Robolectric.buildActivity(activities_cek.class).setup().get();
        waitFor("the error dialog", () -> "Terjadi kesalah-xxx".equals(dialogText(R.id.tvTitle)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(cek.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
