/*
 * Filter that matches stored groups with the given group's _id; the join handler uses it for its
 * existence count.
 */
package com.belnetia.teamin.model

import rxaa.db.SqlSession

class IntoGroupExistsLambda(private val group:zz_group): (SqlSession.SqlOp<zz_group>, zz_group) -> Unit {
    override fun invoke(receiver: SqlSession.SqlOp<zz_group>, item: zz_group) {
        receiver.eq(item._id,group._id)
    }
}
