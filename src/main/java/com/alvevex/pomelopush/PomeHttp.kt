/*
 * Settings for the push service's HTTP traffic, read by the rest of the push code.
 */
package com.alvevex.pomelopush

import com.belnetia.teamin.model.TeaminHttp
import rxaa.df.df
import java.io.File

/**
 * 推送服务的http设置: 测试/正式服务器, 日志文件, gate地址
 */
object PomeHttp {
    //是否使用测试服务器
    @JvmField
    var enableTest = false

    /**
     * The path is rebuilt on every read, so it follows df.fileDir if that changes.
     */
    val httpLogFile: File
        get() = File(df.fileDir, "pomelo_log.txt")

    //gate: 返回 connector 的 host/port
    val gateUrl: String
        get() = TeaminHttp.httpUrl + "/gate/get2"
}
