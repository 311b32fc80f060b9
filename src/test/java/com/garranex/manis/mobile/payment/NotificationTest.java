/*
 * Tests the handling of data messages: they are stored in the messages table, notified, broadcast
 * to the open home screen, listed, and marked read. deliver() sends the RECEIVE broadcast, waits
 * for Firebase's receiver to ask for the app's messaging service, then creates that service and
 * runs it until it stops itself. The helpers count database rows, list posted notifications, and
 * read the toolbar badge bitmap. Native graphics mode is used so that the badge's red circle is
 * really drawn and its pixels can be checked.
 */
package com.garranex.manis.mobile.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;

import com.garranex.manis.mobile.payment.activities.activities_home;
import com.garranex.manis.mobile.payment.activities.activities_master;
import com.garranex.manis.mobile.payment.activities.activities_notifikasi;
import com.garranex.manis.mobile.payment.firebase.firebaseID;
import com.garranex.manis.mobile.payment.firebase.firebaseMessage;
import com.garranex.manis.mobile.payment.others.Database;

import java.text.NumberFormat;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Data messages stored, shown, broadcast to the open screen, listed and marked read. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest extends AppTestBase {

    /**
     * Delivers a data message as a device does: the RECEIVE broadcast (high priority) to Firebase's receiver, which
     * asks to start the app's MESSAGING_EVENT service; the host creates that service and runs its start command.
     * "M47z" is the service that only refreshes the badge.
     */
    static void deliver(Context app, String index, String id, String service, String type, String title, String message, String... more) {
        // The notif_ extras feed the notification, title and message feed the dialog and the
        // stored row, and package restricts the broadcast to this app.
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("message_id", id).putExtra("service", service).putExtra("type", type)
                .putExtra("notif_title", "N " + title).putExtra("notif_message", message).putExtra("title", title)
                .putExtra("message", message).putExtra("align", "left").putExtra("time_entry", "2026-12-17 10:0" + index)
                .putExtra("package", app.getPackageName());
        // index is added only when given. Passing null tests the rule that a message without an
        // index is not stored.
        if (index != null) i.putExtra("index", index);
        // The extra arguments are key/value pairs, so their count must be even.
        for (int k = 0; k < more.length; k += 2) i.putExtra(more[k], more[k + 1]);
        app.sendBroadcast(i);
        Intent[] start = new Intent[1]; // the app's own service start (Firebase also asks Play services, which a device has, to register)
        // Service starts from other packages are skipped. The assignment inside the condition
        // keeps the matching intent and makes the lambda return true.
        waitFor("Firebase to start the messaging service", () -> {
            Intent s = shadowOf((android.app.Application) app).getNextStartedService();
            return s != null && app.getPackageName().equals(s.getPackage()) && (start[0] = s) != null;
        });
        assertEquals(firebaseMessage.class.getName(), start[0].getComponent().getClassName());
        // create() followed by startCommand() runs the service the way the system would for the
        // intent Firebase asked to start.
        firebaseMessage fcm = Robolectric.buildService(firebaseMessage.class, start[0]).create().startCommand(0, 1).get();
        // The service stops itself once the message is handled, which is the signal that its work
        // is finished.
        waitFor("the message to be handled", () -> shadowOf(fcm).isStoppedBySelf());
        // Idling the main looper runs the UI work the service posted, before the test asserts on
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows(String where) {
        // With a null where, queryNumEntries counts every stored message.
        return (int) android.database.DatabaseUtils.queryNumEntries(new Database(app).getReadableDatabase(), "messages", where);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The badge: a copy of R.mipmap.notification with the red count circle drawn on it (real drawing: NATIVE graphics). */
    private static Bitmap badge(activities_home home) {
        BitmapDrawable icon = (BitmapDrawable) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().getItem(0).getIcon();
        Bitmap plain = ((BitmapDrawable) home.getDrawable(R.mipmap.notification)).getBitmap();
        // The badge is a new bitmap, so the shared mipmap bitmap is left untouched.
        assertNotSame(plain, icon.getBitmap());
        Bitmap b = icon.getBitmap();
        // The pixel 20 from the right edge and 8 from the top is not red on the plain icon but red
        // on the badge, so a red pixel there proves the circle was drawn.
        assertNotEquals(Color.RED, plain.getPixel(plain.getWidth() - 20, 8));
        assertEquals(Color.RED, b.getPixel(b.getWidth() - 20, 8)); // the red badge circle
        return b;
    }

    @Test
    public void messagesAreStoredNotifiedAndBroadcastToHome() throws Exception {
        activities_home home = loginAndOpenHome();
        deliver(app, "1", "m1", "M47z", "message_alert", "Promo", "Diskon pulsa");
        deliver(app, "2", "m2", "M47z", "message_alert", "Info", "Server sibuk");
        // Both messages are stored as unread.
        assertEquals(2, rows("read_='no'"));
        assertEquals(2, notifications().size());
        assertEquals("N Promo", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("N Info", notifications().get(1).extras.getString(Notification.EXTRA_TITLE));
        // each notification opens home with its own message
        assertEquals("m1", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("message_id"));
        badge(home);
        assertNull(ShadowDialog.getLatestDialog()); // "M47z" only refreshes the badge

        // a message with a service is shown in the dialog of the broadcast data, and counts as read
        deliver(app, "3", "m3", "saldo", "message_success", "Saldo masuk", "Saldo|bertambah", "saldo", "7500000");
        assertEquals("Saldo masuk", dialogText(R.id.tvTitle));
        assertEquals("Saldo\nbertambah", dialogText(R.id.tvMessage));
        // A message_success dialog gets the CETAK positive button.
        assertEquals("CETAK", activities_master.messageAlert.positive.getText().toString());
        String rp = "Rp. " + NumberFormat.getNumberInstance().format(7500000d);
        assertEquals(rp, activities_master.tvBalance.getText().toString());
        assertEquals(rp, activities_master.tvBalanceSidebar.getText().toString());
        assertEquals("7500000", prefs().getPreferences("saldo"));
        // m3 is stored but counted as read, so there are still two unread out of three rows.
        assertEquals(2, rows("read_='no'"));
        assertEquals(3, rows(null));

        // the same message_id again: no second dialog
        ShadowDialog.getLatestDialog().dismiss();
        // The repeated id m3 is delivered with a different service and text, so the only thing
        // that can suppress the dialog is the duplicate id.
        deliver(app, "4", "m3", "info", "message_alert", "Lagi", "Ulang");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void indexGatesStorageAndStoredUserGatesNotification() {
        // Without an index, nothing is stored.
        deliver(app, null, "m1", "info", "message_alert", "Tanpa index", "x");
        assertEquals(0, rows(null));
        // With no logged-in user, the message is stored as unread but no notification is posted.
        deliver(app, "1", "m2", "info", "message_alert", "Tanpa user", "x");
        assertEquals(1, rows("id='m2' and read_='no'"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notificationListShowsBothAndTapMarksRead() throws Exception {
        activities_home home = loginAndOpenHome();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.notification, 0);
        assertEquals("Tidak ada notifikasi", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        deliver(app, "1", "m1", "M47z", "message_alert", "Promo", "Diskon|pulsa");
        deliver(app, "2", "m2", "M47z", "message_alert", "Info", "Server sibuk");
        // The badge for two unread messages is kept so it can be compared once one of them is
        // read.
        Bitmap two = badge(home);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.notification, 0);
        activities_notifikasi list = next(activities_notifikasi.class);
        LinearLayout rowsView = list.findViewById(R.id.llNotifikasi);
        assertEquals(2, rowsView.getChildCount());
        // The newest message is listed first.
        assertTrue(texts(rowsView.getChildAt(0)).startsWith("Info\nServer sibuk"));
        assertTrue(texts(rowsView.getChildAt(1)).startsWith("Promo\nDiskon pulsa"));

        // Tapping a row opens its dialog and marks that message read, which lowers the badge count
        // and redraws the badge.
        rowsView.getChildAt(1).performClick();
        assertEquals("Promo", dialogText(R.id.tvTitle));
        assertEquals("Diskon\npulsa", dialogText(R.id.tvMessage));
        assertEquals(1, rows("read_='no'"));
        assertEquals(0, rows("id='m1' and read_='no'"));
        assertFalse(two.sameAs(badge(home)));
    }

    @Test
    public void newTokenIsStored() {
        // Both services store the new token under the same "token" key, so the later call replaces
        // the earlier token.
        Robolectric.buildService(firebaseMessage.class).create().get().onNewToken("tok-message");
        assertEquals("tok-message", prefs().getPreferences("token"));
        Robolectric.buildService(firebaseID.class).create().get().onNewToken("tok-id");
        assertEquals("tok-id", prefs().getPreferences("token"));
    }
}
