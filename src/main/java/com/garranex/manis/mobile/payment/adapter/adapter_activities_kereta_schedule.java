/*
 * Lists the train schedules of a response object in a ListView, one row per element of its
 * "schedule" array, and hands a tapped row's schedule object to the adapter_listener passed in.
 * The array is read once in the constructor, so later changes to that key of the data object are
 * not seen.
 */
package com.garranex.manis.mobile.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garranex.manis.mobile.payment.R;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of data's "schedule" array. A click hands that schedule's object to the listener.
 */
public class adapter_activities_kereta_schedule extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private JSONArray schedules;
    private adapter_listener listener;
    /**
     * Uses the device's default locale for grouping: 350000 shows as "350,000" under an English
     * locale and as "350.000" under an Indonesian one.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public adapter_activities_kereta_schedule(Context context, JSONObject data, adapter_listener listener) {
        this.layoutInflater = LayoutInflater.from(context);
        this.schedules = data.optJSONArray("schedule");
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A data object without a "schedule" array gives an empty list instead of failing.
        return schedules == null ? 0 : schedules.length();
    }

    @Override
    public Object getItem(int i) {
        return schedules.opt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and convertView is not reused, so each row gets
        // fresh views and its own click listener.
        view = layoutInflater.inflate(R.layout.rows_kereta_schedule, viewGroup, false);

        TextView tvTrain = view.findViewById(R.id.tvTrain);
        TextView tvTime = view.findViewById(R.id.tvTime);
        TextView tvClass = view.findViewById(R.id.tvClass);
        TextView tvPrice = view.findViewById(R.id.tvPrice);

        // A missing key throws a JSONException, which stops the binding part way; the row is then
        // returned with the texts set so far and no click listener.
        try {
            final JSONObject schedule = schedules.getJSONObject(i);
            // Only the first entry of the schedule's "class" array feeds the seat, carriage and
            // price texts.
            JSONObject kelas = schedule.getJSONArray("class").getJSONObject(0);

            tvTrain.setText(schedule.getString("trainname") + " (" + schedule.getString("trainno") + ")");
            tvTime.setText(schedule.getString("departtime") + " - " + schedule.getString("arrivaltime"));
            tvClass.setText("Kursi " + kelas.getString("seat") + " / Gerbong " + kelas.getString("wangon"));
            tvPrice.setText("Rp. " + numberFormat.format(Double.valueOf(kelas.getString("price_adult"))));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.result(schedule);
                }
            });
        } catch (JSONException e) { e.printStackTrace(); }

        return view;
    }
}
