/*
 * Render step for the task icon button that changes nothing on it.
 */
package com.belnetia.teamin.actvity

import android.widget.ImageButton

internal object IbTaskIconRender  : Function2<ImageButton, ImageButton,Unit> {

    override fun invoke(receiver: ImageButton, it: ImageButton) {
    }
}
