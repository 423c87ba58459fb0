/*
 * Click handler for the memo icon button that forwards each click to the chat activity's
 * ib_memo_iconClick.
 */
package com.belnetia.teamin.actvity

import android.widget.ImageButton

internal class IbMemoIconClick(private val outer: IbMemoIconLoader) : Function1<ImageButton,Unit> {

    override fun invoke(it: ImageButton) {
        outer.activity.ib_memo_iconClick()
    }
}
