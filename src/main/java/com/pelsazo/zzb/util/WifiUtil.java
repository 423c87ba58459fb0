/*
 * Reports connectivity as the strings "ok" or "no" for callers that compare text.
 */
package com.pelsazo.zzb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the callers test it.
 */
public class WifiUtil {

    /** "ok" when a network is connected, else "no". */
    public static String HttpTest(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both lead to "no".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return "ok";
        }
        return "no";
    }
}
