/*
 * Carries one server reply from CTIService.downAndUp to parseAndDown. setDown stores the raw text
 * and tries to parse it as JSON, and the getters read back either form.
 */
package com.pelsazo.zzb.cti;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one CTI exchange with the server brought back: the reply text and its JSON keys.
 */
public class ClientContext {
    private final Context context;
    private String down;
    private JSONObject downJson;

    public ClientContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    void setDown(String reply) {
        down = reply;
        // The old JSON is dropped first, so after a null or unparsable reply no earlier reply's
        // keys can be read. getDown still returns the raw text.
        downJson = null;
        try {
            if (reply != null) {
                downJson = new JSONObject(reply);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply text of the last download, or null.
     */
    public String getDown() {
        return down;
    }

    /**
     * The value of key in the last downloaded JSON, or null when it is absent.
     */
    public String getDownJson(String key) {
        if (downJson == null || !downJson.has(key)) {
            return null;
        }
        // optString gives the value as text, so a number 5 comes back as "5".
        return downJson.optString(key);
    }
}
