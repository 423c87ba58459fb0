/*
 * Filter lambda for SqlSession: the item argument only supplies the _id column, and each call adds
 * one condition.
 */
package com.belnetia.teamin.model

import rxaa.db.SqlSession

/**
 * Restricts a zz_group query to the row whose _id equals group.gid.
 */
class ExitGroupDeleteLambda(private val group:GroupUpdate): (SqlSession.SqlOp<zz_group>, zz_group) -> Unit {
    override fun invoke(receiver: SqlSession.SqlOp<zz_group>, item: zz_group) {
        receiver.eq(item._id, group.gid)
    }
}
