/*
 * Robolectric tests of GroupActivity, the group list, with data seeded by TeamUi.signIn and the
 * groups list of Data. They cover offline loading of local groups, pull-to-refresh and paging by
 * drag, creating a discussion group, the member list and voice search. They also check that pushes
 * reach a list reopened from home. drag fakes a vertical finger gesture on pullView1, and each
 * test then waits on the list's data with TeamUi.until and TeamUi.settle before asserting.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import java.time.Duration
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import com.belnetia.teamin.actvity.TeamUi.app
import com.belnetia.teamin.model.GroupType
import com.belnetia.teamin.model.MsgPush
import com.belnetia.teamin.model.PushType
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import standin.Data

@RunWith(RobolectricTestRunner::class)
class GroupChatTest {

    @Before
    fun setUp() = TeamUi.signIn()

    /**
     * Sends DOWN at y 10, MOVEs to half of toY and then to toY, and UP, 10 ms apart. A positive
     * toY pulls down to refresh; a negative one pulls up for the next page.
     */
    private fun drag(act: GroupActivity, toY: Float) {
        val p = act.pullView1
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        p.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10f, toY / 2, 0))
        p.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10f, toY, 0))
        p.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10f, toY, 0))
    }

    @Test
    fun groupListShowsLocalGroupsOfflineThenTheServersOnPullToRefresh() {
        val real = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The real network info is kept so the test can go back online later.
        val online = real.activeNetworkInfo
        val cm = shadowOf(real)
        // With no active network, the list must come from the local table alone.
        cm.setActiveNetworkInfo(null)
        db.zzGroup.insert(zz_group(_id = "g-local", name = "本地组", last_time = 1L))
        val act: GroupActivity = TeamUi.launch(app._GroupActivity(false))
        assertEquals(listOf("本地组"), act.lvListViewGroup.data.map { it.name })

        // back online, a pull down reloads the list from the server
        cm.setActiveNetworkInfo(online)
        drag(act, 400f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        TeamUi.until { act.lvListViewGroup.data.any { it._id == "g101" } }
        // The reload replaces the list instead of adding to it, so the local-only group is gone.
        assertTrue(act.lvListViewGroup.data.none { it._id == "g-local" })
    }

    @Test
    fun pullingUpShowsTheNextPageOfGroupsWithTheSameLastTime() {
        // 34 older groups whose last messages came in the same second: 36 with the two of the seed
        val groups = Data.of("teamin").list("groups")
        // Ids run from g010 to g043, and every row has the same last_time, so paging cannot rely
        // on last_time alone.
        for (i in 0..33) groups.put(JSONObject().put("_id", "g0" + (10 + i)).put("who", JSONArray(listOf("18001", "28001")))
                .put("cid", "8001").put("uid", "18001").put("name", "项目$i").put("type", 1).put("state", 0).put("task_id", 0)
                .put("add_time", 1765600000L).put("last_time", 1765600000L).put("last_uid", "18001").put("last_msg", ""))
        val act: GroupActivity = TeamUi.launch(app._GroupActivity(false))
        // The first page is expected to stop at 30 rows, leaving 36 − 30 = 6 for the next.
        TeamUi.until { act.lvListViewGroup.size() == 30 }

        // The list is scrolled to the last row first so the upward drag reaches its end.
        act.listViewGroup.setSelection(29)
        shadowOf(Looper.getMainLooper()).idle()
        drag(act, -400f)
        TeamUi.until { act.lvListViewGroup.size() > 30 }
        TeamUi.settle()
        val shown = act.lvListViewGroup.data.map { it._id }
        assertTrue(shown.containsAll((0..33).map { "g0" + (10 + it) } + listOf("g101", "g102")))
        // No group may appear twice, and the shown ids must equal those stored in zzGroup.
        assertEquals(shown.toSet().size, shown.size)
        assertEquals(shown.sorted(), db.zzGroup.toArray().map { it._id }.sorted())
    }

    @Test
    fun pullingUpAtTheEndListsEachGroupOnce() {
        // g101 holds the newer message but the lower _id: the list shows [g102, g101]
        val act: GroupActivity = TeamUi.launch(app._GroupActivity(false))
        TeamUi.until { act.lvListViewGroup.size() == 2 }
        // An upward drag when everything is already listed must not add duplicates or reorder the
        // list.
        drag(act, -400f)
        TeamUi.settle()
        assertEquals(listOf("g102", "g101"), act.lvListViewGroup.data.map { it._id })
    }

    @Test
    fun createsADiscussionGroupAndOpensItsChat() {
        val list: GroupActivity = TeamUi.launch(app._GroupActivity(false))
        list.viewToolbar.imageAdd.performClick()
        // Item 0 of the toolbar menu opens ChooseMemberActivity.
        TeamUi.click(list.popMenu.popup!!.contentView as android.widget.ListView, 0)
        val act: ChooseMemberActivity = TeamUi.next(list)

        TeamUi.click(act.member_listview, 0)
        TeamUi.click(act.member_listview, 1)
        // Picking two members fills the title from both names, ending in the fixed suffix asserted
        // below.
        val title = act.et_title.text.toString()
        assertTrue(title.contains(act.lvMember_listview[0].name) && title.contains(act.lvMember_listview[1].name))
        assertTrue(title.endsWith("张伟的讨论组"))
        act.bt_ok.performClick()

        val chat: ChatActivity = TeamUi.next(act)
        assertEquals(act.et_title.text.toString(), chat.group!!.name)
        // The chat opens on the new group itself: it has the same name as the title field and type
        // 1.
        assertEquals(1L, chat.group!!.type)
    }

    @Test
    fun memberListCountsActiveColleaguesAndOpensOneToOneChat() {
        val list: GroupActivity = TeamUi.launch(app._GroupActivity(false))
        list.include_footer.member_action.performClick()
        val members: MemberActivity = TeamUi.next(list)
        // The header counts the active colleagues in the seeded data.
        assertEquals("4位成员", members.number_contact.text.toString())

        TeamUi.click(members.listViewMember, members.lvListViewMember.data.indexOfFirst { it.name == "王芳" })
        val info: MemberInfoActivity = TeamUi.next(members)
        assertEquals("王芳", info.textName.text.toString())
        // A tap on a colleague and then on buttonChat opens a one-to-one chat titled with that
        // colleague's name.
        info.buttonChat.performClick()

        val chat: ChatActivity = TeamUi.next(info)
        assertEquals(GroupType.people, chat.group!!.type)
        assertEquals("王芳", chat.viewToolbar.title)
    }

    @Test
    fun voiceSearchFindsGroupsAndPeople() {
        val list: GroupActivity = TeamUi.launch(app._GroupActivity(false))
        // say presses sound_search and idles so recognition starts. It then hands the recognizer
        // shadow a result bundle holding one phrase.
        val say = { words: String ->
            list.include_footer.sound_search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            shadowOf(Looper.getMainLooper()).idle()
            val b = Bundle()
            b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(words))
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b)
        }
        say("销售")
        // Waits for the result dialog's first item to hold the spoken word, then picks it to open
        // a chat.
        TeamUi.until { (TeamUi.dialog()?.listView?.adapter?.getItem(0) as String?)?.contains("销售") == true }
        TeamUi.pickDialogItem(0)
        assertEquals(ChatActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        say("李娜")
        // people are listed after the groups whose name holds the words
        val last = { TeamUi.dialog()?.listView?.adapter?.let { it.getItem(it.count - 1) } }
        TeamUi.until { last() == "李娜" }
        TeamUi.pickDialogItem(TeamUi.dialog()!!.listView.adapter.count - 1)
        val chat: ChatActivity = TeamUi.next(list)
        // The last item is a person, and picking it opens a chat whose who list holds 28001.
        assertTrue(chat.group!!.who.contains("28001"))
    }

    @Test
    fun theGroupListOpenedAgainFromHomeKeepsTakingPushes() {
        // setup takes the first list through create, start and resume.
        val first = Robolectric.buildActivity(GroupActivity::class.java, app._GroupActivity(false)).setup()
        // home's 团队说 finishes the open list and opens a new one; the old one is destroyed after
        val second: GroupActivity = TeamUi.launch(app._GroupActivity(true))
        // The first list is destroyed only after the second has been created, so its teardown must
        // not unhook the second.
        first.pause().stop().destroy()
        TeamUi.until { second.lvListViewGroup.data.any { it._id == "g101" } }
        TeamUi.settle()

        // A pushed updateGroup for g101 is parsed directly. The new name must show in the second
        // list straight away, without waiting.
        MsgPush.parseMsg(JSONObject("""{"_id":"p-6","type":${PushType.updateGroup},"dat":{"gid":"g101","name":"销售一部",
            "who":["18001","28001","38001"],"uid":"28001"}}"""))
        assertEquals("销售一部", second.lvListViewGroup.data.first { it._id == "g101" }.name)
    }
}
