// Stands in for the Umeng social SDK's UMShareAPI (com.umeng.socialize), which no registry serves.
// Sign-in: there is no WeChat/QQ client here, so the account signed in on this device is read from
// the small data file stubs/standin/signin.json ({"WEIXIN": {"unionid": ..., "openid": ...}}); each
// sign-in gets a fresh access token. A platform with no account there reports an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    /** The action code the callbacks carry for a sign-in. */
    static final int ACTION_AUTHORIZE = 0;
    private static UMShareAPI instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    /** The sign-in whose answer has not been delivered yet. */
    private Runnable pending;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Signs in on the platform; the answer comes later on the main thread, as from the platform's app. */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (pending != this) return;
                pending = null;
                Map<String, String> ids;
                try {
                    ids = account(platform);
                } catch (Exception e) {
                    listener.onError(platform, ACTION_AUTHORIZE, e);
                    return;
                }
                listener.onComplete(platform, ACTION_AUTHORIZE, ids);
            }
        };
        pending = answer;
        // The answer is posted at once, so it arrives even if the activity never forwards
        // onActivityResult, which the SDK needs for some platforms to deliver the callback;
        // onCancel is never called here.
        main.post(answer);
    }

    /** The platform's app returned: a sign-in still waiting is answered now. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Runnable answer = pending;
        if (answer != null) {
            main.removeCallbacks(answer);
            answer.run();
        }
    }

    private static Map<String, String> account(SHARE_MEDIA platform) throws Exception {
        JSONObject a = new JSONObject(standin.Data.read("signin")).optJSONObject(platform.name());
        if (a == null) throw new IllegalStateException("no " + platform + " account signed in on this device");
        Map<String, String> ids = new HashMap<>();
        for (Iterator<String> k = a.keys(); k.hasNext(); ) {
            String key = k.next();
            ids.put(key, a.getString(key));
        }
        ids.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        return ids;
    }
}
