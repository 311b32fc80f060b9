/*
 * Collects details of each active SIM subscription into a JSON request that the caller supplies.
 * The constructor fetches the telephony and subscription services and builds the data at once, so
 * the request is filled by the time the object exists. Each subscription becomes one object in a
 * "sims" array, holding carrier, country, MCC/MNC, roaming flags, slot, ICCID, subscription counts
 * and a device identifier. The first subscription in the list also copies its fields onto the
 * request's top level. getSimInformation then attaches the array under "sims".
 */
package com.garranex.manis.mobile.payment.information;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sim {
    private Context context;
    private CustomSharedPreferences sharedPref;
    private SubscriptionManager subscriptionManager;
    private TelephonyManager telephonyManager;
    /**
     * Counts subscriptions copied to the request's top level. It goes from 0 to 1 after the first
     * and never further.
     */
    private int index = 0;
    /**
     * Written to in place, so the caller sees the added fields in its own object.
     */
    private JSONObject request;
    /**
     * Accumulates one JSON object per subscription, in list order.
     */
    private JSONArray sim = new JSONArray();

    public Sim (Context context, JSONObject request){
        this.context = context;
        this.request = request;
        sharedPref = new CustomSharedPreferences(context, "menu");
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        buildSimInformation();
    }

    private void buildSimInformation(){
        // Subscription APIs exist from API 22, and on older devices no entries are added, so
        // "sims" ends up an empty array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<SubscriptionInfo> availableNetworks = subscriptionManager.getActiveSubscriptionInfoList();
            // A null or empty list also leaves the array empty and the request's top level
            // unchanged.
            if (availableNetworks != null && availableNetworks.size()!=0){
                for (SubscriptionInfo info: availableNetworks) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        int SimSlot = info.getSimSlotIndex();
                        Log.d("PageLogin", "simSlotIndex :"+SimSlot);
                        jsonObject.put("carrierName",info.getCarrierName());
                        jsonObject.put("displayName",info.getDisplayName());
                        jsonObject.put("countryCode",info.getCountryIso());
                        jsonObject.put("mcc",info.getMcc());
                        jsonObject.put("mnc",info.getMnc());
                        // Roaming flags are stored as the strings "true" or "false", not JSON
                        // booleans, and data roaming is true only when getDataRoaming() returns 1.
                        jsonObject.put("isNetworkRoaming", String.valueOf(subscriptionManager.isNetworkRoaming(info.getSubscriptionId())));
                        jsonObject.put("isDataRoaming", String.valueOf(info.getDataRoaming()==1));
                        jsonObject.put("simSlotIndex", String.valueOf(SimSlot));
                        jsonObject.put("simSerialNumber", info.getIccId());
                        jsonObject.put("subscriptionId", info.getSubscriptionId());
                        jsonObject.put("activeSubscriptionInfoCount", subscriptionManager.getActiveSubscriptionInfoCount());
                        jsonObject.put("activeSubscriptionInfoCountMax", subscriptionManager.getActiveSubscriptionInfoCountMax());

                        // The identifier source depends on API level. From 29 it is whatever was
                        // saved under the "imei" preference, from 26 the per-slot getImei, from 23
                        // the per-slot getDeviceId, and below that the single getDeviceId. A null
                        // value leaves the key out of the object.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            jsonObject.put("deviceId", sharedPref.getPreferences("imei"));
                            jsonObject.put("imei", sharedPref.getPreferences("imei"));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            jsonObject.put("deviceId", telephonyManager.getImei(SimSlot));
                            jsonObject.put("imei", telephonyManager.getImei(SimSlot));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            jsonObject.put("deviceId", telephonyManager.getDeviceId(SimSlot));
                            jsonObject.put("imei", telephonyManager.getDeviceId(SimSlot));
                        } else {
                            jsonObject.put("deviceId", telephonyManager.getDeviceId());
                            jsonObject.put("imei", telephonyManager.getDeviceId());
                        }
                        // the first subscription also fills the top-level request fields
                        if (index==0) {
                            request.put("carrierName", info.getCarrierName());
                            request.put("displayName", info.getDisplayName());
                            request.put("countryCode", info.getCountryIso());
                            request.put("mcc", info.getMcc());
                            request.put("mnc", info.getMnc());
                            request.put("isNetworkRoaming", String.valueOf(subscriptionManager.isNetworkRoaming(info.getSubscriptionId())));
                            request.put("isDataRoaming", String.valueOf(info.getDataRoaming() == 1));
                            request.put("simSlotIndex", String.valueOf(SimSlot));
                            request.put("simSerialNumber", info.getIccId());
                            request.put("subscriptionId", info.getSubscriptionId());
                            request.put("activeSubscriptionInfoCount", subscriptionManager.getActiveSubscriptionInfoCount());
                            request.put("activeSubscriptionInfoCountMax", subscriptionManager.getActiveSubscriptionInfoCountMax());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                jsonObject.put("deviceId", sharedPref.getPreferences("imei"));
                                jsonObject.put("imei", sharedPref.getPreferences("imei"));
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                jsonObject.put("deviceId", telephonyManager.getImei(SimSlot));
                                jsonObject.put("imei", telephonyManager.getImei(SimSlot));
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                jsonObject.put("deviceId", telephonyManager.getDeviceId(SimSlot));
                                jsonObject.put("imei", telephonyManager.getDeviceId(SimSlot));
                            } else {
                                jsonObject.put("deviceId", telephonyManager.getDeviceId());
                                jsonObject.put("imei", telephonyManager.getDeviceId());
                            }
                            // Incremented only here, so later subscriptions go only into the
                            // array. With two SIMs, for example, the top level describes the first
                            // listed and "sims" holds both.
                            index++;
                        }
                        sim.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after the loop whatever the API level or list size, so the request always gets a
        // "sims" key.
        getSimInformation();
    }

    /**
     * Public and repeatable: each call puts the same array object under "sims" again, replacing
     * any earlier value.
     */
    public void getSimInformation(){
        try {
            request.put("sims", sim);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
