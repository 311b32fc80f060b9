/*
 * Lists schedules from a JSON "data" extra and forwards the chosen one to
 * activities_kereta_booking. onCreate runs the same order as the other screens: read extras, bind
 * views, fill toolbar and list, style, wire actions. The activity publishes itself in a static
 * field so the result screen can finish it later. When the adapter reports a selection, fields of
 * the chosen item and of its first class entry are copied into the first element of data's "train"
 * array, and the whole object is passed on as a string extra.
 */
package com.garranex.manis.mobile.payment.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.adapter.adapter_activities_kereta_schedule;
import com.garranex.manis.mobile.payment.adapter.adapter_listener;

import org.json.JSONException;
import org.json.JSONObject;

public class activities_kereta_schedule extends activities_master {

    /**
     * Assigned in objectsDeclaration; the result screen calls finish on it to close this screen.
     */
    public static AppCompatActivity activity;

    /**
     * Changed in place by the selection callback, so a later selection overwrites the same keys in
     * train[0].
     */
    private JSONObject data;
    private String title;

    private Toolbar toolbar;
    private LinearLayout background, linearStep;
    private TextView toolbarTitle;
    private ListView listItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_kereta_schedule);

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
            data = new JSONObject(intent.getStringExtra("data"));
            Log.d("Kikuk", data.toString());
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void objectsDeclaration() {
        activity = this;

        background = findViewById(R.id.clBackground);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        linearStep = findViewById(R.id.linearStep);
        listItem = findViewById(R.id.listItem);
    }

    private void objectsDefault(){
        objectsDefaultToolbar();
        objectsDefaultSchedules();
    }

    private void objectsDefaultToolbar() {
        // Unlike the result screen this toolbar has a back arrow, wired in objectsAction.
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        toolbar.setContentInsetsAbsolute(toolbar.getContentInsetStartWithNavigation(), toolbar.getContentInsetStartWithNavigation());
        toolbarTitle.setText(title);
    }

    private void objectsDefaultSchedules() {
        // The adapter reports a selection through result, whose toString must give JSON text,
        // since the callback parses it again.
        adapter_activities_kereta_schedule adapter = new adapter_activities_kereta_schedule(getApplicationContext(), data, new adapter_listener() {
            @Override
            public void result(Object result) {
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // Each key is written into element 0 of "train"; if any read from the chosen
                    // item throws, the writes done so far stay and openBooking is never reached.
                    data.getJSONArray("train").getJSONObject(0).put("trainno", object.getString("trainno"));
                    data.getJSONArray("train").getJSONObject(0).put("trainname", object.getString("trainname"));
                    data.getJSONArray("train").getJSONObject(0).put("departtime", object.getString("departtime"));
                    data.getJSONArray("train").getJSONObject(0).put("arrivaltime", object.getString("arrivaltime"));
                    // Only the first entry of the chosen item's "class" array is used, so its
                    // seat, wangon and price_adult fill the matching keys.
                    data.getJSONArray("train").getJSONObject(0).put("seat", object.getJSONArray("class").getJSONObject(0).getString("seat"));
                    data.getJSONArray("train").getJSONObject(0).put("wangon", object.getJSONArray("class").getJSONObject(0).getString("wangon"));
                    data.getJSONArray("train").getJSONObject(0).put("price_adult", object.getJSONArray("class").getJSONObject(0).getString("price_adult"));

                    openBooking();
                } catch (JSONException e) { e.printStackTrace(); }
            }
        });
        listItem.setAdapter(adapter);
        // A null divider removes the separator lines between rows.
        listItem.setDivider(null);
    }

    private void openBooking() {
        Log.d("Kikuk", data.toString());
        Intent intent = new Intent(activities_kereta_schedule.this, activities_kereta_booking.class);
        intent.putExtra("title", "DATA PENUMPANG");
        // The booking screen gets a string copy, so changes made to data here after this call
        // never reach it.
        intent.putExtra("data", data.toString());
        startActivity(intent);
        overridePendingTransition(R.anim.all_in, R.anim.all_out);
    }

    private void objectsStyling() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(Color3D));
            toolbar.setElevation(0f);
            linearStep.setElevation(0f);
        }

        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background.setBackground(activities_home.frameBackground.getBackground());
            linearStep.setBackground(new ColorDrawable(Color.parseColor(ColorDefault)));
        } else {
            background.setBackgroundDrawable(activities_home.frameBackground.getBackground());
            linearStep.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorDefault)));
        }
    }

    private void objectsAction() {
        // The back arrow goes through onBackPressed so it gets the same home animation as the
        // device back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.home_in, R.anim.home_out);
    }
}
