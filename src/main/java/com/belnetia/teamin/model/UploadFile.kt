/*
 * Sends a multipart form to TeaminHttp.httpsUrl plus route. post lets the caller add fields to the
 * HttpEx, progress stores a callback, and start posts on the shared pool of HttpReq. The result is
 * logged to the same http log and delivered as a RespMsg on the UI thread.
 */
package com.belnetia.teamin.model

import rxaa.df.HttpEx
import rxaa.df.df
import rxaa.df.writeLog

/**
 * 上传文件到企营家服务器(multipart/form-data), 响应解析为 RespMsg<T>
 */
class UploadFile<T>(val route: String, val cls: Class<T>) {

    private val http = HttpEx(TeaminHttp.httpsUrl + route).setSSL(TeaminHttp.ssl, HttpEx.hostnameVerifierDisable)
    private var onProgress: (Long, Long) -> Unit = { _, _ -> }

    /** 设置表单: addText / addFile */
    fun post(block: HttpEx.(UploadFile<T>) -> Unit): UploadFile<T> {
        http.block(this)
        return this
    }

    fun progress(f: (itemSize: Long, estimatedSize: Long) -> Unit): UploadFile<T> {
        onProgress = f
        return this
    }

    /** 上传进度回调(在UI线程中执行) */
    fun getProgressProc(): (Long, Long) -> Unit = { size, total -> df.runOnUi { onProgress(size, total) } }

    fun start(res: (RespMsg<T>) -> Unit) {
        HttpReq.pool.execute {
            val resp = try {
                val cont = http.post()
                writeLog(http.url + "\r\n" + http.respCode + " " + cont, HttpReq.getHttpLogFile())
                // Any status other than 200 becomes status 0 with the code in the message. Only a
                // 200 body is parsed by TeaminHttp.parseHttpRes into cls.
                if (http.respCode != 200) RespMsg<T>(0, "网络异常:${http.respCode}") else TeaminHttp.parseHttpRes(cont, cls)
            } catch (e: Exception) {
                writeLog(http.url + "\r\n" + e.toString(), HttpReq.getHttpLogFile())
                // A thrown exception also yields status 0, so res is called on both success and
                // failure.
                RespMsg<T>(0, "链接失败,请检查网络!")
            }
            df.runOnUi { res(resp) }
        }
    }
}
