/*
 * Exercises the task list, editor and detail screens through Robolectric against the task store of
 * the server that Host.pointAtStandIn points at. Each test signs in, empties the tasks array, and
 * seeds tasks straight into the server store with seed, as another client would have made them.
 * Screens are opened either from Intents built by the app's helpers or from the activity a
 * previous screen started. Results are checked in three places (the server store through stored,
 * the open list screen, and the local taskInfo table), so a change must reach all of them.
 */
package com.belnetia.teamin.actvity

import android.app.AlertDialog
import android.view.View
import android.widget.ListView
import com.belnetia.teamin.model.LoginInit
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.pelsazo.zzb.Host
import com.pelsazo.zzb.R
import com.pelsazo.zzb.WebViewActivity
import com.pelsazo.zzb.firstpage.ZZBActivity
import com.pelsazo.zzb.firstpage.doZZB
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rxaa.df.df
import rxaa.df.getString
import standin.StandInServer
import standin.TaskApi

/** Issue 8: the task list, editor and detail against the stand-in CRM (TASKLIST / TASKCRUD / TASKVIEW). */
@RunWith(RobolectricTestRunner::class)
class TaskScreensTest {
    /**
     * The signed-in user's part, used as owner and in the who list of seeded tasks. It is set in
     * signIn after LoginInit has filled cfg.userDat.
     */
    lateinit var me: String

    @Before
    fun signIn() {
        // alice of acme signs in at the CRM, as the login screen does
        Host.pointAtStandIn()
        LoginInit.init(Host.signIn(RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication())
        me = cfg.userDat.part
        // Each test starts from an empty tasks array, so counts such as the 13 seeded tasks, or
        // the empty store in aTaskWithoutContentIsNotSent, are exact.
        TaskApi.store().root.put("tasks", JSONArray())
    }

    /** A task in the server's store, as another client made it. */
    fun seed(content: String, owner: String = me, who: String = "$me,"): Long {
        // Ids come from nextId on the store's task counter. The listing test expects later seeds
        // to be listed first.
        val id = TaskApi.store().nextId("task", 1000)
        // who is a comma-ended list of parts, and wpower holds only the owner. Status 1 is the
        // open state that endingAndCancellingShowInTheDetailAndTheList moves to 2 or 3. The end
        // date is today, from df.calendar().
        TaskApi.store().add("tasks", JSONObject().put("id", id).put("ccn", cfg.userDat.ccn).put("owner", owner)
                .put("wpower", JSONArray().put(owner)).put("who", who).put("content", content).put("status", 1)
                .put("endate", df.calendar().getString()).put("entime", "18:00").put("creatstm", "2026-12-01 09:00").put("gid", ""))
        return id
    }

    /**
     * Returns the task's JSON from the server store, or null once it is gone;
     * theOwnerDeletesTheTask relies on the null.
     */
    fun stored(id: Long) = TaskApi.store().find("tasks", "id", id)

    /**
     * Builds and fully sets up a TaskListActivity. Its first page loads asynchronously, so callers
     * wait on the list size.
     */
    fun list() = Robolectric.buildActivity(TaskListActivity::class.java).setup().get()

    /**
     * Opens the detail for one task id through the Intent helper _TaskInfoActivity.
     */
    fun detail(id: Long) = Robolectric.buildActivity(TaskInfoActivity::class.java,
            RuntimeEnvironment.getApplication()._TaskInfoActivity(id)).setup().get()

    fun until(what: String, cond: () -> Boolean) = Host.waitFor(what) { cond() }

    @Test
    fun listShowsTheNewestPageAndPagesBack() {
        // Worked case: 13 tasks are seeded. The first page holds 10 of them newest first, from the
        // 13th down to the 4th. A pull-to-load then appends the remaining 3 at the end.
        val ids = (1..13).map { seed("任务$it") }
        val act = list()
        until("first page") { act.lvListViewTask.size() == 10 }
        assertEquals(ids.reversed().take(10), act.lvListViewTask.data.map { it.id })

        // pullLoading asks for the next page, as a pull at the end of the list would.
        act.pullView1.pullLoading()
        until("second page") { act.lvListViewTask.size() == 13 }
        assertEquals(ids.reversed(), act.lvListViewTask.data.map { it.id })
    }

    @Test
    fun aNewTaskIsSavedAndShownAtTheTopOfTheList() {
        // One older task makes the list non-empty. The test can then wait for the first load
        // before adding, and see the new task placed above the old one.
        seed("旧任务")
        val listAct = list()
        until("list") { listAct.lvListViewTask.size() >= 1 }
        listAct.imagebutton_add.performClick()
        // The editor is built from the Intent the list just fired, so the list that started it
        // stays open and is the one checked afterwards.
        val edit = Robolectric.buildActivity(TaskEditActivity::class.java,
                shadowOf(listAct).nextStartedActivity).setup().get()

        edit.editContent.setText("拜访远航贸易")
        edit.buttonSave.performClick()
        until("saved") { edit.isFinishing }

        val top = listAct.lvListViewTask[0]
        assertEquals("拜访远航贸易", top.content)
        assertEquals("拜访远航贸易", stored(top.id)!!.getString("content"))
        assertEquals(me, stored(top.id)!!.getString("owner"))
    }

    @Test
    fun editingChangesTheTaskOnTheServerAndInTheList() {
        val id = seed("初稿")
        val listAct = list()
        until("list") { listAct.lvListViewTask.size() >= 1 }
        // Opens the editor for an existing id via _TaskEditActivity. The content arrives from the
        // server later.
        val edit = Robolectric.buildActivity(TaskEditActivity::class.java, listAct._TaskEditActivity(id)).setup().get()
        // Waits for the loaded text before typing, so the setText that follows is not replaced
        // when the load arrives.
        until("loaded") { edit.editContent.text.toString() == "初稿" }

        edit.editContent.setText("定稿")
        edit.buttonSave.performClick()
        until("saved") { edit.isFinishing }
        assertEquals("定稿", stored(id)!!.getString("content"))
        // The edited task is expected at index 0 of the open list, where it is the only task.
        assertEquals("定稿", listAct.lvListViewTask[0].content)
    }

    @Test
    fun detailShowsTheTaskAndOpensItsCustomer() {
        val id = seed("整理报价单")
        // cu_id is an object holding the customer id in real and the name in show. real 11 becomes
        // id=11 in the page URL opened below.
        stored(id)!!.put("cu_id", JSONObject().put("real", 11).put("show", "远航贸易有限公司"))
        val act = detail(id)
        until("shown") { act.task_content.text.toString() == "整理报价单" }
        assertEquals("未结束", act.taskState.text.toString())
        assertEquals(id.toString(), act.taskID.text.toString())
        // The date line is endate and entime joined by one space: today plus 18:00 for a seeded
        // task.
        assertEquals("${df.calendar().getString()} 18:00", act.task_date.text.toString())
        assertEquals("远航贸易有限公司", act.task_kehu.text.toString())
        assertEquals(View.GONE, act.imageContact.visibility)

        act.viewKehu.performClick()
        val page = shadowOf(act).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals(StandInServer.base() + "/mx/run/#!/c=view&a=customer&id=11", page.getStringExtra("imgurl"))
    }

    @Test
    fun endingAndCancellingShowInTheDetailAndTheList() {
        val ids = listOf(seed("任务A"), seed("任务B"))
        val listAct = list()
        until("list") { listAct.lvListViewTask.size() >= 2 }
        // 结束任务 (item 0) gives status 2, 取消任务 (item 1) status 3, each right after an edit (编辑)
        for ((item, state) in listOf(0 to "已结束", 1 to "已取消")) {
            // item is both the index into ids and the quick dialog's item, so the first task is
            // ended and the second is cancelled.
            val id = ids[item]
            val screen = Robolectric.buildActivity(TaskInfoActivity::class.java,
                    RuntimeEnvironment.getApplication()._TaskInfoActivity(id)).setup()
            val act = screen.get()
            until("shown") { act.taskState.text.isNotEmpty() }
            act.viewToolbar.imageMenu.performClick()
            // Menu item 0 of the detail opens the editor for this task.
            shadowOf(act.popMenu.popup!!.contentView as ListView).performItemClick(0)
            val edit = Robolectric.buildActivity(TaskEditActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
            until("loaded") { edit.editContent.text.isNotEmpty() }
            edit.editContent.setText("改过的任务$item")
            edit.buttonSave.performClick()
            until("saved") { edit.isFinishing }
            // Brings the detail back to the foreground after the editor closes, as returning to it
            // would. The content asserts below expect it to show the edit.
            screen.pause().resume()

            act.task_quik.performClick()
            shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(item)
            until(state) { act.taskState.text.toString() == state }
            // After each action, the server status, the list's state text, the detail's content
            // and the local taskInfo row must all agree.
            assertEquals(item + 2, stored(id)!!.getInt("status"))
            assertEquals(state, listAct.lvListViewTask.data.first { it.id == id }.state)
            assertEquals("改过的任务$item", act.task_content.text.toString())
            assertEquals("改过的任务$item", listAct.lvListViewTask.data.first { it.id == id }.content)
            assertEquals("改过的任务$item", db.taskInfo.where { eq(it.id, id) }.toOne()!!.content)
        }
    }

    @Test
    fun aTaskWithoutContentIsNotSent() {
        val edit = Robolectric.buildActivity(TaskEditActivity::class.java).setup().get()
        // Nothing was typed, so the save is refused at once. The toast, the still-open editor and
        // the empty store are checked without any waiting.
        edit.buttonSave.performClick()
        assertEquals("请输入任务内容", ShadowToast.getTextOfLatestToast())
        assertTrue(!edit.isFinishing)
        assertEquals(0, TaskApi.store().list("tasks").length())
    }

    @Test
    fun theOwnerDeletesTheTask() {
        val id = seed("要删除的任务")
        val listAct = list()
        until("list") { listAct.lvListViewTask.size() >= 1 }
        val act = detail(id)
        // The menu shows because the seeded owner is the signed-in user;
        // othersSeeNoMenuAndNoQuickButton covers the opposite case.
        assertEquals(View.VISIBLE, act.viewToolbar.imageMenu.visibility)

        act.viewToolbar.imageMenu.performClick()
        val menu = act.popMenu.popup!!.contentView as ListView
        // Menu item 1 deletes the task. The detail finishes once the server has removed it, and
        // the local taskInfo row goes with it.
        shadowOf(menu).performItemClick(1)
        until("deleted") { act.isFinishing }
        assertNull(stored(id))
        assertNull(db.taskInfo.where { eq(it.id, id) }.toOne())
    }

    @Test
    fun othersSeeNoMenuAndNoQuickButton() {
        // Owner is another part, and the signed-in user appears only in who, so the detail must
        // offer neither the menu nor the quick button.
        val id = seed("别人的任务", owner = "02", who = "$me,")
        list().also { l -> until("list") { l.lvListViewTask.size() >= 1 } }
        val act = detail(id)
        until("shown") { act.task_content.text.isNotEmpty() }
        assertTrue(act.viewToolbar.imageMenu.visibility != View.VISIBLE)
        assertEquals(View.GONE, act.task_quik.visibility)
    }

    @Test
    fun theHomeScreensQuickPopupCreatesATask() {
        // The menu data is set up before ZZBActivity is built. The test then reaches the task
        // editor through the home screen's quick popup.
        doZZB.doZZB(RuntimeEnvironment.getApplication()).initMenudata()
        val home = Robolectric.buildActivity(ZZBActivity::class.java).setup().get()
        home.findViewById<View>(R.id.viewQuick).performClick()
        // The popup is found as the application's latest popup window, and its task entry starts
        // the editor.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.popup_task).performClick()
        val edit = Robolectric.buildActivity(TaskEditActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()

        edit.editContent.setText("回访星河物流")
        edit.buttonSave.performClick()
        until("saved") { edit.isFinishing }
        // The store must hold exactly one task, the new one, because signIn emptied it.
        assertEquals(listOf("回访星河物流"), TaskApi.store().list("tasks").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("content") } })
    }
}
