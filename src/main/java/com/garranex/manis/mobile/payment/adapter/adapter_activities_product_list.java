/*
 * A RecyclerView adapter that lists product JSON objects and can narrow the list by product group.
 * source keeps the full array and filtered holds what is displayed; binding and item count both
 * read filtered. ValueFilter builds a new filtered array by comparing each object's "group" with
 * the query, ignoring case. The query "semua" brings back the full source. Tapping a row passes
 * that product object to the listener.
 */
package com.garranex.manis.mobile.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.listener.AnyListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class adapter_activities_product_list extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context context;
    private JSONArray source;
    /**
     * Starts as the same array instance as source. The filter later replaces it with another array
     * instead of editing it.
     */
    private JSONArray filtered;
    private JSONObject options;
    private ValueFilter valueFilter;
    private AnyListener listener;

    public adapter_activities_product_list(Context context, JSONArray data, JSONObject options, AnyListener listener) {
        this.context = context;
        this.source = data;
        this.filtered = data;
        this.options = options;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is one view type, so every row uses the top-up item layout.
        return new ItemTopup(LayoutInflater.from(context).inflate(R.layout.activities_product_list_item_topup, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // If the entry is not a JSON object, the exception is printed and the row keeps
            // whatever a recycled holder last showed.
            JSONObject object = filtered.getJSONObject(position);
            LinearLayout llProduct = holder.itemView.findViewById(R.id.llProduct);
            TextView tvProductGroup = holder.itemView.findViewById(R.id.tvProductGroup);
            TextView tvProductCode = holder.itemView.findViewById(R.id.tvProductCode);
            TextView tvProductInfo = holder.itemView.findViewById(R.id.tvProductInfo);
            TextView tvProductPrice = holder.itemView.findViewById(R.id.tvProductPrice);

            tvProductGroup.setText(object.optString("group"));
            tvProductCode.setText(object.optString("kode"));
            // Pipe characters in "keterangan" become line breaks. Missing fields show as "".
            tvProductInfo.setText(object.optString("keterangan").replace("|", "\n"));
            // The price comes from the key "Saldo terpotong", space included.
            tvProductPrice.setText(object.optString("Saldo terpotong"));
            // The lambda captures this position's object, so the listener gets exactly the product
            // shown in the row.
            llProduct.setOnClickListener(view -> listener.result(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return filtered.length();
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and reused for every later filter call.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    class ItemTopup extends RecyclerView.ViewHolder {
        public ItemTopup(@NonNull View itemView) {
            super(itemView);
        }
    }

    class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();

            // "semua" is matched ignoring case and returns source itself, not a copy.
            if (charSequence.toString().equalsIgnoreCase("semua")) {
                results.count = source.length();
                results.values = source;
            } else {
                try {
                    JSONArray array = new JSONArray();

                    // The scan keeps source order. For example, groups "Pulsa", "Data", "pulsa"
                    // filtered by "PULSA" keep the first and third objects.
                    for (int i = 0; i < source.length(); i++) {
                        JSONObject object = source.getJSONObject(i);

                        if (object.optString("group").equalsIgnoreCase(charSequence.toString())) {
                            array.put(object);
                        }
                    }

                    results.count = array.length();
                    results.values = array;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Swaps in the result array and redraws every row, since no finer change notification
            // is given.
            filtered = (JSONArray) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
