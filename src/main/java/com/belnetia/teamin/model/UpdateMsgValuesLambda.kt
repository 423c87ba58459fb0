package com.belnetia.teamin.model

import rxaa.db.SqlSession

/**
 * Passed as the update's value builder; it sets the pushed fields of the message.
 */
class UpdateMsgValuesLambda(private val msg:zz_msg): (SqlSession.SqlOp<zz_msg>, zz_msg) -> Unit {
    override fun invoke(receiver: SqlSession.SqlOp<zz_msg>, item: zz_msg) {
        receiver.eq(item.type, msg.type)
        receiver.eq(item.txt, msg.txt)
        receiver.eq(item.fid, msg.fid)
        receiver.eq(item.last_time, msg.last_time)
        receiver.eq(item.ana, msg.ana)
    }
}
