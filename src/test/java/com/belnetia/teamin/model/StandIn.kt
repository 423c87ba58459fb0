package com.belnetia.teamin.model

import com.pelsazo.zzb.Host
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import standin.Data

/** Points the app's settings at the in-process stand-in server and signs in as a user of its data. */
object StandIn {
    /** A user of the chat's seed data (stubs/standin/teamin.json), e.g. part "1" = 张伟, uid 18001. */
    fun start(part: String = "1", ccn: String = "8001") {
        Host.pointAtStandIn()
        // the chat server knows this device's session
        val sid = "sid-test-$part"
        Data.of("teamin").list("sessions").put(JSONObject().put("sid", sid).put("ssn", "ssn-$part").put("ccn", ccn).put("part", part))
        cfg.userDat.also { it.sid = sid; it.ssn = "ssn-$part"; it.ccn = ccn; it.part = part }
        db.resetDb()
    }

    /** alice of acme signed in at the CRM login, as the login screen leaves it. */
    fun crmSignIn() {
        Host.pointAtStandIn()
        val app = RuntimeEnvironment.getApplication()
        LoginInit.init(Host.signIn(app), app)
    }

    /** Runs the main looper until cond holds (HttpReq answers on the UI thread). */
    fun until(cond: () -> Boolean) = Host.waitFor("the server") { cond() }

    fun <T> HttpReq<T>.await(): T {
        var r: T? = null
        async { r = it }
        until { r != null }
        return r!!
    }
}
