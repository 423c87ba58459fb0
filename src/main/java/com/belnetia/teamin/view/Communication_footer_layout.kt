/*
 * Chat input bar that turns typed text, a picked picture, chosen files, a held-down voice clip or
 * a chosen location into outgoing messages for group gid and task tid. Each sender builds the
 * message with SendMsg.newMsg, stores the payload model as JSON in txt, and hands it to the
 * matching SendMsg post method. Pictures, files and voice are first copied or recorded under
 * df.cacheDir/send. Pictures need the host activity to forward onActivityResult here. Voice uses
 * the shared AudioUtil recorder between the button's down and up events.
 */
package com.belnetia.teamin.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.baidu.location.BDLocation
import com.belnetia.teamin.actvity._BaiduMapActivity
import com.belnetia.teamin.actvity._FileSelectActivity
import com.belnetia.teamin.actvity._ImgSendActivity
import com.belnetia.teamin.model.MsgAttach
import com.belnetia.teamin.model.MsgMap
import com.belnetia.teamin.model.MsgPic
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.MsgVoice
import com.belnetia.teamin.model.SendMsg
import com.belnetia.teamin.util.AudioUtil
import com.pelsazo.zzb.R
import rxaa.df.Func1
import rxaa.df.Json
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.onClick
import rxaa.df.onTouch
import rxaa.df.show
import java.io.File

/**
 * 聊天输入栏: 文字, 图片, 文件, 语音, 位置; 发出的消息属于讨论组 gid (任务讨论时带任务 tid)
 */
class Communication_footer_layout(context: Context, view: View, val gid: String, val tid: Long) : ViewEx(context) {

    val et_content: EditText by bind { find<EditText>(R.id.et_content) }
    val bt_send: Button by bind { find<Button>(R.id.bt_send).onClick { sendText() } }
    val ib_voice: ImageButton by bind { find<ImageButton>(R.id.ib_voice).onClick { switchVoice() } }
    val bt_voice: Button by bind {
        // Returning true consumes every touch, so the button keeps receiving the event stream
        // through to ACTION_UP or ACTION_CANCEL.
        find<Button>(R.id.bt_voice).onTouch { ev ->
            // 按住录音, 松开发送
            if (ev.action == MotionEvent.ACTION_DOWN) startVoice()
            else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) endVoice()
            true
        }
    }
    val ib_more: ImageButton by bind {
        // Toggles the extra-actions panel between visible and gone.
        find<ImageButton>(R.id.ib_more).onClick { if (viewMore.visibility == View.VISIBLE) viewMore.gone else viewMore.show }
    }
    val viewMore: View by bind { find<View>(R.id.viewMore) }
    val ib_pic: ImageButton by bind { find<ImageButton>(R.id.ib_pic).onClick { pickPic() } }
    val ib_file: ImageButton by bind {
        find<ImageButton>(R.id.ib_file).onClick {
            // Each selected file is sent as its own message.
            context.startActivity(context._FileSelectActivity(false, Func1 { files -> files.values.forEach { sendFile(it) } }))
        }
    }
    val ib_location: ImageButton by bind {
        find<ImageButton>(R.id.ib_location).onClick {
            context.startActivity(context._BaiduMapActivity(null, null, Func1 { sendLocation(it) }))
        }
    }

    /** 正在录制的语音文件 */
    var voiceFile: File? = null
        /**
         * Non-null only while a recording started by startVoice is running; endVoice clears it.
         */
        private set

    init {
        setContentView(view)
        renderAll()
    }

    /** 待发送文件的本地副本 (重发时使用, 上传成功后被移到下载目录) */
    private fun sendCopy(file: File, name: String): File {
        // A folder per millisecond keeps copies of same-named files apart, so report.pdf goes to
        // send/<millis>/report.pdf. An existing file there is overwritten.
        val dir = File(df.cacheDir, "send/" + System.currentTimeMillis())
        dir.mkdirs()
        return file.copyTo(File(dir, name), true)
    }

    fun sendText() {
        val text = et_content.text.toString()
        // Whitespace-only input is rejected, but accepted text is sent untrimmed.
        if (text.trim().isEmpty()) {
            df.msg("请输入内容")
            return
        }
        val m = SendMsg.newMsg(gid, tid) {
            it.type = MsgType.text
            it.txt = text
        }
        SendMsg.postTextMsg(m)
        // The input is cleared only after the message has been posted.
        et_content.setText("")
    }

    fun pickPic() {
        viewMore.gone
        // The result returns to the host activity under REQ_PIC, so this view's context must be
        // that activity.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        (context as Activity).startActivityForResult(intent, REQ_PIC)
    }

    /** 所在界面的 onActivityResult 转到这里: 选中的图片复制后在 ImgSendActivity 中确认发送 */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes and cancelled picks are ignored, so the host can forward every
        // result here.
        if (requestCode != REQ_PIC || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        try {
            // The picked content is copied into the cache so a local file, not the content Uri, is
            // passed on. The copy is named .jpg whatever its original type.
            val file = File(df.cacheDir, "pick_" + System.currentTimeMillis() + ".jpg")
            context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            // The picture is sent only if ImgSendActivity invokes the callback.
            context.startActivity(context._ImgSendActivity({ sendPic(it) }, file))
        } catch (e: Exception) {
            // A missing stream or a failed copy is logged, and nothing is sent.
            df.logException(e)
        }
    }

    fun sendPic(file: File) {
        // The copy, not the given file, is referenced in the payload and passed to the post.
        val copy = sendCopy(file, file.name)
        val pic = MsgPic()
        pic.path = copy.absolutePath
        val m = SendMsg.newMsg(gid, tid) {
            it.type = MsgType.pic
            it.txt = Json.objToJson(pic)
        }
        SendMsg.postPicMsg(m, pic, copy)
    }

    fun sendFile(file: File) {
        val copy = sendCopy(file, file.name)
        val attach = MsgAttach()
        // The original name is kept for display, while the path points at the copy.
        attach.name = file.name
        attach.path = copy.absolutePath
        val m = SendMsg.newMsg(gid, tid) {
            it.type = MsgType.file
            it.txt = Json.objToJson(attach)
        }
        SendMsg.postFileMsg(m, attach, copy)
    }

    fun switchVoice() {
        if (bt_voice.visibility == View.VISIBLE) {
            bt_voice.gone
            et_content.show
        } else {
            bt_voice.show
            et_content.gone
        }
    }

    fun startVoice() {
        // The .amr name matches the AMR narrow-band format that startRecord uses.
        val file = File(df.cacheDir, "send/voice_" + System.currentTimeMillis() + ".amr")
        if (AudioUtil.getInstence().startRecord(file)) {
            // Set only when recording started, so endVoice ignores a release after a failed start.
            voiceFile = file
            bt_voice.text = "松开 发送"
        }
    }

    fun endVoice() {
        val file = voiceFile ?: return
        // Cleared before stopping so a second up or cancel event can't send the clip twice.
        voiceFile = null
        bt_voice.text = "按住 说话"
        val len = AudioUtil.getInstence().stopRecord()
        // stopRecord truncates to whole seconds, so a press shorter than one second gives 0 and
        // the file is discarded.
        if (len < 1) {
            file.delete()
            df.msg("说话时间太短")
            return
        }
        val voice = MsgVoice()
        voice.path = file.absolutePath
        // A three-second clip gets the text [语音] 3".
        voice.text = "[语音] $len\""
        val m = SendMsg.newMsg(gid, tid) {
            it.type = MsgType.voice
            it.txt = Json.objToJson(voice)
        }
        SendMsg.postVoiceMsg(m, voice, file)
    }

    fun sendLocation(loc: BDLocation) {
        val map = MsgMap()
        map.latitude = loc.latitude
        map.longitude = loc.longitude
        // Five decimal places, so 39.9 and 116.4 become "39.90000, 116.40000".
        map.text = String.format("%.5f, %.5f", loc.latitude, loc.longitude)
        val m = SendMsg.newMsg(gid, tid) {
            it.type = MsgType.map
            it.txt = Json.objToJson(map)
        }
        // A location carries no file, so it goes through the text post path.
        SendMsg.postTextMsg(m)
    }

    companion object {
        /**
         * Request code shared by pickPic and onActivityResult.
         */
        const val REQ_PIC = 7101
    }
}
