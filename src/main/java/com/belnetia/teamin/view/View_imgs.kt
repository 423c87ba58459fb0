/*
 * Shows a row of picked people and reports taps. addPeople appends one image, clear empties the
 * row, and the callback set with setOnImgClick gets the position and the person.
 */
package com.belnetia.teamin.view

import android.app.Activity
import android.widget.LinearLayout
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.ViewEx
import rxaa.df.onClick

/**
 * 一行已选人员头像, 点击头像回调 (序号, 人员)
 */
class View_imgs(act: Activity) : ViewEx(act) {

    val layoutImgs: LinearLayout by bind { find<LinearLayout>(R.id.layoutImgs) }

    private var onImgClick: (Int, PeopleInfo) -> Unit = { _, _ -> }

    init {
        setContentView(R.layout.view_imgs)
        renderAll()
    }

    fun setOnImgClick(f: (Int, PeopleInfo) -> Unit): View_imgs {
        onImgClick = f
        return this
    }

    fun clear() {
        layoutImgs.removeAllViews()
    }

    fun addPeople(dat: PeopleInfo) {
        // The position is the child count before adding, so images number 0, 1, 2…; after clear
        // the numbering starts at 0 again.
        val index = layoutImgs.childCount
        val v = Item_sel_img(context, dat, index).setViewToTag()
        v.onClick { onImgClick(index, dat) }
        layoutImgs.addView(v)
    }
}
