/*
 * Message display callback with an empty body; calling it does nothing.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_msg

object ChatShowMsgNoop : (zz_msg) -> Unit {
    override  fun invoke(it: zz_msg) {}
}
