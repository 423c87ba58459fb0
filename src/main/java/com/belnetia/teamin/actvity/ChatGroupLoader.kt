/*
 * Loads the one stored group whose _id matches the chat activity's gid, with GroupIdFilter
 * supplying the condition.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group

internal class ChatGroupLoader(val activity: ChatActivity) : Function0<zz_group?> {

    override fun invoke(): zz_group? {
        return db.zzGroup
                .where(GroupIdFilter(this))
                .toOne()
    }
}
