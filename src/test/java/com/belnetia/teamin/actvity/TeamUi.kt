/*
 * Shared helpers for the chat screen tests. signIn prepares a chat-server session and the
 * colleague table. launch and next turn Intents into set-up activities, and until and settle run
 * the main looper while the server answers. openChat combines these to go from the group list to a
 * chat as a user does, while click, pickDialogItem and dialog act on lists and on the latest
 * dialog. Everything runs on Robolectric's main looper, so callers must wait through until for
 * asynchronous results.
 */
package com.belnetia.teamin.actvity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import com.belnetia.teamin.model.HttpReq
import com.belnetia.teamin.model.StandIn
import com.pelsazo.zzb.Host
import com.belnetia.teamin.model.cfg
import com.pelsazo.zzb.bean.PeopleInfo
import com.pelsazo.zzb.db.PeopleInfoDB
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.concurrent.ThreadPoolExecutor

/** Test host for the team chat screens: signs in against the stand-in server with its three colleagues. */
object TeamUi {
    /**
     * A getter, read on each use, so it always returns the application of the test currently
     * running.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /** Signs in as 张伟 (uid 18001) of the chat's seed data, with the colleagues stored as the welcome screen leaves them. */
    fun signIn() {
        // StandIn.start registers the session and resets the local db before the people table is
        // filled.
        StandIn.start("1")
        cfg.userDat.username = "张伟"
        // Clearing peopleMap drops names cached by an earlier test, so names come from the table
        // written next.
        cfg.peopleMap.clear()
        // replaceAll leaves exactly these four people in the table: parts 1 to 4, two in each
        // department.
        PeopleInfoDB(app).replaceAll(listOf(people("1", "张伟", "销售部"), people("2", "李娜", "销售部"), people("3", "王芳", "财务部"), people("4", "赵强", "财务部")))
    }

    /** Runs the main looper (and its clock) until cond holds, while the stand-in server answers. */
    fun until(cond: () -> Boolean) = Host.waitFor("the screen", cond)

    /** Runs the main looper until every request of the app has been answered and handled. */
    fun settle() = until { (HttpReq.pool as ThreadPoolExecutor).run { activeCount == 0 && queue.isEmpty() } && shadowOf(Looper.getMainLooper()).isIdle }

    private fun people(part: String, name: String, dep: String) =
            PeopleInfo().also { it.part = part; it.name = name; it.dep = dep }

    /** Starts the activity an app Intent names, as Android would. */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Starts the activity that act started last (waiting for it while the server answers). */
    fun <T : Activity> next(act: Activity): T {
        // peekNextStartedActivity waits without consuming anything; nextStartedActivity then takes
        // the Intent off the queue.
        until { shadowOf(act).peekNextStartedActivity() != null }
        return launch(shadowOf(act).nextStartedActivity)
    }

    /** Opens a group's chat from the group list, as the user does, and returns as soon as its messages show (the user types at once). */
    fun openChat(gid: String): ChatActivity {
        val list: GroupActivity = launch(app._GroupActivity(false))
        until { list.lvListViewGroup.data.any { it._id == gid } }
        // The row is found by group _id, and click adds any header offset.
        click(list.listViewGroup, list.lvListViewGroup.data.indexOfFirst { it._id == gid })
        val chat: ChatActivity = next(list)
        // A wall-clock limit of 15 seconds. After it the chat is returned even with an empty
        // message list, and the caller's own checks fail instead.
        val end = System.currentTimeMillis() + 15000
        // Idles the main looper only until the first message shows, not until loading ends, so
        // more messages may still arrive while the test types.
        while (chat.lvListViewMsg.size() == 0 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        return chat
    }

    fun click(lv: ListView, i: Int) {
        // Adapter positions count header rows: with one header, data index 0 is list position 1.
        val p = i + lv.headerViewsCount
        // The row view is made through the adapter because it may not be laid out yet. The row id
        // passed is 0.
        lv.performItemClick(lv.adapter.getView(p, null, lv), p, 0)
    }

    /** Picks item i of the list dialog shown last. */
    fun pickDialogItem(i: Int) = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i)

    /**
     * Returns null when no alert dialog has been shown.
     */
    fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
}
