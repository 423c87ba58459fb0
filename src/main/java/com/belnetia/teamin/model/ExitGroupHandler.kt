/*
 * Handles a pushed group-exit event parsed as a GroupUpdate, and ignores a payload that fails to
 * parse. When the current user's uid is among the leavers, the group is removed from an open group
 * list, a chat showing it is closed and the rows matched by ExitGroupDeleteLambda are deleted.
 * Otherwise, while the group list is open, each row selected by ExitGroupUpdateLambda loses the
 * leavers from its members and gets an exit notice from group.uid as its latest message. The row
 * is then passed to GroupActivity.updateList.
 */
package com.belnetia.teamin.model

import android.database.Cursor
import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.actvity.GroupActivity
import rxaa.db.SqlSession
import rxaa.df.Json

object ExitGroupHandler : (PushMsg) -> Unit {
    override fun invoke(push: PushMsg) {
        val group = Json.jsonToObj(push.dat, GroupUpdate())

        if (group != null) {
            //如果我退出了
            if (group.who.find { uid -> uid == cfg.userDat.uid } != null) {
                //查询到了并且删除,否则忽略
                GroupActivity.inst?.removeGroup(group.gid)
                ChatActivity.inst?.run {
                    if (group.gid == gid)
                        finish()
                }
                db.zzGroup.where(ExitGroupDeleteLambda(group)).delete()
            } else {
                val gid = group.gid
                //user退出了group

                GroupActivity.inst?.run {

                    // Runs only while GroupActivity.inst is set, so when another member leaves and
                    // no group list is open, nothing is read or changed.
                    val session: SqlSession<zz_group> = db.zzGroup.where(ExitGroupUpdateLambda(gid, group))
                    session._initSelect()
                    session.addCondition()
                    val cur: Cursor = session.connect.db!!.rawQuery(session.sqlStr, arrayOf<String>())
                    try {
                        while (cur.moveToNext()) {
                            session.cursorToObj(cur).let {

                                it.who.removeAll(group.who)
                                // With two leavers, the notice is both display names joined by a
                                // comma, followed by the exit text.
                                it.last_msg = cfg.getLastMsg(group.uid, "${group.who.joinToString(",") { cfg.getPeopleName(it) }}退出讨论组")
                                it.last_time = cfg.now()
                                it.last_uid = group.uid


                                with(GroupActivity) { updateList(it) }

                            }
                        }
                    } finally {
                        cur.close()
                    }

                }
            }
        }
    }
}
