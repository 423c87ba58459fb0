/*
 * Wraps a ListView so each zz_notify row is drawn and handled by an Item_notify_msg controller
 * kept in the row view's tag. Rows are grouped under a time header that appears only where the
 * minute bucket changes from the row before. Clicking an unread row marks it read on the server
 * and in the local table, then opens a detail screen, a web view or a notice, depending on the
 * item's fields. Every callback looks the controller up from the tag and does nothing if it is
 * absent.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_notify
import com.pelsazo.zzb.R
import com.pelsazo.zzb.WebViewActivity
import com.pelsazo.zzb.jike.JiKe_CollectDetailActivity

import rxaa.df.ListViewEx
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.show
import rxaa.df.todayString
import android.widget.ListView

/**
 * 转换成强类型特化后的listView
 */
fun ListView.toItem_notify_msgList(cont: Context): ListViewEx<zz_notify> {
    // Recycled views are reused; a new row view is built only when none is passed in.
    val lve = ListViewEx<zz_notify>(cont, this)
    //显示项目回调
    lve.showItem = { index: Int, view: View? ->
        var view: View? = view
        var dat = lve.get(index)
        if (view == null) {
            //没有视图时 创建一个新视图
            view = Item_notify_msg(cont).setViewToTag()
        }
        try {
            //获取视图控制器
            var m = view!!.tag as Item_notify_msg?
            //渲染视图
            if (m != null) m.showItem(dat, index, lve.data)
        } catch (e: Throwable) {
            // A rendering failure is logged and the view is still returned, so the list keeps the
            // row.
            df.logException(e)
        }
        view
    }
    lve.onItemClick = {
        index: Int, view: View ->
        var m = view.tag as Item_notify_msg?
        var dat = lve.get(index)
        if (m != null) m.click(dat, index, lve)

    }

    lve.onItemLongClick = {
        index: Int, view: View ->
        var m = view.tag as Item_notify_msg?
        var dat = lve.get(index)
        if (m != null) m.longClick(dat, index) else false
    }

    return lve
}

class Item_notify_msg(context: Context, view: View? = null) : ViewEx(context) {

    val textTime: TextView by bind { find(R.id.textTime) }
    val viewContent: LinearLayout by bind { find(R.id.viewContent) }
    val textContent1: TextView by bind { find(R.id.textContent1) }
    val textContent2: TextView by bind { find(R.id.textContent2) }
    val imageIcon: ImageView by bind { find(R.id.imageIcon) }
    val textDetial: TextView by bind { find(R.id.textDetial) }

    /**
     * A passed-in view is used as it is; otherwise the item_notify_msg layout is inflated.
     */
    init {
        if (view != null) {
            setContentView(view)
        } else {
            setContentView(R.layout.item_notify_msg)
        }

        renderAll()

    }


    fun showItem(dat: zz_notify, index: Int, list: List<zz_notify>?) {
        // The header shows for the first row, or when add_time divided by 60 differs from the
        // previous row. For example, 120 and 179 both give 2 and share one header, while 180 gives
        // 3 and starts a new one. With a null list, no header is shown.
        if (list != null && (index <= 0 || list.get(index - 1).add_time / 60 != dat.add_time / 60)
                ) {
            textTime.show
            val time = cfg.calendar(dat.add_time)
            textTime.text = time.todayString()
        } else {
            textTime.gone
        }
        imageIcon.setImageResource(dat.iconRes())
        textContent1.text = dat.title
        textContent2.text = Html.fromHtml(dat.txt)

        // Only unread == 1 gets the darker title background; any other value is drawn as read.
        if (dat.unread == 1L) {
            textContent1.setBackgroundColor(0xFF687A8C.toInt())
        } else {
            textContent1.setBackgroundColor(0xFFBDBDBD.toInt())
        }

    }

    /**
     * The navigation below does not wait for this request; its result only updates the read state
     * later.
     */
    fun click(dat: zz_notify, index: Int, lve: ListViewEx<zz_notify>) {
        if (dat.unread == 1L) {
            //尝试标记为已读
            api.notifyRead(dat._id).async {
                // On success, the in-memory item, the local row with the same _id and the list
                // display are all updated, so the unread color clears. Otherwise, a non-empty
                // server message is shown.
                if (it.status == 1 && it.dat != null) {
                    //本地数据库标记为已读
                    dat.unread = 0
                    db.zzNotify.where { eq(it._id, dat._id) }.update {
                        it.unread = 0
                    }
                    lve.update()
                } else if (it.msg.length > 0) df.msg(it.msg)
            }

        }
        // jk_collect items open the detail screen by zzb_id. Others with a non-empty url open the
        // web view with genUrl(), and the rest only show a notice.
        if (dat.table == "jk_collect") {
            val inte = Intent(context, JiKe_CollectDetailActivity::class.java)
            inte.putExtra("id", dat.zzb_id)
            context.startActivity(inte)
        } else if (dat.url.length > 0) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("imgurl", dat.genUrl())
            context.startActivity(intent)
        } else {
            df.msg("请在PC端操作或查看详情")
        }
    }


    /**
     * Always returns false, so long presses do nothing here.
     */
    fun longClick(dat: zz_notify, index: Int): Boolean {
        return false
    }

}
