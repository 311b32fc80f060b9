/*
 * Decides where the app goes at launch. onCreate sets up the views and the splash theme, stores
 * the device's ANDROID_ID under "imei" if none is stored yet, then checkLogin either posts the
 * stored credentials or fetches the menu through Volley, with this activity as both listeners. The
 * shared REQUEST field tells onResponse which reply it is handling, so it is set to 1 or 0 just
 * before each send. A menu reply opens the login or update screen, and a login reply opens home,
 * or login if the reply lacks fields. A network error, or an unparseable menu reply, shows an
 * alert that closes the activity on OK.
 */
package com.garranex.manis.mobile.payment.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.information.AppVersion;
import com.garranex.manis.mobile.payment.message.Message;
import com.garranex.manis.mobile.payment.message.message_alert;
import com.garranex.manis.mobile.payment.others.CustomDrawable;
import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;
import com.garranex.manis.mobile.payment.volley.RequestHelper;
import com.garranex.manis.mobile.payment.volley.RequestVolley;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class activities_cek extends AppCompatActivity implements Response.Listener, Response.ErrorListener {
    private CustomDrawable customDrawable;
    private ConstraintLayout background;
    private Drawable drawableNegative;
    private Drawable drawablePositive;
    private message_alert messageAlert;
    private Message message;
    private RequestVolley requestVolley;
    private CustomSharedPreferences customSharedPreferences;
    private Handler handler = new Handler();
    private Thread loadingTextThread = null;
    private TextView loading;
    private String strLoading = "Loading...";
    /**
     * progress counts the dots shown after "Loading" and is read by both the worker thread and the
     * runnables it posts; REQUEST is 0 for a menu request and 1 for a login request.
     */
    private int progress, REQUEST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_cek);

        requestVolley = new RequestVolley(activities_cek.this);

        customSharedPreferences = new CustomSharedPreferences(activities_cek.this, "menu");

        customDrawable = new CustomDrawable();

        background = findViewById(R.id.clBackground);
        // Both drawables use the same three colors and serve as the negative and positive button
        // backgrounds of every alert this activity shows.
        drawableNegative = customDrawable.ButtonDrawable(null, 60, "#B32805", "#F83F10", "#DD2C00");
        drawablePositive = customDrawable.ButtonDrawable(null, 60, "#B32805", "#F83F10", "#DD2C00");

        messageAlert = new message_alert(this);

        message = new Message(activities_cek.this);
        // loading
        loading = findViewById(R.id.loading);
        // "Loading..." minus its last three characters gives "Loading"; the thread below adds the
        // dots back one at a time.
        loading.setText(strLoading.substring(0,strLoading.length()-3));
        // Only package names containing "asw" take this branch: the text is hidden and the splash
        // background comes from the stored "asw_theme". Any stored value other than "yellow" gives
        // green, while a missing value or "yellow" gives yellow.
        if(getPackageName().contains("asw")){
            loading.setVisibility(View.GONE);
            if(customSharedPreferences.getPreferences("asw_theme") != null && !customSharedPreferences.getPreferences("asw_theme").equals("yellow")){
                // setBackground needs API 16, so older devices use the deprecated
                // setBackgroundDrawable; the same split recurs below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    background.setBackground(ContextCompat.getDrawable(this, R.drawable.asw_splash_green));
                }else{
                    background.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.asw_splash_green));
                }
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    background.setBackground(ContextCompat.getDrawable(this, R.drawable.asw_splash_yellow));
                }else{
                    background.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.asw_splash_yellow));
                }
            }
        }
        // Each second, progress steps 1, 2, 3 and the text becomes "Loading.", "Loading..",
        // "Loading...". At 3 it is reset to 0 after the sleep, so the loop condition stays true
        // and the cycle repeats. The posted runnable reads progress when it runs, not when it was
        // posted, so a late run shows the current count. An interrupt is only printed and the loop
        // continues.
        loadingTextThread = new Thread(() -> {
            while (progress < 3){
                progress +=1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading.setText(strLoading.substring(0,strLoading.length()-3+progress));
                    }
                });

                try {
                    Thread.sleep(1000);
                    if(progress == 3){
                        progress = 0;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        setImei();
        checkLogin();
    }

    /**
     * The ANDROID_ID is written only when "imei" has no stored value, so the first value saved is
     * kept on later launches.
     */
    private void setImei(){
        // check imei
        if (!(customSharedPreferences.getPreferences("imei") != null)) {
            // set imei when not set
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            customSharedPreferences.setPreferences("imei",androidId);
        }
    }

    /**
     * Numeric mode: nextInt(8889) yields 0 to 8888, and adding 1111 gives 1111 to 9999, always
     * four digits. Otherwise it gives three independent uppercase letters; for example, draws of
     * 0, 25 and 2 give "AZC".
     */
    private String generateImei(Boolean numeric){
        String value;
        Random rn = new Random();
        if(numeric){
            int a = rn.nextInt(8889) + 1111;
            value = String.valueOf(a);
        }else{
            String a = String.valueOf((char) (rn.nextInt(26) + 'A'));
            String b = String.valueOf((char) (rn.nextInt(26) + 'A'));
            String c = String.valueOf((char) (rn.nextInt(26) + 'A'));
            value = a+b+c;
        }
        return value;
    }

    private void checkLogin(){
        // log in directly when stored credentials exist, otherwise load the menu
        customSharedPreferences = new CustomSharedPreferences(activities_cek.this, "menu");
        if((customSharedPreferences.getPreferences("username") != null && customSharedPreferences.getPreferences("password") != null)){
            Log.d(activities_cek.class.getSimpleName(), "checkLogin if");
            String username = customSharedPreferences.getPreferences("username");
            String password = customSharedPreferences.getPreferences("password");
            // Stored but empty credentials are treated the same as missing ones and lead to the
            // menu request.
            if(!username.equals("") && !password.equals("")){
                // On API 23+ without READ_PHONE_STATE, nothing is sent. The permission is
                // requested with code 1, and onRequestPermissionsResult handles the answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                }else{
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id","1");
                        object.put("username",username);
                        object.put("password",password);
                        object.put("token",customSharedPreferences.getPreferences("token"));
                        // REQUEST must be 1 before the send so that onResponse parses the reply as
                        // a login result, not as a menu.
                        REQUEST = 1;
                        Log.d("act_", username);
                        // The server address is the "serverUrl" value stored in preferences. A
                        // missing value is passed on as it is.
                        RequestHelper.init(activities_cek.this, customSharedPreferences.getPreferences("serverUrl"))
                                .sendRequest(object, activities_cek.this, activities_cek.this);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }else{
                getMenu();
            }
        }else{
            getMenu();
        }
    }

    /**
     * Builds a {"service":"menu"} body, hands it to AppVersion, then sends it to the address in
     * the manifest meta-data key "menu".
     */
    private void getMenu(){
        JSONObject object = new JSONObject();
        try {
            object.put("service", "menu");
            new AppVersion(getApplicationContext(), object);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // REQUEST is reset to 0 so the reply is parsed as a menu.
        REQUEST=0;
        Bundle bundle = ai.metaData;
        requestVolley.sendRequest(bundle.getString("menu"), object, this, this);
    }

    @Override
    public void onResponse(Object response) {
        Log.d("responsexx", response.toString());
        if(REQUEST==0) {
            try {
                JSONObject obj;
                JSONObject obj2;
                int versionCodeServer, versionCodeLocal;
                obj = new JSONObject(response.toString());
                obj2 = obj.getJSONObject("server");
                // The server's versionCode arrives as a string and is parsed to an int. The local
                // code is fixed at 9999, so a server value of 120 gives 9999 >= 120: the reply is
                // stored as "menu" and login opens. Only a server value above 9999 leads to the
                // update screen.
                versionCodeServer = Integer.valueOf(obj2.getString("versionCode"));
                versionCodeLocal = 9999;
                if (versionCodeLocal >= versionCodeServer) {
                    customSharedPreferences.setPreferences("menu", response.toString());
                    startActivity(new Intent(activities_cek.this, activities_login.class));
                    finish();
                } else {
                    // The update screen receives its three button colors from the reply's "theme"
                    // object.
                    JSONObject themes = obj.getJSONObject("theme");

                    Intent intent = new Intent(activities_cek.this, activities_update.class);
                    intent.putExtra("ColorDefault", themes.getString("ColorDefault"));
                    intent.putExtra("ColorPressed", themes.getString("ColorPressed"));
                    intent.putExtra("Color3D", themes.getString("Color3D"));
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A menu reply missing "server", "versionCode" or a needed theme key gets the same
                // alert as a network failure.
                onErrorResponse(new VolleyError(e.getMessage()));
            }
        }else{
            try {
                JSONObject obj = new JSONObject(response.toString());

                // "name" and "saldo" are required. "saldo" is stored under both "Balance" and
                // "saldo".
                customSharedPreferences.setPreferences("NameUser", obj.getString("name"));
                customSharedPreferences.setPreferences("Balance", obj.getString("saldo"));
                customSharedPreferences.setPreferences("saldo", obj.getString("saldo"));
                // isNull is true for an absent key as well as JSON null, so "va" keeps its
                // previous value in either case.
                if (!obj.isNull("va")) {
                    customSharedPreferences.setPreferences("va", obj.getString("va"));
                }

                // finish() removes this screen, so going back from home does not return here.
                startActivity(new Intent(activities_cek.this, activities_home.class));
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("responsexx", e.getMessage());
                // A reply without name or saldo is a refused login: the login screen asks again.
                startActivity(new Intent(activities_cek.this, activities_login.class));
                finish();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("Kikuk", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        error.printStackTrace();
        Log.d("Kikuk", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        // A null error message becomes empty so that replace cannot throw. Any "server.example" in
        // the text is replaced with "DOMAIN" before display.
        String errorMessage = error.getMessage() == null ? "" : error.getMessage();
        messageAlert.showMessage("message_alert", "Terjadi kesalah-xxx", errorMessage.replace("server.example", "DOMAIN"), "", "OK", "center", drawableNegative, drawablePositive);
        // The listener is attached after showMessage has built the dialog. OK closes the activity
        // rather than retrying.
        messageAlert.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the only request this activity makes, from checkLogin.
        if (requestCode == 1) {
            explainPermissions(permissions, grantResults, "permission_phone", "Konfirmasi", "Untuk masuk, kami perlu ijin anda untuk membaca informasi device, ijinkan sekarang ?");
        }
    }

    private void explainPermissions(String[] permissions, int[] grantResults, String image, String title, String description) {
        // A grant does not retry the login here; a toast is shown and the activity finishes, so
        // the user reopens the app. grantResults[0] is read only when permissions is non-empty.
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activities_cek.this, "Silahkan buka kembali", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // On API 23+, a denial with no rationale to show means the system will not ask again,
            // so the dialog offers the app's settings page through its package URI. Otherwise an
            // information message is shown and the app exits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[0]) == false) {
                message.intentPositive(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                message.imagePermission(image);
                message.showMessage("message_denied", title, description, "Jangan", "Iya", "left", drawableNegative, drawablePositive);
            }else{
                message.exitApp();
                message.showMessage("message_alert", "Informasi", "Ijin dibutuhkan untuk masuk ke aplikasi, aplikasi akan ditutup dan silahkan anda buka kembali", "", "OK", "left", drawableNegative, drawablePositive);
            }
        }
    }
}
