/*
 * Feeds MsgPush.parseMsg push payloads shaped as the push connector delivers them, and checks the
 * local db and, in the first test, the open group list. The first test follows one message into
 * storage and into the group summary. It then checks that a repeated push and an empty push change
 * nothing, and that an exit push removes the group. The second test shows that group pushes are
 * applied to the db with no screen open.
 */
package com.belnetia.teamin.model

import com.belnetia.teamin.actvity.GroupActivity
import com.pelsazo.zzb.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MsgPushTest {

    @Test
    fun newMessageIsStoredAndSummarisedAndLeavingRemovesTheGroup() {
        StandIn.start()
        // The group list is opened and loaded first, so the exit push at the end can be seen
        // removing the row from a live screen.
        val act = Robolectric.buildActivity(GroupActivity::class.java).setup().get()  // the group list is open
        Host.waitFor("the group list") { act.lvListViewGroup.data.any { it._id == "g101" } }

        // 李娜's message as the push connector hands it on
        val push = JSONObject("""{"_id":"p-1","type":${PushType.newMsg},"dat":{"msg":{"_id":"m-77","gid":"g101",
            "sender":"28001","txt":"明天见","type":0,"add_time":1800000000}}}""")
        MsgPush.parseMsg(push)
        assertEquals("明天见", db.zzMsg.where { eq(it._id, "m-77") }.toOne()!!.txt)
        val g = db.zzGroup.where { eq(it._id, "g101") }.toOne()!!
        // The group summary takes the message's add_time as last_time, counts one unread, and ends
        // its last_msg with the message text.
        assertEquals(1800000000L, g.last_time)
        assertEquals(1L, g.unread_msg)
        assertTrue(g.last_msg.endsWith("明天见"))

        // the notification tap hands the same push in again: it is not stored twice
        MsgPush.parseMsg(push)
        // Messages are keyed by _id, so handing in the same push again keeps the count at 1.
        assertEquals(1L, db.zzMsg.where { eq(it._id, "m-77") }.count())
        // a push without data stores nothing
        MsgPush.parseMsg(JSONObject("""{"_id":"p-0","type":${PushType.newMsg}}"""))
        // A newMsg push without dat leaves the table with only the one stored message.
        assertEquals(1L, db.zzMsg.count())

        // 李娜 takes 张伟 out of the group
        MsgPush.parseMsg(JSONObject("""{"_id":"p-2","type":${PushType.exitGroup},"dat":{"gid":"g101",
            "who":["18001"],"uid":"28001","name":"销售部"}}"""))
        // who names 18001, which is part 1 at ccn 8001 as StandIn.start set up, so the group
        // leaves both the db and the open list.
        assertNull(db.zzGroup.where { eq(it._id, "g101") }.toOne())
        assertFalse(act.lvListViewGroup.data.any { it._id == "g101" })
    }

    @Test
    fun groupChangesAreStoredWhileTheGroupListIsClosed() {
        StandIn.start()
        // Seeded with last_time 1, so the push's later last_time can be seen replacing it.
        db.zzGroup.insert(zz_group(_id = "g101", name = "销售部", last_time = 1L))  // as the list stored it

        // 李娜 adds 赵强 to the group, then renames it
        MsgPush.parseMsg(JSONObject("""{"_id":"p-3","type":${PushType.intoGroup},"dat":{"_id":"g101","name":"销售部",
            "who":["18001","28001","48001"],"last_uid":"28001","last_msg":"加入讨论组","last_time":1800000000}}"""))
        val g = db.zzGroup.where { eq(it._id, "g101") }.toOne()!!
        // intoGroup replaces the member list and last_time with the push's values.
        assertEquals(listOf("18001", "28001", "48001"), g.who)
        assertEquals(1800000000L, g.last_time)
        // updateGroup carries the group id as gid, unlike intoGroup's _id. Here it changes only
        // the name.
        MsgPush.parseMsg(JSONObject("""{"_id":"p-4","type":${PushType.updateGroup},"dat":{"gid":"g101","name":"销售一部",
            "who":["18001","28001","48001"],"uid":"28001"}}"""))
        assertEquals("销售一部", db.zzGroup.where { eq(it._id, "g101") }.toOne()!!.name)
    }
}
