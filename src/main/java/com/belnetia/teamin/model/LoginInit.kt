/*
 * Runs after a successful login. It copies session fields from the login JSON into cfg.userDat and
 * saves them. When the uid differs from before, it clears the people cache and the push
 * connection. It then resets the database and starts the push service, and it starts the screen-on
 * check only for the first login in the process.
 */
package com.belnetia.teamin.model

import android.content.Context
import com.alvevex.pomelopush.Pomelo
import com.pelsazo.zzb.service.PomeloService
import org.json.JSONObject

/**
 * 登录成功后的初始化
 */
object LoginInit {

    private var screenCheck = false

    /**
     * 用登录结果填充并保存用户信息, 打开该用户的数据库, 启动推送
     */
    @JvmStatic
    fun init(res: JSONObject, cont: Context) {
        val user = cfg.userDat
        val oldUid = user.uid
        user.sid = res.optString("sid")
        user.ssn = res.optString("ssn")
        user.ccn = res.optString("ccn")
        user.com = res.optString("com")
        user.part = res.optString("part")
        user.username = res.optString("username")
        user.comname = res.optString("comname")
        user.key = res.optString("key")
        cfg.saveUser()

        //换了用户: 人员,推送链接,数据库都属于旧用户
        if (oldUid != user.uid) {
            cfg.peopleMap.clear()
            Pomelo.disconnect()
        }
        // resetDb runs on every login, not only when the user changes.
        db.resetDb()

        PomeloService.start(cont)
        if (!screenCheck) {
            screenCheck = true
            cfg.screenOnCheck(cont.applicationContext)
        }
    }
}
