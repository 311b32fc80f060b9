/*
 * Fetches a product list from the server using the request JSON in the "request" intent extra, and
 * returns the item the user picks to the calling activity. The reply's respdata entries fill a
 * RecyclerView, and their group names fill a spinner whose selection filters that list. Choosing
 * an item adds the reply's "keys" value to it and hands it back as the "result" extra with
 * RESULT_OK. The progress bar stays visible until the reply or an error is handled.
 */
package com.garranex.manis.mobile.payment.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.adapter.adapter_activities_product_list;
import com.garranex.manis.mobile.payment.listener.AnyListener;
import com.garranex.manis.mobile.payment.others.CustomDrawable;
import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;
import com.garranex.manis.mobile.payment.volley.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class activities_product_list extends AppCompatActivity {
    private Toolbar toolbar;
    private CustomSharedPreferences sharedPref;
    private CustomDrawable customDrawable;
    private LinearLayout llContent;
    private ProgressBar progressBar;
    private Spinner spinProductGroup;
    private RecyclerView rvList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_product_list);

        /** Implementation method for first time */
        objCall();
    }

    /**
     * objDeclaration must come first because every later step uses the views and helpers it looks
     * up.
     */
    private void objCall() {
        objDeclaration();
        objDefault();
        objAction();
        objStylish();
    }

    private void objDeclaration() {
        sharedPref = new CustomSharedPreferences(this, "menu");
        customDrawable = new CustomDrawable();

        toolbar = findViewById(R.id.toolbar);

        llContent = findViewById(R.id.llContent);
        progressBar = findViewById(R.id.progressBar);
        spinProductGroup = findViewById(R.id.spinProductGroup);
        rvList = findViewById(R.id.rvList);
    }

    private void objDefault() {
        objDefaultProductList();
    }

    private void objDefaultProductList() {
        try {
            Intent intent = getIntent();
            // A missing or malformed extra falls into the outer catch, which only prints the stack
            // trace, so no request is sent and the progress bar remains.
            JSONObject request = new JSONObject(intent.getStringExtra("request"));

            RequestHelper.init(this, activities_home.ServerURL).sendRequest(request, response -> {
                try {
                    List<String> arrName = new ArrayList<>();
                    JSONObject results = new JSONObject(response.toString());

                    //create object group product list
                    for(int i = 0; i < results.getJSONArray("respdata").length(); i++) {
                        JSONObject objData = results.getJSONArray("respdata").getJSONObject(i);

                        // The first entry also adds "Semua", which therefore always heads a
                        // non-empty list.
                        if(arrName.size()==0) {
                            arrName.add("Semua");
                            arrName.add(objData.optString("group"));
                        } else {
                            String valueName = arrName.get(arrName.size() - 1);

                            if(!objData.optString("group").equals(valueName)) {
                                arrName.add(objData.optString("group"));
                            }
                        }
                    }

                    // On an empty list the progress bar is hidden and a toast is shown; llContent
                    // is not made visible.
                    if(results.getJSONArray("respdata").length() > 0) {
                        progressBar.setVisibility(View.GONE);
                        llContent.setVisibility(View.VISIBLE);

                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrName);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinProductGroup.setAdapter(arrayAdapter);

                        JSONObject objParameter = new JSONObject();
                        objParameter.put("key", "Keterangan");

                        adapter_activities_product_list adapter = new adapter_activities_product_list(this, results.getJSONArray("respdata"), objParameter, new AnyListener() {
                            @Override
                            public void result(Object... response) {
                                try {
                                    // The adapter passes the chosen item as the first argument;
                                    // "results" is the enclosing reply, captured by this callback.
                                    JSONObject data = (JSONObject) response[0];
                                    data.put("keys",results.getString("keys"));

                                    Intent intent = new Intent();
                                    intent.putExtra("result",data.toString());
                                    // setResult must come before finish so the caller receives the
                                    // chosen item.
                                    setResult(RESULT_OK,intent);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

                        rvList.setLayoutManager(layoutManager);
                        rvList.setAdapter(adapter);
                    } else {
                        Log.d("ActProductList","data kosong");
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(this, "Data produk tidak tersedia", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply without a parsable "respdata" array lands here; the bar is hidden
                    // and a generic error toast is shown.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "Terjadi kesalahan ketika menerima data dari server, silahkan coba lagi/hubungi kami untuk informasi lebih lanjut", Toast.LENGTH_LONG).show();
                }
            }, error -> {
                // A network or server error takes the same visible path as a parse error.
                Log.d("ActProductList", error.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "Terjadi kesalahan ketika menerima data dari server, silahkan coba lagi/hubungi kami untuk informasi lebih lanjut", Toast.LENGTH_LONG).show();
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void objAction() {
        /** Handle Toolbar */
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        // Tints the back arrow black.
        toolbar.getNavigationIcon().setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
        toolbar.setContentInsetStartWithNavigation(0);

        /** Handle Event */
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });

        /** Filter the product list by the selected group */
        spinProductGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The filter receives the selected group text as it stands, including the first
                // entry "Semua".
                String select = spinProductGroup.getSelectedItem().toString();

                // The cast relies on rvList's adapter being the one set after a successful reply.
                adapter_activities_product_list myAdapter = (adapter_activities_product_list) rvList.getAdapter();
                myAdapter.getFilter().filter(select);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void objStylish() {
        /** Status bar for build Lolipop and above */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists from API 21 only.
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }
}
