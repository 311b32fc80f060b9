/*
 * Builds pressed-state button backgrounds from colour strings in the form Color.parseColor
 * accepts, such as "#FF5722"; a string it cannot parse throws IllegalArgumentException.
 */
package com.garranex.manis.mobile.payment.helpers;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class Drawable {

    /**
     * A button background with 8px corners: colorPressed while pressed, colorDefault otherwise,
     * with a 2px border in color3D.
     */
    public static android.graphics.drawable.Drawable buttonWithSmallRadius(String color3D, String colorPressed, String colorDefault) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed state goes first because a StateListDrawable uses the first matching entry,
        // and the empty state set added next matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, shape(color3D, colorPressed));
        stateListDrawable.addState(new int[]{}, shape(color3D, colorDefault));
        return stateListDrawable;
    }

    private static GradientDrawable shape(String colorBorder, String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(8);
        gradientDrawable.setColor(Color.parseColor(color));
        gradientDrawable.setStroke(2, Color.parseColor(colorBorder));
        return gradientDrawable;
    }
}
