/*
 * Asks the push gate for a connector address for the current user and reduces every outcome to one
 * RespMsg for the caller.
 */
package com.alvevex.pomelopush

import com.belnetia.teamin.model.HttpReq
import com.belnetia.teamin.model.RespMsg
import com.belnetia.teamin.model.TeaminHttp
import com.belnetia.teamin.model.cfg

object PomeApi {

    /**
     * 从gate获取connector地址
     */
    fun gateGet2(res: (RespMsg<RespHost>) -> Unit) {
        val req = HttpReq<RespMsg<RespHost>>()
        req.url = PomeHttp.gateUrl
        // A GET request, with the user id as the uid parameter.
        req.setPost(false)
        req.paras["uid"] = cfg.userDat.uid
        // Both a transport exception and a non-200 status become a RespMsg with code 0 and a
        // readable message; only a 200 body is parsed into RespHost.
        req.parseResp = { respCont, code, exception, resFun ->
            if (exception != null)
                resFun(RespMsg(0, "链接失败,请检查网络!"))
            else if (code != 200)
                resFun(RespMsg(0, "网络异常:$code"))
            else
                resFun(TeaminHttp.parseHttpRes(respCont, RespHost::class.java))
        }
        req.async(res)
    }
}
