@file:JvmName("Item_notify_msgKt")

package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.ListView

import com.belnetia.teamin.model.zz_notify

import rxaa.df.ListViewEx
import rxaa.df.df

/**
 * 转换成强类型特化后的listView
 */
fun ListView.toItem_notify_msgList(cont: Context): ListViewEx<zz_notify> {
    val lve = ListViewEx<zz_notify>(cont, this)
    //显示项目回调
    lve.showItem = { index: Int, view: View? ->
        var view: View? = view
        var dat = lve.get(index)
        if (view == null) {
            //没有视图时 创建一个新视图
            view = Item_notify_msg(cont).setViewToTag()
        }
        try {
            //获取视图控制器
            var m = view!!.tag as Item_notify_msg?
            //渲染视图
            if (m != null) m.showItem(dat, index, lve.data)
        } catch (e: Throwable) {
            df.logException(e)
        }
        view
    }
    lve.onItemClick = {
        index: Int, view: View ->
        var m = view.tag as Item_notify_msg?
        var dat = lve.get(index)
        if (m != null) m.click(dat, index, lve)

    }

    // Returns false when there is no controller, so the long press is not consumed.
    lve.onItemLongClick = {
        index: Int, view: View ->
        var m = view.tag as Item_notify_msg?
        var dat = lve.get(index)
        if (m != null) m.longClick(dat, index) else false
    }

    return lve
}
