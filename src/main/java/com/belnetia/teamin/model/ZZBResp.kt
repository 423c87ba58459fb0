/*
 * Wraps a server reply where ok equal to 1 means success, reporting failure through apiResp.
 */
package com.belnetia.teamin.model

import rxaa.df.df

class ZZBResp<T>(
        //状态，成功为 1
        var ok: Int = 1,
        //提示信息
        var errmsg: String = "",
        val res: T? = null) : apiResp<T> {

    override fun failed(): Boolean {
        return ok != 1;
    }

    override fun failMsg(): String {
        return errmsg;
    }

    fun ok(failMsg: Boolean = true, f: (T) -> Unit): Boolean {
        if (ok == 1) {
            // A success with a null res still returns true without calling f.
            res?.also { f(it) }
            return true;
        }

        if (failMsg && errmsg.length > 0) df.msg(errmsg)
        return false;
    }
}
