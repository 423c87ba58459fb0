package com.belnetia.teamin.model

import com.pelsazo.zzb.Host
import com.pelsazo.zzb.service.PomeloService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.TeaminApi
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PushConnectionTest {

    /** 李娜 (28001), signed in on another device, says something in the group (plain HTTP to the stand-in). */
    private fun liNaSays(gid: String, txt: String) {
        val c = URL(StandInServer.base() + "/msg/add").openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { it.write("uid=28001&cid=8001&sid=sid-lina&ssn=ssn-lina&gid=$gid&type=0&txt=$txt".toByteArray()) }
        assertEquals(1, JSONObject(c.inputStream.reader().readText()).getInt("status"))
    }

    @Test
    fun afterLoginTheConnectionIsMadeAndAMessageArrivesByPush() {
        StandIn.start()
        Robolectric.buildService(PomeloService::class.java).create().startCommand(0, 1)
        Host.waitFor("the push connection") { TeaminApi.pushConnected(cfg.userDat.uid) }

        liNaSays("g101", "hello")
        Host.waitFor("the pushed message") { db.zzMsg.where { eq(it.gid, "g101"); eq(it.txt, "hello") }.count() == 1L }
    }

    @Test
    fun aDroppedConnectionIsMadeAgain() {
        StandIn.start()
        Robolectric.buildService(PomeloService::class.java).create().startCommand(0, 1)
        Host.waitFor("the push connection") { TeaminApi.pushConnected(cfg.userDat.uid) }

        TeaminApi.dropPushConnections()
        Host.waitFor("the connection to drop") { !TeaminApi.pushConnected(cfg.userDat.uid) }
        Host.waitFor("the connection made again") { TeaminApi.pushConnected(cfg.userDat.uid) }
    }
}
