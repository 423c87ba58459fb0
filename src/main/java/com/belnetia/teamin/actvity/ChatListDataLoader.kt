/*
 * Builds the paged message list for a ChatActivity. ShowPullList binds the activity's list view
 * and pull container, ListDataPullLoader fetches pages, and ListDataFilter narrows the local
 * query. The onShowNew callback decides where each loaded batch goes: the first batch is followed
 * by the local drafts, a batch of one goes through addMsg, and any other batch is appended in
 * bulk.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.zz_msg

class ChatListDataLoader(val activity: ChatActivity): (()-> ShowPullList<zz_msg, String>) {
    override fun invoke(): ShowPullList<zz_msg, String> {
        // Each invocation builds a new ShowPullList with its own api, filter and display callback.
        return ShowPullList(activity, activity.lvListViewMsg, activity.pullView1, ListDataIdMapper, ListDataMsgDb, true)
                .setApi(ListDataPullLoader(this))
                .setWhere(ListDataFilter(this))
                .onShowNew { isOld, dat, first ->
                    if (first) {
                        // The first page is added before the local drafts, so drafts end up after
                        // the fetched messages.
                        activity.lvListViewMsg.add(dat)


                        //添加本地草稿
                        activity.lvListViewMsg.add(db.zzMsg.where {
                            // A draft is a zz_msg row of this group with an empty _id, and a null
                            // gid matches rows whose gid is empty.
                            eq(it.gid, activity.gid ?: ""); eq(it._id, "")
                        }.order {
                            asc(it.mid)
                        }.toArray())

                    } else if (dat.size == 1) {

                        // A single new message goes through addMsg with false instead of a bulk
                        // add.
                        activity.addMsg(dat[0],false)

                    }else {

                        activity.lvListViewMsg.add(dat)
                    }
                }
    }
}
