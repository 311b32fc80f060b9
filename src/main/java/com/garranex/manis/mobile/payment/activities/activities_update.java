/*
 * Holds the app behind one close button. Three colour extras style that button. Pressing it calls
 * finishAffinity, which ends this activity and all activities below it in the task that share its
 * affinity.
 */
package com.garranex.manis.mobile.payment.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.others.CustomDrawable;

/**
 * Shown by activities_cek when the server's versionCode is higher than this app's: the only way
 * on is to close the app.
 */
public class activities_update extends AppCompatActivity {
    private Button btnClose;
    /**
     * It is created here because this class extends AppCompatActivity and inherits no drawable
     * helper.
     */
    private CustomDrawable customDrawable;
    private String ColorDefault, ColorPressed, Color3D;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_update);
        objectDeclaration();
        objectStylish();
        objectAction();
    }

    private void objectDeclaration() {
        ColorDefault = getIntent().getStringExtra("ColorDefault");
        ColorPressed = getIntent().getStringExtra("ColorPressed");
        Color3D = getIntent().getStringExtra("Color3D");
        customDrawable = new CustomDrawable();
        btnClose = findViewById(R.id.btnClose);
    }

    private void objectStylish() {
        btnClose.setBackground(customDrawable.ButtonDrawable(btnClose, 30, Color3D, ColorPressed, ColorDefault));
    }

    private void objectAction() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
    }
}
