/*
 * Collects device identifiers and encodes them as a URL query suffix for requests.
 */
package com.pelsazo.zzb.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

/**
 * The device fields sent with logins and calls to the server.
 */
public class PhoneInfo {

    /** The device id from the telephony service, or "" without the permission. */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            // Catches the SecurityException of a missing permission and a failed service lookup
            // alike.
            return "";
        }
    }

    /** A query suffix starting with "&": imei, model and Android release. */
    public static String getPhoneInfo(Context context) {
        // Each value is URL-encoded with the platform default charset, so a model "Pixel 3" is
        // sent as "Pixel+3" and a null Build field as "null".
        return "&imei=" + URLEncoder.encode(getIMEI(context))
                + "&model=" + URLEncoder.encode(String.valueOf(Build.MODEL))
                + "&os=" + URLEncoder.encode(String.valueOf(Build.VERSION.RELEASE));
    }
}
