/*
 * First step of the train flow: a form of origin, destination, date and number of adults, sent as
 * a "kereta" request with confirm "0" to activities_home.ServerURL. On status "1" the raw reply
 * goes on to activities_kereta_schedule as "data"; on status "0" the server's message is shown in
 * an alert. The booking and order screens send the later steps of the same request id with confirm
 * "1" and "2". onCreate reads the extras before the views are filled, because objectsDefault uses
 * title.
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
 * Search form of the train flow. The reply (schedules and a "train" array) goes to the schedule
 * screen as "data".
 */
public class activities_kereta extends activities_master implements Response.Listener, Response.ErrorListener {

    /** Static so the result screen can finish this one. */
    public static AppCompatActivity activity;

    /**
     * title heads the toolbar; input is sent as both "type" and "jenis".
     */
    private String title, input;

    private Toolbar toolbar;
    private LinearLayout background, linearStep;
    private TextView toolbarTitle;
    private EditText etOrigin, etDestination, etDate, etAdult;
    private Button btnCari;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_kereta);

        getInformation();
        objectsDeclaration();
        objectsDefault();
        objectsStyling();
        objectsAction();
    }

    private void getInformation() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        input = intent.getStringExtra("input");
    }

    private void objectsDeclaration() {
        // Assigned on every create, so the static field always points at the most recently created
        // instance.
        activity = this;

        background = findViewById(R.id.clBackground);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        linearStep = findViewById(R.id.linearStep);
        etOrigin = findViewById(R.id.etOrigin);
        etDestination = findViewById(R.id.etDestination);
        etDate = findViewById(R.id.etDate);
        etAdult = findViewById(R.id.etAdult);
        btnCari = findViewById(R.id.btnCari);
    }

    private void objectsDefault() {
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        // The start-with-navigation inset is used on both sides so the title is inset evenly.
        toolbar.setContentInsetsAbsolute(toolbar.getContentInsetStartWithNavigation(), toolbar.getContentInsetStartWithNavigation());
        toolbarTitle.setText(title);
    }

    private void objectsStyling() {
        getWindow().setStatusBarColor(Color.parseColor(Color3D));
        // With elevation zero, no shadow separates the toolbar from linearStep, which gets the
        // same color below.
        toolbar.setElevation(0f);
        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
        linearStep.setBackgroundColor(Color.parseColor(ColorDefault));
        // Reuses the drawable of activities_home.frameBackground, so the home screen must have
        // been created before this one.
        background.setBackground(activities_home.frameBackground.getBackground());
        btnCari.setBackground(customDrawable.ButtonDrawable(btnCari, 30, Color3D, ColorPressed, ColorDefault));
    }

    private void objectsAction() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cari();
            }
        });
    }

    private void cari() {
        // All four fields are required. Their values are sent as typed strings, with no check on
        // the date format or the adult count.
        if (etOrigin.getText().toString().isEmpty() || etDestination.getText().toString().isEmpty()
                || etDate.getText().toString().isEmpty() || etAdult.getText().toString().isEmpty()) {
            Toast toast = Toast.makeText(getApplicationContext(), "Silahkan isi semua data", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // The loading indicator is hidden again in onResponse or onErrorResponse.
        loading.show("Tunggu...");
        try {
            JSONObject object = new JSONObject();
            object.put("id", "kereta");
            // Confirm "0" marks the search step of the "kereta" request.
            object.put("confirm", "0");
            object.put("type", input);
            object.put("jenis", input);
            object.put("origin", etOrigin.getText().toString());
            object.put("destination", etDestination.getText().toString());
            object.put("date", etDate.getText().toString());
            object.put("adult", etAdult.getText().toString());
            RequestHelper.init(this, activities_home.ServerURL).sendRequest(object, this, this);
        } catch (JSONException e) { e.printStackTrace(); }
    }

    @Override
    public void onResponse(Object response) {
        loading.hide();
        try {
            JSONObject obj = new JSONObject(response.toString());
            // Only "0" and "1" are handled; any other status hides the loading indicator and shows
            // nothing.
            switch (obj.getString("status")) {
                case "0":
                    // Shows "info" unless it is JSON null, then "msg".
                    showAlert(toolbarTitle.getText().toString(), obj.getString(obj.isNull("info") ? "msg" : "info"));
                    break;
                case "1":
                    Intent intent = new Intent(this, activities_kereta_schedule.class);
                    intent.putExtra("title", "JADWAL KERETA");
                    // The whole reply string is forwarded unchanged, and the next screen parses it
                    // again.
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

    /**
     * The toolbar arrow calls this too, so both ways back close the screen with the same home
     * animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.home_in, R.anim.home_out);
    }
}
