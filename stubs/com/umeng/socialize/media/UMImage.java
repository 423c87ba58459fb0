// Stands in for the Umeng social SDK's shared picture (com.umeng.socialize.media.UMImage): a drawable
// of the app, handed on as an android.resource:// address.
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

public class UMImage {
    final Uri uri;

    public UMImage(Context context, int resId) {
        uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    public Uri toUri() {
        return uri;
    }
}
