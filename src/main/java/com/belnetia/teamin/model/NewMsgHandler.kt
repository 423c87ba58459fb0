/*
 * Handles a pushed new message parsed as a MsgOneResp. It stores msg.msg and hands it to an open
 * chat screen and an open task-info screen. While the group list is open, it also loads the stored
 * group with the message's gid and copies the message's time, text and sender into that group's
 * last-message fields. It then sets the group's unread flag and passes the row to
 * GroupActivity.updateList.
 */
package com.belnetia.teamin.model

import android.database.Cursor
import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.actvity.GroupActivity
import com.belnetia.teamin.actvity.TaskInfoActivity
import rxaa.db.SqlSession
import rxaa.df.Json
import rxaa.df.df

object NewMsgHandler : (PushMsg) -> Unit {
    override fun invoke(push: PushMsg) {
        val msg = Json.jsonToObj(push.dat, MsgOneResp())
        if (msg != null) {

            try {
                // A failed insert is only logged, so the open screens still receive the message.
                db.zzMsg.insert(msg.msg)
            } catch (e: Throwable) {
                df.logException(e, false)
            }
            ChatActivity.inst?.run {
                addMsg(msg.msg)
            }
            TaskInfoActivity.inst?.run {
                newMsg(msg.msg)
            }
            //更新讨论组对应的消息

            val gid = msg.msg.gid

            GroupActivity.inst?.run {

                val session: SqlSession<zz_group> = db.zzGroup.where(NewMsgUpdateLambda(gid, msg))
                session._initSelect()
                session.addCondition()
                val cur: Cursor = session.connect.db!!.rawQuery(session.sqlStr, arrayOf<String>())
                try {
                    while (cur.moveToNext()) {
                        session.cursorToObj(cur).let {

                            it.last_time = msg.msg.add_time
                            it.last_msg = cfg.getLastMsg(msg.msg.sender, msg.msg.contentText)
                            it.last_uid = msg.msg.sender
                            // Starts as unread and is cleared below only when an open chat is
                            // showing this same group and isShow() is true.
                            it.unread_msg = 1

                            ChatActivity.inst?.run {
                                if (this.gid == it._id && isShow())
                                    it.unread_msg = 0
                            }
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
