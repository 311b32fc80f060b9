/*
 * Collects a flight search, sends it to the server and lists the schedules that come back.
 * onCreate reads the menu's title and input extras, binds and styles the form, and wires the
 * search button to cari. cari checks the fields, stores the date and passenger counts, shows the
 * loading indicator and posts one JSON request, with this activity as both listener and error
 * listener. onResponse hides the indicator first and then, on status "1", fills the list from the
 * reply's schedules, or on status "0" shows the server's text. onErrorResponse hides the indicator
 * and shows a fixed message.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.adapter.adapter_activities_pesawat_step_2;
import com.garranex.manis.mobile.payment.volley.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flight search form and schedule list. The passenger counts and the menu's input are stored in
 * preferences, where the schedule adapter and step 4 read them.
 */
public class activities_pesawat_step_2 extends activities_master implements Response.Listener, Response.ErrorListener {

    /** Departure date of the last search; the detail screen shows it. */
    public static String TglBerangkat;

    /**
     * title labels the toolbar; input is the menu item's input, sent under both "type" and "jenis"
     * and stored as pesawat_type.
     */
    private String title, input;

    private Toolbar toolbar;
    private LinearLayout background, linearStep;
    private TextView toolbarTitle;
    private EditText etOrigin, etDestination, etDate, etDewasa, etAnak, etBayi;
    private Button btnCari;
    private ListView lvSchedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_pesawat_step_2);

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
        background = findViewById(R.id.clBackground);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        linearStep = findViewById(R.id.linearStep);
        etOrigin = findViewById(R.id.etOrigin);
        etDestination = findViewById(R.id.etDestination);
        etDate = findViewById(R.id.etDate);
        etDewasa = findViewById(R.id.etDewasa);
        etAnak = findViewById(R.id.etAnak);
        etBayi = findViewById(R.id.etBayi);
        btnCari = findViewById(R.id.btnCari);
        lvSchedule = findViewById(R.id.lvSchedule);
    }

    private void objectsDefault() {
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        toolbar.setContentInsetsAbsolute(toolbar.getContentInsetStartWithNavigation(), toolbar.getContentInsetStartWithNavigation());
        toolbarTitle.setText(title);
    }

    private void objectsStyling() {
        getWindow().setStatusBarColor(Color.parseColor(Color3D));
        toolbar.setElevation(0f);
        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
        linearStep.setBackgroundColor(Color.parseColor(ColorDefault));
        // This reuses the drawable of activities_home's static frameBackground, so that frame must
        // already be set when this screen opens.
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
        // Any empty field stops the search before anything is stored or sent. The counts are
        // checked only for emptiness, so "0" passes and is sent as typed.
        if (etOrigin.getText().toString().isEmpty() || etDestination.getText().toString().isEmpty()
                || etDate.getText().toString().isEmpty() || etDewasa.getText().toString().isEmpty()
                || etAnak.getText().toString().isEmpty() || etBayi.getText().toString().isEmpty()) {
            Toast toast = Toast.makeText(getApplicationContext(), "Silahkan isi semua data", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // The date and counts are stored before the request goes out, so they hold the last
        // attempted search even when the server rejects it.
        TglBerangkat = etDate.getText().toString();
        customSharedPreferences.setPreferences("pesawat_type", input);
        customSharedPreferences.setPreferences("pesawat_dewasa", etDewasa.getText().toString());
        customSharedPreferences.setPreferences("pesawat_anak", etAnak.getText().toString());
        customSharedPreferences.setPreferences("pesawat_bayi", etBayi.getText().toString());

        // The indicator shown here is hidden in onResponse or onErrorResponse.
        loading.show("Tunggu...");
        try {
            JSONObject object = new JSONObject();
            object.put("id", "270002");
            object.put("confirm", "0");
            // The same input value goes under both keys.
            object.put("type", input);
            object.put("jenis", input);
            object.put("origin", etOrigin.getText().toString());
            object.put("destination", etDestination.getText().toString());
            object.put("depart_date", TglBerangkat);
            object.put("dewasa", etDewasa.getText().toString());
            object.put("anak", etAnak.getText().toString());
            object.put("bayi", etBayi.getText().toString());
            // The reply comes back to this activity's onResponse, and a failed request comes back
            // to its onErrorResponse.
            RequestHelper.init(this, activities_home.ServerURL).sendRequest(object, this, this);
        } catch (JSONException e) { e.printStackTrace(); }
    }

    @Override
    public void onResponse(Object response) {
        loading.hide();
        try {
            JSONObject obj = new JSONObject(response.toString());
            // A status other than "0" or "1" changes nothing except hiding the indicator.
            switch (obj.getString("status")) {
                case "0":
                    // Shows "info" unless it is null or absent, and "msg" otherwise. For example
                    // {"status":"0","info":null,"msg":"X"} shows X.
                    showAlert(toolbarTitle.getText().toString(), obj.getString(obj.isNull("info") ? "msg" : "info"));
                    break;
                case "1":
                    JSONArray array = obj.getJSONArray("schedules");
                    List<JSONObject> schedules = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        schedules.add(array.getJSONObject(i));
                    }
                    // An empty array still replaces the adapter, so the schedules of an earlier
                    // search are cleared and the toast explains the empty list.
                    if (schedules.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Jadwal tidak tersedia", Toast.LENGTH_SHORT).show();
                    }
                    lvSchedule.setAdapter(new adapter_activities_pesawat_step_2(this, schedules));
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
        // Closes with the home_in and home_out animation instead of the default transition.
        finish();
        overridePendingTransition(R.anim.home_in, R.anim.home_out);
    }
}
