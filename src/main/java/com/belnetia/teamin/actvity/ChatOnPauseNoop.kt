/*
 * Message callback with an empty body, so calling it changes nothing.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_msg

object ChatOnPauseNoop : (zz_msg) -> Unit {

    override   fun invoke(it: zz_msg) {}

}
