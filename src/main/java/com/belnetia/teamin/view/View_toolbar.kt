/*
 * Wraps a given title-bar view. The back image closes the hosting activity, the title text is read
 * and written through title, and a right-side text button or a PopListMenu is attached with
 * chained setters. The menu is kept in clickMenu and shown from whichever image the user taps, so
 * a tap before setMenu shows nothing.
 */
package com.belnetia.teamin.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelsazo.zzb.R
import rxaa.df.ViewEx
import rxaa.df.onClick
import rxaa.df.show

/**
 * 界面顶部标题栏: 返回, 标题, 右侧按钮/菜单
 */
class View_toolbar(context: Context, view: View, title: String?) : ViewEx(context) {

    /** 点击 imageAdd (或 setMenu(menu, true) 时的 imageMenu) 弹出的菜单 */
    var clickMenu: PopListMenu? = null

    /**
     * The screen is finished only when the context is an Activity; otherwise the tap does nothing.
     */
    val imageBack: ImageView by bind { find<ImageView>(R.id.imageBack).onClick { (context as? Activity)?.finish() } }
    val textViewTitle: TextView by bind { find<TextView>(R.id.textViewTitle) }
    val imageAdd: ImageView by bind { find<ImageView>(R.id.imageAdd).onClick { clickMenu?.show(it) } }
    val imageMenu: ImageView by bind { find<ImageView>(R.id.imageMenu).onClick { clickMenu?.show(it) } }
    val textViewRight: TextView by bind { find<TextView>(R.id.textViewRight) }

    var title: String
        get() = textViewTitle.text.toString()
        set(value) {
            textViewTitle.text = value
        }

    init {
        setContentView(view)
        renderAll()
        // A null title becomes an empty title.
        this.title = title ?: ""
    }

    fun startActivity(intent: Intent) {
        context.startActivity(intent)
    }

    /** 右侧文字按钮 */
    fun setRightButton(text: String, f: () -> Unit): View_toolbar {
        textViewRight.text = text
        textViewRight.show
        textViewRight.onClick { f() }
        return this
    }

    /** 设置菜单: more 为 true 时显示在"更多"按钮上, 否则显示在"添加"按钮上 */
    fun setMenu(menu: PopListMenu, more: Boolean = false): View_toolbar {
        clickMenu = menu
        if (more) imageMenu.show else imageAdd.show
        return this
    }
}
