/*
 * Content objects for picture, voice, attachment and location messages. Only MsgAttach has
 * behaviour.
 */
package com.belnetia.teamin.model

import java.io.File

/** 图片消息内容(zz_msg.txt) */
class MsgPic {
    var pic_id = ""
    //本地待上传文件
    var path = ""
}

/** 语音消息内容 */
class MsgVoice {
    var sound_id = ""
    var path = ""
    //语音识别的文字
    var text = ""
}

/** 附件消息内容 */
class MsgAttach {
    var path = ""
    var name = ""

    /** 附件下载后的本地文件: 以fid为目录, 保留原文件名 */
    fun getMenu(fid: String): File {
        // A fid of abc with the name a.pdf gives fid/abc_file/a.pdf, which keeps the original file
        // name.
        val dir = File(DownloadFid.fidMenu(fid).path + "_file")
        dir.mkdirs()
        return File(dir, name)
    }
}

/** 位置消息内容 */
class MsgMap {
    var text = ""
    var latitude = 0.0
    var longitude = 0.0
}
