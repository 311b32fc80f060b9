/*
 * Shows the legs of one flight passed in by intent. onCreate reads four string extras first, then
 * binds the views, fills them, applies the passed colors and wires the back arrow. That order
 * matters because objectsDefault and objectsStyling use the extras and views that the earlier
 * steps set. Each element of the "Data" JSON array becomes one TextView appended to linearLegs, in
 * array order.
 */
package com.garranex.manis.mobile.payment.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garranex.manis.mobile.payment.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legs of one flight ("Data", a JSON array of legs) with the departure date of the search.
 */
public class Airport_Detail extends AppCompatActivity {

    /**
     * Read once in getInformation and used later by objectsDefault (date, legs) and objectsStyling
     * (colors).
     */
    private String ColorDefault, Color3D, TglBerangkat, Data;

    private Toolbar toolbar;
    private TextView toolbarTitle, tvTanggal;
    private LinearLayout linearLegs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airport_detail);

        getInformation();
        objectsDeclaration();
        objectsDefault();
        objectsStyling();
        objectsAction();
    }

    private void getInformation() {
        Intent intent = getIntent();
        ColorDefault = intent.getStringExtra("ColorDefault");
        Color3D = intent.getStringExtra("Color3D");
        TglBerangkat = intent.getStringExtra("TglBerangkat");
        Data = intent.getStringExtra("Data");
    }

    private void objectsDeclaration() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        tvTanggal = findViewById(R.id.tvTanggal);
        linearLegs = findViewById(R.id.linearLegs);
    }

    private void objectsDefault() {
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        // The built-in toolbar title is hidden because toolbarTitle shows the screen's title
        // instead.
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        // The start-with-navigation inset is used for both start and end, so the title area is
        // inset by the same amount on each side.
        toolbar.setContentInsetsAbsolute(toolbar.getContentInsetStartWithNavigation(), toolbar.getContentInsetStartWithNavigation());
        toolbarTitle.setText("Detail Penerbangan");
        tvTanggal.setText("Tanggal Berangkat : " + TglBerangkat);

        try {
            // If Data is not a JSON array, no legs are shown. Each leg must carry all ten keys
            // read below; a missing key throws, which ends the loop, so legs already added stay
            // and later ones are skipped.
            JSONArray legs = new JSONArray(Data);
            for (int i = 0; i < legs.length(); i++) {
                JSONObject leg = legs.getJSONObject(i);

                TextView tvLeg = new TextView(this);
                tvLeg.setTextColor(Color.parseColor("#303030"));
                // Padding is in pixels: 10 above and 10 below each leg.
                tvLeg.setPadding(0, 10, 0, 10);
                // Builds three lines per leg: airline and flight number, then origin -
                // destination, then departure date and time - arrival date and time.
                tvLeg.setText(leg.getString("AirlineName") + " " + leg.getString("Number") + "\n"
                        + leg.getString("Origin") + " - " + leg.getString("Destination") + "\n"
                        + leg.getString("DepartDate") + " " + leg.getString("DepartTime") + " - "
                        + leg.getString("ArriveDate") + " " + leg.getString("ArriveTime"));
                linearLegs.addView(tvLeg);
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsStyling() {
        getWindow().setStatusBarColor(Color.parseColor(Color3D));
        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
    }

    private void objectsAction() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
