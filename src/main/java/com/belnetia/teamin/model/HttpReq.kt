/*
 * Describes one HTTP call. Callers set url, paras and the callbacks, and async runs beforeRequest
 * on the calling thread. The request itself runs on the shared three-thread pool and is logged to
 * http_log.txt. The body, status code and any exception then go to parseResp on the UI thread.
 */
package com.belnetia.teamin.model

import android.app.Activity
import android.content.Context
import rxaa.df.ExceptionCode
import rxaa.df.HttpEx
import rxaa.df.MsgException
import rxaa.df.df
import rxaa.df.writeLog
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.SSLSocketFactory

/**
 * 一次http请求: url + paras, 在 pool 中执行, parseResp 在UI线程中把响应转为 T
 */
class HttpReq<T> {
    var url = ""
    //get请求时url与参数之间的连接符
    var getUrlMark = "?"
    val paras = HashMap<String, Any>()

    var beforeRequest: () -> Unit = {}
    /**
     * crmPostContent reads paras only when the request runs, so parameters added after
     * construction are still sent.
     */
    var postContent: (HttpEx) -> String = crmPostContent(this)
    var onNewHttpEx: () -> HttpEx = { HttpEx(requestUrl()) }
    var parseResp: (respCont: String, code: Int, exception: Exception?, resFun: (T) -> Unit) -> Unit = { _, _, _, _ -> }

    //失败时是否提示(并只在成功时回调)
    var failMsg = false
    var failFun: (apiResp<*>) -> Unit = {}

    private var isPost = true
    private var act: Context? = null

    fun setPost(post: Boolean): HttpReq<T> {
        isPost = post
        return this
    }

    fun msg(show: Boolean): HttpReq<T> {
        failMsg = show
        return this
    }

    fun activity(cont: Context): HttpReq<T> {
        act = cont
        return this
    }

    /** 请求地址, get请求时带上参数 */
    fun requestUrl(): String {
        // POST never appends parameters. A GET with x=1 becomes url, then getUrlMark, then
        // objToForm of paras.
        return if (isPost || paras.isEmpty()) url else url + getUrlMark + HttpEx.objToForm(paras)
    }

    fun async(resFun: (T) -> Unit) {
        beforeRequest()
        pool.execute {
            var cont = ""
            var code = 0
            var ex: Exception? = null
            try {
                val http = onNewHttpEx()
                // If building or sending throws, cont stays empty and code stays 0, and the
                // exception is passed on as ex.
                cont = if (isPost) http.post(postContent(http)) else http.get()
                code = http.respCode
                writeLog(requestUrl() + "\r\n" + HttpEx.objToForm(paras) + "\r\n" + code + " " + cont, getHttpLogFile())
            } catch (e: Exception) {
                ex = e
                writeLog(requestUrl() + "\r\n" + e.toString(), getHttpLogFile())
            }
            df.runOnUi {
                val a = act
                // If the attached activity is finishing or destroyed, parseResp gets an
                // activityClosed MsgException in place of the real result.
                if (a is Activity && (a.isFinishing || a.isDestroyed))
                    parseResp(cont, code, MsgException("", ExceptionCode.activityClosed), resFun)
                else
                    parseResp(cont, code, ex, resFun)
            }
        }
    }

    companion object {
        val getHttpLogFile: () -> File = { File(df.fileDir, "http_log.txt") }

        @JvmStatic
        val pool: ExecutorService = Executors.newFixedThreadPool(3)
    }
}

/** 表单方式提交参数 */
fun crmPostContent(req: HttpReq<*>): (HttpEx) -> String = {
    it.setContentTypeForm()
    HttpEx.objToForm(req.paras)
}

/**
 * Used as onNewHttpEx. Each request gets an HttpEx with gzip, keep-alive and TeaminHttp.ssl, built
 * from requestUrl when it is sent.
 */
fun teaminNewHttpExHandler(req: HttpReq<*>): () -> HttpEx = {
    HttpEx(req.requestUrl()).setAcceptGZIP().setKeepAlive().setSSL(TeaminHttp.ssl, HttpEx.hostnameVerifierDisable)
}

fun createSsl(): SSLSocketFactory {
    return HttpEx.loadX509(df.appContext, "server.crt")!!.socketFactory
}
