/*
 * Adapts four parallel string arrays, one entry per price row, to a list. Position i reads
 * produk[i], keterangan[i], values[i] and groupName[i], so every array needs at least
 * produk.length entries. getView inflates a fresh row on every call and shows the group header
 * only where a new group starts.
 */
package com.garranex.manis.mobile.payment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garranex.manis.mobile.payment.R;

/**
 * Price rows: product, keterangan and value side by side. A header with the group name on the
 * colour background opens each run of rows of the same group.
 */
public class adapter_activities_cek_harga extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private String color;
    private String[] produk, keterangan, values, groupName;

    public adapter_activities_cek_harga(Context context, String color, String[] produk, String[] keterangan, String[] values, String[] groupName) {
        this.layoutInflater = LayoutInflater.from(context);
        this.color = color;
        this.produk = produk;
        this.keterangan = keterangan;
        this.values = values;
        this.groupName = groupName;
    }

    @Override
    public int getCount() {
        return produk.length;
    }

    @Override
    public Object getItem(int i) {
        return produk[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view is ignored and a new row is always inflated, so a header made visible
        // for one position never carries over to another.
        view = layoutInflater.inflate(R.layout.rows_cek_harga, viewGroup, false);

        TextView tvGroup = view.findViewById(R.id.tvGroup);
        TextView tvProduk = view.findViewById(R.id.tvProduk);
        TextView tvKeterangan = view.findViewById(R.id.tvKeterangan);
        TextView tvValue = view.findViewById(R.id.tvValue);

        // A header appears on the first row and wherever the group differs from the row above. For
        // example {"PLN","PLN","PDAM"} gets headers at 0 and 2, and a group that returns later
        // after a different one gets a second header, so the grouping depends on array order.
        if (i == 0 || !groupName[i].equals(groupName[i - 1])) {
            tvGroup.setVisibility(View.VISIBLE);
            tvGroup.setText(groupName[i]);
            // color must be a string that Color.parseColor accepts.
            tvGroup.setBackgroundColor(Color.parseColor(color));
        }

        tvProduk.setText(produk[i]);
        tvKeterangan.setText(keterangan[i]);
        tvValue.setText(values[i]);

        return view;
    }
}
