/*
 * Binds DataBeanTable to the databean table; all reading, paging and writing come unchanged from
 * it.
 */
package com.pelsazo.zzb.db;

import android.content.Context;

/**
 * The home activity list kept on the device, read back a page of 20 at a time in saved order.
 */
public class DataBeanDB extends DataBeanTable {
    public DataBeanDB(Context context) {
        super(context, "databean");
    }
}
