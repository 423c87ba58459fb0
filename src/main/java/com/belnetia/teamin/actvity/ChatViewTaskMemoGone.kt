/*
 * Hides the receiver view through the gone extension; the second view is not touched.
 */
package com.belnetia.teamin.actvity

import android.view.View
import rxaa.df.gone

object ChatViewTaskMemoGone : (View, View) -> Unit {

    override   fun invoke(receiver: View, it: View) {
        receiver.gone
    }

}
