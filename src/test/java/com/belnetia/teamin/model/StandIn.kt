package com.belnetia.teamin.model

import com.pelsazo.zzb.Host
import org.robolectric.RuntimeEnvironment

/** The stand-in server with alice of acme (uid 01c1001) signed in, as the login screen leaves it. */
object StandIn {
    fun signIn() {
        Host.pointAtStandIn()
        val app = RuntimeEnvironment.getApplication()
        LoginInit.init(Host.signIn(app), app)
    }

    fun <T> HttpReq<T>.await(): T {
        var r: T? = null
        async { r = it }
        Host.waitFor("the reply") { r != null }
        return r!!
    }
}
