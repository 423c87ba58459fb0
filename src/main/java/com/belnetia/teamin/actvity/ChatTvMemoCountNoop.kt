/*
 * Memo count callback for two text views; its body is empty.
 */
package com.belnetia.teamin.actvity

import android.widget.TextView

object ChatTvMemoCountNoop : (TextView, TextView) -> Unit {

    override  fun invoke(receiver: TextView, it: TextView) {}

}
