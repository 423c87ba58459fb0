/*
 * A screen for picking several people from a department-sorted list. A caller builds its Intent
 * with _MultiMemberActivity and passes a block that runs at the end of onCreateEx; that block can
 * call addList and setOnOkCLick. addList fills peopleList, orderType and depCount and loads the
 * list, and the search box later refilters peopleList. selectUser is shared by the list view and
 * the selectImg header, whose images are rebuilt from it on each update. On pause, the uids of the
 * selected people are moved to the end of recentUser and saved.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.util.Code
import com.belnetia.teamin.view.View_imgs
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_choose_memberList
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.ActivityEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.onTextChange
import rxaa.df.show

fun Context?._MultiMemberActivity(onCreate: MultiMemberActivity.() -> Unit = {}): Intent {
    val inte= Intent(this, MultiMemberActivity::class.java)
    // The lambda given to addIntentPara receives the created activity and stores the block in its
    // onCreate field, so the block runs only when onCreateEx calls onCreate().
    ActivityEx.addIntentPara(inte){
        (it as MultiMemberActivity).onCreate=onCreate
    }
    return inte
}


class MultiMemberActivity:ActCompat(){

    var onCreate:MultiMemberActivity.()->Unit= {}

    private var onOkClick: () -> Unit = {}

    val viewToolbar by bind{ View_toolbar(context as AppCompatActivity ,
                                        find(R.id.viewToolbar), "选择成员")

        .setRightButton("确定") { bt_okClick() }

    }

    fun setOnOkCLick(func: () -> Unit): MultiMemberActivity {
        onOkClick = func
        return this
    }

    /**
     * Clears the counts first so they cover only the given list, e.g. deps [A, A, B] give {A=2,
     * B=1}.
     */
    fun initDepCount(list: List<PeopleInfo>) {
        depCount.clear()
        list.forEach {
            val dep = it.dep
            depCount[dep] = (depCount[dep] ?: 0) + 1
        }
    }

    fun bt_okClick(){
        onOkClick()
    }

    val selectUser = HashMap<String, PeopleInfo>()

    val orderType = HashSet<String>()
    val depCount=hashMapOf<String,Int>()

    val lvMember_listview by bind { find<ListView>(R.id.member_listview).toItem_choose_memberList(context, false, selectUser, null, 2, false, orderType, depCount) }
    val member_listview by bind { find<ListView>(R.id.member_listview)}
    val footer by bind { find<LinearLayout>(R.id.footer)}
    val textViewEmpty by bind { find<TextView>(R.id.textViewEmpty)}
    val et_search by bind { find<EditText>(R.id.et_search).render { }.onTextChange { textChange() } }

    fun textChange() {
        val str = et_search.text.toString()
        // An empty query shows the header again and reloads recent people followed by the full
        // list. orderType keeps any entries added during earlier searches.
        if (str.length==0){

            selectImg.show

            lvMember_listview.clear()
            lvMember_listview.add(cfg.userDat.recentPeople)
            initDepCount(peopleList)
            lvMember_listview.add(peopleList)
        } else{
            // A case-sensitive substring match on the name; recent people are left out and
            // depCount covers only the matches.
            val arr = peopleList.filter{it.name.contains(str)}
            arr.forEach { orderType.add(it.dep) }
            initDepCount(arr)
            lvMember_listview.clear()
            lvMember_listview.add(arr)
        }
    }


    val peopleList = ArrayList<PeopleInfo>()

    fun addList(list: ArrayList<PeopleInfo>){
        // by department, then by the upper-cased pinyin initials of the name
        list.sortWith( Comparator { l, r ->
            var res = l.dep.compareTo(r.dep)
            // Names are compared only when dep is equal.
            if (res == 0)
                res = Code.getFirstPinYin(l.name).toUpperCase()
                                                      .compareTo(Code.getFirstPinYin(r.name).toUpperCase())
            res

        })

        // Keeps the sorted copy that textChange filters from.
        peopleList.clear()
        peopleList.addAll(list)

        // With fewer than 20 people every dep is added to orderType, e.g. 15 people in 3 deps add
        // those 3. "最近" is added in every case.
        if (list.size < 20){
            list.forEach { orderType.add(it.dep) }
        }

        orderType.add("最近")
        initDepCount(list)

        // Recent people go before the list, the same order textChange uses for an empty query.
        lvMember_listview.add(cfg.userDat.recentPeople)
        lvMember_listview.add(list)
    }


    val selectImg by bind { View_imgs(this)}

    override fun onCreateEx() {

        setContentView(R.layout.activity_multi_member)
        renderAll()

        lvMember_listview.addHeader(selectImg)
        // Removing the uid and calling update() rebuilds the header from selectUser through
        // onUpdate.
        selectImg.setOnImgClick { i, dat ->
            selectUser.remove(dat.uid)
            lvMember_listview.update()
        }

        // Runs on each update, so the header always mirrors selectUser and the empty text follows
        // the list size.
        lvMember_listview.onUpdate = {
            selectImg.clear()
            selectUser.forEach {
                selectImg.addPeople(it.value)
            }

            if(lvMember_listview.size() == 0){
                textViewEmpty.show
            }else textViewEmpty.gone
        }

        // Wraps the existing click handler, which runs first. A non-empty search is then cleared,
        // which makes textChange restore the full list, and the keyboard is closed.
        var old=lvMember_listview.onItemClick

        lvMember_listview.onItemClick = { i, view ->
            old?.invoke(i, view)
            if (et_search.text.toString().length > 0) {
                et_search.setText("")
                df.imeClose(et_search)
            }
        }
        // Runs after the callbacks are wired, so addList calls inside the block are rendered by
        // the update() that follows.
        onCreate()
        lvMember_listview.update()
    }

    override fun onPreDraw() {

    }

    override fun onResumeEx() {

    }

    override fun onPauseEx() {

        // Removing before adding moves a uid that is already in an ordered recentUser to its end
        // instead of adding it twice.
        selectUser.forEach {
            cfg.userDat.recentUser.remove(it.key)
            cfg.userDat.recentUser.add(it.key)
        }

        cfg.saveUser()
    }

    override fun onDestoryEx() {

    }

}
