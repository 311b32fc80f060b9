package com.garranex.manis.mobile.payment.information;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Below API 22 (no subscription API): the single SIM's fields go into the request and, as the only
 * entry, into "sims", like Sim does for the first subscription.
 */
public class SimBelowApi22 {

    public SimBelowApi22(Context context, JSONObject request) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject sim = new JSONObject();
        try {
            String operator = telephonyManager.getSimOperator();
            sim.put("carrierName", telephonyManager.getNetworkOperatorName());
            sim.put("displayName", telephonyManager.getSimOperatorName());
            sim.put("countryCode", telephonyManager.getSimCountryIso());
            // getSimOperator is MCC (3 digits) followed by MNC, or empty without a SIM.
            if (operator != null && operator.length() > 3) {
                sim.put("mcc", operator.substring(0, 3));
                sim.put("mnc", operator.substring(3));
            }
            sim.put("isNetworkRoaming", String.valueOf(telephonyManager.isNetworkRoaming()));
            sim.put("simSlotIndex", "0");
            sim.put("simSerialNumber", telephonyManager.getSimSerialNumber());
            sim.put("deviceId", telephonyManager.getDeviceId());
            sim.put("imei", telephonyManager.getDeviceId());

            Iterator<String> keys = sim.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                request.put(key, sim.get(key));
            }
            request.put("sims", new JSONArray().put(sim));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
