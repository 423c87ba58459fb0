/*
 * When its menu item is chosen, copies the open message's text to the clipboard and shows a
 * confirmation.
 */
package com.belnetia.teamin.actvity

import rxaa.df.Clip
import rxaa.df.Func1
import rxaa.df.df

class MsgDetailActivityPopMenuCopy(val activity: MsgDetailActivity) : Func1<Int> {

    override fun run(it: Int) {
        activity.msg?.let {
            Clip.copy(it.contentText, activity)
            df.msg("已复制到粘贴板")
        }
    }
}
