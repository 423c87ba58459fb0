/*
 * Calls the CRM task API through apiZZB on the session that StandIn.signIn sets up. The tests
 * check request signing, reply parsing, and two ways a request fails. await runs the main looper
 * until each reply is handed back.
 */
package com.belnetia.teamin.model

import com.belnetia.teamin.model.StandIn.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CRMHttpTest {

    @Before
    fun signIn() = StandIn.signIn()

    @Test
    fun signedRequestIsAcceptedAndTheReplyParsed() {
        // The who argument is a comma-ended part list. The reply's ok is 1 on success, and errmsg
        // becomes the assert message when it is not.
        val added = apiZZB.taskEditAdd(0, "01,02,", "拜访客户", "2026-12-20", "15:00", 0, "01", 1, 0, 0, 0).await()
        assertEquals(added.errmsg, 1, added.ok)

        val task = apiZZB.taskView(added.res!!.id).await()
        assertEquals("拜访客户", task.res!!.content)
        // getWhos splits the comma-ended list without an empty last entry: "01,02," gives [01,
        // 02].
        assertEquals(listOf("01", "02"), task.res!!.getWhos())
    }

    @Test
    fun aRequestOutsideTheSessionFails() {
        // A session key the server does not hold must make the signed request fail with a
        // non-empty errmsg.
        cfg.userDat.ssn = "forged"
        val r = apiZZB.taskView(1).await()
        assertTrue(r.failed())
        assertTrue(r.errmsg.isNotEmpty())
    }

    @Test
    fun aPageThatIsNoJsonFailsTheRequest() {
        // Appending a path to the host makes the reply a page that is not JSON. The request must
        // report failure instead of throwing.
        TeaminHttp.ZZBhost += "/mx"  // a proxy in the way answers with its own page
        val r = apiZZB.taskView(1).await()
        assertTrue(r.failed())
    }
}
