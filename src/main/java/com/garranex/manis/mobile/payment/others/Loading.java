/*
 * Wraps a blocking progress dialog that only code can close.
 */
package com.garranex.manis.mobile.payment.others;

import android.app.ProgressDialog;
import android.content.Context;

public class Loading {
    private ProgressDialog progressDialog;

    public Loading(Context context) {
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so back or outside taps never dismiss it and hide must be called.
        progressDialog.setCancelable(false);
    }

    public void show(String text) {
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    public void hide() {
        // The guard makes repeated hide calls harmless.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
