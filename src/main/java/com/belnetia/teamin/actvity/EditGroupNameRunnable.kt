/*
 * Sends the dialog's text to the rename API with the group's _id and hands the asynchronous reply
 * to EditGroupNameResponse.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.view.Dialog_edit

internal class EditGroupNameRunnable(val activity: ChatActivity, val dia: Dialog_edit, val group: zz_group) : Runnable {

    override fun run() {
        api.groupRename(dia.text, group._id)
                .msg(true)
                .async(EditGroupNameResponse(this))
    }
}
