package com.garranex.manis.mobile.payment.information;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts the device fields into the caller's request. deviceId is always put, because RequestHelper
 * signs with it.
 */
public class Device {

    public Device(Context context, JSONObject request) {
        CustomSharedPreferences sharedPref = new CustomSharedPreferences(context, "menu");
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        // From Q, hardware ids are not readable, so the value saved under "imei" is sent, as Sim
        // does; "" when nothing is saved yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = sharedPref.getPreferences("imei");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deviceId = telephonyManager.getImei();
        } else {
            deviceId = telephonyManager.getDeviceId();
        }
        if (deviceId == null) {
            deviceId = "";
        }
        try {
            request.put("deviceId", deviceId);
            request.put("imei", deviceId);
            request.put("brand", Build.BRAND);
            request.put("manufacturer", Build.MANUFACTURER);
            request.put("model", Build.MODEL);
            request.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
            request.put("release", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
