/*
 * Handles a pushed notification parsed as a zz_notify. It shows the red dot on the first-page
 * activity, stores the notification, and puts it at the top of an open notification list. While
 * the group list is open, it also writes the notification's time, text and sender into the
 * last-message fields of one stored group row. That row is then passed to
 * GroupActivity.updateList.
 */
package com.belnetia.teamin.model

import android.database.Cursor
import com.belnetia.teamin.actvity.GroupActivity
import com.belnetia.teamin.actvity.MsgNotifyActivity
import com.pelsazo.zzb.firstpage.ZZBActivity
import rxaa.db.SqlSession
import rxaa.df.Json
import rxaa.df.df

object NewNotiHandler : (PushMsg) -> Unit {
    override fun invoke(push: PushMsg) {
        val noti = Json.jsonToObj(push.dat, zz_notify())

        if (noti != null) {
            ZZBActivity.instance?.run {
                showredDotTeamin(true)
            }

            try {
                db.zzNotify.insert(noti)
            } catch (e: Throwable) {
                df.logException(e, false)
            }
            MsgNotifyActivity.inst?.run {
                lvListViewMsg.add(0, noti)
                lvListViewMsg.update()
            }
            GroupActivity.inst?.run {
                // NewNotiGroupFilter adds no condition and limit(1) keeps a single row, and no
                // ordering is given here, so this code does not fix which group row is taken.
                val session: SqlSession<zz_group> = db.zzGroup.where(NewNotiGroupFilter).limit(1)
                session._initSelect()
                session.addCondition()
                val cur: Cursor = session.connect.db!!.rawQuery(session.sqlStr, arrayOf<String>())
                try {
                    while (cur.moveToNext()) {
                        session.cursorToObj(cur).let {

                            it.last_time = noti.add_time
                            it.last_msg = noti.txt
                            it.last_uid = noti.sender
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
