/*
 * Maps a tapped row position to the member at that index in act.lvListViewMember and opens that
 * member's info page through _MemberInfoActivity.
 */
package com.belnetia.teamin.actvity

import android.app.Activity
import com.belnetia.teamin.model.zz_group

/**
 * 讨论组成员列表中点击成员: 打开成员信息
 */
class GroupMemberSelect(val group: zz_group, val cont: Activity, val act: SelectMemberActivity) : ((Int) -> Unit) {
    override fun invoke(pos: Int) {
        act.startActivity(act._MemberInfoActivity(act.lvListViewMember.get(pos)))
    }
}
