/*
 * Checks the "games_lms" rows of adapter_activities_dynamic by putting the adapter in a
 * RecyclerView inside a bare Robolectric activity. The view is given a fixed size so that both
 * rows are bound. The test then reads the fields shown through the keys mapping, the optional
 * information line, the button's resting colour and the buy callback. Finally it rebinds a holder
 * to another item, to check that a reused row does not keep the values of its earlier item.
 */
package com.garranex.manis.mobile.payment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garranex.manis.mobile.payment.adapter.adapter_activities_dynamic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "games_lms" rows of adapter_activities_dynamic in a RecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class GamesAdapterTest {

    @Test
    public void rowsShowTheMappedKeysAndBuyHandsOnTheItem() throws Exception {
        // keys maps each field shown in a row to the property name in the item JSON, and color
        // supplies the button's colours.
        JSONObject options = new JSONObject("{type:'games_lms', keys:{product:'nama', price:'harga', total:'bayar', information:'ket'},"
                + " color:{first:'#1565C0', second:'#1E88E5', third:'#0D47A1'}}");
        // The second item has no harga or ket, so its row exercises the empty price and the hidden
        // information line.
        JSONArray items = new JSONArray("[{nama:'Diamond 86', harga:'Rp. 20.000', bayar:'20.500', ket:'Masukkan ID|Server Asia'},"
                + " {nama:'Diamond 172', bayar:'40.500'}]");
        // The callback gets an Object[]. The list collects every one so the number of buys can be
        // counted.
        List<Object[]> chosen = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new adapter_activities_dynamic(activity, items, options, response -> chosen.add(response)));
        activity.setContentView(rv);
        // RecyclerView binds its children only during a layout pass. A 480 x 1600 size is enough
        // for both rows to be created.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        assertEquals(2, rv.getChildCount());

        View first = rv.findViewHolderForAdapterPosition(0).itemView, second = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Diamond 86", text(first, R.id.tvProduct));
        assertEquals("Rp. 20.000", text(first, R.id.tvPrice));
        // The button text is the "Beli" prefix followed by the item's total value.
        assertEquals("Beli 20.500", text(first, R.id.btnBuy)); // R.string.adapter_activities_dynamic_games_lms_buy
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvInformation).getVisibility());
        // A '|' in the information value is shown as a line break.
        assertEquals("Masukkan ID\nServer Asia", text(first, R.id.tvInformation));
        assertEquals("Diamond 172", text(second, R.id.tvProduct));
        assertEquals("Beli 40.500", text(second, R.id.btnBuy));
        assertEquals(View.GONE, second.findViewById(R.id.tvInformation).getVisibility());
        // the button's resting colour is options.color.first
        GradientDrawable resting = (GradientDrawable) second.findViewById(R.id.btnBuy).getBackground().getCurrent();
        assertEquals(Color.parseColor("#1565C0"), resting.getColor().getDefaultColor());

        second.findViewById(R.id.btnBuy).performClick();
        assertEquals(1, chosen.size());
        // The callback hands over the same JSONObject instance that is in items, so assertSame
        // holds.
        assertSame(items.getJSONObject(1), chosen.get(0)[0]);

        // a reused row: the holder that showed an information line and a price, bound to an item without them,
        // hides the line, clears the price and buys that item
        rv.getAdapter().onBindViewHolder(rv.findViewHolderForAdapterPosition(0), 1);
        assertEquals("Diamond 172", text(first, R.id.tvProduct));
        // The price is cleared to an empty string rather than keeping "Rp. 20.000" from the
        // earlier bind.
        assertEquals("", text(first, R.id.tvPrice));
        assertEquals(View.GONE, first.findViewById(R.id.tvInformation).getVisibility());
        first.findViewById(R.id.btnBuy).performClick();
        assertSame(items.getJSONObject(1), chosen.get(1)[0]);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
