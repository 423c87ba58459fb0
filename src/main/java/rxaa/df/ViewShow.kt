/*
 * Gives Java callers a ViewShow class whose getShow and getGone calls change visibility.
 */
@file:JvmName("ViewShow")

package rxaa.df

import android.view.View

fun View.getShow() = show

fun View.getGone() = gone

fun ViewEx.getShow() = show

fun ViewEx.getGone() = gone
