/*
 * Shows the user's groups newest first by last_time, loaded from db.zzGroup through a
 * pull-to-refresh list, and keeps that list in step with pushed changes. The companion reaches the
 * open screen through inst, which is set in onCreateEx and cleared in onDestoryEx. An edit writes
 * the row to the database, then removes the list item and reinserts it so it moves to its new
 * sorted place. A listener for new-group pushes adds, resorts and stores groups, and its second
 * listener is swapped on resume and pause.
 */
package com.belnetia.teamin.actvity

import android.widget.ListView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.MsgPush
import com.belnetia.teamin.model.PushType
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.util.SpeechExt
import com.belnetia.teamin.view.Group_list_footer
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toGroup_list_itemList
import com.pelsazo.zzb.R
import rxaa.df.Json
import rxaa.df.df
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * Builds the Intent for this screen; the block given to addIntentPara runs on the started activity
 * and calls disableKilled on it.
 */
fun Context?._GroupActivity(autoClose:Boolean): Intent {

   if(autoClose){
       // Runs before the new Intent is made, so a screen that is already open is finished and not
       // reused.
       GroupActivity.inst?.finish()
   }

    val intent = Intent(this, GroupActivity::class.java)
    ActivityEx.addIntentPara(intent) {
        (it as GroupActivity).apply {
          disableKilled()
        }
    }
    return intent
}

class GroupActivity: ActCompat() {

    val popMenu by bind { createPopMenu(this) }
    val viewToolbar by bind { View_toolbar(this, find(R.id.viewToolbar), "团队说").setMenu(popMenu) }

    val pullView1 by bind { find<PullRefresh>(R.id.pullView1) }

    val lvListViewGroup by bind { find<ListView>(R.id.listViewGroup).toGroup_list_itemList(context) }

    val listViewGroup by bind { find<ListView>(R.id.listViewGroup) }
    val include_footer by bind { Group_list_footer(this, find(R.id.include_footer)) }


    val showList by bind {
        // Items are ordered by last_time, and secondSortId breaks ties by _id.
        ShowPullList<zz_group, Long>(context, lvListViewGroup, pullView1, { it.last_time }, { db.zzGroup })
                .apply {
                    secondSortId = { it._id }
                    newRefresh = true

                    api = showListApi(this@GroupActivity)
                    where = groupListWhere

                }

    }


    /**
     * Inserts before the first item whose last_time is not newer, which keeps the list newest
     * first; equal times put the new group ahead. Example: with times 9, 5, 2, a group at 5 goes
     * to index 1, and a group at 1 is appended.
     */
    fun insertGroup(group: zz_group) {
        for (i in 0..(lvListViewGroup.data.size - 1)) {
            val g = lvListViewGroup.get(i)
            if (group.last_time >= g.last_time) {
                lvListViewGroup.add(i, group);return
            }
        }
        lvListViewGroup.add(group)
        lvListViewGroup.update()
    }


    /**
     * Drops only the first item with a matching _id; if none matches, the list is left as it was
     * but is still refreshed.
     */
    fun removeGroup(gid: String) {
        for (i in 0..(lvListViewGroup.data.size - 1)) {
            val g = lvListViewGroup.get(i)
            if (g._id == gid) {
                lvListViewGroup.data.removeAt(i);break
            }
        }

        lvListViewGroup.update()
    }


    companion object {
        /**
         * The remove and reinsert order matters: insertGroup alone would leave the old copy, stale
         * in place.
         */
        fun updateList(act: GroupActivity, group: zz_group) {

            db.zzGroup.update(group)
            act.removeGroup(group._id)
            act.insertGroup(group)
        }

        /** 推送处理中在 GroupActivity.inst?.run{} 内调用 */
        @JvmName("updateListOf")
        fun GroupActivity.updateList(group: zz_group) = updateList(this, group)

        /**
         * The database rows are deleted even when no screen is open; the visible list changes only
         * through inst.
         */
        fun removeGroup(gid: String) {
            db.zzGroup.where { eq(it._id, gid) }.delete()
            inst?.removeGroup(gid)
        }

        fun updateGroup(gid: String, f: (group: zz_group) -> Unit) {

            // With no screen open, nothing is read or written, so f never runs.
            val act = inst ?: return

            // query the matching rows and apply f to each one
            val session = db.zzGroup.where { eq(it._id, gid) }
            session._initSelect()
            session.addCondition()
            val cur = session.connect.db!!.rawQuery(session.sqlStr, arrayOf<String>())
            // The finally block closes the cursor even if f or the update throws partway through
            // the rows.
            try {
                while (cur.moveToNext()) {
                    val group = session.cursorToObj(cur)
                    f(group)
                    updateList(act, group)
                }
            } finally {
                cur.close()
            }
        }


        var inst: GroupActivity? = null

    }



    override fun onCreateEx() {
        setContentView(R.layout.activity_group);renderAll()

        // The companion functions reach the screen through inst, which onDestoryEx clears while it
        // still names this screen.
        inst = this

        SpeechExt.inst.resultStr

    }


    override fun onPreDraw() {
    }


    val onAddGroup = MsgPush.addListener(PushType.newGroup) { push ->
        val group = Json.jsonToObj(push.dat, zz_group())

        if (group != null) {
            lvListViewGroup.add(group)
            // Sorts by last_time descending, then by _id descending when times are equal.
            lvListViewGroup.data?.sortWith(Comparator { l, r ->
                r.last_time.compareTo(l.last_time).let { if (it == 0) r._id.compareTo(l._id) else it }
            })
            lvListViewGroup.update()
            // The group is already shown before this insert; a database failure is only logged, so
            // the list keeps it.
            try {
                db.zzGroup.insert(group)
            } catch (e: Throwable) {
                df.logException(e, false)
            }
        }
    }

    override fun onResumeEx() {
        // Reloads the list from the start every time the screen comes back.
        showList.initData(0L, true)
        onAddGroup.setSecondListener(onResumeSecondListener)
    }

    override fun onPauseEx() {
        onAddGroup.setSecondListener(onPauseSecondListener)
    }

    override fun onDestoryEx() {
        if (inst === this) inst = null
        // Unregisters the push listener so new groups no longer reach this destroyed screen.
        onAddGroup.remove()

    }
}
