/*
 * Builds preconfigured HttpReq objects for two backends and turns their raw replies into typed
 * result wrappers. CRMHttp puts signed session parameters in the URL for ZZBhost and parses
 * ok/errmsg/Res replies into ZZBResp. teamin sends session parameters to httpsUrl and hands
 * status/msg/dat replies to parseHttpRes, which produces RespMsg. Both install a beforeRequest
 * hook and a parseResp callback that, when failMsg is set, bracket the request with cfg.loadStart
 * and cfg.loadStop and route failed results to failFun. Server addresses come from build flags or,
 * once httpServer is set, from the runtime server and ports.
 */
package com.belnetia.teamin.model

import com.alvevex.pomelopush.PomeHttp
import org.json.JSONException
import org.json.JSONObject
import rxaa.df.Crypt
import rxaa.df.ExceptionCode
import rxaa.df.Json
import rxaa.df.MsgException
import rxaa.df.Pack
import rxaa.df.df
import java.io.File
import javax.net.ssl.SSLSocketFactory

object TeaminHttp {
    //是否是正式版
    @JvmStatic
    val enable = true

    //重要参数配置////////////////////////////////////////////////////////////

    val host = if(PomeHttp.enableTest) "http://203.0.113.10" else "http://203.0.113.20" //服务器地址
    val host2 = if(PomeHttp.enableTest) "https://203.0.113.10" else "https://203.0.113.20" //服务器地址
    @JvmStatic
    var ZZBhost = if(PomeHttp.enableTest) "http://test-backend.example" else "http://backend.example" //服务器地址
    //检查更新数据地址
    @JvmStatic
    val checkVersionUrl = if(enable) "http://www.updates.example/3g/update/zzbplus.json" else "http://www.updates.example/3g/update/zzb.json" //检查更新数据地址
    @JvmStatic
    val downloadNewVersion = if(enable) "http://www.updates.example/3g/zzbplus.apk" else "http://www.updates.example/3g/zzb.apk"

    /**
     * An empty httpServer means httpUrl and httpsUrl fall back to host and host2; httpPort serves
     * HTTP and httpPort2 serves HTTPS.
     */
    var httpServer = ""
    var httpPort = 0L
    var httpPort2 = 0L

    val httpUrl: String get() {
        return if(httpServer.isEmpty()) {
            host
        } else {
            "http://$httpServer:$httpPort"
        }
    }
    /**
     * Same rule as httpUrl, but it uses httpPort2 instead of httpPort.
     */
    val httpsUrl: String get() {
        return if(httpServer.isEmpty()) {
            host2
        } else {
            "https://$httpServer:$httpPort2"
        }
    }

    /**
     * Exposes the same function value that HttpReq holds.
     */
    val getHttpLogFile: () -> File = HttpReq.getHttpLogFile

    /**
     *  access zzb
     */
    private inline fun<reified T>CRMHttp(cmd: String,array: ArrayList<T>): HttpReq<ZZBResp<ArrayList<T>>> {
        @Suppress("UNCHECKED_CAST")
        return CRMHttp(cmd,ArrayList::class.java as Class<ArrayList<T>>,T::class.java)
    }

    /**
     *
     * @param cmd 请求命令
     * @param respClass 响应返回到类型
     * @param arrayType respClass == ArrayList 时 arrayType类型必须填充
     */
    fun<T>CRMHttp(cmd:String,respClass: Class<T>,arrayType: Class<*>? = null): HttpReq<ZZBResp<T>> {
        val req = HttpReq<ZZBResp<T>>()

        // For example, sid 1, ssn 2 and ccn 3 give "sid=1&ssn=2&ccn=3".
        var md5Para = "sid=${cfg.userDat.sid}&ssn=${cfg.userDat.ssn}&ccn=${cfg.userDat.ccn}" //签名参数
        // cr is the Crypt.getMD5 digest of exactly the md5Para text, so the query must carry those
        // parameters in the same order and form as was hashed.
        req.url = ZZBhost+"/inf2/zzbapi.xt?cmd=$cmd&$md5Para&cr=${Crypt.getMD5(md5Para)}"
        req.getUrlMark = "&"

        // loadStart here and loadStop at the top of parseResp are both gated on failMsg, so they
        // stay paired on every reply path.
        req.beforeRequest = {
            if(req.failMsg)
                cfg.loadStart()
        }

        req.postContent = crmPostContent(req)

        req.parseResp = {respCont,code,exception,resFun ->
            if(req.failMsg)
                cfg.loadStop()

            val resMsg = {res:ZZBResp<*> ->
                if(req.failMsg && res.failed()) {
                    // A failed result goes to failFun only when failMsg is set, and a non-empty
                    // errmsg is passed to df.msg first; otherwise every result, failed or not,
                    // reaches resFun.
                    if(res.errmsg.isNotEmpty())
                        df.msg(res.errmsg)

                    req.failFun.invoke(res)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    resFun.invoke(res as ZZBResp<T>)
                }
            }

            if(exception != null) {
                if(exception is MsgException)
                    when(exception.code) {
                        // A cancelled request or a closed activity still fails with code -1, but
                        // its empty message skips df.msg.
                        ExceptionCode.activityClosed,ExceptionCode.cancelHttp -> resMsg(ZZBResp<T>(-1, ""))
                        else ->resMsg(ZZBResp<T>(-1, exception.message?:""))
                    }
                else { //链接失败,请检查网络
                    resMsg(ZZBResp<T>(-1, "链接失败,请检查网络!"))
                }
            } else if (code != 200) {
                resMsg(ZZBResp<T>(-1, "网络异常:$code"))
            } else {
                // a body that is no JSON (such as a proxy's error page) fails as a network error
                val msg = try { JSONObject(respCont) } catch (e: JSONException) { JSONObject().put("ok", -1).put("errmsg", "网络异常!") }

                // optInt and optString return 0 and "" when the key is absent.
                val ok = msg.optInt("ok")
                val errMsg = msg.optString("errmsg")

                val resp = when (respClass) {
                    String::class.java -> {
                        val dat = msg.optString("Res")
                        ZZBResp(ok, errMsg, dat)
                    }
                    // Long::class.java is the primitive long class, so callers must pass that
                    // class; the boxed java.lang.Long falls through to the object branch.
                    Long::class.java -> {
                        val dat = msg.optLong("Res")
                        ZZBResp(ok, errMsg, dat)
                    }
                    // arrayType gives Json.jsonToObj the element type; the reified overload
                    // supplies it from T.
                    ArrayList::class.java -> {
                        val dat = Json.jsonToObj(msg.optJSONArray("Res"), ArrayList<Any>(), arrayType)
                        ZZBResp(ok, errMsg, dat)
                    }
                    else -> {
                        // respClass must have a no-argument constructor, because newInstance
                        // builds the object that Json.jsonToObj fills from Res.
                        val dat = Json.jsonToObj(msg.optJSONObject("Res"), respClass.newInstance())
                        ZZBResp(ok, errMsg, dat)
                    }
                }
                resMsg(resp)
            }
        }

        return req
    }


    /**
     * 企营家Http
     */
    private inline fun<reified T>teamin(route: String,array: ArrayList<T>): HttpReq<RespMsg<ArrayList<T>>> {
        @Suppress("UNCHECKED_CAST")
        return teamin(route,ArrayList::class.java as Class<ArrayList<T>>,T::class.java)
    }


    fun<T>teamin(route: String,respClass: Class<out T>,arrayType: Class<*>? = null): HttpReq<RespMsg<T>> {
        val req = HttpReq<RespMsg<T>>()
        req.url = httpsUrl+route
        // These session parameters go into paras on every teamin request; cid carries the ccn
        // value.
        req.paras.put("uid",cfg.userDat.uid)
        req.paras.put("cid",cfg.userDat.ccn)
        req.paras.put("sid",cfg.userDat.sid)
        req.paras.put("ssn",cfg.userDat.ssn)
        req.paras.put("device",Pack.getDeviceID())
        req.beforeRequest = {
            if(req.failMsg)
                cfg.loadStart()
        }

        req.onNewHttpEx = teaminNewHttpExHandler(req)

        req.parseResp = {respCont,code,exception,resFun ->
            if(req.failMsg)
                cfg.loadStop()

            val resMsg = {res:RespMsg<*> ->
                if(req.failMsg && res.failed()) {
                    if(res.msg.isNotEmpty())
                        df.msg(res.msg)

                    req.failFun.invoke(res)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    resFun.invoke(res as RespMsg<T>)
                }
            }

            if(exception != null) {
                if(exception is MsgException)
                    when(exception.code) {
                        // Failures here use status 0, where CRMHttp uses -1.
                        ExceptionCode.activityClosed,ExceptionCode.cancelHttp -> resMsg(RespMsg<T>(0, ""))
                        else ->resMsg(RespMsg<T>(0, exception.message?:""))
                    }
                else { //链接失败,请检查网络
                    resMsg(RespMsg<T>(0, "链接失败,请检查网络!"))
                }
            } else if (code != 200) {
                resMsg(RespMsg<T>(0, "网络异常:$code"))
            } else {
                val resp = parseHttpRes(respCont, respClass, arrayType)

                resMsg(resp)
            }
        }

        return req
    }

    fun<T>parseHttpRes(respCont: String,respClass: Class<out T>,arrayType: Class<*>? = null): RespMsg<T> {
        // Any exception, such as malformed JSON or a failing newInstance, is passed to
        // df.logException and becomes status 0 with a network-error message, so parseResp always
        // receives a RespMsg.
        return try {
            val msg = JSONObject(respCont)
            val status = msg.optInt("status")
            val errMsg = msg.optString("msg")

            val resp = when (respClass) {
                String::class.java -> {
                    val dat = msg.optString("dat")
                    RespMsg(status, errMsg, dat)
                }
                // The same primitive-long rule applies as in CRMHttp.
                Long::class.java -> {
                    val dat = msg.optLong("dat")
                    RespMsg(status, errMsg, dat)
                }
                ArrayList::class.java -> {
                    val dat = Json.jsonToObj(msg.optJSONArray("dat"), ArrayList<Any>(), arrayType)
                    RespMsg(status, errMsg, dat)
                }
                else -> {
                    val dat = Json.jsonToObj(msg.optJSONObject("dat"), respClass.newInstance())
                    RespMsg(status, errMsg, dat)
                }
            }

            @Suppress("UNCHECKED_CAST")
            resp as RespMsg<T>
        } catch (e: Exception) {
            df.logException(e)
            RespMsg(0, "网络异常!")
        }
    }


    /**
     * createSsl runs on first access only, and its result is reused afterwards.
     */
    val ssl: SSLSocketFactory by lazy { createSsl() }

}
