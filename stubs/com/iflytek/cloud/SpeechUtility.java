// Stands in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud): keeps the app's
// registration parameters ("appid=...").
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    final Params params = new Params();

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        utility.params.set(SpeechConstant.PARAMS, params);
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public String getParameter(String key) {
        return params.get(key);
    }
}
