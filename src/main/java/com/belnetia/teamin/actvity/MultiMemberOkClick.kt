/*
 * Reads the chosen uids from mutli.selectUser and stops with a prompt when none is chosen.
 * Otherwise it appends them to a copy of group.who and sends that full list.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.zz_group
import rxaa.df.df
import rxaa.df.toArray

/**
 * 多选成员的确定: 把选中的人加入讨论组 (提交加入后的全部成员), 成功后由 GroupMemberSaved 保存
 */
class MultiMemberOkClick(val group: zz_group, val act: SelectMemberActivity, val mutli: MultiMemberActivity) : (() -> Unit) {
    override fun invoke() {
        val addUids = mutli.selectUser.toArray { uid, _ -> uid }
        if (addUids.size < 1) {
            df.msg("请选择成员!")
            return
        }
        // The copy leaves group.who unchanged until GroupMemberSaved handles the reply.
        val uids = ArrayList(group.who)
        uids.addAll(addUids)
        api.groupEditUser(group._id, uids, 0).activity(mutli).msg(true).async(GroupMemberSaved(group, act, mutli, addUids))
    }
}
