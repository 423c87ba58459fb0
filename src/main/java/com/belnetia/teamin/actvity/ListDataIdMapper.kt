/*
 * Maps each message to its _id string.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_msg

internal object ListDataIdMapper : Function1<zz_msg,String> {

    override fun invoke(it: zz_msg): String {
        return it._id;
    }
}
