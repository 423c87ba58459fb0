package com.belnetia.teamin.model

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.actvity.GroupActivity
import rxaa.db.SqlSession
import rxaa.db.SqliteConnect
import rxaa.df.Json

/**
 * Handles a group change push: refreshes the list row and the open chat's title.
 */
object UpdateGroupHandler : (PushMsg) -> Unit {
    override fun invoke(push: PushMsg) {
        val o = Json.jsonToObj(push.dat, GroupUpdate())

        if (o != null) {
            val group = o!!
            val gid = group.gid

            run {

                val session: SqlSession<zz_group> = db.zzGroup.where(UpdateGroupUpdateLambda(gid, group))
                session._initSelect()
                session.addCondition()
                val connect: SqliteConnect = session.connect
                val sqlDb: SQLiteDatabase = connect.db!!
                val cur: Cursor = sqlDb.rawQuery(session.sqlStr, arrayOf<String>())
                try {
                    while (cur.moveToNext()) {
                        session.cursorToObj(cur).let {
                            //update group

                            it.name = group.name
                            // who is replaced whole here, while the exit handler subtracts
                            // leavers.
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

            // The chat screen is updated whether or not GroupActivity is open.
            ChatActivity.inst?.run {

                if (group.gid == this.gid) {

                    // If the chat has no group object, only the toolbar title changes.
                    this.group?.run {
                        name = group.name
                    }
                    viewToolbar.title = group.name

                }
            }
        }
    }
}
