/*
 * Completes a JSON request with credentials, app, device and SIM details, signs it with a hash
 * over device id, credentials and the current time, and passes it to RequestVolley for a POST to
 * the URL fixed at construction. A JSONException while preparing is reported through the error
 * listener immediately.
 */
package com.garranex.manis.mobile.payment.volley;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garranex.manis.mobile.payment.activities.activities_home;
import com.garranex.manis.mobile.payment.information.AppVersion;
import com.garranex.manis.mobile.payment.information.Device;
import com.garranex.manis.mobile.payment.information.Sim;
import com.garranex.manis.mobile.payment.information.SimBelowApi22;
import com.garranex.manis.mobile.payment.others.Cipher;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
    /**
     * Callers implement onSuccess only; Volley's onResponse forwards to it, and
     * ResponseErrorListener below does the same for errors through onError.
     */
    public interface ResponseListener extends Response.Listener { void onSuccess(Object object); default void onResponse(Object response) { onSuccess(response); } }
    public interface ResponseErrorListener extends Response.ErrorListener { void onError(VolleyError error); default void onErrorResponse(VolleyError error) { onError(error); } }

    private Context context;
    private String requestUrl;
    private RequestVolley requestVolley;
    private Cipher cipher;

    public static RequestHelper init(Context context, String url) {
        return new RequestHelper(context, url);
    }

    public RequestHelper(Context context, String url) {
        this.context = context;
        this.requestUrl = url;
        requestVolley = new RequestVolley(context);
        cipher = new Cipher();
    }

    /**
     * Mutates the caller's JSONObject in place and returns this for chaining. A preparation error
     * calls errorListener synchronously on the caller's thread; all other results arrive later
     * from the background task.
     */
    public RequestHelper sendRequest(JSONObject request, Response.Listener successListener, Response.ErrorListener errorListener) {
        try {
            // True when username is absent or holds JSONObject.NULL; only then are the static
            // activities_home credentials copied in.
            if (request.isNull("username")) {
                request.put("username", activities_home.Username);
                request.put("password", activities_home.Password);
            }

            new AppVersion(context, request);
            new Device(context, request);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                new Sim(context, request);
            } else {
                new SimBelowApi22(context, request);
            }

            // Must follow the steps above because it reads deviceId, username and password from
            // the request.
            buildSignature(request);
            requestVolley.sendRequest(requestUrl, request, successListener, errorListener);


        } catch (JSONException e) {
            Log.d("act_", e.getMessage());
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getMessage()));
        }
        return this;
    }

    /**
     * Hashes deviceId + username + password + millisecond time: MD5 as 32 hex characters, then
     * SHA-256 of that hex text as 64 hex characters, stored under signature with the same time
     * under time. A missing or null key makes getString throw.
     */
    private void buildSignature(JSONObject request) throws JSONException {
        Long timestamp = System.currentTimeMillis();
        String sign = request.getString("deviceId")
                + request.getString("username")
                + request.getString("password")
                + timestamp;
        sign = new String(Hex.encodeHex(DigestUtils.md5(sign)));
        sign = new String(Hex.encodeHex(DigestUtils.sha256(sign)));
        request.put("signature", sign);
        request.put("time", timestamp);
    }


}
