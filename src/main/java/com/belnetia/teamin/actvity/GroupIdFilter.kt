/*
 * Matches the group whose _id equals the chat activity's gid; a null gid becomes "-" so the
 * condition still has a value.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_group
import rxaa.db.SqlSession

internal class GroupIdFilter(private val outer: ChatGroupLoader) : Function2<SqlSession.SqlOp<zz_group>, zz_group,Unit> {

    override fun invoke(receiver: SqlSession.SqlOp<zz_group>, it: zz_group) {
        receiver.eq(it._id,outer.activity.gid?:"-" )
    }
}
