/*
 * Shows a list of menu item objects as drawer rows, each titled by its "title", and on a tap
 * delegates to adapter_activities_home.open. It relies on the static drawerLayout and typeface of
 * activities_master being set before rows are bound or tapped.
 */
package com.garranex.manis.mobile.payment.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.activities.activities_master;

import java.util.List;

import org.json.JSONObject;

/**
 * Drawer rows. A click closes the drawer and opens the item the way the home grid does.
 */
public class adapter_sidebar extends BaseAdapter {
    private Context context;
    private List<JSONObject> items;

    public adapter_sidebar(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so the title and the click listener below are set
        // again on every bind to match the current position.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.rows_sidebar, parent, false);
        JSONObject item = items.get(position);
        TextView tvTitle = convertView.findViewById(R.id.tvTitle);
        // optString gives an empty title when the key is missing.
        tvTitle.setText(item.optString("title"));
        tvTitle.setTypeface(activities_master.typeface);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activities_master.drawerLayout.closeDrawer(Gravity.LEFT);
                adapter_activities_home.open(context, item);
            }
        });
        return convertView;
    }
}
