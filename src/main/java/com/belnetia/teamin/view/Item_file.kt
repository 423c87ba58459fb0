/*
 * Sorts directory listings and shows them as a file-selection list. Directories come first, then
 * names compared case-insensitively. Each file row shows its size and a box that is ticked when
 * selectFile holds its absolute path.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.pelsazo.zzb.R
import rxaa.df.ListViewEx
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.show
import rxaa.df.toByteString
import java.io.File

/** 目录列表 (目录在前, 按名字排序); listFiles 为 null 时为空 */
fun Array<out File>?.toList(): List<File> {
    // false sorts before true, so directories, for which !isDirectory is false, come first. For
    // example, b.txt, Docs and a.txt become Docs, a.txt, b.txt.
    return (this ?: arrayOf()).sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.toLowerCase() }))
}

/**
 * 文件选择列表的一项: 名字, 大小, 选中框
 */
class Item_file(context: Context) : ViewEx(context) {

    val textName: TextView by bind { find<TextView>(R.id.textName) }
    val textInfo: TextView by bind { find<TextView>(R.id.textInfo) }
    val checkBox: CheckBox by bind { find<CheckBox>(R.id.checkBox) }

    init {
        setContentView(R.layout.item_file)
        renderAll()
    }
}

/**
 * 文件列表, 选中的文件 (selectFile 中的) 打勾
 */
fun toItem_fileList(lv: ListView, cont: Context, selectFile: HashMap<String, File>): ListViewEx<File> {
    val lve = ListViewEx<File>(cont, lv)
    lve.showItem = { index: Int, view: View? ->
        val v = view ?: Item_file(cont).setViewToTag()
        try {
            val m = v.tag as Item_file
            val f = lve.get(index)
            // A trailing slash marks directories, which show no size and no check box.
            m.textName.text = if (f.isDirectory) f.name + "/" else f.name
            if (f.isDirectory) {
                m.textInfo.text = ""
                m.checkBox.gone
            } else {
                m.textInfo.text = f.length().toByteString()
                m.checkBox.show
                // Keyed by absolute path, so selectFile must use that same key.
                m.checkBox.isChecked = selectFile.containsKey(f.absolutePath)
            }
        } catch (e: Throwable) {
            df.logException(e)
        }
        v
    }
    return lve
}
