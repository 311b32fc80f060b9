/*
 * Holds a process-wide static string, lastRequest, which starts empty and is shared by all
 * callers.
 */
package com.garranex.manis.mobile.payment.helpers;

public class Utils {

    public static String lastRequest = "";
}
