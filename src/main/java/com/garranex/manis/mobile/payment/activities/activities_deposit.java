/*
 * Collects a deposit amount and sends it to activities_home.ServerURL as a "deposit" request, then
 * shows the reply in a dialog. Colors, typeface, loading, customDrawable, messageAlert and
 * drawables are used unqualified, so they come from activities_master. The activity passes itself
 * as both Volley listeners, so every reply ends in onResponse or onErrorResponse, and each one
 * hides the loading indicator before showing its message.
 */
package com.garranex.manis.mobile.payment.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.volley.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deposit request screen. The toolbar fields shadow activities_master's statics, which hold home's
 * toolbar (its notification badge).
 */
public class activities_deposit extends activities_master implements Response.Listener, Response.ErrorListener {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private EditText etNominal;
    private Button btnProses;
    /**
     * input is sent as both "type" and "jenis"; title heads the toolbar and every message dialog.
     */
    private String input, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_deposit);
        // The extras are read before objectDeclaration because that method sets the toolbar title
        // from title.
        input = getIntent().getStringExtra("input");
        title = getIntent().getStringExtra("title");
        objectDeclaration();
        objectStylish();
        objectAction();
    }

    private void objectDeclaration() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        etNominal = findViewById(R.id.etNominal);
        btnProses = findViewById(R.id.btnProses);

        toolbar.setTitleTextColor(Color.TRANSPARENT);
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        // A zero inset places the title right next to the navigation arrow.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarTitle.setText(title);
    }

    private void objectStylish() {
        // Window.setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.parseColor(Color3D));
        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
        toolbarTitle.setTypeface(typeface);
        btnProses.setTypeface(typeface);
        // The button background is built from the three theme colors inherited from
        // activities_master.
        btnProses.setBackground(customDrawable.ButtonDrawable(btnProses, 30, Color3D, ColorPressed, ColorDefault));
    }

    private void objectAction() {
        btnProses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the amount is sent exactly as typed, as a string.
                if (etNominal.getText().toString().isEmpty()) {
                    Toast.makeText(activities_deposit.this, "Nominal belum diisi", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        loading.show("Tunggu...");
                        JSONObject object = new JSONObject();
                        object.put("id", "deposit");
                        object.put("type", input);
                        object.put("jenis", input);
                        object.put("nominal", etNominal.getText().toString());
                        // The activity is both the success and the error listener for this
                        // request.
                        RequestHelper.init(activities_deposit.this, activities_home.ServerURL).sendRequest(object, activities_deposit.this, activities_deposit.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onResponse(Object response) {
        loading.hide();
        try {
            JSONObject obj = new JSONObject(response.toString());
            // Prefers "info", falling back to "msg" when info is absent or JSON null.
            String info = obj.isNull("info") ? obj.getString("msg") : obj.getString("info");
            // Status "1" picks the success style; any other status value picks the alert style.
            String type = obj.getString("status").equals("1") ? "message_success" : "message_alert";
            // Each "|" in the server text becomes a line break, so "a|b" shows as two lines.
            showMessage(type, info.replace("|", "\n"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loading.hide();
        // Volley's message can be null, so a generic text is shown in that case.
        showMessage("message_alert", error.getMessage() == null ? "Terjadi kesalahan" : error.getMessage());
    }

    /**
     * Shows a dialog with this screen's title and a single "OK" button (the negative label is
     * empty); the click listener is attached after showMessage so that it acts on the dialog just
     * shown and dismisses it.
     */
    private void showMessage(String type, String message) {
        messageAlert.showMessage(type, title, message, "", "OK", "center", drawables[0], drawables[1]);
        messageAlert.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageAlert.alertDialog.dismiss();
            }
        });
    }
}
