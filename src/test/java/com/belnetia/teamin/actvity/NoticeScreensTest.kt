/*
 * Checks the notice list screen and the tap on a system notification against the server data that
 * Host.pointAtStandIn points the app at. The shared notice JSON is built in the field initialiser
 * but gets its cid and uid only after sign-in has filled cfg.userDat. Each test then adds it to
 * the server store or wraps it in a push. Assertions follow that one notice, by its _id, through
 * the server's notify store, the screen's list, the local db and the activity started next.
 */
package com.belnetia.teamin.actvity

import android.content.Intent
import android.widget.ListView
import com.belnetia.teamin.model.LoginInit
import com.belnetia.teamin.model.TeaminHttp
import com.pelsazo.zzb.Host
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.pelsazo.zzb.R
import com.pelsazo.zzb.WebViewActivity
import com.pelsazo.zzb.WelComeActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.Data

/** Issue 9 (UI): the business notices list and the notification tap, against the stand-in team-chat server. */
@RunWith(RobolectricTestRunner::class)
class NoticeScreensTest {
    /**
     * The fixed _id lets setup remove the notice and lets each test find exactly this one. unread
     * 1 lets the tap be seen setting it to 0.
     */
    val notice = JSONObject().put("_id", "n-task-ui").put("sender", "02c1001")
            .put("txt", "新增了 客户 远航贸易").put("table", "zz_customer").put("type", 1).put("add_time", cfg.now())
            .put("unread", 1).put("title", "客户 李娜").put("url", "/mx/run/#!/c=view&a=customer&id=11").put("icon", 3)

    @Before
    fun signIn() {
        // alice of acme signs in at the CRM, as the login screen does
        Host.pointAtStandIn()
        LoginInit.init(Host.signIn(RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication())
        // cid and uid come from the signed-in user, so they are set here and not in the
        // initialiser, which runs before sign-in.
        notice.put("cid", cfg.userDat.ccn).put("uid", cfg.userDat.uid)
        // Removes a notice with this _id left from an earlier test, so the list and unread checks
        // start from a store without it.
        Data.of("teamin").remove("notify", "_id", "n-task-ui")
    }

    @Test
    fun noticesAreListedAndATapMarksOneReadAndOpensItsPage() {
        Data.of("teamin").add("notify", notice)
        val act = Robolectric.buildActivity(MsgNotifyActivity::class.java).setup().get()
        Host.waitFor("the notice") { act.lvListViewMsg.data.any { it._id == "n-task-ui" } }
        val i = act.lvListViewMsg.data.indexOfFirst { it._id == "n-task-ui" }

        val lv = act.findViewById<ListView>(R.id.listViewMsg)
        shadowOf(lv).performItemClick(i)
        // Three waits follow the change as it spreads: first the server's unread flag, then the
        // row in the screen's list, then the local db row. Each must go from 1 to 0.
        Host.waitFor("the notice") { Data.of("teamin").find("notify", "_id", "n-task-ui").optLong("unread") == 0L }
        Host.waitFor("the notice") { act.lvListViewMsg[i].unread == 0L }
        assertEquals(0L, db.zzNotify.where { eq(it._id, "n-task-ui") }.toOne()!!.unread)
        val page = shadowOf(act).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The page URL is the notice's relative url appended to TeaminHttp.ZZBhost, with no
        // separator added.
        assertEquals(TeaminHttp.ZZBhost + notice.getString("url"), page.getStringExtra("imgurl"))
    }

    @Test
    fun tappingTheNotificationOpensTheAppAtTheTeamChat() {
        val push = JSONObject().put("_id", "p-task-ui").put("type", 7).put("dat", notice)
        // The tap carries the whole push as a JSON string extra under NotiClickActivity.push_msg,
        // with the notice itself under dat.
        val tap = Intent(RuntimeEnvironment.getApplication(), NotiClickActivity::class.java).putExtra(NotiClickActivity.push_msg, push.toString())
        val act = Robolectric.buildActivity(NotiClickActivity::class.java, tap).setup().get()

        // The activity finishes during setup and leaves its started activities queued for the
        // asserts that follow.
        assertTrue(act.isFinishing)
        // the home screen is not open: the app starts at WelComeActivity, then the group list opens (latest first)
        assertEquals(GroupActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertEquals(WelComeActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // Handling the tap also stores the notice in the local db, which this assert reads back.
        assertEquals("新增了 客户 远航贸易", db.zzNotify.where { eq(it._id, "n-task-ui") }.toOne()!!.txt)
    }
}
