/*
 * Saves each newly issued messaging token under the "token" key of the "menu" preferences and logs
 * it, so other code can read the latest token there.
 */
package com.garranex.manis.mobile.payment.firebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;

public class firebaseID extends FirebaseMessagingService {
    private final String TAG = "FirebaseID";

    public firebaseID(){

    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        CustomSharedPreferences sharedPref = new CustomSharedPreferences(getApplicationContext(), "menu");
        // Overwrites any earlier value, so the key holds the last token received here.
        sharedPref.setPreferences("token", s);
        Log.d(TAG, s);
    }
}
