/*
 * Forwards an API message-list reply to the pull list. It also passes the pull state that started
 * the request and the reply's msg list, which is null when the reply has no data.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.MsgListResp
import com.belnetia.teamin.model.PullListData
import com.belnetia.teamin.model.RespMsg
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.zz_msg

internal class ListDataPullCallback(private val receiver: ShowPullList<zz_msg, String>, private val pull: PullListData<zz_msg>) : Function1<RespMsg<MsgListResp>,Unit> {

    override fun invoke(res: RespMsg<MsgListResp>) {

        receiver.onApiResp(pull, res, res.dat?.msg)
    }
}
