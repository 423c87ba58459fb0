/*
 * Runs one delete on a background thread and returns the number of removed rows, whatever their
 * status.
 */
package com.pelsazo.zzb.vcard;

import android.content.Context;
import android.os.AsyncTask;

import com.belnetia.base.contentprovider.BaseContentProvider;

/**
 * Deletes the card rows taken more than KEEP_DAYS days ago.
 */
public class ClearOldDataTask extends AsyncTask<Void, Void, Integer> {

    static final long KEEP_DAYS = 7;
    private final Context mContext;

    public ClearOldDataTask(Context context) {
        mContext = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // KEEP_DAYS is long, so the product is computed in long: 7 days is 604800000 ms before
        // now.
        long before = System.currentTimeMillis() - KEEP_DAYS * 24 * 3600 * 1000L;
        return mContext.getContentResolver().delete(BaseContentProvider.BUSINESSCARD_URI,
                "localctime<?", new String[]{String.valueOf(before)});
    }
}
