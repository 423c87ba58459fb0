/*
 * A vertical LinearLayout that wraps its first AbsListView child between a header text and a
 * footer text. When the list is at its top or bottom, a drag far enough calls pullRefreshing or
 * pullLoading. The flag set on release blocks further pulls in that direction until the owner
 * calls RefreshHeaderComplete or RefreshFooterComplete.
 */
package com.belnetia.teamin.customView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 下拉刷新/上拉加载容器: 包住一个列表, 列表在顶部时下拉调用 pullRefreshing, 在底部时上拉调用 pullLoading
 */
class PullRefresh @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var pullRefreshing: () -> Any = {}
    var pullLoading: () -> Any = {}

    private var headerEnable = true
    private var footerEnable = true
    private var refreshing = false
    private var loading = false
    private var downY = 0f

    /**
     * This is 60 dp in pixels. At density 3 it is 180 px to trigger, and the intercept threshold
     * of a quarter is 45 px.
     */
    private val pullDistance = 60 * resources.displayMetrics.density
    private val header = TextView(context).apply { gravity = Gravity.CENTER; text = "正在刷新..."; visibility = View.GONE }
    private val footer = TextView(context).apply { gravity = Gravity.CENTER; text = "正在加载..."; visibility = View.GONE }

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // These are added after inflation so the header comes before the children declared in XML
        // and the footer comes after them.
        addView(header, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(footer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun disableFooter(): PullRefresh {
        footerEnable = false
        return this
    }

    fun disableHeader(): PullRefresh {
        headerEnable = false
        return this
    }

    fun setOnHeaderRefreshListener(f: () -> Unit): PullRefresh {
        pullRefreshing = f
        return this
    }

    fun RefreshHeaderComplete() {
        refreshing = false
        header.visibility = View.GONE
    }

    fun RefreshFooterComplete() {
        loading = false
        footer.visibility = View.GONE
    }

    private fun list(): AbsListView? {
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v is AbsListView) return v
        }
        return null
    }

    private fun atTop(): Boolean {
        val lv = list() ?: return true
        // An empty list counts as at the top. Otherwise item 0 must be visible with its top not
        // above the top padding.
        return lv.childCount == 0 || (lv.firstVisiblePosition == 0 && lv.getChildAt(0).top >= lv.paddingTop)
    }

    private fun atBottom(): Boolean {
        val lv = list() ?: return true
        val n = lv.childCount
        // At density-independent terms, a count of 20 needs lastVisiblePosition 19, with that
        // row's bottom inside the padded height.
        return n == 0 || (lv.lastVisiblePosition == lv.count - 1 && lv.getChildAt(n - 1).bottom <= lv.height - lv.paddingBottom)
    }

    /** 拉动方向: 1 下拉, -1 上拉, 0 无 */
    private fun pullDir(dy: Float): Int {
        if (dy > 0 && headerEnable && !refreshing && atTop()) return 1
        if (dy < 0 && footerEnable && !loading && atBottom()) return -1
        return 0
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            // The gesture is taken from the list only when a pull is possible and the finger has
            // moved more than a quarter of pullDistance, so small moves still scroll the list.
            MotionEvent.ACTION_MOVE -> return pullDir(ev.y - downY) != 0 && Math.abs(ev.y - downY) > pullDistance / 4
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val dy = ev.y - downY
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            // The list follows half the finger distance while a pull is possible and snaps back to
            // 0 otherwise.
            MotionEvent.ACTION_MOVE -> list()?.translationY = if (pullDir(dy) != 0) dy / 2 else 0f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                list()?.translationY = 0f
                // A cancel only resets the offset. A release must cover the full pullDistance, and
                // pullDir is checked again at that moment.
                if (ev.action == MotionEvent.ACTION_UP && Math.abs(dy) >= pullDistance) {
                    val dir = pullDir(dy)
                    if (dir == 1) {
                        refreshing = true
                        header.visibility = View.VISIBLE
                        pullRefreshing()
                    } else if (dir == -1) {
                        loading = true
                        footer.visibility = View.VISIBLE
                        pullLoading()
                    }
                }
            }
        }
        return true
    }
}
