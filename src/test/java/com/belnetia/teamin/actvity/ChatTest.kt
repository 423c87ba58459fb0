/*
 * Robolectric tests of the chat screen for group g101 after TeamUi.signIn. They cover sending
 * text, a picture, a file, a voice note and the location, resending a message that failed,
 * renaming the group and adding members. The helpers last and sent read the newest row of
 * lvListViewMsg, and sent waits until that row has a server-given _id before checking its type.
 * Steps that start a new screen are followed by TeamUi.next. Anything that finishes asynchronously
 * is awaited with TeamUi.until or TeamUi.settle.
 */
package com.belnetia.teamin.actvity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.Environment
import android.view.MotionEvent
import android.widget.ListView
import com.belnetia.teamin.actvity.TeamUi.app
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_msg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @Before
    fun setUp() = TeamUi.signIn()

    /**
     * Throws if the list is empty; every caller sends or loads first.
     */
    private fun ChatActivity.last(): zz_msg = lvListViewMsg[lvListViewMsg.size() - 1]

    /** Waits until the last message of the chat is on the server (it has got its id). */
    private fun ChatActivity.sent(type: Int): zz_msg {
        TeamUi.until { last()._id.isNotEmpty() }
        assertEquals(type, last().type)
        return last()
    }

    @Test
    fun sendsTextAndResendsAFailedOne() {
        val chat = TeamUi.openChat("g101")
        val footer = chat.communication_footer
        footer.et_content.setText("明天见")
        footer.bt_send.performClick()
        assertEquals("明天见", chat.sent(MsgType.text).txt)
        // The input box is cleared once the message has gone.
        assertEquals("", footer.et_content.text.toString())
        // sent at once after opening, it stays last (the chat loads its newest page once)
        TeamUi.settle()
        assertEquals("明天见", chat.last().txt)

        // signed out on the server: the message stays unsent, a tap offers to send it again
        val sid = cfg.userDat.sid
        // An invalid sid makes the next send fail; the old value is kept so it can be restored.
        cfg.userDat.sid = "gone"
        footer.et_content.setText("再发一次")
        footer.bt_send.performClick()
        // Waits until the send task for that mid is no longer pending, then checks that no _id was
        // given.
        TeamUi.until { com.belnetia.teamin.model.MsgSendTask.postTask.get(chat.last().mid) == null }
        assertEquals("", chat.last()._id)
        // Restored before reopening, so the resend below can succeed.
        cfg.userDat.sid = sid
        // it is still there when the chat is opened again and has reloaded its page
        chat.finish()
        val again = TeamUi.openChat("g101")
        TeamUi.settle()
        assertEquals("再发一次", again.last().txt)
        // A tap on the unsent last row brings up a dialog whose first item sends it again.
        TeamUi.click(again.listViewMsg, again.lvListViewMsg.size() - 1)
        TeamUi.pickDialogItem(0)
        assertEquals("再发一次", again.sent(MsgType.text).txt)
    }

    @Test
    fun sendsAPicture() {
        val chat = TeamUi.openChat("g101")
        val pic = File(app.cacheDir, "photo.png")
        // A real 8 by 8 PNG on disk, so the picker's result points at a readable image.
        pic.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        chat.communication_footer.ib_pic.performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        // Answers the picker started by ib_pic with a file URI, which leads on to ImgSendActivity.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pic)))
        val send: ImgSendActivity = TeamUi.next(chat)
        send.buttonSend.performClick()

        assertTrue(chat.sent(MsgType.pic).fid.isNotEmpty())
        // a tap on the picture opens it large
        TeamUi.click(chat.listViewMsg, chat.lvListViewMsg.size() - 1)
        val big: ImageActivity = TeamUi.next(chat)
        TeamUi.until { big.imagePic.drawable != null }
    }

    @Test
    fun sendsAFile() {
        val chat = TeamUi.openChat("g101")
        // Gives the file picker a file it can pick by name.
        val doc = File(Environment.getExternalStorageDirectory(), "报价单.txt")
        doc.writeText("报价 100")

        chat.communication_footer.ib_file.performClick()
        val files: FileSelectActivity = TeamUi.next(chat)
        // Row 0 is tapped first. The target row is looked up only afterwards, in the list as it
        // then stands.
        TeamUi.click(files.listViewFile, 0)
        TeamUi.click(files.listViewFile, files.lvListViewFile.data.indexOfFirst { it.name == "报价单.txt" })
        files.textViewOK.performClick()

        assertTrue(chat.sent(MsgType.file).txt.contains("报价单.txt"))
    }

    @Test
    fun sendsAVoiceNote() {
        val chat = TeamUi.openChat("g101")
        val footer = chat.communication_footer
        footer.ib_voice.performClick()
        // The recording runs from this ACTION_DOWN to the ACTION_UP below.
        footer.bt_voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // the microphone's recording (the recorder shadow writes none)
        footer.voiceFile!!.writeBytes(ByteArray(64) { it.toByte() })
        // Three seconds of simulated time pass between press and release.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        footer.bt_voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))

        assertTrue(chat.sent(MsgType.voice).fid.isNotEmpty())
    }

    @Test
    fun sendsTheLocation() {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2304; longitude = 121.4737; time = 1000 }
        // Permission, an enabled GPS provider and a simulated fix are all set before the chat
        // opens.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(fix)
        val chat = TeamUi.openChat("g101")

        chat.communication_footer.ib_location.performClick()
        val map: BaiduMapActivity = TeamUi.next(chat)
        map.viewToolbar.textViewRight.performClick()

        // The map message's text carries the latitude given above.
        assertTrue(chat.sent(MsgType.map).txt.contains("31.2304"))
    }

    @Test
    fun renamesTheGroup() {
        val chat = TeamUi.openChat("g101")
        chat.viewToolbar.imageAdd.performClick()
        // Item 1 of the toolbar pop-up menu opens the rename dialog.
        TeamUi.click(chat.popMenu.popup!!.contentView as ListView, 1)
        val dia = TeamUi.dialog()!!
        // The main looper is idled so the dialog is fully shown before its EditText is reached.
        shadowOf(Looper.getMainLooper()).idle()
        (shadowOf(dia).view as android.widget.EditText).setText("销售一部")
        dia.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        TeamUi.until { chat.viewToolbar.title == "销售一部" }
        // The new name must reach the local zzGroup row too, not just the title.
        assertEquals("销售一部", com.belnetia.teamin.model.db.zzGroup.where { eq(it._id, "g101") }.toOne()!!.name)
    }

    @Test
    fun addsMembersToTheGroup() {
        val chat = TeamUi.openChat("g101")
        chat.viewToolbar.imageAdd.performClick()
        // Item 0 of the same menu opens the member list.
        TeamUi.click(chat.popMenu.popup!!.contentView as ListView, 0)
        val members: SelectMemberActivity = TeamUi.next(chat)
        assertEquals(3, members.lvListViewMember.size())

        members.viewToolbar.imageAdd.performClick()
        val multi: MultiMemberActivity = TeamUi.next(members)
        multi.viewToolbar.textViewRight.performClick()
        // Confirming with nobody picked shows a toast and leaves the screen open.
        assertEquals("请选择成员!", ShadowToast.getTextOfLatestToast())
        TeamUi.click(multi.member_listview, multi.lvMember_listview.data.indexOfFirst { it.name == "赵强" })
        multi.viewToolbar.textViewRight.performClick()

        TeamUi.until { multi.isFinishing }
        assertTrue(members.lvListViewMember.data.any { it.name == "赵强" })
        // The new member's id ends up in the group's who list.
        assertTrue(chat.group!!.who.contains("48001"))
    }

    @Test
    fun blankTextIsNotSentAndOtherGroupsMessagesStayOut() {
        val chat = TeamUi.openChat("g101")
        val n = chat.lvListViewMsg.size()
        chat.communication_footer.et_content.setText("  ")
        chat.communication_footer.bt_send.performClick()
        // Idled before the toast is read, so anything posted for it has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())

        chat.addMsg(zz_msg(_id = "m-other", gid = "g102", sender = "28001", txt = "别的组"))
        // n also proves that the blank text added no row. A message for g102 is ignored by this
        // g101 chat.
        assertEquals(n, chat.lvListViewMsg.size())
    }
}
