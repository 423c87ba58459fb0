/*
 * Shows a drop-down list under an anchor view, built from names and callbacks added through
 * chained addItem calls. names and funcs stay parallel, so tapping row i runs funcs[i] with i.
 * Each show builds a new list and popup and keeps the latest one in popup.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import rxaa.df.Func1

/**
 * 标题栏弹出菜单, 点击第 i 项调用该项的 Func1(i)
 */
class PopListMenu(val context: Context) {

    private val names = ArrayList<String>()
    private val funcs = ArrayList<Func1<Int>>()
    /**
     * The default is 160 dp in pixels, e.g. 320 px at density 2.0; setWidth takes raw pixels.
     */
    private var width = (160 * context.resources.displayMetrics.density).toInt()

    var popup: PopupWindow? = null
        private set

    fun addItem(name: String, f: Func1<Int>): PopListMenu {
        names.add(name)
        funcs.add(f)
        return this
    }

    fun setWidth(w: Int): PopListMenu {
        width = w
        return this
    }

    fun show(anchor: View) {
        val list = ListView(context)
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, names)
        val pop = PopupWindow(list, width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true)
        pop.setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        pop.isOutsideTouchable = true
        list.setOnItemClickListener { _, _, i, _ ->
            pop.dismiss()
            // This runs after dismiss, so the callback may open another screen or menu.
            funcs[i].run(i)
        }
        popup = pop
        pop.showAsDropDown(anchor)
    }
}
