/*
 * Handles a pushed group rename parsed as a GroupUpdate. It loads the stored group with that gid,
 * overwrites its name and members, and records a topic-change notice from group.uid as the latest
 * message. The row goes to GroupActivity.updateList when the group list is open, and otherwise
 * straight to zzGroup.update. An open chat showing the same group also gets the new name in its
 * group object and its toolbar.
 */
package com.belnetia.teamin.model

import android.database.Cursor
import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.actvity.GroupActivity
import rxaa.db.SqlSession
import rxaa.df.Json

object UpdateGroupHandler : (PushMsg) -> Unit {
    override fun invoke(push: PushMsg) {
        val group = Json.jsonToObj(push.dat, GroupUpdate())

        if (group != null) {
            val gid = group.gid

            // Unlike the exit and new-message handlers, this query also runs when no group list is
            // open.
            run {

                val session: SqlSession<zz_group> = db.zzGroup.where(UpdateGroupUpdateLambda(gid, group))
                session._initSelect()
                session.addCondition()
                val cur: Cursor = session.connect.db!!.rawQuery(session.sqlStr, arrayOf<String>())
                try {
                    while (cur.moveToNext()) {
                        session.cursorToObj(cur).let {
                            //update group

                            it.name = group.name
                            it.who = group.who
                            it.last_msg = cfg.getLastMsg(group.uid, "修改讨论组主题")
                            it.last_time = cfg.now()
                            it.last_uid = group.uid

                            val act = GroupActivity.inst
                            if (act != null) GroupActivity.updateList(act, it) else db.zzGroup.update(it)

                        }
                    }
                } finally {
                    cur.close()
                }

            }

            ChatActivity.inst?.run {

                if (group.gid == this.gid) {

                    this.group?.run {
                        name = group.name
                    }
                    viewToolbar.title = group.name

                }
            }
        }
    }
}
