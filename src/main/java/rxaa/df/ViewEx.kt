/*
 * Holds one root view, inflated from a layout id or given ready-made, and serves the BindEx
 * lookups and visibility helpers from it. setContentView must run before mainView, findViewEx or
 * setViewToTag, which throw until it has.
 */
package rxaa.df

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * 视图控制器: 从布局创建或包装已有视图
 */
open class ViewEx(val context: Context) : BindEx {

    override val bindList = ArrayList<Lazy<*>>()

    private var root: View? = null

    /** 根视图 */
    val mainView: View
        get() = root ?: throw IllegalStateException("setContentView not called")

    override fun findViewEx(id: Int): View? = mainView.findViewById(id)

    fun setContentView(layoutId: Int) {
        // Inflated with no parent, so the view is attached nowhere until the caller adds it.
        root = LayoutInflater.from(context).inflate(layoutId, null)
    }

    fun setContentView(view: View) {
        root = view
    }

    fun setViewToTag(): View {
        mainView.tag = this
        return mainView
    }
}
