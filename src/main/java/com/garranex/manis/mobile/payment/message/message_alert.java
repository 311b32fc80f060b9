package com.garranex.manis.mobile.payment.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garranex.manis.mobile.payment.R;

/**
 * A dialog with an icon, a title, a message and two buttons. The callers set the buttons' click
 * listeners after showMessage.
 */
public class message_alert {
    protected Context context;
    protected View view;
    public AlertDialog alertDialog;
    public Button negative, positive;

    public message_alert(Context context) {
        this.context = context;
    }

    /**
     * type names the icon drawable ("message_alert", "message_success", "message_denied"); align
     * "center" centres the message, anything else aligns it left. A button with empty text is
     * hidden.
     */
    public void showMessage(String type, String title, String message, String negativeText, String positiveText, String align, Drawable negativeBackground, Drawable positiveBackground) {
        view = LayoutInflater.from(context).inflate(R.layout.helpers_message, null);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        negative = view.findViewById(R.id.btnNegative);
        positive = view.findViewById(R.id.btnPositive);

        ivIcon.setImageResource(context.getResources().getIdentifier(type, "drawable", context.getPackageName()));
        tvTitle.setText(title);
        tvMessage.setText(message);
        tvMessage.setGravity("center".equals(align) ? Gravity.CENTER : Gravity.LEFT);
        objectButton(negative, negativeText, negativeBackground);
        objectButton(positive, positiveText, positiveBackground);

        alertDialog = new AlertDialog.Builder(context).setView(view).create();
        alertDialog.show();
    }

    private void objectButton(Button button, String text, Drawable background) {
        button.setText(text);
        button.setBackground(background);
        button.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
