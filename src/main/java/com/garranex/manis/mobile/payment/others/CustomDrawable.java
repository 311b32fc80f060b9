/*
 * Builds "3D" button backgrounds and flat footer backgrounds from colour strings parsed by
 * Color.parseColor. For each state, a button drawable stacks two rounded rectangles, a face colour
 * over an edge colour, and it swaps the face colour while pressed.
 */
package com.garranex.manis.mobile.payment.others;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class CustomDrawable {

    /**
     * The 3D colour shows as a lower edge under the face. view may be null (dialog buttons); the
     * drawable does not depend on it.
     */
    public Drawable ButtonDrawable(View view, int radius, String color3D, String colorPressed, String colorDefault) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Pressed goes first because the empty state set added next matches every state and the
        // first match wins.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, layer(radius, color3D, colorPressed));
        stateListDrawable.addState(new int[]{}, layer(radius, color3D, colorDefault));
        return stateListDrawable;
    }

    /**
     * A flat fill with square corners.
     */
    public Drawable FooterDrawable(String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(color));
        return gradientDrawable;
    }

    private Drawable layer(int radius, String colorEdge, String colorFace) {
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shape(radius, colorEdge), shape(radius, colorFace)});
        // Layer 1, the face, is inset 6 px at the bottom: on a 48 px tall button the face covers 0
        // to 42, and the edge colour shows in the strip from 42 to 48.
        layerDrawable.setLayerInset(1, 0, 0, 0, 6);
        return layerDrawable;
    }

    private GradientDrawable shape(int radius, String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(Color.parseColor(color));
        return gradientDrawable;
    }
}
