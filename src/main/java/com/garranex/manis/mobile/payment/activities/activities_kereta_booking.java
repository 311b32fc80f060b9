/*
 * Second step of the train flow: shows the first train from the "train" array of the incoming
 * "data" JSON and collects the passenger's name, ID number, phone and email. pesan sends them as a
 * "kereta" request with confirm "1" and the whole train object attached. On status "1" the reply
 * becomes the "data" extra of activities_kereta_order; status "0" shows the server's message.
 * getInformation must run before objectsDefault, which formats the train summary from the parsed
 * object.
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
 * Passenger data for the train chosen on the schedule screen (data.train[0]). The booking reply
 * goes to the order screen as "data".
 */
public class activities_kereta_booking extends activities_master implements Response.Listener, Response.ErrorListener {

    /** Static so the result screen can finish this one. */
    public static AppCompatActivity activity;

    /**
     * The chosen train, shown in tvTrain and sent back whole in the booking request.
     */
    private JSONObject train;
    private String title;

    private Toolbar toolbar;
    private LinearLayout background, linearStep;
    private TextView toolbarTitle, tvTrain;
    private EditText etName, etIdNumber, etPhone, etEmail;
    private Button btnPesan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_kereta_booking);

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
            // The "data" extra is parsed as a JSON object; only index 0 of its "train" array is
            // used, and any further entries are ignored. A parse failure is only printed, and
            // train stays unset.
            train = new JSONObject(intent.getStringExtra("data")).getJSONArray("train").getJSONObject(0);
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsDeclaration() {
        // Assigned on every create, so the static field points at the most recent instance.
        activity = this;

        background = findViewById(R.id.clBackground);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        linearStep = findViewById(R.id.linearStep);
        tvTrain = findViewById(R.id.tvTrain);
        etName = findViewById(R.id.etName);
        etIdNumber = findViewById(R.id.etIdNumber);
        etPhone = findViewById(R.id.etPhone);
        etEmail = findViewById(R.id.etEmail);
        btnPesan = findViewById(R.id.btnPesan);
    }

    private void objectsDefault() {
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        // The same inset is applied on both sides so the title stays centred between them.
        toolbar.setContentInsetsAbsolute(toolbar.getContentInsetStartWithNavigation(), toolbar.getContentInsetStartWithNavigation());
        toolbarTitle.setText(title);

        try {
            // Five lines: train name and number, route, date with departure and arrival times,
            // seat and carriage, then adult count times price. The key "wangon" is read exactly as
            // spelled. price_adult must be a numeric string because it passes through
            // Double.valueOf before numberFormat formats it.
            tvTrain.setText(train.getString("trainname") + " (" + train.getString("trainno") + ")\n"
                    + train.getString("origin") + " - " + train.getString("destination") + "\n"
                    + train.getString("date") + " " + train.getString("departtime") + " - " + train.getString("arrivaltime") + "\n"
                    + "Kursi " + train.getString("seat") + " / Gerbong " + train.getString("wangon") + "\n"
                    + "Dewasa " + train.getString("adult") + " x Rp. " + numberFormat.format(Double.valueOf(train.getString("price_adult"))));
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsStyling() {
        getWindow().setStatusBarColor(Color.parseColor(Color3D));
        // Zero elevation removes the shadow between the toolbar and linearStep, which share
        // ColorDefault.
        toolbar.setElevation(0f);
        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
        linearStep.setBackgroundColor(Color.parseColor(ColorDefault));
        // Reuses the home screen's frame background drawable, so activities_home must already
        // exist.
        background.setBackground(activities_home.frameBackground.getBackground());
        btnPesan.setBackground(customDrawable.ButtonDrawable(btnPesan, 30, Color3D, ColorPressed, ColorDefault));
    }

    private void objectsAction() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnPesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pesan();
            }
        });
    }

    private void pesan() {
        // All four passenger fields are required; only emptiness is checked, not the format of
        // phone or email.
        if (etName.getText().toString().isEmpty() || etIdNumber.getText().toString().isEmpty()
                || etPhone.getText().toString().isEmpty() || etEmail.getText().toString().isEmpty()) {
            Toast toast = Toast.makeText(getApplicationContext(), "Silahkan isi semua data", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        loading.show("Tunggu...");
        try {
            JSONObject object = new JSONObject();
            object.put("id", "kereta");
            // Confirm "1" marks the booking step. The train is embedded as a nested JSON object,
            // not as a string.
            object.put("confirm", "1");
            object.put("train", train);
            object.put("name", etName.getText().toString());
            object.put("idnumber", etIdNumber.getText().toString());
            object.put("phone", etPhone.getText().toString());
            object.put("email", etEmail.getText().toString());
            RequestHelper.init(this, activities_home.ServerURL).sendRequest(object, this, this);
        } catch (JSONException e) { e.printStackTrace(); }
    }

    @Override
    public void onResponse(Object response) {
        loading.hide();
        try {
            JSONObject obj = new JSONObject(response.toString());
            // Only statuses "0" and "1" are handled; any other value just leaves the loading
            // indicator hidden.
            switch (obj.getString("status")) {
                case "0":
                    // Shows "info", or "msg" when info is JSON null.
                    showAlert(toolbarTitle.getText().toString(), obj.getString(obj.isNull("info") ? "msg" : "info"));
                    break;
                case "1":
                    Intent intent = new Intent(this, activities_kereta_order.class);
                    intent.putExtra("title", "PEMBAYARAN");
                    // The raw reply is forwarded; the order screen reads its "info" and
                    // "bookingcode".
                    intent.putExtra("data", response.toString());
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
