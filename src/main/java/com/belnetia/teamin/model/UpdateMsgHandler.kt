package com.belnetia.teamin.model

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.belnetia.teamin.actvity.ChatActivity
import rxaa.db.SqlSession
import rxaa.db.SqliteConnect
import rxaa.df.Json

/**
 * 消息更新
 */
object UpdateMsgHandler : (PushMsg) -> Unit {
    /**
     * Updates the stored message by _id, then reads it back and hands it to the chat.
     */
    override fun invoke(push: PushMsg) {
        val o = Json.jsonToObj(push.dat, zz_msg())

        if (o != null) {
            val msg = o!!
            //更新数据库中的消息


            db.zzMsg.where(UpdateMsgFilterLambda(msg)).update(UpdateMsgValuesLambda(msg))


            // If no row has this _id, the loop runs zero times and the chat is not told.
            val session: SqlSession<zz_msg> = db.zzMsg.where(UpdateMsgQueryLambda(msg))
            session._initSelect()
            session.addCondition()
            val connect: SqliteConnect = session.connect
            val sqlDb: SQLiteDatabase = connect.db!!
            val cur: Cursor = sqlDb.rawQuery(session.sqlStr, arrayOf<String>())
            try {
                while (cur.moveToNext()) {
                    session.cursorToObj(cur).let {

                        // Called through ChatActivity itself, without checking for an open chat
                        // instance.
                        ChatActivity.updateMsg(it)

                    }
                }
            } finally {
                cur.close()
            }


        }
    }
}
