/*
 * Drives the message detail screen of a group chat under Robolectric. Each test signs in through
 * TeamUi, opens a chat, sends a text and opens that message's detail screen from the sent item.
 * The detail's toolbar menu is then used by position: 0 copies, 1 forwards to ShareSelectActivity
 * and 2 recalls. Results are read from the clipboard, from the activity started next and from the
 * local db.
 */
package com.belnetia.teamin.actvity

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.ListView
import com.belnetia.teamin.actvity.TeamUi.app
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.db
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MsgActionsTest {

    @Before
    fun setUp() = TeamUi.signIn()

    /** Sends a text in the chat and opens its detail screen from the message's menu. */
    private fun sendAndOpen(chat: ChatActivity, text: String): MsgDetailActivity {
        chat.communication_footer.et_content.setText(text)
        chat.communication_footer.bt_send.performClick()
        // The message just sent is the last item of the chat list. Its _id stays empty until the
        // server's reply fills it in, and the detail screen needs that id.
        val m = chat.lvListViewMsg[chat.lvListViewMsg.size() - 1]
        TeamUi.until { m._id.isNotEmpty() }
        return TeamUi.launch(_MsgDetailActivity(app, m._id))
    }

    private fun MsgDetailActivity.menu(i: Int) {
        // The toolbar menu button is clicked first because popMenu.popup is read right after it
        // with a non-null assertion.
        viewToolbar.imageMenu.performClick()
        TeamUi.click(popMenu.popup!!.contentView as ListView, i)
    }

    @Test
    fun detailCopiesForwardsAndRecalls() {
        val chat = TeamUi.openChat("g101")
        val detail = sendAndOpen(chat, "合同已寄出")

        detail.menu(0)
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("合同已寄出", clip.primaryClip!!.getItemAt(0).text.toString())

        detail.menu(1)
        val share: ShareSelectActivity = TeamUi.next(detail)
        assertEquals("合同已寄出", share.mText)

        detail.menu(2)
        TeamUi.until { detail.isFinishing }
        // After a recall the message is still in the local db under the same id, but its type is
        // expected to be MsgType.sys.
        val m = db.zzMsg.where { eq(it._id, detail.msgId) }.toOne()!!
        assertEquals(MsgType.sys, m.type)
    }

    @Test
    fun forwardsAMessageToAGroup() {
        val chat = TeamUi.openChat("g101")
        val detail = sendAndOpen(chat, "请查收附件")
        detail.menu(1)
        val share: ShareSelectActivity = TeamUi.next(detail)

        // The target row is found by its _id, so the test does not depend on where g102 sits in
        // the share list.
        TeamUi.click(share.listViewGroup, share.lvListViewGroup.data.indexOfFirst { it._id == "g102" })
        TeamUi.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        TeamUi.until { share.isFinishing }
        // Waits on the local db rather than the screen. The forwarded copy counts as sent once it
        // is stored under g102 with a non-empty _id.
        TeamUi.until { db.zzMsg.where { eq(it.gid, "g102"); eq(it.txt, "请查收附件") }.toOne()?._id?.isNotEmpty() == true }
        // the copy is not shown in the chat it came from
        assertEquals(listOf("g101"), chat.lvListViewMsg.data.map { it.gid }.distinct())
    }
}
