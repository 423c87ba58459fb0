/*
 * Started through serStart, it checks TeaminHttp.enable at both lifecycle steps: at creation it
 * calls cfg.screenOnCheck once, and on every start request it starts PomeloService again.
 */
package com.pelsazo.zzb.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.belnetia.teamin.model.TeaminHttp
import com.belnetia.teamin.model.cfg

/**
 * The app's background service while an account is signed in: keeps the team-chat push
 * connection (PomeloService) running, also after the screen comes back on.
 */
class MainService : Service() {

    override fun onCreate() {
        super.onCreate()
        if (TeaminHttp.enable) {
            cfg.screenOnCheck(this)
        }
    }

    /**
     * Runs on every serStart call, also when the service is already running, so
     * PomeloService.start is repeated each time.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (TeaminHttp.enable) {
            PomeloService.start(this)
        }
        // Sticky: if the system kills the process, the service is recreated and onStartCommand
        // runs again with a null intent.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @JvmStatic
        fun serStart(context: Context) {
            context.startService(Intent(context, MainService::class.java))
        }
    }
}
