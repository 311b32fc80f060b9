/*
 * Wraps one private SharedPreferences file, opened by name, for reading and writing string values.
 */
package com.garranex.manis.mobile.payment.others;

import android.content.Context;
import android.content.SharedPreferences;

public class CustomSharedPreferences {
    private SharedPreferences sharedPreferences;

    public CustomSharedPreferences(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getPreferences(String key) {
        // Returns null when the key has never been set.
        return sharedPreferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void setPreferences(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        sharedPreferences.edit().putString(key, value).apply();
    }
}
