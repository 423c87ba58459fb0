/*
 * Shows one member's name, department and icon, with a button that starts a one-to-one chat.
 * Callers build the intent with _MemberInfoActivity, which gives the PeopleInfo to the new
 * instance through ActivityEx.addIntentPara. startChat asks the server for the two-person group
 * and then opens ChatActivity with that group.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.view.View_toolbar
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.onClick
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * This is an extension on a nullable Context, so any Context can build the intent. The user object
 * is assigned to the activity's user field by the lambda and is not put into the extras.
 */
fun Context?._MemberInfoActivity(user: PeopleInfo): Intent {
    val intent = Intent(this, MemberInfoActivity::class.java)
    ActivityEx.addIntentPara(intent) {
        (it as MemberInfoActivity).user = user
    }
    return intent
}

/**
 * 人员信息, 可发起单聊
 */
class MemberInfoActivity : ActCompat() {

    var user = PeopleInfo()

    val viewToolbar by bind { View_toolbar(this, find(R.id.viewToolbar), "个人信息") }
    val imageIcon by bind { find<ImageView>(R.id.imageIcon) }
    val textName by bind { find<TextView>(R.id.textName) }
    val textDep by bind { find<TextView>(R.id.textDep) }
    /**
     * The click lambda reads user only when tapped, so it sees the value that was set from the
     * intent.
     */
    val buttonChat by bind { find<Button>(R.id.buttonChat).onClick { startChat(this, user) } }

    override fun onCreateEx() {
        setContentView(R.layout.activity_member_info)
        renderAll()
        textName.text = user.name
        textDep.text = user.dep
        cfg.setUserIcon(user, imageIcon)
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
    }

    companion object {
        /** 与 user 单聊: 服务器返回(或建立)两人的讨论组后打开 */
        fun startChat(cont: Context, user: PeopleInfo) {
            // msg(true) sets failMsg, the flag for prompting on failure. The callback opens the
            // chat with the group returned in dat.
            api.groupUser(user.uid, user.name).activity(cont).msg(true).async {
                ChatActivity.startChat(cont, it.dat!!)
            }
        }
    }
}
