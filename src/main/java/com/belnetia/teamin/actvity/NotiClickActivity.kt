/*
 * Handles a tap on a push notification. The JSON in the push_msg extra goes to MsgPush.parseMsg,
 * the welcome screen starts if ZZBActivity has no instance, and the group screen starts when a uid
 * is set.
 */
package com.belnetia.teamin.actvity

import android.content.Intent
import com.belnetia.teamin.model.MsgPush
import com.belnetia.teamin.model.cfg
import com.pelsazo.zzb.WelComeActivity
import com.pelsazo.zzb.firstpage.ZZBActivity
import org.json.JSONObject
import rxaa.df.ActivityEx

class NotiClickActivity : ActivityEx() {

    override fun onCreateEx() {
        val msg=intent.getStringExtra(push_msg)
        // A missing or empty extra starts nothing, and in every case the activity finishes itself.
        if(!msg.isNullOrEmpty()) {
            MsgPush.parseMsg(JSONObject(msg))
            if (ZZBActivity.instance==null) {
                startActivity(Intent(this, WelComeActivity::class.java))
            }
            if (cfg.userDat.uid.length>0){
                startActivity(_GroupActivity(false))
            }
        }
        finish()
    }

    companion object{
        @JvmStatic val push_msg = "push_msg"

    }


}
