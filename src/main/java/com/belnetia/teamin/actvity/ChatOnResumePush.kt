/*
 * Handles a push while the chat is open: if the payload is a message for the open group, the
 * push's notification is disabled and a read report for the group is scheduled.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.MsgOneResp
import com.belnetia.teamin.model.PushMsg
import com.belnetia.teamin.model.api
import rxaa.df.Json
import rxaa.df.df

class ChatOnResumePush(private val activity: ChatActivity) : (PushMsg) -> Unit {


    override   fun invoke(push: PushMsg) {
        val o = Json.jsonToObj(push.dat, MsgOneResp())
        // Unparseable payloads and messages for other groups leave the push as it is.
        if (o != null) {
            if (o.msg.gid == activity.gid) {
                push.disableNotify()


                //自动已读
                df.removeOnUi(activity.readTask)
                activity.readTask = df.runOnUi(2000) {
                    // If group is null when the task runs, no read request is sent.
                    activity.group?.apply {
                        api.groupReadMsg(_id).async { }
                    }

                }
            }
        }
    }

}
