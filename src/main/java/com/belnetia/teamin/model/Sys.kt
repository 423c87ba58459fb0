/*
 * Static helpers, exposed to Java through @JvmStatic, that convert string lists and numeric
 * strings, copy files, format byte counts, attach typed activity callbacks to intents and wrap
 * click listeners so that exceptions are logged. The functions share no state and can be called in
 * any order.
 */
package com.belnetia.teamin.model

import android.app.Activity
import android.content.Intent
import android.view.View
import rxaa.df.ActivityEx
import rxaa.df.Func1
import rxaa.df.logException
import java.io.File

object Sys {


    @JvmStatic
    fun listToArr(arr: List<String>): Array<String> {

        val tag = Array(arr.size) { "" }
        arr.forEachIndexed { index, s ->
            tag[index] = s
        }
        return tag

    }


    @JvmStatic
    fun toLong(  str: String?): Long {
     // Null or empty text gives 0; non-numeric text still throws NumberFormatException from
     // toLong.
     return   if (str!=null&&str.length>0)
            str.toLong()
        else 0
    }


    @JvmStatic
    @JvmOverloads
    fun copyFile(oldPath: String, newPath: String,overwrite:Boolean=false) {
        val to= File(newPath)
        // copyTo throws if the target already exists and overwrite is false.
        File(oldPath).copyTo(to, overwrite)

    }

    @JvmStatic
    fun <T> addIntentPara(inte: Intent, func: Func1<T>) {

        // The cast to T is unchecked, so the caller must pick the Activity type that will receive
        // this intent.
        ActivityEx.addIntentPara(inte) { it: Activity ->
            @Suppress("UNCHECKED_CAST")
            func.run(it as T)
        }
    }

    @JvmStatic
    fun getByte(len: Long): String {
        // The limits are inclusive: 1024 gives "1024 Byte", 1536 gives "1 KB" through integer
        // division, and 1572864 gives "1.5 MB".
        if (len <= 1024) {
            //1K以内 Byte
            return "" + len + " Byte";
        } else if (len <= 1024 * 1024) {
            //1K~1M KB
            return "" + (len / 1024) + " KB";
        } else if (len <= 1024 * 1024 * 1024) {
            //1M~1G MB
            return "%.1f MB".format(len / 1024.0 / 1024.0)
        } else {
            //1G 以上
            return "%.1f GB".format(len / 1024.0 / 1024.0 / 1024);
        }
    }


    @JvmStatic
    fun setOnClick(vi: View, click: View.OnClickListener) {
        vi.setOnClickListener {
            // Any Throwable from the listener is logged and swallowed, so a failing click handler
            // does not crash the app.
            try {
                click.onClick(it)
            } catch (e: Throwable) {
                logException(e)
            }
        }
    }

}
