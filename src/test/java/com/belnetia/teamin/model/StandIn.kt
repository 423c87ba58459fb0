package com.belnetia.teamin.model

import android.os.Looper
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.TeaminApi

/** Points the app's settings at the in-process stand-in server and signs in as a user of its data. */
object StandIn {
    fun start(part: String = "1", ccn: String = "8001") {
        val s = StandInServer.start()
        TeaminHttp.httpServer = "127.0.0.1"
        TeaminHttp.httpPort = s.port().toLong()
        TeaminHttp.httpPort2 = TeaminApi.httpsPort().toLong()
        TeaminHttp.ZZBhost = StandInServer.base()
        // a CRM login hands out sid/ssn for part@ccn
        val sid = "sid-test-$part"
        StandInServer.data().list("sessions").put(JSONObject().put("sid", sid).put("ssn", "ssn-$part").put("ccn", ccn).put("part", part))
        cfg.userDat.also { it.sid = sid; it.ssn = "ssn-$part"; it.ccn = ccn; it.part = part }
        db.resetDb()
    }

    /** Runs the main looper until cond holds (HttpReq answers on the UI thread). */
    fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    fun <T> HttpReq<T>.await(): T {
        var r: T? = null
        async { r = it }
        until { r != null }
        return r!!
    }
}
