/*
 * SQL condition that restricts a zz_group operation to rows whose _id equals the gid passed to the
 * constructor.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_group
import rxaa.db.SqlSession

class GroupGidUpdate(private val gid: String) : (SqlSession.SqlOp<zz_group>, zz_group) -> Unit {

    override  fun invoke(op: SqlSession.SqlOp<zz_group>, it: zz_group) {
        op.eq(it._id, gid)
    }

}
