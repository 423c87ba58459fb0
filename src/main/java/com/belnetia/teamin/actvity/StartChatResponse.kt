/*
 * Stores the group from the server reply locally, then opens ChatActivity for the gid given at
 * construction.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import com.belnetia.teamin.model.RespMsg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group
import rxaa.df.df

internal class StartChatResponse(private val cont: Context, private val gid: String) : Function1<RespMsg<zz_group>,Unit> {

    override fun invoke(it: RespMsg<zz_group>) {
        try {
            // A group flagged isMyself is saved with state set to 1.
            if (it.dat!!.isMyself) {
                it.dat!!.state = 1
            }
            db.zzGroup.insert(it.dat)
        } catch (e: Throwable) {
            df.logException(e, false)
        }

        cont.startActivity(cont._ChatActivity(gid))
    }
}
