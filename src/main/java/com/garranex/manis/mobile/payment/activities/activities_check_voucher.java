/*
 * An Android screen that checks a voucher by serial number and lists the server's answer as
 * label/value rows. onCreate calls objCall, which fixes the order of setup: find views and
 * helpers, set the title, apply theme colours, then attach listeners. The process button checks
 * the input before sending a JSON "check_voucher" request. The response listener rebuilds
 * llContent only when status_code is "0", and Volley errors are only logged.
 */
package com.garranex.manis.mobile.payment.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.garranex.manis.mobile.payment.others.CustomDrawable;
import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;
import com.garranex.manis.mobile.payment.others.Loading;
import com.garranex.manis.mobile.payment.volley.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activities_check_voucher extends AppCompatActivity {
    private EditText etSN;
    private LinearLayout llContent;
    private Toolbar toolbar;
    private Button btnProcess;
    private CustomSharedPreferences sharedPref;
    private CustomDrawable customDrawable;
    private List<String> colors;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_check_voucher);
        objCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back arrow is set in objAction during onCreate, before onResume runs. Each resume
        // tints that arrow white with SRC_ATOP, so it shows in white whatever colour the drawable
        // had.
        if (toolbar != null){
            toolbar.getNavigationIcon().setColorFilter(new
                    PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * The order matters because objDefault, objStylish and objAction all use fields that
     * objDeclaration assigns. objStylish also depends on the colors list that objDeclarationColors
     * fills.
     */
    private void objCall(){
        objDeclaration();
        objDefault();
        objStylish();
        objAction();
    }

    private void objDeclaration(){
        loading = new Loading(activities_check_voucher.this);
        // The store is opened with the name "menu", and objDeclarationColors reads its "menu" key
        // as a JSON object.
        sharedPref = new CustomSharedPreferences(activities_check_voucher.this,
                "menu");
        customDrawable = new CustomDrawable();
        toolbar = findViewById(R.id.toolbar);
        etSN = findViewById(R.id.etSN);
        llContent = findViewById(R.id.llContent);
        btnProcess = findViewById(R.id.btnProcess);

        objDeclarationColors();
    }

    private void objDeclarationColors(){
        try {
            // objStylish reads this list by index, so it must hold three entries in this order: 0
            // default, 1 pressed, 2 3D. On a JSONException, colors stays null and the screen is not styled.
            JSONObject json = new JSONObject(sharedPref.getPreferences("menu"));
            // The "theme" field holds JSON encoded as a string, so it is parsed a second time
            // rather than read with getJSONObject.
            JSONObject theme = new JSONObject(json.getString("theme"));
            colors = new ArrayList<String>();
            colors.add(theme.getString("ColorDefault"));
            colors.add(theme.getString("ColorPressed"));
            colors.add(theme.getString("Color3D"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void objDefault(){
        toolbar.setTitle(getIntent().getStringExtra("title"));
    }

    private void objStylish(){
        if (colors == null) return;
        // setStatusBarColor needs API 21 or higher, so older devices keep their default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(colors.get(2)));
        } // status bar

        toolbar.setBackgroundColor(Color.parseColor(colors.get(0)));
        // The three theme colours are passed in index order 2, 1, 0, so the 3D colour goes first
        // and the default colour goes last.
        btnProcess.setBackground(customDrawable.ButtonDrawable(btnProcess,30,
                colors.get(2),colors.get(1),colors.get(0)));
    }

    private void objAction(){
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        // Setting this inset to zero removes the gap the toolbar would otherwise leave between the
        // back arrow and the title.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty text shows one toast, and text shorter than 13
                // characters shows another. For example, "123456789012" (12 characters) is
                // rejected and a 13-character input is sent. Only the length is checked, so
                // non-digit characters also pass.
                if (etSN.getText().toString().isEmpty())
                    Toast.makeText(activities_check_voucher
                            .this,"Serial Number belum diisi",Toast.LENGTH_LONG).show();
                else if (etSN.getText().toString().length() < 13)
                    Toast.makeText(activities_check_voucher
                            .this,"Serial Number harus 13 digit/lebih",Toast.LENGTH_LONG).show();
                else {
                    try {
                        JSONObject request = new JSONObject();
                        // The body has three fields: a fixed id, the "input" extra from the
                        // launching intent as type, and the entered serial number.
                        request.put("id", "check_voucher");
                        request.put("type", getIntent().getStringExtra("input"));
                        request.put("sn", etSN.getText().toString());

                        // The request goes to activities_home.ServerURL. The first listener
                        // handles the response text and the second handles Volley failures.
                        RequestHelper.init(activities_check_voucher.this, activities_home.ServerURL).sendRequest(request,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // Loading appears only after the response arrives. It
                                            // is hidden both at the end of the normal path and in
                                            // the JSONException handler.
                                            loading.show("Mohon tunggu...");
                                            JSONObject json = new JSONObject(response);

                                            // Any other status_code leaves the rows from a
                                            // previous check in place and shows the user nothing
                                            // new.
                                            if (json.getString("status_code").equals("0")) {
                                                // Clearing the container first stops repeated checks
                                                // from adding rows below the old ones.
                                                llContent.removeAllViews();
                                                llContent.setVisibility(View.VISIBLE);

                                                JSONArray array = json.getJSONArray("info");
                                                // Each "info" entry becomes one horizontal row: a
                                                // label taken from its "title", and a value looked
                                                // up in the response's "data" object.
                                                for (int a = 0; a < array.length(); a++) {
                                                    JSONObject object = array.getJSONObject(a);

                                                    LinearLayout.LayoutParams mainLayout = new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);

                                                    LinearLayout mainLayouts = new LinearLayout(activities_check_voucher.this);
                                                    mainLayouts.setLayoutParams(mainLayout);
                                                    mainLayouts.setOrientation(LinearLayout.HORIZONTAL);

                                                    LinearLayout.LayoutParams tvTitle_Params = new LinearLayout.LayoutParams(
                                                            0,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    // Both text views have zero width, so the row is
                                                    // split by weight. The title gets 1/3 of the width
                                                    // and the value gets 2/3.
                                                    tvTitle_Params.weight = 1;

                                                    LinearLayout.LayoutParams tvValue_Params = new LinearLayout.LayoutParams(
                                                            0,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    tvValue_Params.weight = 2;

                                                    TextView tvTitle = new TextView(activities_check_voucher.this);
                                                    tvTitle.setLayoutParams(tvTitle_Params);
                                                    tvTitle.setText(object.getString("title"));
                                                    tvTitle.setTextColor(Color.parseColor("#303030"));

                                                    // "value" names the key of the entry in "data"
                                                    String value = object.getString("value");
                                                    TextView tvValue = new TextView(activities_check_voucher.this);
                                                    tvValue.setLayoutParams(tvValue_Params);
                                                    // Example: if an info entry is
                                                    // {"title":"Status","value":"state"} and data is
                                                    // {"state":"Active"}, the row reads "Status" and ":
                                                    // Active". If the named key is missing from data,
                                                    // getString throws. The rows built so far stay
                                                    // visible, and the catch below hides the loading
                                                    // indicator.
                                                    tvValue.setText(": " + json.getJSONObject("data").getString(value));
                                                    tvValue.setTextColor(Color.parseColor("#303030"));

                                                    mainLayouts.addView(tvTitle);
                                                    mainLayouts.addView(tvValue);
                                                    llContent.addView(mainLayouts);
                                                }
                                            }
                                            loading.hide();
                                        } catch (JSONException e) {
                                            loading.hide();
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed request is only logged under the tag "VOUCHER".
                                        // The user gets no message, and the loading indicator was
                                        // never shown on this path.
                                        Log.d("VOUCHER", error.toString());
                                    }
                                });
                    } catch (JSONException e) {
                        // This handler covers only building the request object; problems in the
                        // response are caught inside onResponse.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
