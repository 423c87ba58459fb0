/*
 * Started by PomeloService.start, it initialises the Pomelo client on each start request with the
 * package name and the signed-in user's uid. It hands every JSON body the client delivers to
 * MsgPush.parseMsg.
 */
package com.pelsazo.zzb.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alvevex.pomelopush.Pomelo;
import com.belnetia.teamin.model.MsgPush;
import com.belnetia.teamin.model.cfg;

import org.json.JSONObject;

import rxaa.df.Func1;

/**
 * 保持推送(Pomelo)链接, 收到的推送交给 MsgPush
 */
public class PomeloService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, PomeloService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // cfg.getUserDat() is read again on every start, including the sticky restart, so the uid
        // passed is the one current at that moment.
        Pomelo.init(getPackageName(), cfg.getUserDat().getUid(), new Func1<JSONObject>() {
            @Override
            public void run(JSONObject body) {
                MsgPush.parseMsg(body);
            }
        });
        return START_STICKY;
    }
}
