package com.belnetia.teamin.model

import rxaa.db.SqlSession

/**
 * Passed as the update's value builder; it applies the same _id equality to the given op.
 */
class UpdateMsgValuesLambda(private val msg:zz_msg): (SqlSession.SqlOp<zz_msg>, zz_msg) -> Unit {
    override fun invoke(receiver: SqlSession.SqlOp<zz_msg>, item: zz_msg) {
        receiver.eq(item._id, msg._id)
    }
}
