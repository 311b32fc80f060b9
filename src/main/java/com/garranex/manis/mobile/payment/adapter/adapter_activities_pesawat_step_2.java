/*
 * A ListView adapter for a list of flight schedules, and the step that starts a booking price
 * check from that list. getView shows each schedule's airline, times, fare, and transit and seat
 * count. A row tap flattens the schedule's "Data2" into thirteen '#'-joined field strings, and
 * cekHarga sends them with the passenger counts and device details through the activity's request
 * helper. The adapter is also the Volley listener for that request: status "1" opens step 3 with
 * the raw response, and status "0" shows the server's message. It depends on public fields of the
 * host activity (typeface, loading, messageAlert, requestVolley, TglBerangkat) and on static state
 * in activities_home.
 */
package com.garranex.manis.mobile.payment.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.activities.activities_home;
import com.garranex.manis.mobile.payment.activities.activities_pesawat_step_2;
import com.garranex.manis.mobile.payment.activities.activities_pesawat_step_3;
import com.garranex.manis.mobile.payment.information.AppVersion;
import com.garranex.manis.mobile.payment.information.Device;
import com.garranex.manis.mobile.payment.information.Sim;
import com.garranex.manis.mobile.payment.information.SimBelowApi22;
import com.garranex.manis.mobile.payment.volley.MySingleton;

import java.text.NumberFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class adapter_activities_pesawat_step_2 extends BaseAdapter implements View.OnClickListener, Response.Listener, Response.ErrorListener {
    /**
     * The host activity supplies the typeface, loading dialog, message alert, request helper and
     * departure date used below, and it starts the next activities.
     */
    private activities_pesawat_step_2 pesawat_step_2;
    private LayoutInflater layoutInflater = null;
    /**
     * Uses the default locale's number format, so digit grouping in fares follows the device
     * settings.
     */
    private NumberFormat nf = NumberFormat.getNumberInstance();
    /**
     * Keys read from each schedule: AirlineImageUrl, AirlineName, Number, DepartTime, ArriveTime,
     * DepartDate, ArriveDate, BaseFare, TotalTransit, Seat, IsConnecting, Data2 and Data.
     */
    private List<JSONObject> schedules;
    private Integer index;

    public adapter_activities_pesawat_step_2(activities_pesawat_step_2 Activity, List<JSONObject> schedule) {
        pesawat_step_2 = Activity;
        schedules = schedule;

        layoutInflater = LayoutInflater.from(pesawat_step_2.getApplicationContext());
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the schedule. Code here reads schedules directly by
        // index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is not reused.
        view = layoutInflater.inflate(R.layout.rows_fragments_pesawat_1, null);

        LinearLayout llRowsMain = view.findViewById(R.id.linearRow);
        NetworkImageView imgAirline = view.findViewById(R.id.imgAirline);
        TextView tvAirlineName = view.findViewById(R.id.tvAirlineName);
        TextView tvAirlineTime = view.findViewById(R.id.tvAirlineTime);
        TextView tvAirlinePrice = view.findViewById(R.id.tvAirlinePrice);
        TextView tvAirlineTransit = view.findViewById(R.id.tvAirlineTransit);
        TextView tvAirlineDetail = view.findViewById(R.id.tvAirlineDetail);
        TextView tvBooking = view.findViewById(R.id.tvBooking);
        // The position is stored as a tag so that onClick can find the schedule again.
        // tvAirlineDetail gets the same tag below.
        llRowsMain.setTag(i);

        // Alternating stripes: even positions are white and odd positions are light grey.
        if (i % 2 == 0) {
            llRowsMain.setBackgroundColor(Color.WHITE);
        } else {
            llRowsMain.setBackgroundColor(Color.parseColor("#F0F0F0"));
        }

        tvAirlineName.setTypeface(pesawat_step_2.typeface);
        tvAirlineTime.setTypeface(pesawat_step_2.typeface);
        tvAirlinePrice.setTypeface(pesawat_step_2.typeface);
        tvAirlineTransit.setTypeface(pesawat_step_2.typeface);
        tvAirlineDetail.setTypeface(pesawat_step_2.typeface);
        
        tvBooking.setBackgroundColor(Color.parseColor(activities_pesawat_step_2.ColorDefault));

        // The first missing key stops the rest of the fields from being filled, and the row is
        // returned partly filled. The click listeners are still attached because they are set
        // after this block.
        try {
            tvAirlineDetail.setTag(i);
            // The placeholder is looked up by name in mipmap and shows while the network image
            // loads.
            imgAirline.setDefaultImageResId(pesawat_step_2.getResources().getIdentifier("plane_up", "mipmap", pesawat_step_2.getPackageName()));
            imgAirline.setImageUrl(schedules.get(i).getString("AirlineImageUrl"), MySingleton.getInstance(pesawat_step_2.getApplicationContext()).getImageLoader());
            tvAirlineName.setText(schedules.get(i).getString("AirlineName") + " " + schedules.get(i).getString("Number"));
            String time = schedules.get(i).getString("DepartTime") + " - " + schedules.get(i).getString("ArriveTime");
            // The arrival date is appended only when it differs from the departure date. For
            // example, DepartTime "22:00" and ArriveTime "01:30" on different dates show "22:00 -
            // 01:30 " followed by the ArriveDate value.
            tvAirlineTime.setText(!schedules.get(i).getString("DepartDate").equals(schedules.get(i).getString("ArriveDate")) ? time + " " + schedules.get(i).getString("ArriveDate") : time);
            // BaseFare arrives as a string and is parsed to a double for grouping. For example,
            // "1500000" shows as "Rp. 1,500,000/" in a locale that groups with commas.
            tvAirlinePrice.setText("Rp. " + nf.format(Double.valueOf(schedules.get(i).getString("BaseFare"))) + "/");
            String transit = schedules.get(i).getString("TotalTransit");
            // TotalTransit is compared as text. "0" gets the direct-flight label, and any other
            // value is shown as the count followed by " x transit". The seat count goes on a
            // second line in both cases.
            if (transit.equals("0")) {
                tvAirlineTransit.setText("Langsung\n" + schedules.get(i).getString("Seat") + " Kursi");
            } else {
                tvAirlineTransit.setText(transit + " x transit \n" + schedules.get(i).getString("Seat") + " Kursi");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both views share this adapter's onClick, which tells them apart by view id.
        tvAirlineDetail.setOnClickListener(this);
        llRowsMain.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearRow:
            Integer index = Integer.valueOf(view.getTag().toString());

            try {
                // The image URL and flight number are saved in their own try block, so a missing
                // key here does not stop the price check below.
                activities_home.customSharedPreferences.setPreferences("pesawat_image_url", schedules.get(index).getString("AirlineImageUrl"));
                activities_home.customSharedPreferences.setPreferences("pesawat_nomor", schedules.get(index).getString("Number"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // There are thirteen slots in the order cekHarga maps them to request fields. Each
                // slot gathers one value per flight leg, joined by '#'.
                String print[] = {"", "", "", "", "", "", "", "", "", "", "", "", ""};

                // IsConnecting is compared as text. For "false", Data2 is a JSON object string for
                // a single leg. Otherwise Data2 is a JSON array string with one object per leg.
                if (schedules.get(index).getString("IsConnecting").equals("false")) {
                    JSONObject object = new JSONObject(schedules.get(index).getString("Data2"));

                    print[0] += object.getString("Airline") + "#";
                    print[1] += object.getString("FlightId") + "#";
                    print[2] += object.getString("Number") + "#";
                    // A single leg takes the class id from "ClassObjectsID". A connecting leg
                    // takes it from ClassObjects[0].Id.
                    print[3] += object.getString("ClassObjectsID") + "#";
                    print[4] += object.getString("Code") + "#";
                    print[5] += object.getString("Fare") + "#";
                    print[6] += object.getString("Tax") + "#";
                    print[7] += object.getString("Origin") + "#";
                    print[8] += object.getString("Destination") + "#";
                    print[9] += object.getString("DepartDate") + "#";
                    print[10] += object.getString("DepartTime") + "#";
                    print[11] += object.getString("ArriveDate") + "#";
                    print[12] += object.getString("ArriveTime") + "#";
                } else {
                    JSONArray array1 = new JSONArray(schedules.get(index).getString("Data2"));

                    for (int ii = 0; ii < array1.length(); ii++) {
                        // Only the first class object of each leg is used, for flight id, class
                        // id, code, fare and tax.
                        JSONArray array2 = array1.getJSONObject(ii).getJSONArray("ClassObjects");

                        print[0] += array1.getJSONObject(ii).getString("Airline") + "#";
                        print[1] += array2.getJSONObject(0).getString("FlightId") + "#";
                        print[2] += array1.getJSONObject(ii).getString("Number") + "#";
                        print[3] += array2.getJSONObject(0).getString("Id") + "#";
                        print[4] += array2.getJSONObject(0).getString("Code") + "#";
                        print[5] += array2.getJSONObject(0).getString("Fare") + "#";
                        print[6] += array2.getJSONObject(0).getString("Tax") + "#";
                        print[7] += array1.getJSONObject(ii).getString("Origin") + "#";
                        print[8] += array1.getJSONObject(ii).getString("Destination") + "#";
                        print[9] += array1.getJSONObject(ii).getString("DepartDate") + "#";
                        print[10] += array1.getJSONObject(ii).getString("DepartTime") + "#";
                        print[11] += array1.getJSONObject(ii).getString("ArriveDate") + "#";
                        print[12] += array1.getJSONObject(ii).getString("ArriveTime") + "#";
                   }

                }

                // Removes only the final '#'. For example, two legs with airlines A and B build
                // "A#B#", which becomes "A#B".
                print[0] = print[0].replaceAll("\\#$", "");
                print[1] = print[1].replaceAll("\\#$", "");
                print[2] = print[2].replaceAll("\\#$", "");
                print[3] = print[3].replaceAll("\\#$", "");
                print[4] = print[4].replaceAll("\\#$", "");
                print[5] = print[5].replaceAll("\\#$", "");
                print[6] = print[6].replaceAll("\\#$", "");
                print[7] = print[7].replaceAll("\\#$", "");
                print[8] = print[8].replaceAll("\\#$", "");
                print[9] = print[9].replaceAll("\\#$", "");
                print[10] = print[10].replaceAll("\\#$", "");
                print[11] = print[11].replaceAll("\\#$", "");
                print[12] = print[12].replaceAll("\\#$", "");

                // Reached only when every field parsed. Any JSONException above skips the request
                // entirely.
                cekHarga(print);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
            case R.id.tvAirlineDetail:
            Integer index2 = Integer.valueOf(view.getTag().toString());

            // The detail screen gets theme colors from activities_home, the departure date from
            // the activity, and this schedule's raw "Data" string. If "Data" is missing, the
            // screen still starts, just without that extra.
            Intent intent = new Intent(pesawat_step_2.getApplicationContext(), com.garranex.manis.mobile.payment.activities.Airport_Detail.class);
            intent.putExtra("ColorDefault", activities_home.ColorDefault);
            intent.putExtra("Color3D", activities_home.Color3D);
            intent.putExtra("ColorPressed", activities_home.ColorPressed);
            intent.putExtra("TglBerangkat", pesawat_step_2.TglBerangkat);
            try {
                intent.putExtra("Data", schedules.get(index2).getString("Data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pesawat_step_2.startActivity(intent);
            break;
        }
    }

    /**
     * The loading dialog is shown first, and both Volley callbacks hide it. Values must arrive in
     * the slot order built in onClick, values[0] through values[12].
     */
    private void cekHarga(String... values) {
        pesawat_step_2.loading.show("Tunggu...");

        JSONObject object = new JSONObject();

        try {
            object.put("id", "270002");
            object.put("confirm", "1");
            object.put("username", activities_home.customSharedPreferences.getPreferences("username"));
            object.put("password", activities_home.customSharedPreferences.getPreferences("password"));
            // The same stored pesawat_type value is sent under both "type" and "jenis".
            object.put("type", activities_home.customSharedPreferences.getPreferences("pesawat_type"));
            object.put("jenis", activities_home.customSharedPreferences.getPreferences("pesawat_type"));
            object.put("airline", values[0]);
            object.put("flightid", values[1]);
            object.put("flightnumber", values[2]);
            object.put("classid", values[3]);
            object.put("classcode", values[4]);
            object.put("fare", values[5]);
            object.put("tax", values[6]);
            object.put("origin", values[7]);
            object.put("destination", values[8]);
            object.put("depart_date", values[9]);
            object.put("depart_time", values[10]);
            object.put("arrive_date", values[11]);
            object.put("arrive_time", values[12]);
            // Passenger counts are passed exactly as stored in preferences, with no parsing.
            object.put("dewasa", activities_home.customSharedPreferences.getPreferences("pesawat_dewasa"));
            object.put("anak", activities_home.customSharedPreferences.getPreferences("pesawat_anak"));
            object.put("bayi", activities_home.customSharedPreferences.getPreferences("pesawat_bayi"));

            // Each of these is constructed with the request object and then discarded.
            new com.garranex.manis.mobile.payment.information.Accounts(pesawat_step_2.getApplicationContext(), object);
            new AppVersion(pesawat_step_2.getApplicationContext(), object);
            new Device(pesawat_step_2.getApplicationContext(), object);
            // On API 22 and above Sim is used. Below that, the build version fields are put into
            // the request directly before SimBelowApi22 is constructed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                new Sim(pesawat_step_2.getApplicationContext(), object);
            } else {
                object.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
                object.put("codename", Build.VERSION.CODENAME);
                object.put("incremental", Build.VERSION.INCREMENTAL);
                object.put("release", Build.VERSION.RELEASE);

                new SimBelowApi22(pesawat_step_2.getApplicationContext(), object);
            }

            // The complete request is saved before it is sent, so it stays stored even if the
            // request later fails.
            activities_home.customSharedPreferences.setPreferences("pesawat_step_2_request", object.toString());

            // This adapter is passed as both the success listener and the error listener, which
            // routes the reply to onResponse or onErrorResponse.
            pesawat_step_2.requestVolley.sendRequest(activities_home.ServerURL, object, this, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Any network or server error gives the same fixed message, with a single OK button that
        // only dismisses the alert.
        pesawat_step_2.loading.hide();
        pesawat_step_2.messageAlert.showMessage("message_alert", "Pesawat", "Terjadi kesalahan ketika menerima data dari server, silahkan coba lagi/hubungi kami untuk informasi lebih lanjut", "", "OK", "center", activities_home.drawables[0], activities_home.drawables[1]);
        pesawat_step_2.messageAlert.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pesawat_step_2.messageAlert.alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onResponse(Object response) {
        pesawat_step_2.loading.hide();

        try {
            // The response is parsed again from its string form. Status values other than "0" and
            // "1" only hide the loader.
            JSONObject object = new JSONObject(response.toString());

            switch (object.getString("status")) {
                case "0":
                // "info" is preferred unless it is absent or null, and then "msg" is used. For
                // example, {"status":"0","msg":"X"} shows X.
                String message = object.isNull("info") ? object.getString("msg") : object.getString("info");

                pesawat_step_2.messageAlert.showMessage("message_alert", "Pesawat", message, "", "OK", "center", activities_home.drawables[0], activities_home.drawables[1]);
                pesawat_step_2.messageAlert.positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pesawat_step_2.messageAlert.alertDialog.dismiss();
                    }
                });
                break;
                case "1":
                // Step 3 gets the theme and background values from activities_home statics, plus
                // the whole raw response under "Data".
                Intent intent = new Intent(pesawat_step_2.getApplicationContext(), activities_pesawat_step_3.class);
                intent.putExtra("ColorDefault", activities_home.ColorDefault);
                intent.putExtra("ColorPressed", activities_home.ColorPressed);
                intent.putExtra("Color3D", activities_home.Color3D);
                intent.putExtra("ColorTextHint", activities_home.ColorTextHint);
                intent.putExtra("ColorText", activities_home.ColorText);
                intent.putExtra("BackgroundUrl", activities_home.BackgroundURL);
                intent.putExtra("BackgroundType", activities_home.BackgroundType);
                intent.putExtra("Data", response.toString());
                pesawat_step_2.startActivity(intent);
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
