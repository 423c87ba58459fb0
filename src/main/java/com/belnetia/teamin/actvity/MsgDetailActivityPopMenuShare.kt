/*
 * When its menu item is chosen, opens the share-selection screen with the open message and its
 * text.
 */
package com.belnetia.teamin.actvity

import rxaa.df.Func1

class MsgDetailActivityPopMenuShare(val activity: MsgDetailActivity) : Func1<Int> {

    override fun run(it: Int) {
        activity.msg?.let {
            activity.startActivity(activity._ShareSelectActivity(it.contentText, it))
        }
    }
}
