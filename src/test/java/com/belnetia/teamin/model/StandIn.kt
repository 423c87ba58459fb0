/*
 * Two ways into a signed-in state against the local server. signIn performs the CRM login and runs
 * LoginInit on its reply. start writes a chat-server session straight into the server data and
 * into cfg.userDat, then clears the local db. until and await let tests wait for HttpReq
 * callbacks, which run on the main looper.
 */
package com.belnetia.teamin.model

import com.pelsazo.zzb.Host
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import standin.Data

/** Points the app's settings at the in-process stand-in server and signs a user in. */
object StandIn {
    /** alice of acme (uid 01c1001) signs in at the CRM stand-in and LoginInit runs on the reply, as at the login screen. */
    fun signIn() {
        Host.pointAtStandIn()
        val app = RuntimeEnvironment.getApplication()
        LoginInit.init(Host.signIn(app), app)
    }

    /** A device of part@ccn that holds a session of the chat server (no CRM login). */
    fun start(part: String = "1", ccn: String = "8001") {
        Host.pointAtStandIn()
        // sid and ssn derive from part, so part 1 gives sid-test-1 and ssn-1. The same values go
        // to the server's sessions list and to cfg.userDat, so signed requests match a session the
        // server knows.
        val sid = "sid-test-$part"
        Data.of("teamin").list("sessions").put(JSONObject().put("sid", sid).put("ssn", "ssn-$part").put("ccn", ccn).put("part", part))
        cfg.userDat.also { it.sid = sid; it.ssn = "ssn-$part"; it.ccn = ccn; it.part = part }
        // The local db is reset after the session is set, so each test starts with no stored
        // groups or messages.
        db.resetDb()
    }

    /** Runs the main looper until cond holds (HttpReq answers on the UI thread). */
    fun until(cond: () -> Boolean) = Host.waitFor("the server") { cond() }

    fun <T> HttpReq<T>.await(): T {
        var r: T? = null
        // Runs the main looper until the callback has handed over a non-null value; a null result
        // never ends the wait.
        async { r = it }
        until { r != null }
        return r!!
    }
}
