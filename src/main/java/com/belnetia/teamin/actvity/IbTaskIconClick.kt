/*
 * Click handler for the task icon button that forwards each click to the chat activity's
 * ib_task_iconClick.
 */
package com.belnetia.teamin.actvity

import android.widget.ImageButton

internal class IbTaskIconClick(private val outer: IbTaskIconLoader) : Function1<ImageButton,Unit> {

    override fun invoke(it: ImageButton) {
        outer.activity.ib_task_iconClick()
    }
}
