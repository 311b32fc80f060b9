/*
 * Shows the price of a chosen flight and leads on to the passenger form. Everything it shows comes
 * from the launching intent: theme colours, background fields, and a JSON string under "Data"
 * whose info and total fill the two text views. ColorTextHint, ColorText, BackgroundUrl and
 * BackgroundType are used here only to be copied unchanged to activities_pesawat_step_4 when
 * Lanjut is pressed.
 */
package com.garranex.manis.mobile.payment.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.others.CustomDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Price of the chosen flight (the price reply in "Data"). "Lanjut" opens the passenger form with
 * the same colour and background extras.
 */
public class activities_pesawat_step_3 extends AppCompatActivity {

    /**
     * These are read from extras because this class extends AppCompatActivity and inherits no
     * colours from activities_master.
     */
    private String ColorDefault, ColorPressed, Color3D, ColorTextHint, ColorText, BackgroundUrl, BackgroundType;
    /**
     * This stays null if the "Data" extra does not parse as JSON.
     */
    private JSONObject data;

    private Toolbar toolbar;
    private TextView toolbarTitle, tvInfo, tvTotal;
    private Button btnLanjut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_pesawat_step_3);

        // getInformation must run first, because objectsDefault reads data and objectsStyling
        // parses the colour strings it stores.
        getInformation();
        objectsDeclaration();
        objectsDefault();
        objectsStyling();
        objectsAction();
    }

    private void getInformation() {
        Intent intent = getIntent();
        ColorDefault = intent.getStringExtra("ColorDefault");
        ColorPressed = intent.getStringExtra("ColorPressed");
        Color3D = intent.getStringExtra("Color3D");
        ColorTextHint = intent.getStringExtra("ColorTextHint");
        ColorText = intent.getStringExtra("ColorText");
        BackgroundUrl = intent.getStringExtra("BackgroundUrl");
        BackgroundType = intent.getStringExtra("BackgroundType");
        try {
            data = new JSONObject(intent.getStringExtra("Data"));
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsDeclaration() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        tvInfo = findViewById(R.id.tvInfo);
        tvTotal = findViewById(R.id.tvTotal);
        btnLanjut = findViewById(R.id.btnLanjut);
    }

    private void objectsDefault() {
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        toolbar.setContentInsetsAbsolute(toolbar.getContentInsetStartWithNavigation(), toolbar.getContentInsetStartWithNavigation());
        toolbarTitle.setText("Harga");

        try {
            // Each "|" in info becomes a line break, so "A|B" shows as two lines.
            tvInfo.setText(data.getString("info").replace("|", "\n"));
            // The total is shown exactly as the server sent it, after the "Total : " label.
            tvTotal.setText("Total : " + data.getString("total"));
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsStyling() {
        getWindow().setStatusBarColor(Color.parseColor(Color3D));
        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
        btnLanjut.setBackground(new CustomDrawable().ButtonDrawable(btnLanjut, 30, Color3D, ColorPressed, ColorDefault));
    }

    private void objectsAction() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnLanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only styling extras are passed on; the passenger counts are already in the
                // preferences written by step 2.
                Intent intent = new Intent(activities_pesawat_step_3.this, activities_pesawat_step_4.class);
                intent.putExtra("ColorDefault", ColorDefault);
                intent.putExtra("ColorPressed", ColorPressed);
                intent.putExtra("Color3D", Color3D);
                intent.putExtra("ColorTextHint", ColorTextHint);
                intent.putExtra("ColorText", ColorText);
                intent.putExtra("BackgroundUrl", BackgroundUrl);
                intent.putExtra("BackgroundType", BackgroundType);
                startActivity(intent);
                overridePendingTransition(R.anim.all_in, R.anim.all_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes with the home_in and home_out animation instead of the default transition.
        finish();
        overridePendingTransition(R.anim.home_in, R.anim.home_out);
    }
}
