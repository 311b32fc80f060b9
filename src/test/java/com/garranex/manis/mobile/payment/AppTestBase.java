/*
 * Base for Robolectric tests that run the app against the local StubServer. Before each test,
 * startHost sends every non-local connection to a closed port, resets Firebase and starts the
 * server on port 8089; stopHost undoes these steps afterwards. Subclasses drive the app with the
 * helpers. waitFor pumps the main looper until a condition holds, and next and open create
 * activities from intents. loginAndOpenHome stores a session and opens the home screen, while
 * texts, dialogText, findText and tapMenu read and click what is shown.
 */
package com.garranex.manis.mobile.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garranex.manis.mobile.payment.activities.activities_home;
import com.garranex.manis.mobile.payment.helpers.Utils;
import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;
import com.garranex.manis.mobile.payment.stub.StubServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Hosts the app as a device would: the stand-in backend on 127.0.0.1:8089, Firebase's init provider
 * created, every connection that is not to this machine sent to a closed local port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Credentials that loginAndOpenHome stores as the logged-in user.
     */
    protected static final String USER = "agen01";
    protected static final String PASSWORD = "rahasia01";

    protected StubServer server;
    protected Application app;
    /**
     * The JVM-wide proxy selector in force before the test, restored in stopHost so later tests in
     * the same JVM connect normally.
     */
    private ProxySelector savedProxy;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        savedProxy = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if ("127.0.0.1".equals(host) || "localhost".equals(host)) return Collections.singletonList(Proxy.NO_PROXY);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }
            // Failed proxy connections are ignored, so the caller just sees the connection error.
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException ioe) { }
        });
        // Clearing first lets the init provider create a fresh default FirebaseApp for this test.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // Reset so that a request recorded by an earlier test is not seen by this one.
        Utils.lastRequest = "";
        // The same port that post connects to.
        server = StubServer.start(8089);
    }

    @After
    public void stopHost() {
        // Stopped first so its port is free for the next test's startHost.
        server.stop();
        FirebaseApp.clearInstancesForTest();
        ProxySelector.setDefault(savedProxy);
    }

    protected CustomSharedPreferences prefs() {
        // The same "menu" preferences file that Device reads the saved "imei" from, so values
        // written here are what the app sees.
        return new CustomSharedPreferences(app, "menu");
    }

    /** Runs the main looper until the condition holds (network replies arrive on background threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each round idles the main looper for 20 ms, checks the condition, then sleeps 20 ms so
        // background network threads can post their replies. After 15 s the test fails with the
        // given label.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity the app starts and creates it with the intent it was given. */
    protected <T extends Activity> T next(Class<T> type) {
        // A one-element array because the lambda can only assign through an effectively final
        // reference.
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Fails when the app started a different activity from the one expected.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup drives the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass points the intent at type, so callers can pass an intent that holds only
        // extras.
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    /** A logged-in user: the stand-in's menu cached and the credentials stored, as after a login. */
    protected activities_home loginAndOpenHome() throws Exception {
        // The menu reply must contain server.serverUrl, or getJSONObject throws JSONException.
        JSONObject menu = new JSONObject(post("/menu", "{\"service\":\"menu\"}"));
        CustomSharedPreferences prefs = prefs();
        prefs.setPreferences("menu", menu.toString());
        prefs.setPreferences("username", USER);
        prefs.setPreferences("password", PASSWORD);
        prefs.setPreferences("serverUrl", menu.getJSONObject("server").getString("serverUrl"));
        prefs.setPreferences("NameUser", "Agen Satu");
        prefs.setPreferences("saldo", "5000000");
        prefs.setPreferences("va", "8800000001");
        activities_home home = Robolectric.buildActivity(activities_home.class).setup().get();
        // Reads the static scrollableMenu of activities_home, so the wait ends once any menu group
        // view has been added.
        waitFor("the home menu groups", () -> activities_home.scrollableMenu.getChildCount() > 0);
        return home;
    }

    protected String post(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
        // getInputStream throws IOException when the server replies with an error status, so a
        // failing call surfaces as an exception.
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** Every text shown in the view tree, in order, joined with new lines. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is hidden or gone is skipped together with all its children, so texts from
        // invisible parts never appear.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews add nothing, and texts come out depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** The text of a view in the dialog now showing (the app's message dialog: tvTitle, tvMessage), or null. */
    protected static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown, when the latest one is closed, or when it has no
        // view with this id.
        TextView v = d == null || !d.isShowing() ? null : d.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /** Clicks the home menu item with this title, as the user taps it. */
    protected static void tapMenu(Activity home, String title) {
        // title must appear exactly; findText returns the first match depth-first. The loop then
        // climbs from that TextView to the nearest view with a click listener and clicks it, so
        // such an ancestor must exist.
        View v = findText(home.getWindow().getDecorView(), title);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    protected static View findText(View view, String text) {
        // contentEquals compares characters, so a styled text also matches a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Returns null when no TextView in the tree shows this exact text.
        return null;
    }

    /**
     * Asserts, then returns the value, so a lookup can be checked and used in one expression.
     */
    protected static <T> T notNull(T value) {
        assertNotNull(value);
        return value;
    }
}
