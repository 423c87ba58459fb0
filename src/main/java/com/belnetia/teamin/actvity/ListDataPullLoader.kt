/*
 * Requests a page of messages for the chat's group from the API, bound to the activity's context,
 * and hands the reply to ListDataPullCallback.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.PullListData
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.zz_msg

internal class ListDataPullLoader(private val outer: ChatListDataLoader) : Function2<ShowPullList<zz_msg, String>, PullListData<zz_msg>,Unit> {

    override fun invoke(receiver: ShowPullList<zz_msg, String>, pull: PullListData<zz_msg>) {

                // A null gid is sent as empty. The anchor is the current item's _id, or empty when
                // there is no current item, and pull.isOld is passed through unchanged.
                api.msgList(outer.activity.gid?:"", pull.isOld, pull.currentDat()?._id ?: "")
                        .activity(outer.activity.context)
                        .async(ListDataPullCallback(receiver, pull))
    }
}
