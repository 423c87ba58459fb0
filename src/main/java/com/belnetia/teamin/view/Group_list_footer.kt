/*
 * Builds a footer bar with a task button, a member button and a hold-to-talk voice search that
 * looks up matching discussion groups and people. Touching the voice button opens a sound dialog
 * driven by volume updates, and once speech ends a loading indicator stays up until a result or an
 * error arrives. A recognised phrase goes to findGroup, which lists server groups first and then
 * cached people, and opens the picked group's chat or the person's chat. The content view is set
 * in init before renderAll.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.pelsazo.zzb.R
import com.belnetia.teamin.actvity._ChatActivity
import com.belnetia.teamin.actvity._MemberActivity
import com.belnetia.teamin.actvity._TaskListActivity
import com.belnetia.teamin.actvity.MemberInfoActivity
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.util.SpeechExt
import com.pelsazo.zzb.bean.PeopleInfo

import rxaa.df.Func1
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.onClick
import rxaa.df.onTouch

class Group_list_footer(context: Context, view: View? = null) : ViewEx(context) {

    val main_footer: RelativeLayout by bind { find<RelativeLayout>(R.id.main_footer) }
    val footer_container: LinearLayout by bind { find<LinearLayout>(R.id.footer_container) }


    val todo_container: LinearLayout by bind { find<LinearLayout>(R.id.todo_container) }
    val todo_action: ImageButton by bind {
        render(find<ImageButton>(R.id.todo_action)) { }.onClick { todo_actionClick() }
    }

    fun todo_actionClick() {
        context.startActivity(context._TaskListActivity())
    }

    /**
     * The dot is hidden as soon as it is bound.
     */
    val new_red_dot: View by bind { find<View>(R.id.new_red_dot).apply { gone } }

    val voiceDialog: Dialog_sound by bind { Dialog_sound(context) }

    val sound_search: ImageButton by bind {
        render(find<ImageButton>(R.id.sound_search)) { }.onClick { }.apply {
            // Pressing the button starts voice search
            onTouch { event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Pressed state is set by hand because this touch handler returns true for
                    // every event.
                    isPressed = true
                    startSpeak()
                } else if (event.action == MotionEvent.ACTION_UP) {
                    isPressed = false
                }
                true
            }
        }
    }

    fun startSpeak() {

        voiceDialog.show("我能识别语言中团队成员名字、昵称和时间")

        val speech = SpeechExt.getInst()

        speech.hasPunc(false).onVolumeChange {
            // The reported volume is divided by six for the dialog's level, so a volume of 18
            // becomes 3.
            voiceDialog.setVoice(it / 6)
        }.onResult {
            voiceDialog.close()
            cfg.loadStop()
            findGroup(it)
        }.onError {
            voiceDialog.close()
            cfg.loadStop()
            df.msg(it?.getErrorDescription())
        }.onEndOfSpeech {

            // Speech capture has ended but the text is not ready yet, so the sound dialog gives
            // way to a loading indicator that onResult or onError stops.
            voiceDialog.close()
            cfg.loadStart("识别中...")
        }.startListening()

    }

    fun findGroup(name: String) {

        api.groupSearch(name).activity(context).msg(true).async {

            val groups = it.dat!!

            val names = ArrayList(groups.map { it.name })

            // People whose name contains the query are listed after the matching groups
            val users = ArrayList<PeopleInfo>()

            // Every cached person whose name contains the spoken text as a substring is added.
            cfg.peopleMap.onEach {
                if (it.value.name.contains(name)) {
                    users.add(it.value)
                    names.add(it.value.name)
                }
            }

            // The list holds groups first, then users, so with 2 groups and 3 users, position 3
            // opens a chat with users[1].
            if (groups.size + users.size > 0) {
                val list: DialogList = DialogList(context)
                list.show(null, names.toTypedArray(), Func1<Int> { position ->
                    if (position >= groups.size) {
                        MemberInfoActivity.startChat(context, users[position - groups.size])
                    } else {
                        context.startActivity(context._ChatActivity(groups[position]._id))
                    }
                })
            } else {
                df.msg("无满足条件讨论组或人员")
            }

        }
    }

    fun sound_searchClick() {
    }

    val member_container: LinearLayout by bind { find<LinearLayout>(R.id.member_container) }
    val member_action: ImageButton by bind {
        render(find<ImageButton>(R.id.member_action)) { }.onClick { member_actionClick() }
    }

    fun member_actionClick() {

        context.startActivity(context._MemberActivity())
    }




    init {

        // A supplied view is used when given, otherwise the default footer layout, and it must be
        // set before renderAll binds the children.
        if(view!=null)setContentView(view)
        else  setContentView(R.layout.group_list_footer)

        renderAll()
    }


}
