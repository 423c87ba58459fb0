package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.api
import rxaa.df.Func1

class MsgDetailActivityPopMenuCancel(val activity: MsgDetailActivity) : Func1<Int> {
    override fun run(it: Int) {
        activity.apply {
            msg?.let { m ->

                // Sends a recall for this message id; once the server accepts it the message is
                // marked recalled here too and the screen closes.
                api.msgCancel(m._id).msg(true).async { m.cancel(); finish() }

            }
        }

    }
}
