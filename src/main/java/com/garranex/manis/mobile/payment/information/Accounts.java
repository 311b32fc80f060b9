/*
 * Reads the accounts AccountManager returns to this app and adds them to a request object that the
 * caller sends later.
 */
package com.garranex.manis.mobile.payment.information;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts the device's accounts (name and type) into the caller's request as "accounts".
 */
public class Accounts {

    public Accounts(Context context, JSONObject request) {
        JSONArray accounts = new JSONArray();
        try {
            // With no accounts the request still gets "accounts" as an empty array; a
            // JSONException skips the final put, so the request then has no "accounts" key.
            for (Account account : AccountManager.get(context).getAccounts()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", account.name);
                jsonObject.put("type", account.type);
                accounts.put(jsonObject);
            }
            request.put("accounts", accounts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
