/*
 * Keeps app-wide state for the signed-in session: the user record, which is saved as JSON in an
 * internal file; a people directory keyed by part plus the user's ccn, loaded lazily from the
 * peopleInfo table or filled by initPeople; and a stack of progress dialogs. loginOut clears the
 * user fields, saves them and empties the directory before it disconnects Pomelo and resets the
 * database. Calls to loadStart and loadStop must be paired in last-in, first-out order. Other
 * helpers convert second-based times, sort people by pinyin initial with type 0 first, and load
 * avatars into ImageViews.
 */
package com.belnetia.teamin.model

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.widget.ImageView

import com.alvevex.pomelopush.Pomelo
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import com.pelsazo.zzb.db.PeopleInfoDB
import com.pelsazo.zzb.firstpage.ZZBActivity
import com.pelsazo.zzb.service.PomeloService
import com.pelsazo.zzb.util.BaseUtils
import com.belnetia.teamin.util.Code

import java.io.File
import java.util.Calendar
import java.util.Collections

import rxaa.df.Bmp
import rxaa.df.BmpBuffer
import rxaa.df.Json
import rxaa.df.addMenu
import rxaa.df.df
import rxaa.df.readAllText

object cfg {
 val pageNum:Long = 30

 private val peopleMapDat:HashMap<String,PeopleInfo> = HashMap()
 /**
  * Decodes an spic string with BaseUtils and rounds the bitmap's corners with a radius of 10f;
  * setUserIcon reads avatars through this buffer.
  */
 private val iconBuffer = BmpBuffer(10, {spic -> with(BaseUtils) { Bmp.getRoundedCornerBitmap(spic.convertStringToIcon(),10f)} })
 fun runOnHttp(f:()->Unit){
  // The function f is queued on HttpReq.pool and then posted to the UI thread, so it runs on the
  // UI thread only after earlier pool work has finished.
  df.runOnPool(HttpReq.pool) { df.runOnUi(f) }
 }
 @JvmStatic
 val taskTitle:String = "任务/行动"
 @JvmStatic
 val slide_menu:String = """{menu:[{name:"工作台",child:[{value:"/mx/run/#!/c=home&a=index",key:"工作台"},
    {value:"/mx/run/#!/c=list&a=telnote",key:"网客线索"},
    
    {value:"/mx/run/#!/c=list&a=bulletin",key:"内部公告"}]},
    {name:"$taskTitle",child:[{value:"/mx/run/#!/c=list&a=action",key:"任务/行动 "}]},
    {name:"客户",child:[{value:"/mx/run/#!/c=list&a=customer",key:"客户列表"},
    {value:"/mx/run/#!/c=list&a=costdetail",key:"销售费用"},
    {value:"/mx/run/#!/c=list&a=cu_care",key:"客户关怀"}]},
    {name:"联系人",child:[{value:"/mx/run/#!/c=list&a=contact",key:"联系人列表"},
    {value:"/mx/run/#!/c=list&a=memday",key:"纪念日"}]},
    {name:"销售机会",child:[{value:"/mx/run/#!/c=list&a=opport",key:"销售机会列表"},
    {value:"/mx/run/#!/c=list&a=price",key:"报价单/历史报价"},
    {value:"/mx/run/#!/c=list&a=demand",key:"详细需求"},
    {value:"/mx/run/#!/c=list&a=solution",key:"解决方案"},
    {value:"/mx/run/#!/c=list&a=opponent",key:"竞争对手"},
    {value:"/mx/run/#!/c=view&a=filler",key:"销售漏斗"}]},
    {name:"合同|订单",child:[{value:"/mx/run/#!/c=list&a=contract",key:"合同/订单"},
    {value:"/mx/run/#!/c=list&a=goods",key:"交付计划/订单明细"},
    {value:"/mx/run/#!/c=list&a=deli_note",key:"交付记录/发货明细"},
    {value:"/mx/run/#!/c=list&a=sendgoods",key:"发货单"},
    {value:"/mx/run/#!/c=list&a=gathering",key:"回款计划"},
    {value:"/mx/run/#!/c=list&a=gathering_note",key:"回款记录"},
    {value:"/mx/run/#!/c=list&a=bill",key:"开票记录"}]},
    {name:"订单退货",child:[{value:"/mx/run/#!/c=list&a=libreturn",key:"退货单"},
    {value:"/mx/run/#!/c=list&a=rtnitem",key:"退货明细"},
    {value:"/mx/run/#!/c=list&a=gathering_noten",key:"退款记录"}]},
    {name:"项目",child:[{value:"/mx/run/#!/c=list&a=project",key:"项目列表"}]},
    {name:"审批",child:[{value:"/mx/run/#!/c=list&a=approval",key:"审批表"}]},
    {name:"产品",child:[{value:"/mx/run/#!/c=list&a=product",key:"产品管理"}]},
    {name:"客服",child:[{value:"/mx/run/#!/c=list&a=cu_service",key:"客服记录"},
    {value:"/mx/run/#!/c=list&a=lodge",key:"投诉处理"}]},
    {name:"市场",child:[{value:"/mx/run/#!/c=list&a=market",key:"市场活动"},
    {value:"/mx/run/#!/c=list&a=ad",key:"广告发布"},
    {value:"/mx/run/#!/c=list&a=sheet",key:"印刷品管理"},
    {value:"/mx/run/#!/c=list&a=sheet_draw",key:"印刷品领用"},
    {value:"/mx/run/#!/c=list&a=gift",key:"礼品管理"},
    {value:"/mx/run/#!/c=list&a=gift_draw",key:"礼品领用"}]},
    {name:"采购管理",child:[{value:"/mx/run/#!/c=list&a=purchase",key:"采购单"},
    {value:"/mx/run/#!/c=list&a=puritem",key:"采购明细"},
    {value:"/mx/run/#!/c=list&a=pay_plan",key:"付款计划"},
    {value:"/mx/run/#!/c=list&a=pay_note",key:"付款记录"},
    {value:"/mx/run/#!/c=list&a=paybill",key:"付款发票"}]},
    {name:"工具-统计",child:[{value:"/mx/run/#!/c=cause&a=index&type=1",key:"销售目标"},
    {value:"/mx/run/#!/c=stat&a=list",key:"统计图表"},{value:"/mx/run/#!/c=list&a=km",key:"知识库"}]}]}"""
 @JvmStatic
 fun loginOut() {
  userDat.part = ""
  userDat.ccn = ""
  userDat.ssn = ""
  userDat.sid = ""
  userDat.pomelo_id = ""
  userDat.psw = ""
  peopleMapDat.clear()
  // The cleared record is written to disk before the disconnect, so a restart also finds no
  // credentials.
  saveUser()
  Pomelo.disconnect()
  db.resetDb()

 }
 @JvmStatic
 val peopleMap: HashMap<String,PeopleInfo> get() {
  // The table is loaded only while the map is empty, so an empty table is queried again on every
  // read; part "12" with ccn "A" gives the key "12A".
  if (peopleMapDat.size==0){
   PeopleInfoDB(df.appContext).getDB().use {
    it.rawQuery("SELECT * FROM peopleInfo ", null).use {
     while (it.moveToNext()) {
      val p = PeopleInfoDB.curserToPeople(it)
      val s = p.part + userDat.ccn
      peopleMapDat[s] = p
     }
    }
   }
  }
  return peopleMapDat
 }

 private var fileID:Int = 0
 @JvmStatic
 fun getFileID(): Int {
  // Post-increment, so the first call returns 0 and the next returns 1.
  return fileID++
 }

 @JvmStatic
 fun checkSize(f:File):Boolean{
  // The limit is 5,242,880 bytes; a file of exactly that size passes.
  if (f.length()>5*1024*1024){
   df.msg("附件不能超过5MB")
   return false
  }
  return true
 }

 @JvmStatic
 fun saveUser():Boolean{
  // Returns false when userDat has never been read, because userInfo is then still null, or when
  // there is no app context; otherwise the whole file is overwritten.
  userInfo?.run {
   if (df.appContext != null) {
    userFile().writeText(Json.objToJson(this))
    return true
   }
  }
  return false
 }

 @JvmStatic
 fun screenOnCheck( context: Context){
  val filter = IntentFilter()
  filter.addAction(Intent.ACTION_SCREEN_ON)
  context.registerReceiver(object:BroadcastReceiver(){
   override fun onReceive(context: Context, intent: Intent) {
    val action = intent.action
    when(action){
     // Every screen-on broadcast starts PomeloService again through the receiver registered on the
     // given context.
     Intent.ACTION_SCREEN_ON -> {  PomeloService.start(context) }
     Intent.ACTION_SCREEN_OFF -> {

     }
     Intent.ACTION_USER_PRESENT->{

     }
     Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {

     }
    }
   }
  }, filter)

 }

 @JvmStatic
 fun updateCid(cid: String) {

 }

 @JvmStatic
 fun getPeopleName(uid:String):String{
  // Returns "" when there is no entry or the name is null.
  return peopleMap.get(uid)?.name?:""
 }

 @JvmStatic
 fun getLastMsg(uid:String, cont:String):String{
  // A name "Li" and cont "hi" give "Li：hi", joined with a full-width colon.
  return "${getPeopleName(uid)}："+ cont
 }

 @JvmStatic
 inline fun getPeople(uid:String,res : (PeopleInfo)->Unit):Boolean{
  peopleMap.get(uid)?.run {
   res.invoke(this)
   return true
  }
  return false
 }

 private var userInfo:UserInfo? = null

 @JvmStatic
 val userDat:UserInfo
  /**
   * The first read loads the file, and empty text leaves UserInfo's defaults in place; the result
   * is cached, so later changes to the file are not re-read.
   */
  @Synchronized get() {
    if (userInfo != null) {
      return userInfo!!
    } else {
      val user = UserInfo()
      val json = userFile().readAllText()
      if (json != "") {
        Json.jsonToObj(json, user)
      }
      userInfo = user
      return user
    }
  }

 @JvmStatic
 fun initPeople(list: List<PeopleInfo>) {
  // Replaces the whole directory, using the same part + ccn key as the lazy load.
  peopleMapDat.clear()
  list.forEach {
   peopleMapDat.put(it.part + userDat.ccn, it)
  }
 }

 private fun userFile():File{
  return df.innerFileDir.addMenu(UserInfo::class.java.name)
 }

 @JvmStatic
 @JvmOverloads
 fun loadStart(str:String = "加载中，请稍候..."){
  val actStack = df.actStack
  if (actStack != null && actStack.size > 0) {
   // The dialog is attached to the top activity; null is pushed when there is none, so the
   // matching loadStop still pops one entry.
   val p =  ProgressDialog(actStack[actStack.size - 1])
   p.setCustomTitle(null)
   p.setMessage(str)
   p.show()
   loadStack.add(p)
  } else {
   loadStack.add(null)
  }
 }

 @JvmStatic
 fun loadStop(){
  if (loadStack.size>0){
   // Cancels and pops only the newest entry; a call on an empty stack does nothing.
   loadStack[loadStack.size-1]?. cancel()
   loadStack.removeAt(loadStack.size-1)
  }
 }

 private val loadStack = ArrayList<ProgressDialog?>()

 @JvmStatic
 fun calendar(time:Long): Calendar {
  // Takes seconds; now() returns seconds with the milliseconds dropped.
  return df.calendar(time*1000)
 }

 @JvmStatic
 fun now(): Long {
  return df.calendar().timeInMillis/1000
 }

 //region 分类
 internal fun sort(li: List<PeopleInfo>) {
  // Sorts in place by upper-cased first pinyin, so the list passed in must be mutable.
  Collections.sort(li, { lhs, rhs ->
   Code.getFirstPinYin(lhs.name).toUpperCase().compareTo(Code.getFirstPinYin(rhs.name).toUpperCase())
  })
 }

 fun sortName(al: MutableList<PeopleInfo>?) {
  if (al != null && al.size > 0) {
   //负责将大老板放在首位
   val boss = ArrayList<PeopleInfo>()
   // The loop walks backwards so that removeAt does not shift entries not yet visited. Type 0
   // entries at indexes 1 and 4 are collected as [4, 1], and inserting each at 0 gives [1, 4,
   // ...], which keeps their original order.
   var x = al.size - 1
   while (x >= 0) {
    val pInfo = al.get(x)
    if (pInfo.type == 0) {
     boss.add(pInfo)
     al.removeAt(x)
    }
    x--
   }
   sort(al)
   for (p in boss) {
    al.add(0, p)
   }
  }
 }
 //endregion

 @JvmStatic
 fun showUnread(act:ZZBActivity) {
  if (TeaminHttp.enable) {
   api.userInfo().async {
    var r = false
    // The red dot shows only for status 1 with data and unread_msg 1; any other status, or status
    // 1 with null data, shows the message if it is not empty and hides the dot.
    if (it.status == 1 && it.dat != null) {
     it.dat.run { act.showredDotTeamin(unread_msg == 1L) }
    } else {
     if (it.msg.isNotEmpty()) df.msg(it.msg)
     r = true
    }
    if (r) act.showredDotTeamin(false)
   }
  }
 }

 fun getRoundIcon(spic:String): Bitmap? {
  return with(BaseUtils){
   // The bitmap is decoded into a 100x100 oval on every call, without going through iconBuffer.
   Bmp.toOvalBitmap(spic.convertStringToIcon(),100,100)
  }
 }

 fun setUserRoundIcon(dat: PeopleInfo?, iv_icon:ImageView) {
  if (dat == null) {
   return
  } else {
   val spic = dat.spic
   // A null or empty spic falls back to the default mipmap.
   if (spic!=null&&spic.isNotEmpty()) {
    val bmp =getRoundIcon(spic)
    iv_icon.setImageBitmap(bmp)
   } else {
    iv_icon.setImageResource(R.mipmap.dt_ic_tx)
   }
  }
 }

 @JvmStatic
 fun setUserIcon(dat: PeopleInfo?, iv_icon:ImageView,emptyIcon:Boolean = true,buffer:Boolean = false) {
  if (dat == null) {
   return
  } else {
   val spic = dat.spic
   if (spic!=null&&spic.isNotEmpty()) {
    // If readBitmap returns null, the view keeps its previous image; with emptyIcon false and no
    // spic, the view is not touched.
    val bmp = iconBuffer.readBitmap(spic,buffer)
    bmp?.run {
     iv_icon.setImageBitmap(bmp)
    }
   } else if(emptyIcon){
    iv_icon.setImageResource(R.drawable.team_tx)
   }
  }
 }
}
