// Stands in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves. The app's
// team chat comes over its own Pomelo socket; this stand-in only gives the install its push client id.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static PushManager instance;

    private String clientid;

    public static synchronized PushManager getInstance() {
        if (instance == null) instance = new PushManager();
        return instance;
    }

    /** Registers this install: makes its client id once and keeps it in the stand-in's own prefs. */
    public synchronized void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        clientid = sp.getString("clientid", null);
        if (clientid == null) {
            // The id is a random one made on the device, and nothing is registered anywhere; the
            // real SDK gets its client id by registering with Getui's push service.
            clientid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", clientid).apply();
        }
    }
}
