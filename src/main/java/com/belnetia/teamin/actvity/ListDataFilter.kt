/*
 * Limits the message query to rows whose gid is the activity's gid, or empty when that is null,
 * and whose _id is not empty.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_msg
import rxaa.db.SqlSession

internal class ListDataFilter(private val outer: ChatListDataLoader) : Function1<SqlSession<zz_msg>,Unit> {

    override fun invoke(it: SqlSession<zz_msg>) {
        it.and { zzMsg ->
            eq(zzMsg.gid, outer.activity.gid ?: ""); notEq(zzMsg._id, "")
        }
    }
}
