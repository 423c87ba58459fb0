/*
 * Feeds LoginInit a login reply as the CRM returns it and checks three effects. cfg.userDat is
 * filled in; the user is written as JSON to a file in filesDir named after the UserInfo class; and
 * PomeloService is started for push.
 */
package com.belnetia.teamin.model

import com.pelsazo.zzb.service.PomeloService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoginInitTest {

    @Test
    fun loginReplyFillsAndSavesTheUserAndStartsPush() {
        val app = RuntimeEnvironment.getApplication()
        val reply = JSONObject("""{"ok":"1","sid":"s-9","ssn":"n-9","ccn":"8001","part":"2","com":"bel","username":"李娜",
            "comname":"贝尔","type":1,"key":"k-9","accountexpires":"2030-01-01"}""")

        LoginInit.init(reply, app)

        // uid is built from part and ccn: part 2 and ccn 8001 give 28001.
        assertEquals("28001", cfg.userDat.uid)
        assertEquals("李娜", cfg.userDat.username)
        // The saved file holds the session fields, such as sid and key, and can be read back as
        // JSON.
        val saved = JSONObject(File(app.filesDir, UserInfo::class.java.name).readText())
        assertEquals("s-9", saved.getString("sid"))
        assertEquals("k-9", saved.getString("key"))
        assertEquals(PomeloService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
