/*
 * Wraps a ListView in a ListViewEx of zz_group rows, routing each row's display, click and
 * long-click to the Group_list_item kept in its view's tag.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.ListView
import com.belnetia.teamin.model.zz_group
import rxaa.df.ListViewEx
import rxaa.df.logException

fun ListView.toGroup_list_itemList(cont: Context): ListViewEx<zz_group> {
    val lve = ListViewEx<zz_group>(cont, this)
    lve.showItem = { index: Int, r: View? ->
        var result: View? = r
        val dat = lve.get(index)
        if (result == null) {
            // A new item is built only when no recycled view is passed in.
            result = Group_list_item(cont).setViewToTag()
        }

        try {
            val m = result!!.tag as? Group_list_item
            m?.showItem(dat, index)
        } catch (e: Throwable) {
            // Errors are logged, not rethrown, so the row view is still returned.
            logException(e)
        }

        result
    }
    lve.setOnItemClick { index, view ->
        val m = view.tag as? Group_list_item
        val dat = lve.get(index)
        m?.click(dat, index)
    }

    lve.setOnItemLongClick { index, view ->
        val m = view.tag as? Group_list_item
        val dat = lve.get(index)
        // Without a Group_list_item tag, the long click counts as unhandled.
        m?.longClick(dat, index) ?: false
    }

    return lve
}
