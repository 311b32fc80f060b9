/*
 * Adds the app's version name, version code and package name to the caller's request object. If
 * the package lookup or a put fails, the "application" key is left out.
 */
package com.garranex.manis.mobile.payment.information;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts an "application" object (VersionNumber, VersionCode, PackageName) into the caller's request.
 */
public class AppVersion {

    public AppVersion(Context context, JSONObject request) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From Android P, getLongVersionCode also carries the major version in its upper 32
            // bits; older releases have only the int versionCode.
            long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            JSONObject application = new JSONObject();
            application.put("VersionNumber", packageInfo.versionName);
            // The code is sent as a string, for example "42", not as a number.
            application.put("VersionCode", String.valueOf(versionCode));
            application.put("PackageName", context.getPackageName());
            request.put("application", application);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }
    }
}
