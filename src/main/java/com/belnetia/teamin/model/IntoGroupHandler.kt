/*
 * Handles a pushed group join parsed as a zz_group, and ignores a payload that fails to parse. If
 * no stored row has its _id, the group is inserted and added to an open group list. Otherwise each
 * matching row is overwritten with the pushed name, members and last-message fields. It then goes
 * to GroupActivity.updateList when the list is open, or is written back with zzGroup.update when
 * it is not.
 */
package com.belnetia.teamin.model

import android.database.Cursor
import com.belnetia.teamin.actvity.GroupActivity
import rxaa.db.SqlSession
import rxaa.df.Json
import rxaa.df.df

object IntoGroupHandler : (PushMsg) -> Unit {
    override fun invoke(push: PushMsg) {

        val group = Json.jsonToObj(push.dat, zz_group())

        if (group != null) {
            if (db.zzGroup.where(IntoGroupExistsLambda(group)).count() < 1) {
                try {
                    // An insert failure is only logged, and the group is still added to an open
                    // list afterward.
                    db.zzGroup.insert(group)
                } catch (e: Throwable) {
                    df.logException(e, false)
                }
                GroupActivity.inst?.run {
                    insertGroup(group)
                }
            } else {
                //group exists
                val gid = group._id
                run {

                    val session: SqlSession<zz_group> = db.zzGroup.where(IntoGroupUpdateLambda(gid, group))
                    session._initSelect()
                    session.addCondition()
                    val cur: Cursor = session.connect.db!!.rawQuery(session.sqlStr, arrayOf<String>())
                    try {
                        while (cur.moveToNext()) {
                            session.cursorToObj(cur).let {
                                //update group
                                it.name = group.name
                                it.who = group.who
                                it.last_msg = group.last_msg
                                it.last_time = group.last_time
                                it.last_uid = group.last_uid

                                val act = GroupActivity.inst
                                // With a group list open, only updateList is called here;
                                // zzGroup.update is called only when the list is closed.
                                if (act != null) GroupActivity.updateList(act, it) else db.zzGroup.update(it)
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
