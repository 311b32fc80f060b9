/*
 * Signs the user in. The cached "menu" JSON gives the theme colors for the button and dialogs and
 * the serverUrl for the request. A click checks that both fields are filled, then, on API 23 and
 * above, that READ_PHONE_STATE is granted, and only then sends the login with the stored token. On
 * status "1" it stores the credentials and account values in the same "menu" preferences and
 * replaces itself with activities_home; any other status shows the server's message in a dialog.
 */
package com.garranex.manis.mobile.payment.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.message.message_alert;
import com.garranex.manis.mobile.payment.others.CustomDrawable;
import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;
import com.garranex.manis.mobile.payment.volley.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen, opened by activities_cek once the menu is cached. It sends the login to the cached
 * menu's serverUrl and stores what activities_cek and activities_home read.
 */
public class activities_login extends AppCompatActivity implements Response.Listener, Response.ErrorListener {
    private EditText etUsername, etPassword;
    private Button btnLogin;
    /**
     * Opened on the "menu" store, so every preference read and written here lives in that one
     * store.
     */
    private CustomSharedPreferences customSharedPreferences;
    private CustomDrawable customDrawable;
    private message_alert messageAlert;
    private Drawable drawableNegative, drawablePositive;
    private String serverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_login);
        objectDeclaration();
        objectAction();
    }

    private void objectDeclaration() {
        customSharedPreferences = new CustomSharedPreferences(activities_login.this, "menu");
        customDrawable = new CustomDrawable();
        messageAlert = new message_alert(this);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        try {
            // "theme" and "server" are held inside menu as JSON strings, so each is parsed again.
            // If any key is missing, the exception skips the remaining assignments here.
            JSONObject menu = new JSONObject(customSharedPreferences.getPreferences("menu"));
            JSONObject theme = new JSONObject(menu.getString("theme"));
            serverUrl = new JSONObject(menu.getString("server")).getString("serverUrl");
            String colorDefault = theme.getString("ColorDefault");
            String colorPressed = theme.getString("ColorPressed");
            String color3D = theme.getString("Color3D");
            btnLogin.setBackground(customDrawable.ButtonDrawable(btnLogin, 30, color3D, colorPressed, colorDefault));
            // The dialog buttons use the same theme colors as the login button, built without a
            // target view.
            drawableNegative = customDrawable.ButtonDrawable(null, 50, color3D, colorPressed, colorDefault);
            drawablePositive = customDrawable.ButtonDrawable(null, 50, color3D, colorPressed, colorDefault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void objectAction() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: both fields must be filled, then the permission must be
                // granted, and only then does login run.
                if (etUsername.getText().toString().isEmpty() || etPassword.getText().toString().isEmpty()) {
                    Toast.makeText(activities_login.this, "Username dan password harus diisi", Toast.LENGTH_SHORT).show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Sim reads the subscriptions, so the login waits for the permission.
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                } else {
                    login();
                }
            }
        });
    }

    private void login() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", "1");
            object.put("username", etUsername.getText().toString());
            object.put("password", etPassword.getText().toString());
            // The token is sent together with the credentials; it is read from the same "menu"
            // preferences.
            object.put("token", customSharedPreferences.getPreferences("token"));
            // The request goes to serverUrl from the cached menu, not to
            // activities_home.ServerURL.
            RequestHelper.init(activities_login.this, serverUrl).sendRequest(object, this, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one used in the click handler. A grant goes straight to
        // login, because the fields were already checked before the request. A denial or empty
        // results, as when the dialog is cancelled, shows a toast instead.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                login();
            else
                Toast.makeText(activities_login.this, "Ijin dibutuhkan untuk masuk", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponse(Object response) {
        try {
            JSONObject obj = new JSONObject(response.toString());
            if (obj.getString("status").equals("1")) {
                // The credentials are stored exactly as typed, and only after the server has
                // accepted them.
                customSharedPreferences.setPreferences("username", etUsername.getText().toString());
                customSharedPreferences.setPreferences("password", etPassword.getText().toString());
                customSharedPreferences.setPreferences("serverUrl", serverUrl);
                customSharedPreferences.setPreferences("NameUser", obj.getString("name"));
                // The same balance is stored under both "saldo" and "Balance".
                customSharedPreferences.setPreferences("saldo", obj.getString("saldo"));
                customSharedPreferences.setPreferences("Balance", obj.getString("saldo"));
                // "va" and "berita" are written only when present and not null; otherwise any
                // earlier stored value stays.
                if (!obj.isNull("va"))
                    customSharedPreferences.setPreferences("va", obj.getString("va"));
                if (!obj.isNull("berita"))
                    customSharedPreferences.setPreferences("berita", obj.getString("berita"));

                startActivity(new Intent(activities_login.this, activities_home.class));
                // finish removes login from the back stack, so pressing back on home does not
                // return here.
                finish();
            } else {
                String info = obj.isNull("info") ? obj.getString("msg") : obj.getString("info");
                showMessage(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An empty message is shown when Volley's error has none.
        showMessage(error.getMessage() == null ? "" : error.getMessage());
    }

    /**
     * Every message uses the title "Informasi" and a single "OK" button that dismisses the dialog.
     */
    private void showMessage(String message) {
        messageAlert.showMessage("message_alert", "Informasi", message, "", "OK", "center", drawableNegative, drawablePositive);
        messageAlert.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageAlert.alertDialog.dismiss();
            }
        });
    }
}
