/*
 * Adds button behaviour and an optional image to message_alert. Settings made before showMessage
 * stay on the instance: the intent target and the exit flag apply to later dialogs until they are
 * replaced, while the image is used by one dialog only.
 */
package com.garranex.manis.mobile.payment.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.garranex.manis.mobile.payment.R;

/**
 * message_alert whose buttons act by themselves: negative dismisses; positive dismisses, then
 * starts the intent given to intentPositive or, after exitApp, finishes the activity.
 */
public class Message extends message_alert {
    private String action, image;
    private Uri data;
    private boolean exit;

    public Message(Context context) {
        super(context);
    }

    public void intentPositive(String action, Uri data) {
        this.action = action;
        this.data = data;
        // Clearing exit lets a later intentPositive override an earlier exitApp.
        exit = false;
    }

    public void exitApp() {
        exit = true;
        // Clearing action lets exitApp override an earlier intentPositive.
        action = null;
    }

    /**
     * name is a drawable shown in the next dialog, e.g. "permission_phone".
     */
    public void imagePermission(String name) {
        image = name;
    }

    @Override
    public void showMessage(String type, String title, String message, String negativeText, String positiveText, String align, Drawable negativeBackground, Drawable positiveBackground) {
        // super must run first because it inflates view and creates the negative and positive
        // buttons used below.
        super.showMessage(type, title, message, negativeText, positiveText, align, negativeBackground, positiveBackground);
        if (image != null) {
            ImageView ivImage = view.findViewById(R.id.ivImage);
            ivImage.setImageResource(context.getResources().getIdentifier(image, "drawable", context.getPackageName()));
            ivImage.setVisibility(View.VISIBLE);
            // Reset so the next dialog shows no image unless imagePermission is called again.
            image = null;
        }

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // finish needs context to be an Activity, and any other Context fails with
                // ClassCastException; with neither exit nor action set, positive only dismisses.
                if (exit) {
                    ((Activity) context).finish();
                } else if (action != null) {
                    context.startActivity(new Intent(action, data));
                }
            }
        });
    }
}
