// Stands in for the Umeng social SDK's ShareAction (com.umeng.socialize), which no registry serves.
// There is no WeChat client here: the share goes to Android's own share sheet (ACTION_SEND).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private UMImage image;
    private String text = "", title = "", targetUrl;
    private SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Opens the share sheet with the text and link (and the picture); the callback hears the outcome. */
    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, targetUrl == null ? text : text + "\n" + targetUrl);
        if (image != null) send.putExtra(Intent.EXTRA_STREAM, image.toUri());
        final SHARE_MEDIA p = platform;
        Handler main = new Handler(Looper.getMainLooper());
        try {
            activity.startActivity(Intent.createChooser(send, p.name()));
            // onResult is posted as soon as the share sheet opens, whether or not anything is
            // sent, and onCancel never comes; Umeng reports the outcome that the platform's app
            // gives back.
            if (callback != null) main.post(() -> callback.onResult(p));
        } catch (final RuntimeException e) {
            if (callback != null) main.post(() -> callback.onError(p, e));
        }
    }
}
