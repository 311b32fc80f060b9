/*
 * Base activity for the app's screens, holding app-wide state in static fields: theme colours,
 * helper objects, and references to home-screen and toolbar views. Each onCreate points context at
 * the new activity, rebuilds the helpers, reloads the theme from the "menu" preference with an
 * optional colour override, and registers a receiver for broadcasts whose action is the package
 * name. A received broadcast stores its "data" bundle in dataNotif and runs
 * notificationController. That either shows a message dialog once per message id, marks the
 * message read and may update the balance, or counts unread messages and redraws the toolbar
 * badge. The static methods rely on context, messageAlert, toolbar and the home balance views
 * being set first.
 */
package com.garranex.manis.mobile.payment.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.bluetooth.BluetoothSerial;
import com.garranex.manis.mobile.payment.message.message_alert;
import com.garranex.manis.mobile.payment.others.CustomDrawable;
import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;
import com.garranex.manis.mobile.payment.others.Database;
import com.garranex.manis.mobile.payment.others.Loading;
import com.garranex.manis.mobile.payment.volley.BitmapCache;
import com.garranex.manis.mobile.payment.volley.RequestVolley;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class activities_master extends AppCompatActivity {

    /**
     * Filled by objectDeclaration from the "theme" JSON; subclasses pass the colour strings to
     * Color.parseColor, so they must be colour strings that method accepts.
     */
    public static String ColorDefault, ColorPressed, Color3D, ColorTextHint, ColorText, BackgroundURL, IconCard, BackgroundType, PrintInformation, LayoutMenu;
    public static CustomDrawable customDrawable;
    public static BitmapCache bitmapCache;
    /**
     * The two button drawables given to every message dialog; both are built the same way in
     * objectDeclaration.
     */
    public static Drawable[] drawables = new Drawable[2];

    public static CustomSharedPreferences customSharedPreferences;
    /**
     * Replaced by every activity created from this class, so it always points to the most recently
     * created one; dpToPixel, readNotification and unreadNotification all go through it.
     */
    public static AppCompatActivity context;
    public static BluetoothSerial bluetoothSerial;
    public static RequestVolley requestVolley;
    public static message_alert messageAlert;
    public static NumberFormat numberFormat;
    public static NotificationManager notificationManager;
    public static DrawerLayout drawerLayout;
    public static Loading loading;
    /**
     * The last broadcast bundle; notificationController reads it without a null check, so the
     * receiver must set it first.
     */
    public static Bundle dataNotif;
    public static Typeface typeface;

    public String tag = "activities_master";
    /**
     * Shared static view references; unreadNotification sets the icon of toolbar's first menu
     * item, so toolbar must hold a toolbar with at least one menu item when that runs.
     */
    public static ListView lvSidebar;
    public static Button btnDeposit, ivRefresh;
    public static LinearLayout llBalance;
    public static NetworkImageView nivSidebar;
    public static TextView tvBalance, tvBalanceSidebar, tvNameSidebar, tvCreated, tvVASidebar;
    public static GridViewWithHeaderAndFooter gridViewHF;
    public static FrameLayout frameProfile, frameBackground;
    public static Toolbar toolbar;
    public static TextView toolbarTitle;

    /**
     * Converts dp to pixels by multiplying by screen density and adding 0.5 before truncating,
     * which rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, so 26.
     */
    public static  int dpToPixel(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density) + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate master active yyyy");
        // context is assigned before the helpers are built so static helpers work as soon as a
        // subclass continues its own onCreate.
        context = this;
        objectDeclaration();

        // The receiver field is set where it is declared, before onCreate runs, so in the shown
        // code the registering branch is the one taken.
        if(broadcastReceiver != null) {
            Log.d(tag, "broadcastReceiver registered");
            // The filter action is the package name, and RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts from this app.
            IntentFilter intentFilter = new IntentFilter(getPackageName());
            ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else { Log.d(tag, "broadcastReceiver unregistered"); }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recreated on each start so the dialog helper is bound to the activity now in front.
        messageAlert = new message_alert(this);
    }

    private void objectDeclaration() {
        // Every helper is created again for each new activity, replacing the instances the
        // previous activity made.
        customSharedPreferences = new CustomSharedPreferences(this, "menu");
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        bluetoothSerial = new BluetoothSerial(this);
        customDrawable = new CustomDrawable();
        requestVolley = new RequestVolley(this);
        messageAlert = new message_alert(this);
        numberFormat = NumberFormat.getNumberInstance();
        bitmapCache = new BitmapCache();
        typeface = Typeface.createFromAsset(getAssets(), "calibri.otf");
        loading = new Loading(this);

        try {
            // The "menu" preference is JSON whose "theme" field is itself a JSON string, so it is
            // parsed twice; a missing key stops the remaining assignments and the drawables,
            // leaving them at their earlier values.
            JSONObject jsonObject = new JSONObject(customSharedPreferences.getPreferences("menu"));
            JSONObject dataTheme = new JSONObject(jsonObject.getString("theme"));

            ColorDefault = dataTheme.getString("ColorDefault");
            ColorPressed = dataTheme.getString("ColorPressed");
            Color3D = dataTheme.getString("Color3D");
            ColorTextHint = dataTheme.getString("ColorTextHint");
            ColorText = dataTheme.getString("ColorText");
            BackgroundURL = dataTheme.getString("BackgroundURL");
            IconCard = dataTheme.getString("IconCard");
            BackgroundType = dataTheme.getString("BackgroundType");
            PrintInformation = dataTheme.getString("PrintInformation");
            LayoutMenu = customSharedPreferences.getPreferences("layoutMenu");

            // The null check comes first so equals is never called on a missing preference; "yes"
            // replaces the three main colours with separately stored ones.
            if(customSharedPreferences.getPreferences("customColor") != null && customSharedPreferences.getPreferences("customColor").equals("yes")) {
                ColorDefault = customSharedPreferences.getPreferences("ColorDefault");
                ColorPressed = customSharedPreferences.getPreferences("ColorPressed");
                Color3D = customSharedPreferences.getPreferences("Color3D");
            }
            drawables[0] = customDrawable.ButtonDrawable(null, 50, Color3D, ColorPressed, ColorDefault);
            drawables[1] = customDrawable.ButtonDrawable(null, 50, Color3D, ColorPressed, ColorDefault);
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()  {

        @Override
        public void onReceive(Context context, Intent intent) {
            dataNotif = intent.getBundleExtra("data");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Without a dialog helper only a short toast appears and the notification is not
            // processed.
            if(messageAlert == null) {
                Toast.makeText(getApplicationContext(), "messageAlert null", Toast.LENGTH_SHORT).show();
            } else {
                Log.d(tag, "masuk");
                notificationController();
            }
        }
    };

    /**
     * Sets read_ to "yes" on the "messages" row with the given id; an unknown id updates no rows.
     */
    public static void readNotification(String id) {
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("read_", "yes");

        sqLiteDatabase.update("messages", contentValues, "id=?", new String[]{id});
        database.close();
    }

    public static void notificationController() {
        // A missing service, or the literal "M47z", takes the badge-refresh path at the end; any
        // other service takes the dialog path.
        if(dataNotif.getString("service") != null && !dataNotif.getString("service").equals("M47z")) {
            String message_id = dataNotif.getString("message_id");
            String message_last_id = customSharedPreferences.getPreferences("message_id");

            Log.d("activities_master", "masuk 1");
            // Comparing with the last stored id makes a repeated broadcast run once: if "15" is
            // stored and "15" arrives again, nothing is shown or changed.
            if(dataNotif.getString("message_id") != null && !message_id.equals(message_last_id)) {
                Log.d("activities_master", "masuk 2");
                readNotification(dataNotif.getString("message_id"));
                customSharedPreferences.setPreferences("message_id", dataNotif.getString("message_id"));

                // Success messages get a two-button dialog where the positive button prints; every
                // other type gets a single OK button.
                if(dataNotif.getString("type").equals("message_success")) {
                    Log.d("activities_master", "masuk 3");
                    // final because the print listener below captures it; the "|" markers become
                    // line breaks like on the result screen.
                    final String message = dataNotif.getString("message").replace("|", "\n");
                    customSharedPreferences.setPreferences("message_id", dataNotif.getString("message_id"));

                    messageAlert.showMessage(dataNotif.getString("type"), dataNotif.getString("title"), message, "OK", "CETAK", dataNotif.getString("align"), drawables[0], drawables[1]);
                    messageAlert.negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(messageAlert.alertDialog != null) {
                                messageAlert.alertDialog.dismiss();
                            }
                        }
                    });
                    messageAlert.positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageAlert.alertDialog.dismiss();
                            // Prints only when the printer's serial object exists and reports a
                            // connection; otherwise a centred long toast is shown.
                            if(activities_printer.bluetoothSerial != null && activities_printer.bluetoothSerial.isConnected()) {
                                activities_printer.bluetoothSerial.write(message);
                            } else {
                                Toast toast = Toast.makeText(context, "Anda belum terhubung keprinter", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    });
                } else {
                    Log.d("activities_master", "masuk 4");
                    // The message text has "-----" appended and the negative label is empty,
                    // leaving only the OK action.
                    messageAlert.showMessage(dataNotif.getString("type"), dataNotif.getString("title"), dataNotif.getString("message") + "-----", "", "OK", dataNotif.getString("align"), drawables[0], drawables[1]);
                    messageAlert.positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (messageAlert.alertDialog != null) {
                                messageAlert.alertDialog.dismiss();
                            }
                        }
                    });
                }

                // Only the "saldo" service does more, updating the home balance labels and the
                // stored balance; other services stop after the dialog.
                switch (dataNotif.getString("service")) {
                    case "saldo":
                        String balance = dataNotif.getString("saldo");
                        activities_home.tvBalance.setText("Rp. " + numberFormat.format(Double.valueOf(balance)));
                        activities_home.tvBalanceSidebar.setText("Rp. " +numberFormat.format(Double.valueOf(balance)));
                        customSharedPreferences.setPreferences("saldo", balance);
                        break;
                }

                // Clears the current activity's intent extras so that reading the intent again
                // does not replay this notification.
                context.getIntent().replaceExtras(new Bundle());
            }
        } else {
            Log.d("activities_master", "masuk 5");
            unreadNotification();
        }
    }

    /**
     * Counts messages whose read_ is "no" and draws that number as a badge on the toolbar's first
     * menu icon, or restores the plain icon when none are unread.
     */
    private static void unreadNotification() {

        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();

        Cursor cursor = sqLiteDatabase.rawQuery("select * from messages where read_=?", new String[]{"no"});
        int count = cursor.getCount();
        cursor.close();
        database.close();

        if(count > 0) {
            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.notification)).getBitmap();
            // The resource bitmap may be immutable, so a mutable copy is drawn on instead.
            Bitmap bitmapNew = bitmap.copy(bitmap.getConfig(), true);

            int action_1_notif_x_position = bitmap.getWidth();
            int action_1_notif_y_position = bitmap.getHeight();

            int cx = action_1_notif_x_position - 20;
            // This reduces to 20, so the badge centre is 20 px in from the top-right corner: a
            // 96x96 icon gives centre (76, 20).
            int cy = action_1_notif_y_position - (action_1_notif_y_position - 20);
            int cxf = action_1_notif_x_position - 20;
            int cyf = action_1_notif_y_position - (action_1_notif_y_position - 20);
            int radius = 20;
            int radiusf = 17;

            Canvas canvas = new Canvas(bitmapNew);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.RED);
            // A red circle of radius 17 over a black one of radius 20 leaves a 3 px black ring.
            canvas.drawCircle(cxf, cyf, radiusf, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(17);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFakeBoldText(true);
            // The count is centred horizontally on the badge with its baseline at y = 25, a fixed
            // pixel size of 17 and fake bold.
            canvas.drawText(String.valueOf(count), cx, 25, paint);

            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmapNew);
            toolbar.getMenu().getItem(0).setIcon(bitmapDrawable);
        } else {
            // With no unread messages the plain icon replaces any badge drawn earlier.
            toolbar.getMenu().getItem(0).setIcon(R.mipmap.notification);
        }
    }

    /** The message dialog with one OK button that closes it. */
    protected void showAlert(String title, String message) {
        messageAlert.showMessage("message_alert", title, message, "", "OK", "center", drawables[0], drawables[1]);
        messageAlert.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageAlert.alertDialog.dismiss();
            }
        });
    }

    /**
     * Closes the given activity through its onBackPressed only when the "backToMenu" preference is
     * exactly "Yes"; the comparison is case-sensitive.
     */
    protected void backToMenu(AppCompatActivity appCompatActivity) {
        if(customSharedPreferences.getPreferences("backToMenu") != null && customSharedPreferences.getPreferences("backToMenu").equals("Yes")) {
            appCompatActivity.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered for this same activity.
        unregisterReceiver(broadcastReceiver);
    }
}
