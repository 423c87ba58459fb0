/*
 * Finds the task icon button in the chat layout, passes it through IbTaskIconRender, then attaches
 * IbTaskIconClick and returns it.
 */
package com.belnetia.teamin.actvity

import android.widget.ImageButton
import com.pelsazo.zzb.R
import rxaa.df.onClick

internal class IbTaskIconLoader(val activity: ChatActivity) : Function0<ImageButton> {

    override fun invoke(): ImageButton {
        return activity.render(activity.find<ImageButton>(R.id.ib_task_icon), IbTaskIconRender).onClick(IbTaskIconClick(this))
    }
}
