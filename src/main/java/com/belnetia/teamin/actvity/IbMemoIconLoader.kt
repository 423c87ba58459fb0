/*
 * Finds the memo icon button in the chat layout, passes it through IbMemoIconRender, then attaches
 * IbMemoIconClick and returns it.
 */
package com.belnetia.teamin.actvity

import android.widget.ImageButton
import com.pelsazo.zzb.R
import rxaa.df.onClick

internal class IbMemoIconLoader(val activity: ChatActivity) : Function0<ImageButton> {

    override fun invoke(): ImageButton {
        return activity.render(activity.find<ImageButton>(R.id.ib_memo_icon), IbMemoIconRender).onClick(IbMemoIconClick(this))
    }
}
