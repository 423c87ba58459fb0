/*
 * Shows one task's details and lets its creator edit, end, cancel or delete it. `task` is read
 * once from db.taskInfo and decides the toolbar menu and the chat footer's gid. onResumeEx fetches
 * TaskInfo.get each time, and showData fills the views and records that copy in `shown`. Menu and
 * quick-button entries are small function classes that either open TaskEditActivity or call apiZZB
 * and pass the response to a callback class. inst holds the live screen from onCreateEx to
 * onDestoryEx, and newMsg adds a chat message to lve when its gid matches the task.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.TaskInfo
import com.belnetia.teamin.model.apiZZB
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_msg
import com.belnetia.teamin.util.TextClick
import com.belnetia.teamin.view.Communication_footer_layout
import com.belnetia.teamin.view.DialogList
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_todo_chatList
import com.pelsazo.zzb.R
import com.pelsazo.zzb.WebViewActivity
import rxaa.df.ActivityEx
import rxaa.df.Func1
import rxaa.df.onClick
import rxaa.df.gone
import rxaa.df.show

fun Context?._TaskInfoActivity(tid: Long): Intent {
    val inte = Intent(this, TaskInfoActivity::class.java)
    // the parameters are applied to the activity once it is created
    ActivityEx.addIntentPara(inte) { act ->
        act as TaskInfoActivity
        act.tid = tid
    }
    return inte
}

/**
 * Deletes by the id of the locally read task, and does nothing when no local row was found.
 */
class deletePopAction(private val that:TaskInfoActivity):()->Unit {
	override fun invoke() {
		if(null==that.task)
			return
		apiZZB.taskDel(that.task!!.id).msg(true).activity(that).async(PopMenuDeleteCallback(that))
	}
}
/**
 * Opens the editor with the activity's tid, not with the id of `shown`.
 */
class editPopAction(val that:TaskInfoActivity):()->Unit {
	override fun invoke() {
		if(null==that.task)
			return
		that.startActivity(that._TaskEditActivity(that.tid))
	}
}

class TaskInfoActivity : ActCompat()  {
	var tid=0L
	companion object {
		var inst:TaskInfoActivity?=null
	}
	/**
	 * Null when the local table has no matching row; every use in this class checks for that
	 * before dereferencing.
	 */
	val task by bind({ db.taskInfo.where(taskLookup(this)).toOne() })
	/** The task as last shown (onResumeEx reloads it); the quick button hands it on. */
	var shown:TaskInfo?=null

	val  popMenu  by bind({
		 PopListMenu(this).setWidth(120).apply {
			 addItem("编辑", Func1 { editPopAction(this@TaskInfoActivity)() })
			 addItem("删除", Func1 { deletePopAction(this@TaskInfoActivity)() })
		 }
	})

	val viewToolbar by bind({
		val view=
				View_toolbar(context as AppCompatActivity, find<View>(R.id.viewToolbar), "详细")

		// only the task's own creator gets the edit/delete menu
		if(null!=task&&!task!!.notMyself())
			// The creator check runs once, when the toolbar is bound, using the local row rather
			// than the refreshed copy.
			view.setMenu(popMenu,true)

		view
	})

	/**
	 * Both pulls are disabled, so this screen offers no pull-to-refresh.
	 */
	val pullToRefreshView1 by bind( { find<PullRefresh>(R.id.pullToRefreshView1).disableFooter().disableHeader() })
	val textView1 by bind( { render( find<TextView>(R.id.textView1),{ }) })
	val task_exer by bind( { render( find<TextView>(R.id.task_exer),{ }) })
	val line1 by bind( { find<View>(R.id.line1) })
	val viewKehu by bind( { find<View>(R.id.viewKehu) })
	val imageViewKehu by bind( { find<ImageView>(R.id.imageViewKehu) })
	val textView3 by bind( { render( find<TextView>(R.id.textView3),{ }) })
	val task_date by bind( { render( find<TextView>(R.id.task_date),{ }) })
	val line2 by bind( { find<View>(R.id.line2) })
	val textView5 by bind( { render( find<TextView>(R.id.textView5),{ }) })
	/**
	 * Prefers the copy last fetched by onResumeEx and falls back to the local row before the first
	 * showData.
	 */
	val task_quik by bind( { render( find<ImageButton>(R.id.task_quik).onClick {
		if(null!=task)
			taskQuickClick(shown?:task!!)
	},{ }) })
	val task_content by bind( { render( find<TextView>(R.id.task_content),{ }) })
	val line3 by bind( { find<View>(R.id.line3) })

	val task_kehu by bind( { find<TextView>(R.id.task_kehu) })
	val task_creater by bind( { render( find<TextView>(R.id.task_creater),{ }) })
	val task_create_date by bind( { render( find<TextView>(R.id.task_create_date),{ }) })
	val taskState by bind( { render( find<TextView>(R.id.taskState),{ }) })
	val taskID by bind( { render( find<TextView>(R.id.taskID),{ }) })
	val list_chat by bind( { find<LinearLayout>(R.id.list_chat) })
	/**
	 * With no local task the footer gets an empty gid; it is hidden as soon as it is built.
	 */
	val communication_footer by bind({ Communication_footer_layout(context,
			find<View>(R.id.communication_footer),task?.gid?:"",tid)
		.apply { gone } })
	val lve by bind({toItem_todo_chatList(list_chat,this )})
	val viewContact by bind( { find<LinearLayout>(R.id.viewContact) })
	val textContact by bind( { render( find<TextView>(R.id.textContact),{ }) })
	val imageContact by bind( { find<ImageView>(R.id.imageContact) })
	/**
	 * 结束任务 sends state 2 and 取消任务 sends state 3 through the quick action classes below.
	 */
	fun taskQuickClick(task:TaskInfo)
	{
		DialogList(this).addItem("结束任务",Func1 { quickEndAction(this,task)() })
			.addItem("取消任务",Func1 { quickCancelAction(this,task)() }).show()
	}
	fun showData(task:TaskInfo){
		shown=task
		task_exer.text=(task.whoNames())
		TextClick.setTextSpan(this,task_content, task.content)
		task_date.text="${task.endate} ${task.entime}"
		task_create_date.text=task.creatstm
		// The creator's name is looked up under the key formed by owner followed by
		// cfg.userDat.ccn.
		val name=cfg.getPeopleName(task.owner+cfg.userDat.ccn)
		task_creater.text=name
		// The quick end/cancel button is shown only when notMyself() is false for this copy.
		if(task.notMyself())
			task_quik.gone
		else
			task_quik.show
		taskState.text = task.state
		taskID.text = task.id.toString()
		task_kehu.text = task.cu_id.show
		textContact.text = task.con_id.show

		// The contact row is made tappable only for a positive id and opens WebViewActivity with
		// contactUrl as "imgurl"; the customer row below works the same way with kehuUrl.
		if(task.con_id.real>0) {
			imageContact.show
			viewContact.onClick {
				val intent = Intent(context, WebViewActivity::class.java)
				intent.putExtra("imgurl",task.contactUrl)
				context.startActivity(intent)
			}
		}
		else
			imageContact.gone

		if(task.cu_id.real>0) {
			imageViewKehu.show
			viewKehu.onClick {
				val intent = Intent(context, WebViewActivity::class.java)
				intent.putExtra("imgurl",task.kehuUrl)
				context.startActivity(intent)
			}
		}
		else
			imageViewKehu.gone
	}
	override fun onCreateEx() {
		setContentView(R.layout.activity_task_info)
		renderAll()
		inst=this
	}

	override fun onPreDraw() {
	}


	/**
	 * Messages are matched on the locally read task's gid, so they are dropped when there is no
	 * local row.
	 */
	fun newMsg(msg: zz_msg) {
		if(msg.gid!= task?.gid )
			return
		// insert before the first message with a smaller id, otherwise append
		lve.data.forEachIndexed{i,m->
			if(msg._id>m._id)
			{
				// The list stays in descending _id order: with ids [9, 5, 2], a message with id 7
				// goes in at index 1. Because forEachIndexed is inline, this return leaves newMsg
				// itself and skips the append below.
				lve.add(i,msg)
				return
			}
		}
		lve.add(msg)
	}
	override fun onResumeEx() {
		// The task is refetched on every resume, so changes saved in TaskEditActivity appear on
		// return. `task` is not refetched, so the menu and the footer keep their first values.
		TaskInfo.get(tid, {it->showData(it)})
		if(!isFirst())
		{
		}
	}
	override fun onPauseEx() {
	}

	override fun onDestoryEx(){
		// Cleared so that no one calls back into a destroyed screen.
		inst=null
	}

	// the footer's picture picker answers here
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		communication_footer.onActivityResult(requestCode, resultCode, data)
	}



}

class quickEndAction(private val that:TaskInfoActivity,private val task:TaskInfo):()->Unit {
	override fun invoke() {
		// State 2 is the code behind the 结束任务 entry; the result goes to QuickEndCallback along
		// with this task.
		apiZZB.taskState(task.id, 2).msg(true).activity(that).async(QuickEndCallback(that,task))
	}
}
class quickCancelAction(private val that:TaskInfoActivity,private val task:TaskInfo):()->Unit {
	override fun invoke() {
		// State 3 is the code behind the 取消任务 entry; the result goes to QuickCancelCallback.
		apiZZB.taskState(task.id, 3).msg(true).activity(that).async(QuickCancelCallback(that,task))
	}
}
