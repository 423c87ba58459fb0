/*
 * Runs PomeloService against the local server's push connector. The tests check that the
 * connection is made and carries a message, and that it is made again after a drop or a failed
 * first contact. A last test checks that signing out during the connector lookup leaves no
 * connection. Each test starts a chat session with StandIn.start, starts the service with one
 * start command, and waits on TeaminApi.pushConnected for the signed-in uid. Pomelo's host, port
 * and connection are global, so the tests that change them disconnect first.
 */
package com.belnetia.teamin.model

import android.os.Looper
import com.alvevex.pomelopush.Pomelo
import com.pelsazo.zzb.Host
import com.pelsazo.zzb.service.PomeloService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.TeaminApi
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.ThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
class PushConnectionTest {

    /** 李娜 (28001), signed in on another device, says something in the group (plain HTTP to the stand-in). */
    private fun liNaSays(gid: String, txt: String) {
        // Posts a form-encoded body as user 28001 of ccn 8001 on that user's own session, and
        // expects status 1 in the JSON reply.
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
        // This device made no request for the message, so it can reach the db only through the
        // push; exactly one copy is expected.
        Host.waitFor("the pushed message") { db.zzMsg.where { eq(it.gid, "g101"); eq(it.txt, "hello") }.count() == 1L }
    }

    @Test
    fun aDroppedConnectionIsMadeAgain() {
        StandIn.start()
        Robolectric.buildService(PomeloService::class.java).create().startCommand(0, 1)
        Host.waitFor("the push connection") { TeaminApi.pushConnected(cfg.userDat.uid) }

        // Drops the connections on the server side. The two waits then require the drop to be seen
        // before a new connection counts.
        TeaminApi.dropPushConnections()
        Host.waitFor("the connection to drop") { !TeaminApi.pushConnected(cfg.userDat.uid) }
        Host.waitFor("the connection made again") { TeaminApi.pushConnected(cfg.userDat.uid) }
    }

    @Test
    fun aConnectionThatFailsBeforeItsEntryIsMadeAgain() {
        StandIn.start()
        Pomelo.disconnect()
        // Port 0 lets the system pick a free port. The 15-second accept timeout ends the test with
        // an exception if the service never connects.
        ServerSocket(0).use { busy ->  // a connector that answers with no frame
            busy.soTimeout = 15000
            Pomelo.host = "127.0.0.1"
            Pomelo.port = busy.localPort
            Robolectric.buildService(PomeloService::class.java).create().startCommand(0, 1)
            // The first connection receives a line that is not a push frame, so it fails before
            // its entry.
            busy.accept().getOutputStream().write("busy\n".toByteArray())
            // The port is set back to the server's connector only after the first attempt was
            // accepted, so it is the retry that connects.
            Pomelo.port = TeaminApi.pushPort()
            Host.waitFor("the connection made again") { TeaminApi.pushConnected(cfg.userDat.uid) }
        }
    }

    @Test
    fun signingOutWhileTheConnectorIsLookedUpMakesNoConnection() {
        StandIn.start()
        Pomelo.disconnect()
        Pomelo.host = ""  // a fresh start asks the gate for the connector
        val pool = HttpReq.pool as ThreadPoolExecutor
        // The gate lookup runs on HttpReq.pool. The count taken before starting lets the wait
        // below see that request finish.
        val asked = pool.completedTaskCount
        Robolectric.buildService(PomeloService::class.java).create().startCommand(0, 1)
        // Signs out right after the start, while the gate request is still pending.
        cfg.loginOut()  // as SetActivity signs out
        Host.waitFor("the gate's answer") { pool.completedTaskCount > asked && pool.activeCount == 0 && pool.queue.isEmpty() }
        // Runs the gate answer's callback, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // Waits until an empty task has run on Pomelo.threadPool before pome is checked.
        Pomelo.threadPool.submit {}.get()
        assertNull(Pomelo.pome)
    }
}
