/*
 * Query condition matching stored groups whose _id equals the gid given at construction.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_group
import rxaa.db.SqlSession

internal class StartChatGidFilter(private val gid: String) : Function2<SqlSession.SqlOp<zz_group>, zz_group,Unit> {

    override fun invoke(receiver: SqlSession.SqlOp<zz_group>, it: zz_group) {
        receiver.eq(it._id,gid )
    }
}
