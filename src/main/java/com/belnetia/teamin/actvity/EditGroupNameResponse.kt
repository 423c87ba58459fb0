/*
 * Handles a successful rename reply. It applies the dialog text to the chat's group and toolbar,
 * then closes the dialog and reloads messages. When a group list screen exists, it also renames
 * its matching stored groups.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.RespMsg
import com.belnetia.teamin.model.db

internal class EditGroupNameResponse(private val outer: EditGroupNameRunnable) : Function1<RespMsg<String>,Unit>  {

    override fun invoke(it: RespMsg<String>) {

        // The new name comes from the dialog text, not from the reply body.
        outer.group.name = outer.dia.text

        outer.activity.viewToolbar.title = outer.dia.text
        outer.dia.close()
        outer.activity.loadNewMsg()


        val gid = outer.group._id
        GroupActivity.inst?.let { act ->
            val session = db.zzGroup.where(EditGroupNameUpdateFilter(gid, this))
            // The select SQL and the id condition must both be built before sqlStr is read for the
            // raw query.
            session._initSelect()
            session.addCondition()
            // rename every stored group with this id and refresh it in the open group list
            val cur = session.connect.db!!.rawQuery(session.sqlStr, arrayOf<String>())
            try {
                while (cur.moveToNext()) {
                    val group = session.cursorToObj(cur)
                    group.name = outer.dia.text
                    GroupActivity.updateList(act, group)
                }
            } finally {
                // The cursor is closed even if updating the list throws.
                cur.close()
            }
        }

    }
}
