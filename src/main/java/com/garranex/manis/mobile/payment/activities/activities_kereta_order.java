/*
 * Final step of the train flow: shows the booking summary from the "data" extra and pays it with
 * the transaction PIN. bayar sends a "kereta" request with confirm "2" that refers to the booking
 * only by its bookingcode. On status "1" the reply goes to activities_kereta_result as "response",
 * together with this screen's title; status "0" shows the server's message. The summary and the
 * booking code both come from the data parsed in getInformation, so that method must run first.
 */
package com.garranex.manis.mobile.payment.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.volley.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the booking and pays it with the transaction PIN. The payment reply goes to the result
 * screen as "response".
 */
public class activities_kereta_order extends activities_master implements Response.Listener, Response.ErrorListener {

    /** Static so the result screen can finish this one. */
    public static AppCompatActivity activity;

    /**
     * The booking reply from the previous screen: "info" is displayed and "bookingcode" is sent
     * with the payment.
     */
    private JSONObject data;
    private String title;

    private Toolbar toolbar;
    private LinearLayout background, linearStep;
    private TextView toolbarTitle, tvContent;
    private EditText etPin;
    private Button btnBayar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_kereta_order);

        getInformation();
        objectsDeclaration();
        objectsDefault();
        objectsStyling();
        objectsAction();
    }

    private void getInformation() {
        try {
            Intent intent = getIntent();
            title = intent.getStringExtra("title");
            // A parse failure is only printed, and data stays unset.
            data = new JSONObject(intent.getStringExtra("data"));
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsDeclaration() {
        // Assigned on every create, so the static field refers to the latest instance.
        activity = this;

        background = findViewById(R.id.clBackground);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        linearStep = findViewById(R.id.linearStep);
        tvContent = findViewById(R.id.tvContent);
        etPin = findViewById(R.id.etPin);
        btnBayar = findViewById(R.id.btnBayar);
    }

    private void objectsDefault() {
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        toolbar.setContentInsetsAbsolute(toolbar.getContentInsetStartWithNavigation(), toolbar.getContentInsetStartWithNavigation());
        toolbarTitle.setText(title);

        // The PIN field is prefilled from the stored "pin" preference, so a saved PIN can be sent
        // without typing.
        etPin.setText(customSharedPreferences.getPreferences("pin"));
        try {
            // Each "|" in the server's info becomes a line break for display.
            tvContent.setText(data.getString("info").replace("|", "\n"));
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsStyling() {
        getWindow().setStatusBarColor(Color.parseColor(Color3D));
        // Zero elevation avoids a shadow between the toolbar and linearStep, both colored with
        // ColorDefault.
        toolbar.setElevation(0f);
        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
        linearStep.setBackgroundColor(Color.parseColor(ColorDefault));
        background.setBackground(activities_home.frameBackground.getBackground());
        btnBayar.setBackground(customDrawable.ButtonDrawable(btnBayar, 30, Color3D, ColorPressed, ColorDefault));
    }

    private void objectsAction() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bayar();
            }
        });
    }

    private void bayar() {
        // Only emptiness is checked; the PIN is sent as typed.
        if (etPin.getText().toString().isEmpty()) {
            Toast toast = Toast.makeText(getApplicationContext(), "Masukan PIN Transaksi", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        loading.show("Tunggu...");
        try {
            JSONObject object = new JSONObject();
            object.put("id", "kereta");
            // Confirm "2" marks the payment step.
            object.put("confirm", "2");
            object.put("bookingcode", data.getString("bookingcode"));
            object.put("pin", etPin.getText().toString());
            RequestHelper.init(this, activities_home.ServerURL).sendRequest(object, this, this);
        } catch (JSONException e) {
            // data.getString("bookingcode") can throw when the key is absent; no request is sent
            // then, so the indicator shown above is hidden here.
            loading.hide();
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Object response) {
        loading.hide();
        try {
            JSONObject obj = new JSONObject(response.toString());
            // Statuses other than "0" and "1" are ignored after the loading indicator is hidden.
            switch (obj.getString("status")) {
                case "0":
                    showAlert(toolbarTitle.getText().toString(), obj.getString(obj.isNull("info") ? "msg" : "info"));
                    break;
                case "1":
                    Intent intent = new Intent(this, activities_kereta_result.class);
                    // Passes this screen's own title forward rather than a new one.
                    intent.putExtra("title", title);
                    // Unlike the earlier steps, the reply travels under the extra name "response",
                    // not "data".
                    intent.putExtra("response", response.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.all_in, R.anim.all_out);
                    break;
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loading.hide();
        showAlert(toolbarTitle.getText().toString(), "Terjadi kesalahan ketika menerima data dari server, silahkan coba lagi/hubungi kami untuk informasi lebih lanjut");
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.home_in, R.anim.home_out);
    }
}
