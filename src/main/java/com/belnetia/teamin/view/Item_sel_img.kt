/*
 * Shows one PeopleInfo entry as a round user icon, reusing a passed-in view or inflating
 * item_sel_img.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.belnetia.teamin.model.cfg
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo

import rxaa.df.ViewEx

class Item_sel_img(context: Context, val dat: PeopleInfo, val index: Int, view: View? = null) : ViewEx(context) {

    val ImageIcon: ImageView by bind { find<ImageView>(R.id.ImageIcon) }

    init {
        if (view != null) {
            setContentView(view)
        } else {
            setContentView(R.layout.item_sel_img)
        }

        // The icon is filled only once, in init; the item is not re-rendered afterwards.
        cfg.setUserRoundIcon(dat, ImageIcon)

    }


}
