/*
 * Checks the chat server's HTTP API after StandIn.start. A file uploaded through apiUpload must
 * come back byte for byte through DownloadFid, using the fid from the upload reply. A request with
 * an unknown session key must get status 0 and a message.
 */
package com.belnetia.teamin.model

import com.belnetia.teamin.model.StandIn.await
import com.pelsazo.zzb.Host
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TeaminHttpTest {

    @Before
    fun signIn() = StandIn.start()

    @Test
    fun anUploadedFileDownloadsByItsFid() {
        val app = RuntimeEnvironment.getApplication()
        // The bytes include 0 and -1, so the round trip is checked on binary content rather than
        // text.
        val f = File(app.cacheDir, "voice.amr").apply { writeBytes(byteArrayOf(1, 2, 3, 0, -1)) }
        var resp: RespMsg<String>? = null
        // start takes a callback, and the test waits for it on the main looper.
        apiUpload.uploadfile(f, MsgType.voice).start { resp = it }
        Host.waitFor("the upload") { resp != null }
        val fid = resp!!.dat!!

        var got: File? = null
        DownloadFid(fid).downFile(DownloadFid.fidMenu(fid)) { got = it }
        Host.waitFor("the download") { got != null }
        assertEquals(f.readBytes().toList(), got!!.readBytes().toList())
    }

    @Test
    fun aRequestOutsideTheSessionFails() {
        cfg.userDat.ssn = "forged"
        // With a session key the server does not hold, the call still completes, with status 0 and
        // a message text.
        val r = api.groupSearch("销售").await()
        assertEquals(0, r.status)
        assertEquals("请重新登录", r.msg)
    }
}
