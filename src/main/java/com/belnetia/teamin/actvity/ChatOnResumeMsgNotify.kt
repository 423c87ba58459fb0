/*
 * Shows an incoming message as the sender's name and the message text, joined by a full-width
 * colon.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_msg
import rxaa.df.df

object ChatOnResumeMsgNotify : (zz_msg) -> Unit {


    override   fun invoke(msg: zz_msg) {
        val sender = cfg.peopleMap[msg.sender]
        // Messages from senders missing from peopleMap produce no output.
        if (sender != null) {

            df.msg(sender.name + "：" + msg.contentText, true)
        }
    }

}
