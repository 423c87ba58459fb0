/*
 * Binds a list of items to a container. data holds the items, showItem turns an index and a
 * reusable view into a row view, and every add or clear calls update. For an AdapterView the
 * shared adapter reads data directly, and click positions are shifted back by headerCount. Any
 * other ViewGroup has its rows after the headers removed and rebuilt on each update, and the old
 * row at the same index is offered for reuse. Changing data directly needs a manual update call.
 */
package rxaa.df

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView

/**
 * 强类型列表: data 为数据, showItem 生成行视图; add/clear 后自动刷新.
 * listView 为 AdapterView 时用适配器, 其它容器 (如 LinearLayout) 则每次刷新重新加入各行视图.
 */
class ListViewEx<T>(val context: Context, val listView: ViewGroup) {

    val data = ArrayList<T>()

    /** 显示第 index 项: 参数为可复用的视图, 返回行视图 */
    var showItem: (Int, View?) -> View? = { _, v -> v }

    @set:JvmName("assignOnItemClick")
    var onItemClick: (Int, View) -> Unit = { _, _ -> }

    @set:JvmName("assignOnItemLongClick")
    var onItemLongClick: (Int, View) -> Boolean = { _, _ -> false }

    /** 每次 update() 之后 */
    var onUpdate: () -> Unit = {}

    private var headerCount = 0

    val adapter = object : BaseAdapter() {
        override fun getCount(): Int = data.size
        override fun getItem(position: Int): Any? = data[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
                showItem(position, convertView) ?: View(context)
    }

    init {
        if (listView is AdapterView<*>) {
            @Suppress("UNCHECKED_CAST")
            (listView as AdapterView<android.widget.Adapter>).adapter = adapter
            listView.setOnItemClickListener { _, view, position, _ ->
                val i = position - headerCount
                if (i in data.indices) onItemClick(i, view)
            }
            listView.setOnItemLongClickListener { _, view, position, _ ->
                val i = position - headerCount
                // Returns false for headers so that their long press is not consumed.
                i in data.indices && onItemLongClick(i, view)
            }
        }
    }

    fun setOnItemClick(f: (Int, View) -> Unit) {
        onItemClick = f
    }

    fun setOnItemLongClick(f: (Int, View) -> Boolean) {
        onItemLongClick = f
    }

    operator fun get(i: Int): T = data[i]

    fun size(): Int = data.size

    fun add(item: T) {
        data.add(item)
        update()
    }

    fun add(list: List<T>) {
        data.addAll(list)
        update()
    }

    fun add(index: Int, item: T) {
        data.add(index, item)
        update()
    }

    fun add(index: Int, list: List<T>) {
        data.addAll(index, list)
        update()
    }

    fun clear() {
        data.clear()
        update()
    }

    /** 数据改变后刷新视图 */
    fun update() {
        if (listView is AdapterView<*>) {
            adapter.notifyDataSetChanged()
        } else {
            val old = ArrayList<View>()
            // Collected before removal so that showItem can reuse the old row views.
            for (i in headerCount until listView.childCount) old.add(listView.getChildAt(i))
            listView.removeViews(headerCount, listView.childCount - headerCount)
            for (i in data.indices) {
                val v = showItem(i, old.getOrNull(i)) ?: continue
                // Set after showItem, so these listeners replace any set inside it and capture the
                // row's index i.
                v.setOnClickListener { onItemClick(i, it) }
                v.setOnLongClickListener { onItemLongClick(i, it) }
                listView.addView(v)
            }
        }
        onUpdate()
    }

    fun addHeader(v: View) {
        // A ListView keeps header views apart from its rows; any other container gets the view
        // inserted after the earlier headers and before the rows.
        if (listView is ListView) listView.addHeaderView(v)
        else listView.addView(v, headerCount)
        // Counted in both cases, because AdapterView positions and child indices both include the
        // headers.
        headerCount++
    }

    fun addHeader(v: ViewEx) = addHeader(v.mainView)
}
