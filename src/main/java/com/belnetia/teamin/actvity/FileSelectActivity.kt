/*
 * Lets the user browse directories from a disk list and pick one or more files, then hands the
 * selection to a callback. The path shown in textViewMenu acts as navigation state: tapping a
 * directory appends its name, and the back key strips the last segment and reloads the list.
 * selectFile, keyed by absolute path, is shared with the file list and the toolbar, which shows
 * the selected count and a cancel button. OK finishes the activity before invoking the callback.
 */
package com.belnetia.teamin.actvity

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_fileList
import com.belnetia.teamin.view.toList
import com.pelsazo.zzb.R
import java.io.File
import java.util.HashMap
import rxaa.df.FileExt
import rxaa.df.Func1
import rxaa.df.df
import rxaa.df.hide
import rxaa.df.onClick
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * Builds the launch Intent; the block given to ActivityEx.addIntentPara casts its argument to
 * FileSelectActivity and copies both parameters into the activity's fields.
 */
fun Context?._FileSelectActivity(multSelect: Boolean, selectRes: Func1<HashMap<String, File>>): Intent {

    val intent = Intent(this, FileSelectActivity::class.java)
    ActivityEx.addIntentPara(intent) {
        (it as FileSelectActivity).apply {
            mMultSelect = multSelect
            mSelectRes = selectRes

        }
    }
    return intent
}

class FileSelectActivity : ActCompat() {

    /**
     * Receives the selection map on OK; if null, OK just closes.
     */
    internal var mSelectRes: Func1<HashMap<String, File>>? = null

    //region prop


    var prevMenu: File? = null

    /**
     * Keyed by absolutePath so tapping the same file again removes it; this same map instance is
     * passed to toItem_fileList.
     */
    internal var selectFile = HashMap<String, File>()
    /**
     * When false, each file tap clears the map first, so at most one file stays selected.
     */
    internal var mMultSelect = true

    //endregion

    //region IOC view
    val viewToolbar by bind {
        // The right-hand button clears the whole selection rather than leaving the screen.
        View_toolbar(context as AppCompatActivity, find(R.id.viewToolbar), "文件选择")
                .setRightButton("取消") {
                    onCancelSelect()
                }
    }

    val textViewMenu by bind {
        render(find<TextView>(R.id.textViewMenu)) {
        }
    }
    val lvListViewFile by bind {
        toItem_fileList(find<ListView>(R.id.listViewFile), context, selectFile)
    }

    val listViewFile by bind {
        find<ListView>(R.id.listViewFile)
    }


    val textViewOK by bind {
        render(find<TextView>(R.id.textViewOK)) {
        }.onClick {
            onOK()
        }
    }

    //endregion

    //region method

    internal fun initTitle() {
        viewToolbar.title = "文件选择"
        viewToolbar.textViewRight.visibility = View.INVISIBLE

    }

    private fun onBack() {
        finish()
    }


    internal fun onOK() {

        // An empty selection shows a message and keeps the activity open.
        if (selectFile.size < 1)
            df.msg("请选择文件")
        else {
            // Finishes before the callback runs; any exception the callback throws is only logged.
            finish()
            mSelectRes?.let { cb ->
                try {
                    cb.run(selectFile)
                } catch (e: Exception) {
                    df.logException(e)
                }
            }
        }
    }

    internal fun onCancelSelect() {
        initTitle()
        selectFile.clear()
        lvListViewFile.update()
    }

    //endregion

    //region ActivityEx override




    override fun onBackPressed() {

        val str = textViewMenu.text.toString()
        // At the root the normal back behaviour closes the activity.
        if (str == "/") {
            super.onBackPressed()
        } else {
            try {
                // Searching from length-2 skips the trailing slash: "/sdcard/Download/" finds '/'
                // at 7, giving "/sdcard/"; "/sdcard/" finds '/' at 0, giving "/".
                val i = str.lastIndexOf("/", str.length - 2) + 1
                val menu = str.substring(0, i)
                textViewMenu.text = menu
                // Returning to "/" shows the disk list again instead of a directory listing.
                if (menu == "/") {
                    lvListViewFile.clear()
                    lvListViewFile.add(FileExt.getDiskList())
                } else {
                    // The shown path is resolved under /mnt first, then under /storage if that
                    // does not exist.
                    var fi = File("/mnt/$menu")
                    if(!fi.exists()){
                        fi= File("/storage/$menu")
                    }

                    lvListViewFile.clear()
                    lvListViewFile.add(fi.listFiles().toList())
                }
            } catch (e: Exception) {
                df.logException(e)
            }

        }
    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_file_select)



        renderAll()

        viewToolbar.textViewRight.hide

        //set on itemClick
        lvListViewFile.setOnItemClick { ind: Int, vi: View ->

            val dat = lvListViewFile[ind]

            if (dat.isDirectory) {

                // Each entered directory adds "name/", which is what onBackPressed later strips.
                textViewMenu.append(dat.name + "/")

                lvListViewFile.clear()
                // an unreadable directory lists as null
                lvListViewFile.add((dat.listFiles() ?: arrayOf<File>()).toList())
                prevMenu = dat

            } else {
                //set file key=file's absolutePath
                if (!mMultSelect) {
                    selectFile.clear()
                }

                if (selectFile[dat.absolutePath] == null) {
                    selectFile[dat.absolutePath] = dat

                } else {
                    selectFile.remove(dat.absolutePath)
                }

                // A non-empty selection shows its count and the cancel button; an empty one
                // restores the plain title.
                if (selectFile.size > 0) {
                    viewToolbar.title = "已选中 " + selectFile.size + " 个文件"
                    viewToolbar.textViewRight.visibility = View.VISIBLE
                } else
                    initTitle()

                lvListViewFile.update()

            }
        }


        // The list starts at the disk list, matching the "/" root that onBackPressed checks for.
        lvListViewFile.add(FileExt.getDiskList())


    }

    override fun onPreDraw() {

    }

    override fun onResumeEx() {

    }

    override fun onPauseEx() {

    }


    override fun onDestoryEx() {

    }

    //endregion


}
