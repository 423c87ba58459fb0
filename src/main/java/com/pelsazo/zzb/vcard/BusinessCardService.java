/*
 * Runs on the main looper: every start schedules one delayed sync, onBack writes each card's
 * upload status into the businesscard table, and sync either queries the server for uploaded rows,
 * waits for rows still uploading, or stops the service. onHttpBack copies the recognised fields
 * into the matching rows and schedules again, so the loop is sync, syncData, onHttpBack, schedule,
 * sync. A shared AppCore carries the user's credentials, read from preferences on every access.
 * mPtime carries the server's last ptime from one query to the next.
 */
package com.pelsazo.zzb.vcard;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.ArrayList;

import cn.calbetor.app.AppCore;
import cn.calbetor.ctrl.http.HttpCallback;
import cn.calbetor.ctrl.module.RpBase;
import cn.calbetor.ctrl.module.RpSync;
import cn.calbetor.ctrl.remember.PersistentStore;
import cn.calbetor.uploadSdk.OcrActivityCamera;
import cn.calbetor.uploadSdk.OcrBackUpload;

/**
 * Opens the card camera (cn.calbetor) and keeps the businesscard rows up to date: each saved shot
 * becomes a row that moves 0 uploading -> 2 uploaded (or 1 failed); uploaded cards are then asked
 * for their recognition every interval ms until the service answers 9 recognised or 3
 * unreadable, or TIMEOUT passes (5). The service stops when no row waits any more.
 */
public class BusinessCardService extends Service implements OcrBackUpload, HttpCallback {

    private static final String EXTRA_CAMERA = "camera";
    private static final String EXTRA_INTERVAL = "interval";
    /**
     * Five minutes, 300000 ms, counted from the localctime that onBack set when it inserted the
     * row.
     */
    static final long TIMEOUT = 5 * 60 * 1000L;
    /**
     * Paired by index with the texts array in onHttpBack, so both must keep the same order.
     */
    private static final String[] FIELD_NAMES = {"name", "duty", "mobile1", "mobile2", "email", "tel1",
            "tel2", "fax", "cname", "address", "website", "logo"};

    /**
     * One core per process, reused across service instances; core() replaces it only when given a
     * different application.
     */
    private static AppCore sCore;

    /**
     * onHttpBack re-posts to this handler before calling schedule, so mScheduled is only read and
     * written on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private long mInterval = 1000;
    /**
     * Server ptime from the last successful reply, sent with the next query; 0 until one arrives.
     */
    private long mPtime = 0;
    /**
     * True while mSync is pending, so repeated starts and replies never queue a second sync.
     */
    private boolean mScheduled = false;

    private final Runnable mSync = new Runnable() {
        @Override
        public void run() {
            mScheduled = false;
            sync();
        }
    };

    /** Opens the card camera; interval is the pause (ms) between recognition queries. */
    public static void startService(Context context, int interval) {
        Intent intent = new Intent(context, BusinessCardService.class);
        intent.putExtra(EXTRA_CAMERA, true);
        intent.putExtra(EXTRA_INTERVAL, interval);
        context.startService(intent);
    }

    /** The card SDK's core of this process, with the signed-in user's settings. */
    static synchronized AppCore core(Context context) {
        if (sCore == null || sCore.application != context.getApplicationContext()) {
            sCore = new AppCore((android.app.Application) context.getApplicationContext());
        }
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        PersistentStore store = sCore.rememberStore;
        // Credentials are re-read on every call, so a change of user applies from the next query;
        // uid joins ccn and part, e.g. "12" and "ab" give "12ab".
        store.uid = sp.getString("ccn", "") + sp.getString("part", "");
        store.token = sp.getString("key", "");
        store.pkey = BaseUtils.getLocalProperty("ocrpkey", context);
        store.secretKey = BaseUtils.getLocalProperty("ocrsecret", context);
        return sCore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        core(this).backUpload = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The restart from onBack carries no extras, so it keeps the current interval and does
            // not reopen the camera.
            mInterval = intent.getIntExtra(EXTRA_INTERVAL, (int) mInterval);
            if (intent.getBooleanExtra(EXTRA_CAMERA, false)) {
                OcrActivityCamera.start(this, core(this));
            }
        }
        // A camera start and a restart both lead here; schedule ignores the call while a sync is
        // pending.
        schedule();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mSync);
        super.onDestroy();
    }

    // SDK upload callback: status 0 start, 1 done, 2 failed
    @Override
    public void onBack(int errorNo, String errorMsg, String uuid, int status) {
        // SDK 0 stays 0, 1 becomes 2, any other value becomes 1; e.g. status 2 writes row status
        // 1.
        int rowStatus = status == 0 ? 0 : status == 1 ? 2 : 1;
        ContentValues values = new ContentValues();
        values.put("status", rowStatus);
        // Updates an existing row first and inserts only when none matched, so localctime is set
        // once, at the first callback for that uuid.
        if (mContext.getContentResolver().update(BaseContentProvider.BUSINESSCARD_URI, values,
                "carduuid=?", new String[]{uuid}) == 0) {
            values.put("carduuid", uuid);
            values.put("localctime", System.currentTimeMillis());
            mContext.getContentResolver().insert(BaseContentProvider.BUSINESSCARD_URI, values);
        }
        // Only a finished upload restarts the loop; a failed one leaves the row at 1, which sync
        // does not count.
        if (rowStatus == 2) {
            // keeps the queries going (starts the service again if it has stopped meanwhile)
            mContext.startService(new Intent(mContext, BusinessCardService.class));
        }
    }

    private void schedule() {
        if (!mScheduled) {
            mScheduled = true;
            mHandler.postDelayed(mSync, mInterval);
        }
    }

    // asks for the recognition of the uploaded cards; stops when nothing waits
    private void sync() {
        // Rows still at 2 or 6 after TIMEOUT become 5 before the query below and are no longer
        // asked for; a row with localctime T times out once the clock passes T+300000.
        ContentValues timeout = new ContentValues();
        timeout.put("status", 5);
        mContext.getContentResolver().update(BaseContentProvider.BUSINESSCARD_URI, timeout,
                "status IN (2,6) AND localctime<?", new String[]{String.valueOf(System.currentTimeMillis() - TIMEOUT)});

        ArrayList<String> uploaded = new ArrayList<String>();
        boolean uploading = false;
        Cursor c = mContext.getContentResolver().query(BaseContentProvider.BUSINESSCARD_URI,
                new String[]{"carduuid", "status"}, "status IN (0,2,6)", null, null);
        if (c != null) {
            while (c.moveToNext()) {
                // Any row at 0 means an upload is still running; rows at 2 or 6 are sent for
                // recognition.
                if (c.getInt(1) == 0) {
                    uploading = true;
                } else {
                    uploaded.add(c.getString(0));
                }
            }
            c.close();
        }
        // With cards to ask about, the next schedule comes from onHttpBack; with only uploads
        // running, poll again; with nothing left, stop.
        if (!uploaded.isEmpty()) {
            core(mContext).httpController.syncData(mPtime, uploaded.toArray(new String[uploaded.size()]), this);
        } else if (uploading) {
            schedule();
        } else {
            stopSelf();
        }
    }

    // reply of getdata: the recognition state of the cards
    @Override
    public void onHttpBack(RpBase response, int errorCode, String log) {
        // On an error or another reply type no row changes, but schedule still runs below, so the
        // same cards are asked again after the interval.
        if (errorCode == 0 && response instanceof RpSync) {
            RpSync sync = (RpSync) response;
            mPtime = sync.ptime;
            for (RpSync.Card card : sync.cards) {
                ContentValues values = new ContentValues();
                values.put("status", card.status);
                values.put("fields", String.valueOf(card.fields));
                String[] texts = {card.name, card.duty, card.mobile1, card.mobile2, card.email, card.tel1,
                        card.tel2, card.fax, card.cname, card.address, card.website, card.logo};
                for (int i = 0; i < FIELD_NAMES.length; i++) {
                    values.put(FIELD_NAMES[i], texts[i]);
                }
                // Limited to rows at 2 or 6, so a late reply cannot overwrite a row that has
                // meanwhile timed out to 5.
                mContext.getContentResolver().update(BaseContentProvider.BUSINESSCARD_URI, values,
                        "carduuid=? AND status IN (2,6)", new String[]{card.carduuid});
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                schedule();
            }
        });
    }
}
