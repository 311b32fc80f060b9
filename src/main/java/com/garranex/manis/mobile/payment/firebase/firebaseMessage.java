/*
 * Handles push messages and token refreshes from the messaging library. onNewToken saves new
 * tokens under "token" in the "menu" preferences. onMessageReceived rebroadcasts the notification
 * body under the "ACTION_STRING_ACTIVITY" action. handleIntent acts on raw intents that carry an
 * "index" extra: it first stores the payload as a row in the "messages" table, then, only when a
 * "username" preference exists, shows a system notification that opens activities_home with every
 * extra and broadcasts the same extras to the action named in the "package" extra. The "index"
 * value serves as both the notification id and the PendingIntent request code.
 */
package com.garranex.manis.mobile.payment.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.activities.activities_home;
import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;
import com.garranex.manis.mobile.payment.others.Database;

public class firebaseMessage extends FirebaseMessagingService {
    private final String TAG = "FirebaseMessage";
    /**
     * Created on the first token callback and reused by later callbacks on the same service
     * instance.
     */
    private CustomSharedPreferences sharedPref = null;
    /**
     * Reassigned on each handled intent, then opened and closed within handleIntent.
     */
    private Database database;

    public firebaseMessage() {
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.d(TAG, s);
        if (sharedPref == null) sharedPref = new CustomSharedPreferences(getApplicationContext(), "menu");
        sharedPref.setPreferences("token", s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "Message received");
        super.onMessageReceived(remoteMessage);
        // Only the notification body is forwarded, nested in a Bundle under "msg", so a receiver
        // for "ACTION_STRING_ACTIVITY" reads it via
        // getBundleExtra("msg").getString("messageBody").
        Bundle extra = new Bundle();
        extra.putString("messageBody", remoteMessage.getNotification().getBody());
        Intent intent = new Intent();
        intent.setAction("ACTION_STRING_ACTIVITY");
        intent.putExtra("msg", extra);
        this.sendBroadcast(intent);
    }

    @Override
    public void handleIntent(Intent intent) {

        // These defaults matter only when "index" is absent, and in that case nothing is stored or
        // shown.
        int index = 0;
        String notif_title = "";
        String notif_message = "";

        // The "index" extra gates all work, and an intent without it is ignored.
        if (intent.getStringExtra("index") != null) {
            // Parsed from a string, so "7" gives 7, while a non-numeric value throws
            // NumberFormatException before anything is stored.
            index = Integer.valueOf(intent.getStringExtra("index"));
            notif_title = intent.getStringExtra("notif_title");
            notif_message = intent.getStringExtra("notif_message");
            CustomSharedPreferences sharedPref = new CustomSharedPreferences(getApplicationContext(), "menu");

            database = new Database(getApplicationContext());
            SQLiteDatabase db = database.getWritableDatabase();

            // Each column takes the string extra of the same name, so absent extras are stored as
            // null, and read_ is set to "no" for every new row.
            ContentValues member = new ContentValues();
            member.put("id", intent.getStringExtra("message_id"));
            member.put("service", intent.getStringExtra("service"));
            member.put("notif_title", intent.getStringExtra("notif_title"));
            member.put("notif_message", intent.getStringExtra("notif_message"));
            member.put("type", intent.getStringExtra("type"));
            member.put("title", intent.getStringExtra("title"));
            member.put("message", intent.getStringExtra("message"));
            member.put("align", intent.getStringExtra("align"));
            member.put("read_", "no");
            member.put("time_entry", intent.getStringExtra("time_entry"));
            // The id comes from the "message_id" extra. insert reports a failure by returning -1
            // rather than throwing, so a failed row does not stop the notification below.
            db.insert("messages", null, member);
            // The row is written and the database closed before the login check, so messages are
            // stored even when no notification is shown.
            database.close();

            if (sharedPref.getPreferences("username") != null) {

                Bundle bundle = new Bundle();
                Intent intent_to_app = new Intent(getApplicationContext(), activities_home.class);
                intent_to_app.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Log.d(TAG, "#########################################################################################");
                // Copies every extra as a string into both the activity intent and the broadcast
                // bundle, and extras that are not strings come out as null.
                for (String key : intent.getExtras().keySet()) {
                    bundle.putString(key, intent.getStringExtra(key));
                    intent_to_app.putExtra(key, intent.getStringExtra(key));
                    Log.d(TAG, key + " : " + intent.getStringExtra(key));
                }
                Log.d(TAG, "#########################################################################################");
                Intent intent_to_page = new Intent();
                // The broadcast action is taken from the "package" extra, so only receivers
                // registered for that value get the data bundle.
                intent_to_page.setAction(intent.getStringExtra("package"));
                intent_to_page.putExtra("data", bundle);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 a notification needs a channel. The same channel id is used each
                    // time, so repeated calls address one channel.
                    NotificationChannelCompat.Builder notificationChannel = new NotificationChannelCompat.Builder(getString(R.string.default_notification_channel_id), NotificationManagerCompat.IMPORTANCE_DEFAULT);
                    notificationChannel.setName("Guava Manis");
                    notificationChannel.setDescription("Channel Guava Manis");
                    notificationChannel.setLightsEnabled(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setVibrationEnabled(true);
                    NotificationManagerCompat.from(getApplicationContext()).createNotificationChannel(notificationChannel.build());
                    NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.default_notification_channel_id));
                    notification.setAutoCancel(true);
                    notification.setSmallIcon(R.mipmap.ic_launcher);
                    notification.setColor(Color.parseColor("#000000"));
                    notification.setContentTitle(notif_title);
                    notification.setContentText(notif_message);
                    notification.setChannelId(getString(R.string.default_notification_channel_id));

                    PendingIntent pendingIntent;
                    // The index is the request code, so each shown notification keeps its own
                    // PendingIntent and extras; FLAG_UPDATE_CURRENT only refreshes one with the
                    // same index. FLAG_IMMUTABLE is required from API 31.
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), index, intent_to_app, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.setContentIntent(pendingIntent);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posting with the index of an earlier notification replaces it, so two
                    // messages with index 7 leave one notification showing the later title and
                    // text.
                    notificationManager.notify(index, notification.build());
                    // The page broadcast is sent only after the notification is posted.
                    sendBroadcast(intent_to_page);
                } else {
                    // Below API 26 the builder takes no channel, and setChannelId has no effect
                    // there.
                    NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext());
                    notification.setAutoCancel(true);
                    notification.setSmallIcon(R.mipmap.ic_launcher);
                    notification.setColor(Color.parseColor("#000000"));
                    notification.setContentTitle(notif_title);
                    notification.setContentText(notif_message);
                    notification.setChannelId(getString(R.string.default_notification_channel_id));

                    PendingIntent pendingIntent;
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), index, intent_to_app, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.setContentIntent(pendingIntent);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(index, notification.build());
                    sendBroadcast(intent_to_page);
                }
            }
        }
    }
}
