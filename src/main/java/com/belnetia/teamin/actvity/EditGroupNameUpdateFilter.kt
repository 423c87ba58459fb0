/*
 * Query condition used by EditGroupNameResponse to match stored groups whose _id equals the gid
 * captured at construction.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_group
import rxaa.db.SqlSession

internal class EditGroupNameUpdateFilter(private val gid: String, private val outer: EditGroupNameResponse) : Function2<SqlSession.SqlOp<zz_group>, zz_group,Unit> {

    override fun invoke(receiver: SqlSession.SqlOp<zz_group>, it: zz_group) {
        receiver.eq(it._id,gid )
    }
}
