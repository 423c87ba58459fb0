/*
 * Shows one stored message, looked up by its server id, in a chat-item view with a toolbar menu
 * for copy, forward and recall, and plays the message when it is a voice message. The lazily bound
 * properties form a chain: the msgId extra selects the database row for msg, msgVoice is parsed
 * from that row's text, and the play row's visibility depends on msgVoice. onCreateEx renders the
 * views, shows the item, starts listening for phone state and starts playback. The proximity
 * sensor is registered on resume and removed on pause, and it switches the speakerphone while the
 * screen is active. A ringing call or leaving the screen pauses audio, and destroy stops audio and
 * drops the phone listener.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.DownloadFid
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.MsgVoice
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_msg
import com.belnetia.teamin.util.AudioUtil
import com.belnetia.teamin.view.Chat_list_item
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.pelsazo.zzb.R
import rxaa.df.FileExt
import rxaa.df.Json
import rxaa.df.getAudioManager
import rxaa.df.getPowerManager
import rxaa.df.getSensorManager
import rxaa.df.onClick
import android.content.Intent

/** 消息详情, msgId 为消息的服务器 id */
fun _MsgDetailActivity(cont: Context, msgId: String): Intent {
    // Builds the launch intent, carrying the server id as the "msgId" extra.
    return Intent(cont, MsgDetailActivity::class.java).putExtra("msgId", msgId)
}

/**
 * Implements SensorEventListener so it can register itself for proximity readings.
 */
class MsgDetailActivity : ActCompat(), SensorEventListener {

    var msgId by getStringExtra()

    // 按 msgId 查询消息, 没有则为 null
    val msg by bind {
        // A missing msgId yields null without querying.
        msgId?.let { id ->
            val session = db.zzMsg.where { it._id eq id }
            session._initSelect()
            session.addCondition()
            // The select is prepared and its condition added before sqlStr is read, and it runs
            // with no bind arguments.
            val cur = session.connect.db!!.rawQuery(session.sqlStr, arrayOf())
            try {
                // Only the first matching row is converted, and no row gives null. The finally
                // block closes the cursor even if the conversion throws.
                if (cur.moveToNext()) session.cursorToObj(cur) else null
            } finally {
                cur.close()
            }
        }
    }

    /**
     * Stays null unless msg exists and has the voice type, in which case its txt is parsed as JSON
     * into a MsgVoice.
     */
    val msgVoice by bind {
        msg.let {
            if (it == null || it.type != MsgType.voice)
                null
            else Json.jsonToObj(it.txt, MsgVoice())
        }

    }
    val audioManager by bind { getAudioManager() }
    val _sensorManager: SensorManager? by bind { getSensorManager() }

    /**
     * Null when there is no sensor manager or the device has no proximity sensor.
     */
    val mProximiny by bind { _sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY) }

    /**
     * Each menu action receives this activity and reads its msg when chosen.
     */
    val popMenu by bind {
        PopListMenu(this).apply {
            addItem("复制", MsgDetailActivityPopMenuCopy(this@MsgDetailActivity))
            addItem("转发", MsgDetailActivityPopMenuShare(this@MsgDetailActivity))
            addItem("撤回", MsgDetailActivityPopMenuCancel(this@MsgDetailActivity))
        }
    }
    val viewToolbar by bind { View_toolbar(getContext(), find<View>(R.id.viewToolbar), "详细").setMenu(popMenu, true) }
    val window_layout by bind { find<LinearLayout>(R.id.window_layout) }
    val msg_container by bind { find<LinearLayout>(R.id.msg_container) }
    val viewChatItem by bind { Chat_list_item(getContext(), find<View>(R.id.viewChatItem)) }

    val ll_task_todo by bind { find<LinearLayout>(R.id.ll_task_todo) }

    val viewBotButton by bind { render(find<View>(R.id.viewBotButton)) { _, _ -> } as LinearLayout }
    val icon_task by bind { find<ImageView>(R.id.icon_task) }
    val text_task by bind { render(find<View>(R.id.text_task)) { _, _ -> } as TextView }

    val viewAddApprove by bind { find<LinearLayout>(R.id.viewAddApprove) }
    val textViewApprove by bind { render(find<View>(R.id.textViewApprove)) { _, _ -> } as TextView }
    val viewPlay by bind {
        // The play row is visible only for voice messages and gone for every other type.
        render(find<View>(R.id.viewPlay)) { v, _ ->
            v.visibility = if (msgVoice != null) View.VISIBLE else View.GONE
        } as LinearLayout
    }
    /**
     * Tapping the icon runs startSound again.
     */
    val imagePlay by bind { find<View>(R.id.imagePlay).onClick { startSound() } as ImageView }

    val TAG = "wwwwwwwwwwwwwwwwww"
    /**
     * Only the ringing state acts on playback. Idle and off-hook are just logged.
     */
    internal var phoneLister: PhoneStateListener = object : PhoneStateListener() {
        /**
         * 电话状态改变时会调用
         */
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            Log.i(TAG, "[Listener]电话号码:$incomingNumber")
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> Log.i(
                    TAG,
                    "[Listener]电话挂断:$incomingNumber"
                )
                TelephonyManager.CALL_STATE_RINGING -> {
                    pauseSound()
                    Log.i(TAG, "[Listener]等待接电话:$incomingNumber")
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> Log.i(
                    TAG,
                    "[Listener]通话中:$incomingNumber"
                )
            }
            super.onCallStateChanged(state, incomingNumber)
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {

        if (event != null) {
            // Turns the speaker on only when the reading equals the sensor's maximum range. For
            // example, 5.0 against a range of 5.0 means nothing is near, so the speaker is on,
            // while 0.0 turns it off. A missing sensor makes the comparison false.
            FileExt.setSpeakerphoneOn(event.values[0] == mProximiny?.maximumRange)

        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_msg_detail)
        renderAll()

        // Rendering must come first so viewChatItem exists. A missing message leaves the item
        // empty.
        msg?.let {
            viewChatItem.showItem(it, 0)
        }

        // Starts listening for calls before playback begins, so a ringing call can reach
        // pauseSound.
        listenPhone()
        startSound()
    }

    override fun onPreDraw() {

    }

    internal fun pauseSound() {
        msg?.let {
            // Needs a non-empty fid and a parsed voice payload, the same guards as startSound.
            if (it.fid != "") {
                if (msgVoice != null) {
                    // Acts only while AudioUtil reports playing, handing imagePlay and the fid's
                    // URL back to startPlaying.
                    if (AudioUtil.getInstence().isPlaying)
                        AudioUtil.getInstence().startPlaying(imagePlay, DownloadFid.fidMenu(it.fid).toString(), null)
                }
            }
        }
    }

    fun stopSound() {
        AudioUtil.getInstence().stopPlaying()
    }

    fun startSound() {
        msg?.let {
            if (it.fid != "") {
                if (msgVoice != null) {
                    // The fid, the context and imagePlay are passed to DownloadFid's sound
                    // download.
                    DownloadFid(it.fid).activity(getContext()).downSound(
                        imagePlay
                    )
                }
            }
        }
    }

    /*电话状态的监听*/
    internal fun listenPhone() {
        val telephony =
            (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)


        // Paired with cancelPhone in onDestoryEx, which unregisters the same listener object.
        telephony.listen(phoneLister, PhoneStateListener.LISTEN_CALL_STATE)
    }

    internal fun cancelPhone() {
        val telephony =
            (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)


        telephony.listen(phoneLister, PhoneStateListener.LISTEN_NONE)
    }

    override fun onResumeEx() {

        // Paired with the unregister in onPauseEx, so readings arrive only while the screen is
        // resumed.
        _sensorManager?.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL)

    }

    override fun onPauseEx() {
        _sensorManager?.unregisterListener(this)

        var pm = getPowerManager();
        // Pauses only when the power manager reports the screen on. A pause with the screen off
        // leaves playback as is.
        if (pm.isScreenOn()) {
            pauseSound()
        }
    }

    override fun onDestoryEx() {
        // Stops any audio and removes the call listener registered in onCreateEx.
        stopSound()
        cancelPhone()
    }
}
