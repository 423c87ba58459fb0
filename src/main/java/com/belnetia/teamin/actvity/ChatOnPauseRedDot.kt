/*
 * Push callback that switches on the Teamin red dot in the main activity.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.PushMsg
import com.pelsazo.zzb.firstpage.ZZBActivity

object ChatOnPauseRedDot : (PushMsg) -> Unit {

    override   fun invoke(push: PushMsg) {

        // Nothing happens while instance is null.
        ZZBActivity.instance?.showredDotTeamin(true)
    }

}
