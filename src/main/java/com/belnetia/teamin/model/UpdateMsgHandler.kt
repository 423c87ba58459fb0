/*
 * Handles a pushed message edit. It writes the pushed type, txt, fid, last_time and ana onto the
 * stored message with the same _id, then reads that row back and passes it to
 * ChatActivity.updateMsg.
 */
package com.belnetia.teamin.model

import android.database.Cursor
import com.belnetia.teamin.actvity.ChatActivity
import rxaa.db.SqlSession
import rxaa.df.Json

/**
 * 消息更新
 */
object UpdateMsgHandler : (PushMsg) -> Unit {
    override fun invoke(push: PushMsg) {
        val msg = Json.jsonToObj(push.dat, zz_msg())

        if (msg != null) {
            //更新数据库中的消息


            db.zzMsg.where(UpdateMsgFilterLambda(msg)).update(UpdateMsgValuesLambda(msg))


            // Reading back after the update gives updateMsg the full stored row, including the
            // fields the push did not carry.
            val session: SqlSession<zz_msg> = db.zzMsg.where(UpdateMsgQueryLambda(msg))
            session._initSelect()
            session.addCondition()
            val cur: Cursor = session.connect.db!!.rawQuery(session.sqlStr, arrayOf<String>())
            try {
                while (cur.moveToNext()) {
                    session.cursorToObj(cur).let {

                        ChatActivity.updateMsg(it)

                    }
                }
            } finally {
                cur.close()
            }


        }
    }
}
