/*
 * Where-clause for reading the edited message back, matching stored messages with the pushed
 * message's _id.
 */
package com.belnetia.teamin.model

import rxaa.db.SqlSession

class UpdateMsgQueryLambda(private val msg:zz_msg): (SqlSession.SqlOp<zz_msg>, zz_msg) -> Unit {
    override fun invoke(receiver: SqlSession.SqlOp<zz_msg>, item: zz_msg) {
        receiver.eq(item._id, msg._id)
    }
}
