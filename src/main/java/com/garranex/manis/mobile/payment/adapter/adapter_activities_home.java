/*
 * Turns a list of menu items held as JSON objects into grid cells and dispatches their clicks.
 * getView reuses a recycled cell when it gets one, sets the orientation, icon card and title from
 * the item, and attaches a click handler. That handler either hands the item to the
 * adapter_listener or calls open. open maps the item's systemMenu to an activity class or to a
 * static activities_home loader, and only the activity case builds an intent. Fields missing from
 * an item arrive through optString as empty strings.
 */
package com.garranex.manis.mobile.payment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.activities.activities_cek_harga;
import com.garranex.manis.mobile.payment.activities.activities_check_voucher;
import com.garranex.manis.mobile.payment.activities.activities_deposit;
import com.garranex.manis.mobile.payment.activities.activities_home;
import com.garranex.manis.mobile.payment.activities.activities_kereta;
import com.garranex.manis.mobile.payment.activities.activities_notifikasi;
import com.garranex.manis.mobile.payment.activities.activities_pesawat_step_2;
import com.garranex.manis.mobile.payment.activities.activities_voucher_bulk;
import com.garranex.manis.mobile.payment.others.CustomDrawable;

import java.util.List;

import org.json.JSONObject;

/**
 * Home menu grid. "Box" puts the icon above the title, any other layoutMenu beside it. Without a
 * listener a click opens the item through open(), which the sidebar shares.
 */
public class adapter_activities_home extends BaseAdapter {
    private Context context;
    private List<JSONObject> items;
    /**
     * iconCard is the icon card's normal colour and colorDefault its pressed colour; layoutMenu
     * equal to "Box" stacks icon and title vertically.
     */
    private String iconCard, colorDefault, layoutMenu;
    private CustomDrawable customDrawable;
    /**
     * When this is null, clicks go to open; only the seven-argument constructor sets it.
     */
    private adapter_listener listener;

    public adapter_activities_home(Context context, List<JSONObject> items, String iconCard, String colorDefault, String layoutMenu, CustomDrawable customDrawable) {
        // This delegates with a null listener, so every click is handled by open.
        this(context, items, iconCard, colorDefault, layoutMenu, customDrawable, null);
    }

    public adapter_activities_home(Context context, List<JSONObject> items, String iconCard, String colorDefault, String layoutMenu, CustomDrawable customDrawable, adapter_listener listener) {
        this.context = context;
        this.items = items;
        this.iconCard = iconCard;
        this.colorDefault = colorDefault;
        this.layoutMenu = layoutMenu;
        this.customDrawable = customDrawable;
        this.listener = listener;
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
        // A recycled cell is reused, and orientation, background, title and click listener are all
        // set again below, so nothing from its previous item remains.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.rows_activities_home, parent, false);
        JSONObject item = items.get(position);
        LinearLayout llMenu = convertView.findViewById(R.id.llMenu);
        ImageView ivIcon = convertView.findViewById(R.id.ivIcon);
        TextView tvTitle = convertView.findViewById(R.id.tvTitle);

        // layoutMenu must not be null, because equals is called on it.
        llMenu.setOrientation(layoutMenu.equals("Box") ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // The icon card takes iconCard, and colorDefault while pressed.
        ivIcon.setBackground(customDrawable.ButtonDrawable(ivIcon, 50, iconCard, colorDefault, iconCard));
        tvTitle.setText(item.optString("title"));

        // Each bind installs a new listener holding this position's item, replacing the one left
        // from the cell's earlier item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.result(item);
                else
                    open(context, item);
            }
        });
        return convertView;
    }

    /**
     * Opens a menu item by its systemMenu: a screen, started with the item's extras, or one of the
     * home sub-menus.
     */
    public static void open(Context context, JSONObject item) {
        // This stays null for the sub-menu and unknown cases, so only the screen cases start an
        // activity below.
        Class<?> screen = null;
        // A missing systemMenu gives "", which falls to the default toast.
        switch (item.optString("systemMenu")) {
            case "deposit": screen = activities_deposit.class; break;
            case "notification": screen = activities_notifikasi.class; break;
            case "cek_harga": screen = activities_cek_harga.class; break;
            case "check_voucher": screen = activities_check_voucher.class; break;
            case "voucher_bulk": screen = activities_voucher_bulk.class; break;
            case "kereta": screen = activities_kereta.class; break;
            case "pesawat": screen = activities_pesawat_step_2.class; break;
            // These cases call activities_home's static loaders directly and start no activity.
            case "menu": activities_home.loadMenu(); break;
            case "multifinance": activities_home.loadMultifinance(); break;
            case "pasca": activities_home.loadPasca(); break;
            case "internet_pasca": activities_home.loadInternetPasca(); break;
            case "tv": activities_home.loadTV(); break;
            case "saldo_okesip": activities_home.loadSaldoOkeSip(); break;
            case "asuransi": activities_home.asuransi(); break;
            case "umroh": activities_home.loadUmroh(); break;
            case "mlm": activities_home.loadMlm(); break;
            case "t_money": activities_home.loadTMoney(); break;
            case "uang_digital": activities_home.loadUangDigital(); break;
            default:
                Toast.makeText(context, "Menu belum tersedia", Toast.LENGTH_SHORT).show();
                break;
        }
        if (screen != null) {
            Intent intent = new Intent(context, screen);
            // Every screen gets the same five extras. For example
            // {"systemMenu":"pesawat","title":"Tiket"} starts activities_pesawat_step_2 with title
            // "Tiket" and an empty input, description and descriptionUpdate.
            intent.putExtra("input", item.optString("input"));
            intent.putExtra("title", item.optString("title"));
            intent.putExtra("systemMenu", item.optString("systemMenu"));
            intent.putExtra("description", item.optString("description"));
            intent.putExtra("descriptionUpdate", item.optString("descriptionUpdate"));
            context.startActivity(intent);
            // The slide animation is applied only when the context is an Activity, since
            // overridePendingTransition belongs to Activity.
            if (context instanceof Activity)
                ((Activity) context).overridePendingTransition(R.anim.all_in, R.anim.all_out);
        }
    }
}
