/*
 * Builds the chat's popup menu, with one entry for editing group members and one for renaming the
 * group.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.view.PopListMenu
import rxaa.df.Func1

class ChatPopMenuFactory(private val activity: ChatActivity) : (() -> PopListMenu) {
    override   fun invoke(): PopListMenu {

        return PopListMenu(activity).apply {
            // A null group gives a menu with no items; here `this` is the group, which both
            // actions receive.
            activity.group?.apply {
                addItem("编辑讨论组成员", Func1<Int> { SelectMemberActivity.groupMember(activity, this) })
                addItem("修改讨论组主题", Func1<Int> { activity.editGroupName(this) })
            }
        }
    }


}
