package com.belnetia.teamin.model

import com.pelsazo.zzb.Host
import com.pelsazo.zzb.service.PomeloService
import com.pelsazo.zzb.util.BaseUtils
import com.pelsazo.zzb.util.HttpUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import standin.TeaminApi
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PushConnectionTest {

    /** bob of acme, signed in on another device, says something in the group (plain HTTP to the stand-in). */
    private fun bobSays(gid: String, txt: String) {
        val app = RuntimeEnvironment.getApplication()
        val bob = JSONObject(HttpUtil.httpPost(BaseUtils.getLocalProperty("URL", app) + "/inf2/api.xt",
                "cmd=DSFLOGIN&logintype=3&com=acme&part=02&key=k02-acme"))
        val ccn = bob.getString("ccn")
        val c = URL(StandInServer.base() + "/msg/add").openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use {
            it.write("uid=02$ccn&cid=$ccn&sid=${bob.getString("sid")}&ssn=${bob.getString("ssn")}&gid=$gid&type=0&txt=$txt".toByteArray())
        }
        assertEquals(1, JSONObject(c.inputStream.reader().readText()).getInt("status"))
    }

    @Test
    fun afterLoginTheConnectionIsMadeAndAMessageArrivesByPush() {
        StandIn.signIn()
        Robolectric.buildService(PomeloService::class.java).create().startCommand(0, 1)
        Host.waitFor("the push connection") { TeaminApi.pushConnected(cfg.userDat.uid) }

        bobSays("g101", "hello")
        Host.waitFor("the pushed message") { db.zzMsg.where { eq(it.gid, "g101"); eq(it.txt, "hello") }.count() == 1L }
    }

    @Test
    fun aDroppedConnectionIsMadeAgain() {
        StandIn.signIn()
        Robolectric.buildService(PomeloService::class.java).create().startCommand(0, 1)
        Host.waitFor("the push connection") { TeaminApi.pushConnected(cfg.userDat.uid) }

        TeaminApi.dropPushConnections()
        Host.waitFor("the connection to drop") { !TeaminApi.pushConnected(cfg.userDat.uid) }
        Host.waitFor("the connection made again") { TeaminApi.pushConnected(cfg.userDat.uid) }
    }
}
