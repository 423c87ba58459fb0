/*
 * Points the DataBean table code at the dynamicuser table, which FeatureDBHelper creates with the
 * shared DataBean columns.
 */
package com.pelsazo.zzb.db;

import android.content.Context;

/**
 * The colleague feed (grdata) kept on the phone.
 */
public class DynamicUserDB extends DataBeanTable {
    public DynamicUserDB(Context context) {
        super(context, "dynamicuser");
    }
}
