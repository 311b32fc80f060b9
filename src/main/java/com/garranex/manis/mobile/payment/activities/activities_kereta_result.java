/*
 * Shows the closing screen of the activities_kereta flow, driven by a "title" extra and a JSON
 * "response" extra. onCreate runs a fixed order: read extras, bind views, fill the toolbar and
 * content, apply the shared theme, then attach button handlers. When the response carries "saldo",
 * the value is saved in preferences and written into the home screen's balance labels. The
 * response's "info" text, with each "|" turned into a line break, is both shown on screen and sent
 * to the Bluetooth printer on request.
 */
package com.garranex.manis.mobile.payment.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garranex.manis.mobile.payment.R;

import org.json.JSONException;
import org.json.JSONObject;

public class activities_kereta_result extends activities_master {

    /**
     * Parsed from the "response" extra; its "info" field is read again by objectsDefaultContent
     * and by the print handler.
     */
    private JSONObject response;
    private String title;

    private Toolbar toolbar;
    private LinearLayout background, linearStep;
    private TextView toolbarTitle, tvContent;
    private Button btnCetak, btnFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_kereta_result);

        // getInformation must come first because the toolbar title and the content text come from
        // the fields it fills; the styling and action steps need the views bound by
        // objectsDeclaration.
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
            response = new JSONObject(intent.getStringExtra("response"));

            // isNull is true both for a missing key and for a JSON null, so either case leaves the
            // stored and displayed balance untouched.
            if (!response.isNull("saldo")) {
                customSharedPreferences.setPreferences("Balance", response.getString("saldo"));
                customSharedPreferences.setPreferences("saldo", response.getString("saldo"));
                // The balance string is parsed as a double and formatted with the default-locale
                // number format, so in a US locale "150000" shows as "Rp. 150,000".
                activities_home.tvBalance.setText("Rp. " + numberFormat.format(Double.valueOf(response.getString("saldo"))));
                activities_home.tvBalanceSidebar.setText("Rp. " + numberFormat.format(Double.valueOf(response.getString("saldo"))));
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsDeclaration() {
        // Closes the four earlier screens of the flow through their static activity references, so
        // going back from here does not return into the flow.
        activities_kereta.activity.finish();
        activities_kereta_schedule.activity.finish();
        activities_kereta_booking.activity.finish();
        activities_kereta_order.activity.finish();

        background = findViewById(R.id.clBackground);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        linearStep = findViewById(R.id.linearStep);
        tvContent = findViewById(R.id.tvContent);
        btnCetak = findViewById(R.id.btnCetak);
        btnFinish = findViewById(R.id.btnFinish);
    }

    private void objectsDefault(){
        objectsDefaultToolbar();
        objectsDefaultContent();
    }

    private void objectsDefaultToolbar() {
        // The built-in title is made transparent so that only the custom toolbarTitle view shows
        // the text.
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        // Start and end insets both take the with-navigation start inset, giving equal margins on
        // both sides.
        toolbar.setContentInsetsAbsolute(toolbar.getContentInsetStartWithNavigation(), toolbar.getContentInsetStartWithNavigation());
        toolbarTitle.setText(title);
    }

    private void objectsDefaultContent() {
        try {
            // "|" separates lines in the server text, so "A|B" is shown as two lines.
            tvContent.setText(response.getString("info").replace("|", "\n"));
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsStyling() {
        // Status bar colour and elevation exist only from Lollipop, so older devices keep their
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(Color3D));
            toolbar.setElevation(0f);
            linearStep.setElevation(0f);
        }

        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
        // setBackground exists from Jelly Bean; older devices use setBackgroundDrawable with the
        // same drawables.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background.setBackground(activities_home.frameBackground.getBackground());
            linearStep.setBackground(new ColorDrawable(Color.parseColor(ColorDefault)));
            btnCetak.setBackground(customDrawable.ButtonDrawable(btnCetak, 30, Color3D, ColorPressed, ColorDefault));
            btnFinish.setBackground(customDrawable.ButtonDrawable(btnFinish, 30, Color3D, ColorPressed, ColorDefault));
        } else {
            background.setBackgroundDrawable(activities_home.frameBackground.getBackground());
            linearStep.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorDefault)));
            btnCetak.setBackgroundDrawable(customDrawable.ButtonDrawable(btnCetak, 30, Color3D, ColorPressed, ColorDefault));
            btnFinish.setBackgroundDrawable(customDrawable.ButtonDrawable(btnFinish, 30, Color3D, ColorPressed, ColorDefault));
        }
    }

    private void objectsAction() {
        btnCetak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(activities_printer.bluetoothSerial != null) {
                        // Prints exactly the text shown in tvContent; with no serial object a
                        // centred long toast is shown instead and nothing is sent.
                        activities_printer.bluetoothSerial.write(response.getString("info").replace("|", "\n"));
                    } else {
                        Toast toast = Toast.makeText(context, "Anda belum terhubung keprinter", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish goes through onBackPressed so both ways out use the same closing
                // animation.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the home animations apply to this screen's exit.
        overridePendingTransition(R.anim.home_in, R.anim.home_out);
    }
}
