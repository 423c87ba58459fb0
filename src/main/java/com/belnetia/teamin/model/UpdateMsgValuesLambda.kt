package com.belnetia.teamin.model

import rxaa.db.SqlSession

/**
 * Passed as the update's value builder; it sets the pushed fields of the message.
 */
class UpdateMsgValuesLambda(private val msg:zz_msg): (SqlSession.SqlOp<zz_msg>, zz_msg) -> Unit {
    override fun invoke(receiver: SqlSession.SqlOp<zz_msg>, item: zz_msg) {
        item.type = msg.type
        item.txt = msg.txt
        item.fid = msg.fid
        item.last_time = msg.last_time
        item.ana = msg.ana
    }
}
