/*
 * Builds the chat screen's toolbar on invoke. It derives a title from the activity's group, then
 * shows the add icon with a user image and wires that icon either to the other member's profile or
 * to the activity's popup menu.
 */
package com.belnetia.teamin.actvity

import android.support.v7.app.AppCompatActivity
import android.view.View

import com.belnetia.teamin.model.GroupType
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.view.View_toolbar
import com.pelsazo.zzb.R

import rxaa.df.onClick
import rxaa.df.show

/**
 * viewToolbar的设置
 */
internal class ChatActivityViewToolbarFactory(val activity: ChatActivity) :()-> View_toolbar {
    override fun invoke(): View_toolbar {
        // A one-to-one group takes the other member's name from cfg.peopleMap and falls back to
        // the group name; with no group the title is null.
        val title = this.activity.group?.run {
            if (type == GroupType.people) {
                val info = cfg.peopleMap[otherUid]
                if (info != null) info.name else name
            }
            else name
        }
        val viewToolbar = View_toolbar(
                activity.context as AppCompatActivity
                , activity.find<View>(R.id.viewToolbar), title)

        viewToolbar.imageAdd.show
        viewToolbar.imageAdd.setImageResource(R.drawable.goutong_icon_user)
        // 单聊显示用户信息,群聊显示菜单
        this.activity.group?.let {
            if (it.type == GroupType.people) {
                // If otherUid is not in cfg.peopleMap, the icon stays visible but gets no click
                // handler.
                cfg.peopleMap[it.otherUid]?.also { user ->
                    viewToolbar.imageAdd.onClick {
                        viewToolbar.startActivity(viewToolbar.context._MemberInfoActivity(user))
                    }
                }
            } else {
                viewToolbar.clickMenu = activity.popMenu
            }
        }
        return viewToolbar
    }
}
