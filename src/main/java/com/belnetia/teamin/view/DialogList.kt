/*
 * Shows a plain list dialog whose tapped item runs a callback with its index. Items added with
 * addItem are kept in two parallel lists so that show() can pass the index to the matching Func1.
 */
package com.belnetia.teamin.view

import android.app.AlertDialog
import android.content.Context
import rxaa.df.Func1

/**
 * 选项列表对话框
 */
class DialogList(val context: Context) {

    private val names = ArrayList<String>()
    private val funcs = ArrayList<Func1<Int>>()

    fun addItem(name: String, f: Func1<Int>): DialogList {
        names.add(name)
        funcs.add(f)
        return this
    }

    fun show() {
        // Index i runs funcs[i] with i, so names and funcs must stay aligned.
        show(null, names.toTypedArray(), Func1 { funcs[it].run(it) })
    }

    fun show(title: String?, items: Array<String>, f: Func1<Int>) {
        val b = AlertDialog.Builder(context)
        if (title != null) b.setTitle(title)
        b.setItems(items) { dia, which ->
            dia.dismiss()
            // The dialog is already dismissed when the callback runs.
            f.run(which)
        }.show()
    }
}
