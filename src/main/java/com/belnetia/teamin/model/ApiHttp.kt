/*
 * Builds and configures two kinds of `HttpReq` calls: CRM API requests against `ZZBhost`, and app
 * API requests against the HTTPS base URL. Each factory fills in the URL and identity parameters
 * from `Var.user`, and wires loading hooks around the request. It also installs a `parseResp`
 * callback that turns transport errors, non-200 codes and the JSON body into a `ZZBResp` or
 * `RespMsg`. `failMsg` decides whether a failed result goes to `failFun` with a message shown, or
 * to the caller's callback. The TLS factory `ssl` is loaded lazily and shared by every app
 * request.
 */
package com.belnetia.teamin.model

import com.alvevex.pomelopush.PomeHttp
import java.io.File
import javax.net.ssl.SSLSocketFactory
import org.json.JSONException
import org.json.JSONObject
import rxaa.df.Crypt
import rxaa.df.ExceptionCode
import rxaa.df.HttpEx
import rxaa.df.Json
import rxaa.df.MsgException
import rxaa.df.Pack
import rxaa.df.df

object ApiHttp {
    @JvmStatic
    val enable = true

    /**
     * `host` and `host2` are used only while `httpServer` is empty; their test or live values
     * follow `PomeHttp.enableTest`.
     */
    val host = if (PomeHttp.enableTest) "http://203.0.113.10" else "http://203.0.113.20"
    val host2 = if (PomeHttp.enableTest) "https://203.0.113.10" else "https://203.0.113.20"

    @JvmStatic
    val ZZBhost = if (PomeHttp.enableTest) "http://dev.crm-test.example" else "http://crm.example"

    val getHttpLogFile: () -> File = HttpReq.getHttpLogFile
    /////////////////////////////////////////////////////////////////////////

    var httpServer = ""
    var httpPort = 0L
    var httpPort2 = 0L
    val httpUrl: String
        get() {
            return if (httpServer.isEmpty()) host else "http://$httpServer:$httpPort"
        }

    val httpsUrl: String
        get() {
            return if (httpServer.isEmpty()) host2 else "https://$httpServer:$httpPort2"
        }

    /**
     * The certificate asset is read on first use, which happens when `TeaminHttp` builds its first
     * connection, and the factory is then reused.
     */
    val ssl: SSLSocketFactory by lazy {
        HttpEx.loadX509(df.appContext, "server.crt")!!.socketFactory
    }

    /**
     * Because `enable` is always true, both URLs resolve to the first variant.
     */
    @JvmStatic
    val checkVersionUrl: String = if (enable) "http://www.updates.example/3g/update/zzbplus.json" else "http://www.updates.example/3g/update/zzb.json"
    @JvmStatic
    val downloadNewVersion: String = if (enable) "http://www.updates.example/3g/zzbplus.apk" else "http://www.updates.example/3g/zzb.apk"


    /////////////////////////////////////////////////////////////////////////

    private inline fun <reified T> CRMHttp(cmd: String, array: ArrayList<T>): HttpReq<ZZBResp<ArrayList<T>>> {
        // Only the element class is taken from `array`, so the parser can build a list of that
        // type.
        return CRMHttp(cmd, ArrayList::class.java as Class<ArrayList<T>>, T::class.java)
    }

    fun <T> CRMHttp(cmd: String, respClass: Class<T>, arrayType: Class<*>? = null): HttpReq<ZZBResp<T>> {
        val req = HttpReq<ZZBResp<T>>()
        val md5Para = "sid=${Var.user.sid}&ssn=${Var.user.ssn}&ccn=${Var.user.ccn}"
        // The MD5 in `cr` is computed over exactly the `md5Para` string that is also placed in the
        // query, so both must stay identical.
        req.url = "$ZZBhost/inf2/zzbapi.xt?cmd=$cmd&$md5Para&cr=${Crypt.getMD5(md5Para)}"
        req.getUrlMark = "&"
        req.beforeRequest = {
            if (req.failMsg) Var.loadStart()
        }
        // Entries in `req.paras` are sent as a form-encoded body, not in the URL.
        req.postContent = {
            it.setContentTypeForm()
            HttpEx.objToForm(req.paras)
        }
        req.parseResp = fun(respCont, code, exception, function) {
            if (req.failMsg) Var.loadStop()

            // When `failMsg` is set, a failed response shows its non-empty `errmsg` and goes to
            // `failFun` instead of the callback; otherwise every result, failed or not, reaches
            // the callback.
            fun resMsg(res: ZZBResp<T>) {
                if (req.failMsg && res.failed()) {
                    if (res.errmsg.isNotEmpty()) df.msg(res.errmsg)
                    req.failFun(res)
                } else {
                    function(res)
                }
            }

            if (exception != null) {
                if (exception is MsgException) {
                    when (exception.code) {
                        // Closed-activity and cancelled requests get an empty message, so no text
                        // is shown for them.
                        ExceptionCode.activityClosed, ExceptionCode.cancelHttp -> {
                            resMsg(ZZBResp(-1, ""))
                        }
                        else -> {
                            resMsg(ZZBResp(-1, exception.message ?: ""))
                        }
                    }
                } else {
                    resMsg(ZZBResp(-1, "链接失败,请检查网络!"))
                }
                return
            }
            if (code != 200) {
                // A 500 response, for example, yields code -1 with "500" appended to the message.
                resMsg(ZZBResp(-1, "网络异常:$code"))
                return
            }
            val msg = try {
                JSONObject(respCont)
            } catch (e: JSONException) {
                resMsg(ZZBResp(-1, "网络异常!"))
                return
            }
            // `optInt` gives 0 and `optString` gives "" when the key is missing.
            val ok = msg.optInt("ok")
            val err = msg.optString("errmsg")

            // The `Res` field is read according to `respClass`; the final branch needs a class
            // with a no-argument constructor for `newInstance`.
            val resp = when (respClass) {
                String::class.java -> ZZBResp(ok, err, msg.optString("Res"))
                Long::class.java -> ZZBResp(ok, err, msg.optLong("Res"))
                ArrayList::class.java -> {
                    val arr = Json.jsonToObj(msg.optJSONArray("Res"), ArrayList<Any>(), arrayType)
                    ZZBResp(ok, err, arr)
                }
                else -> {
                    ZZBResp(ok, err, Json.jsonToObj(msg.optJSONObject("Res"), respClass.newInstance()))
                }
            }

            resMsg(resp as ZZBResp<T>)
        }
        return req
    }

    private inline fun <reified T> TeaminHttp(cmd: String, array: ArrayList<T>): HttpReq<RespMsg<ArrayList<T>>> {
        return TeaminHttp(cmd, ArrayList::class.java as Class<ArrayList<T>>, T::class.java)
    }

    /**
     * Unlike `CRMHttp`, failures here use status 0. The identity fields are placed in `paras`
     * before the caller adds its own, so a caller key with the same name replaces them.
     */
    fun <T> TeaminHttp(route: String, respClass: Class<T>, arrayType: Class<*>? = null): HttpReq<RespMsg<T>> {
        val req = HttpReq<RespMsg<T>>()
        req.url = "$httpsUrl$route"
        req.paras["uid"] = Var.user.uid
        req.paras["cid"] = Var.user.ccn
        req.paras["sid"] = Var.user.sid
        req.paras["ssn"] = Var.user.ssn
        req.paras["device"] = Pack.getDeviceID()

        req.beforeRequest = {
            if (req.failMsg) Var.loadStart()
        }
        // Every connection for this request is created with gzip, keep-alive and the shared `ssl`
        // factory.
        req.onNewHttpEx = {
            HttpEx(req.url).setAcceptGZIP().setKeepAlive().setSSL(ssl, HttpEx.hostnameVerifierDisable)
        }
        req.parseResp = fun(respCont, code, exception, function) {
            if (req.failMsg) Var.loadStop()

            fun resMsg(res: RespMsg<T>) {
                if (req.failMsg && res.failed()) {
                    if (res.msg.isNotEmpty()) df.msg(res.msg)
                    req.failFun(res)
                } else {
                    function(res)
                }
            }

            if (exception != null) {
                if (exception is MsgException) {
                    when (exception.code) {
                        ExceptionCode.activityClosed, ExceptionCode.cancelHttp -> {
                            resMsg(RespMsg(0, ""))
                        }
                        else -> {
                            resMsg(RespMsg(0, exception.message ?: ""))
                        }
                    }
                } else {
                    resMsg(RespMsg(0, "链接失败,请检查网络!"))
                }
                return
            }
            if (code != 200) {
                resMsg(RespMsg(0, "网络异常:$code"))
                return
            }
            // JSON and construction errors are handled inside `parseHttpRes`, so this step always
            // produces a `RespMsg`.
            val resp = parseHttpRes(respCont, respClass, arrayType)
            resMsg(resp)
        }
        return req
    }

    /**
     * Reads `status`, `msg` and `dat` the same way `CRMHttp` reads `ok`, `errmsg` and `Res`.
     */
    fun <T> parseHttpRes(respCont: String, respClass: Class<T>, arrayType: Class<*>? = null): RespMsg<T> {
        try {
            val msg = JSONObject(respCont)
            val status = msg.optInt("status")
            val err = msg.optString("msg")

            return when (respClass) {
                String::class.java -> RespMsg(status, err, msg.optString("dat"))
                Long::class.java -> RespMsg(status, err, msg.optLong("dat"))
                ArrayList::class.java -> {
                    val arr = Json.jsonToObj(msg.optJSONArray("dat"), ArrayList<Any>(), arrayType)
                    RespMsg(status, err, arr)
                }
                else -> {
                    RespMsg(status, err, Json.jsonToObj(msg.optJSONObject("dat"), respClass.newInstance()))
                }
            } as RespMsg<T>
        } catch (e: Exception) {
            // Any exception, including a failed `newInstance`, is logged and becomes status 0 with
            // a fixed message.
            df.logException(e)
            return RespMsg(0, "网络异常!")
        }
    }

}
