/*
 * Shows the booking result at the end of the flight flow and closes when Selesai is pressed. Three
 * colour extras style the status bar, toolbar and button, and a JSON string under "Data" supplies
 * the info text.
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
 * Booking result of the flight flow: the reply's info ("Data") with "|" as line breaks.
 */
public class activities_pesawat_step_5 extends AppCompatActivity {

    /**
     * Only the colours this screen uses are read, taken from extras because it does not extend
     * activities_master.
     */
    private String ColorDefault, ColorPressed, Color3D;
    private JSONObject data;

    private Toolbar toolbar;
    private TextView toolbarTitle, tvInfo;
    private Button btnSelesai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_pesawat_step_5);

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
        try {
            data = new JSONObject(intent.getStringExtra("Data"));
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsDeclaration() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        tvInfo = findViewById(R.id.tvInfo);
        btnSelesai = findViewById(R.id.btnSelesai);
    }

    private void objectsDefault() {
        // No navigation icon is set, so this toolbar has no back arrow and Selesai or the system
        // back key closes the screen.
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        toolbarTitle.setText("Pemesanan");

        try {
            // Each "|" in info becomes a line break.
            tvInfo.setText(data.getString("info").replace("|", "\n"));
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsStyling() {
        getWindow().setStatusBarColor(Color.parseColor(Color3D));
        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
        btnSelesai.setBackground(new CustomDrawable().ButtonDrawable(btnSelesai, 30, Color3D, ColorPressed, ColorDefault));
    }

    private void objectsAction() {
        btnSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes only this activity; it starts no other screen.
                finish();
            }
        });
    }
}
