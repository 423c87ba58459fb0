package com.pelsazo.zzb.db;

import android.content.Context;

/**
 * The notices (tzdata) kept on the phone.
 */
public class NotificationDB extends DataBeanTable {
    public NotificationDB(Context context) {
        super(context, "notification");
    }
}
