package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.api
import rxaa.df.Func1

class MsgDetailActivityPopMenuCancel(val activity: MsgDetailActivity) : Func1<Int> {
    override fun run(it: Int) {
        activity.apply {
            msg?.let {

                // Sends a recall for this message id and closes the screen when the request
                // completes.
                api.msgCancel(it._id).msg(true).async { finish() }

            }
        }

    }
}
