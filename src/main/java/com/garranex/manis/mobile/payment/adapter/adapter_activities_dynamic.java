/*
 * A RecyclerView adapter that draws rows from a JSON array under the control of a JSON options
 * object. The options "type" value picks the row layout in onCreateViewHolder and the matching
 * binder in onBindViewHolder. The options "keys" object names which item fields fill which views,
 * and the options "color" object gives three colors for the buy button. Tapping buy hands that
 * row's JSON object to the listener.
 */
package com.garranex.manis.mobile.payment.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.helpers.Drawable;
import com.garranex.manis.mobile.payment.listener.AnyListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class adapter_activities_dynamic extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String className = this.getClass().getSimpleName();
    private Context context;
    private JSONArray data;
    /**
     * Read on every create and bind: "type" as a string, "keys" holding product, price, total and
     * information field names, and "color" holding first, second and third.
     */
    private JSONObject options;
    private AnyListener listener;

    public adapter_activities_dynamic(Context context, JSONArray data, JSONObject options, AnyListener listener) {
        this.context = context;
        this.data = data;
        this.options = options;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        try {
            // A JSONException here, such as a missing "type" key, is only logged under className.
            switch (options.getString("type")) {
                case "games_lms": {
                    viewHolder = new games_lms(LayoutInflater.from(context).inflate(R.layout.activities_dynamic_row_games_lms, parent, false));
                }
                break;
            }
        } catch (JSONException e) {
            Log.d(className, e.getMessage());
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // This must dispatch on the same type values as onCreateViewHolder, so that each
            // holder meets the binder that expects its layout.
            switch (options.getString("type")) {
                case "games_lms": {
                    onBindViewHolderGamesLms(holder, position);
                }
                break;
            }
        } catch (JSONException e) {
            Log.d(className, e.getMessage());
        }
    }

    /**
     * Any missing "keys" or "color" entry throws out of this method, and onBindViewHolder then
     * logs it.
     */
    private void onBindViewHolderGamesLms(RecyclerView.ViewHolder holder, int position) throws JSONException {
        JSONObject item = data.getJSONObject(position);
        // Each key gives a field name to look up in the item. For example, if keys.product is
        // "name", the item's "name" value fills tvProduct.
        String product = options.getJSONObject("keys").getString("product");
        String price = options.getJSONObject("keys").getString("price");
        String total = options.getJSONObject("keys").getString("total");
        String information = options.getJSONObject("keys").getString("information");
        TextView tvProduct = holder.itemView.findViewById(R.id.tvProduct);
        TextView tvPrice = holder.itemView.findViewById(R.id.tvPrice);
        TextView tvInformation = holder.itemView.findViewById(R.id.tvInformation);
        Button btnBuy = holder.itemView.findViewById(R.id.btnBuy);

        // optString gives "" for an absent field, so a missing product, price or total shows blank
        // instead of failing the bind.
        tvProduct.setText(item.optString(product));
        tvPrice.setText(item.optString(price));
        btnBuy.setText(context.getString(R.string.adapter_activities_dynamic_games_lms_buy, item.optString(total)));

        // isNull is true both for an absent key and for a JSON null. VISIBLE is set again here
        // because a recycled holder may still be GONE from an earlier row. A value "a|b" shows as
        // two lines.
        if (!item.isNull(information)) {
            tvInformation.setVisibility(View.VISIBLE);
            tvInformation.setText(item.getString(information).replace("|", "\n"));
        } else {
            tvInformation.setVisibility(View.GONE);
        }

        // setBackground exists from API 16. Older devices use setBackgroundDrawable with the same
        // colors, passed in third, second, first order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnBuy.setBackground(Drawable.buttonWithSmallRadius(
                    options.getJSONObject("color").getString("third"),
                    options.getJSONObject("color").getString("second"),
                    options.getJSONObject("color").getString("first")
            ));
        } else {
            btnBuy.setBackgroundDrawable(Drawable.buttonWithSmallRadius(
                    options.getJSONObject("color").getString("third"),
                    options.getJSONObject("color").getString("second"),
                    options.getJSONObject("color").getString("first")
            ));
        }

        // The click listener is replaced on each bind, so a recycled row reports the item bound to
        // it last.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.result(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    /**
     * Holds no view references, so each bind looks its views up by id again.
     */
    private static class games_lms extends RecyclerView.ViewHolder {
        public games_lms(@NonNull View itemView) {
            super(itemView);
        }
    }
}
