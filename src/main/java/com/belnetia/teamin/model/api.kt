package com.belnetia.teamin.model

import java.util.ArrayList

import kotlin.jvm.JvmStatic

object api {

    /**
     * 获取单个工作组
     *
     * @param  gid  String 工作组id
     * @return zz_group
     */
    @JvmStatic
    fun groupOne(gid:String): HttpReq<RespMsg<zz_group>>
    {
        // The second argument is the class the response data is parsed into, here a single
        // zz_group.
        val p:HttpReq<RespMsg<zz_group>> =
                TeaminHttp.teamin("/group/one", zz_group::class.java);
        p.paras["gid"] = gid;
        return p;
    }

    /**
     * 获取文件
     *
     * @param  fid  String 文件ID
     * @param  thum  Long 是否缩略图
     * @return String 文件内容
     */
    @JvmStatic
    fun fileGet(fid:String,thum:Long): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/file/get", String::class.java);
        // This is the only request in this file that calls setPost(false). Every other endpoint
        // keeps the method that TeaminHttp.teamin gives it.
        p.setPost(false);
        p.paras["fid"] = fid;
        p.paras["thum"] = thum;
        return p;
    }

    /**
     * 上传单张图片
     *
     * @param  file  String 表单文件段
     * @param  type  Long 文件位置:0:工作组 1:工作组,2:任务,3:合同,4:财务单据
     * @return String 文件内容
     */
    @JvmStatic
    fun fileUpload(file:String,type:Long): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/file/upload", String::class.java);
        p.paras["file"] = file;
        p.paras["type"] = type;
        return p;
    }

    /**
     * 上传多张图片
     *
     * @param  file  String 表单文件段
     * @param  type  Long 文件位置:0:工作组 1:工作组,2:任务,3:合同,4:财务单据
     * @return ArrayList<String> 文件内容
     */
    @JvmStatic
    fun fileUploads(file:String,type:Long): HttpReq<RespMsg<ArrayList<String>>>
    {
        // ArrayList<String>()::class.java is plain ArrayList at runtime because generics are
        // erased. The element class is therefore passed separately so the list items can be
        // parsed.
        val p:HttpReq<RespMsg<ArrayList<String>>> =
                TeaminHttp.teamin("/file/uploads", ArrayList<String>()::class.java, String::class.java);
        p.paras["file"] = file;
        p.paras["type"] = type;
        return p;
    }

    /**
     * 隐藏工作组
     *
     * @param  gid  String 工作组id
     * @return String null
     */
    @JvmStatic
    fun groupHide(gid:String): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/group/hide", String::class.java);
        p.paras["gid"] = gid;
        return p;
    }

    /**
     * 获取工作组按更新时间升序排列,更新时间相同按gid排序
     *
     * @param  min_time  Long 最小修改时间，上次加载列表时最小修改时间，没有则传null
     * @param  min_id  String 最小工作组id，与min_time 一一对应，上次加载列表时最小的工作组id，没有则传null
     * @return GroupListResp zz_group列表，这次加载中隐藏的工作组列表
     */
    @JvmStatic
    fun groupGet(min_time:Long?,min_id:String?): HttpReq<RespMsg<GroupListResp>>
    {
        val p:HttpReq<RespMsg<GroupListResp>> =
                TeaminHttp.teamin("/group/get", GroupListResp::class.java);
        // min_time and min_id form one cursor: both are sent or neither is. Pass null for both on
        // the first load. If only one is known, both are dropped and the request carries no cursor
        // at all.
        if (min_time!=null && min_id!=null) {
            p.paras["min_time"] = min_time;
            p.paras["min_id"] = min_id;
        }

        return p;
    }

    /**
     * 我负责的工作组,同一优先级按最后更新时间倒序
     *
     * @return ArrayList<zz_group> 工作组列表
     */
    @JvmStatic
    fun groupTask(): HttpReq<RespMsg<ArrayList<zz_group>>>
    {
        val p:HttpReq<RespMsg<ArrayList<zz_group>>> =
                TeaminHttp.teamin("/group/task", ArrayList<zz_group>()::class.java, zz_group::class.java);
        return p;
    }

    /**
     * 搜索工作组
     *
     * @param  name  String 群名
     * @return ArrayList<zz_group> 工作组列表
     */
    @JvmStatic
    fun groupSearch(name:String): HttpReq<RespMsg<ArrayList<zz_group>>>
    {
        val p:HttpReq<RespMsg<ArrayList<zz_group>>> =
                TeaminHttp.teamin("/group/search", ArrayList<zz_group>()::class.java, zz_group::class.java);
        p.paras["name"] = name;
        return p;
    }

    /**
     * 设置工作组已读消息,所有未读消息,@我的消息都设为已读
     *
     * @param  gid  String 工作组id
     * @return String null
     */
    @JvmStatic
    fun groupReadMsg(gid:String): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/group/read_msg", String::class.java);
        p.paras["gid"] = gid;
        return p;
    }

    /**
     * 增加工作组
     *
     * @param  who  ArrayList<String> 组成员ID
     * @param  name  String 组名
     * @return String 同一群id
     */
    @JvmStatic
    fun groupAdd(who:ArrayList<String>,name:String): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/group/add", String::class.java);
        // The member list goes into paras as an ArrayList, not joined into a string.
        p.paras["who"] = who;
        p.paras["name"] = name;
        return p;
    }

    /**
     * 修改群名
     *
     * @param  name  String 小于20字符
     * @param  gid  String 群id
     * @return String
     */
    @JvmStatic
    fun groupRename(name:String,gid:String): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/group/rename", String::class.java);
        // name comes before gid here, the reverse of most calls in this file. The doc limit of
        // under 20 characters is not enforced by this method.
        p.paras["name"] = name;
        p.paras["gid"] = gid;
        return p;
    }

    /**
     * 编辑工作组的用户
     *
     * @param  gid  String 工作组id
     * @param  uids  ArrayList<String> 更新后的组成员ID
     * @param  cancel  Long 是否单独退出群
     * @return String gid
     */
    @JvmStatic
    fun groupEditUser(gid:String,uids:ArrayList<String>,cancel:Long): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/group/edit_user", String::class.java);
        p.paras["gid"] = gid;
        // Per the doc, uids is the full member list after the edit, not only the changes.
        p.paras["uids"] = uids;
        p.paras["cancel"] = cancel;
        return p;
    }

    /**
     * 个人聊天
     *
     * @param  uid2  String 对方id
     * @param  name  String 对方名称
     * @return String gid
     */
    @JvmStatic
    fun groupUser(uid2:String,name:String): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/group/user", String::class.java);
        p.paras["uid2"] = uid2;
        p.paras["name"] = name;
        return p;
    }

    /**
     * 工作组消息列表
     *
     * @param  gid  String 工作组id
     * @param  old  Long 是否是旧信息。旧=1，新=0
     * @param  mid  String 通过此消息id来获取列表
     * @return MsgListResp
     */
    @JvmStatic
    fun msgList(gid:String,old:Long,mid:String): HttpReq<RespMsg<MsgListResp>>
    {
        val p:HttpReq<RespMsg<MsgListResp>> =
                TeaminHttp.teamin("/msg/list", MsgListResp::class.java);
        p.paras["gid"] = gid;
        // Per the doc, old=1 asks for messages older than mid and 0 for newer ones.
        p.paras["old"] = old;
        p.paras["mid"] = mid;
        return p;
    }

    /**
     * 增加消息
     *
     * @param  gid  String 群id
     * @param  fid  String
     * @param  txt  String
     * @param  type  Long 类型 0:文字，1:语音，2:图片，3:文件，4:链接，5:名片，6:位置,7:转发,8:红包，10:加入，11:离开
     * @param  table  String
     * @param  task_id  Long 大于0时才发送
     * @return AddMsgResp
     */
    @JvmStatic
    fun msgAdd(gid:String,fid:String,txt:String,type:Long,table:String,task_id:Long): HttpReq<RespMsg<AddMsgResp>>
    {
        val p:HttpReq<RespMsg<AddMsgResp>> =
                TeaminHttp.teamin("/msg/add", AddMsgResp::class.java);
        p.paras["gid"] = gid;
        p.paras["fid"] = fid;
        p.paras["txt"] = txt;
        p.paras["type"] = type;
        p.paras["table"] = table;
        // task_id is sent only when positive. A value of 0 or below leaves the field out, so pass
        // 0 for a message that has no task.
        if (task_id>0)
            p.paras["task_id"] = task_id;
        return p;
    }

    /**
     * 撤销消息
     *
     * @param  mid  String 消息id
     */
    @JvmStatic
    fun msgCancel(mid:String): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/msg/cancel", String::class.java);
        p.paras["mid"] = mid;
        return p;
    }

    /**
     * 增加通知
     *
     * @param  zzb_id  String 上传的定义如下：P_Cl:客户,产品;P_Sc:供应商,产品;D_Co:合同付款金额未达50%,逾期6个月;D_So:逾期未定工作5天;D_Bu:应付账款逾期10天;D_Pi:应收账款回款天数100天后;
     *      O_Eq:每天提醒为更新的工作组,O_Go:更新寻求为更新的工作组,O_Ho:长时间未处理或拒绝的工作组消息,未看消息
     *      1_Julb：点赞通知 格式为\"我的+我赞的类型+点赞\" 如 我的 工作组 点赞
     * @param  sender  String 发起人
     * @param  table  String 表名 zz_...
     * @param  type  Long 更新类型 0：新增 1：修改 2：其它
     * @param  add_time  Long 时间
     * @param  txt  String 通知内容 如：更新了  xxx
     * @param  title  String 通知标题 如 工作组 谁
     * @param  url  String 链接
     * @param  icon  Long 图标类型
     * @param  icon_crm  String 例: 1_Julb 主类型_子类型 客户，产品, 供应商，产品
     * @param  url_crm  String  查询参数 gjz=[{字段  查询条件eq大于ge 查询内容  逻辑关系}]
     *      如 gjz=[{'Sal_Des','LK','文件更名'}]表示合同中含有'文件更名'的项
     *      多条件 [{字段1  查询条件ge 查询内容1 与},字段2  查询条件le 查询内容2  }] 与表示，字段1>=查询内容1并且字段2<=查询内容2
     *      如 时间 2018年7月到2018年12月[{'Ac_Time','ge','1530374400 与'},{'Ac_Time','le','1543593600'}]
     * @return ArrayList<String> type=0新增时返回   id
     */
    @JvmStatic
    fun notifyAdd(sender:String,zzb_id:String,table:String,type:Long,add_time:Long,txt:String,title:String,url:String,icon:Long,icon_crm:String,url_crm:String): HttpReq<RespMsg<ArrayList<String>>>
    {
        // The argument order starts sender, zzb_id, which is not the order the doc lists. Callers
        // that pass arguments by position must follow the signature. Per the doc, the returned
        // list holds the new id only when type is 0.
        val p:HttpReq<RespMsg<ArrayList<String>>> =
                TeaminHttp.teamin("/notify/add", ArrayList<String>()::class.java, String::class.java);
        p.paras["sender"] = sender;
        p.paras["zzb_id"] = zzb_id;
        p.paras["table"] = table;
        p.paras["type"] = type;
        p.paras["add_time"] = add_time;
        p.paras["txt"] = txt;
        p.paras["title"] = title;
        p.paras["url"] = url;
        p.paras["icon"] = icon;
        p.paras["icon_crm"] = icon_crm;
        p.paras["url_crm"] = url_crm;
        return p;
    }

    /**
     * 通知列表
     *
     * @param  old  Long 是否是旧信息  旧=1，新=0
     * @param  unread  Long 只看未读   未读=1，已读=0
     * @param  id  String 通过此id来获取列表
     * @return ArrayList<zz_notify>
     */
    @JvmStatic
    fun notifyList(old:Long,unread:Long,id:String): HttpReq<RespMsg<ArrayList<zz_notify>>>
    {
        val p:HttpReq<RespMsg<ArrayList<zz_notify>>> =
                TeaminHttp.teamin("/notify/list", ArrayList<zz_notify>()::class.java, zz_notify::class.java);
        // old and unread are 0/1 flags. id is the item the page is fetched from.
        p.paras["old"] = old;
        p.paras["unread"] = unread;
        p.paras["id"] = id;
        return p;
    }

    /**
     * 设置已读
     *
     * @param  id  String 消息id,null时不发送
     * @return String null
     */
    @JvmStatic
    fun notifyRead(id:String?): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/notify/read", String::class.java);
        // A null id leaves the field out, so the request carries no id. An empty string is still
        // sent as a value.
        if (id!=null) {
            p.paras["id"] = id;
        }

        return p;
    }

    /**
     * 获取任务
     *
     * @param  old  Long 是否是旧信息
     * @param  gid  String 群id
     * @param  tid  String
     * @param  state  Long 0:未完成,非0:已完成
     * @param  end_time  Long 工期结束时间
     * @return ArrayList<zz_task>
     */
    @JvmStatic
    fun taskList(old:Long,gid:String,tid:String,state:Long,end_time:Long): HttpReq<RespMsg<ArrayList<zz_task>>>
    {
        val p:HttpReq<RespMsg<ArrayList<zz_task>>> =
                TeaminHttp.teamin("/task/list", ArrayList<zz_task>()::class.java, zz_task::class.java);
        p.paras["old"] = old;
        p.paras["gid"] = gid;
        p.paras["tid"] = tid;
        // Per the doc, state 0 selects unfinished tasks and any other value selects finished ones.
        p.paras["state"] = state;
        p.paras["end_time"] = end_time;
        return p;
    }

    /**
     * 增加编辑任务
     *
     * @param  mid  String 消息id
     * @param  gid  String 群id
     * @param  tid  String
     * @param  title  String 主题
     * @param  exe_time  Long 执行时间
     * @param  who  ArrayList<String> 执行人列表
     * @return String
     */
    @JvmStatic
    fun taskEdit(mid:String,gid:String,tid:String,title:String,exe_time:Long,who:ArrayList<String>): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/task/edit", String::class.java);
        p.paras["mid"] = mid;
        p.paras["gid"] = gid;
        p.paras["tid"] = tid;
        p.paras["title"] = title;
        p.paras["exe_time"] = exe_time;
        p.paras["who"] = who;
        return p;
    }

    /**
     * 增加任务
     *
     * @param  id  Long 编号
     * @param  content  String 描述
     * @param  endate  String 执行日期
     * @param  entime  String 过期时间
     * @param  cu_id  Long 客户/供应商编号
     * @param  op_id  Long 产品编号
     * @param  prj_id  Long 项目编号
     * @param  owner  String 责任人uid
     * @param  status  Long 状态
     * @param  con_id  Long 1:销售;2:采购
     * @param  who  String 相关人
     * @return TaskAddRes
     */
    @JvmStatic
    fun taskAdd(id:Long,content:String,endate:String,entime:String,cu_id:Long,op_id:Long,prj_id:Long,owner:String,status:Long,con_id:Long,who:String): HttpReq<RespMsg<TaskAddRes>>
    {
        val p:HttpReq<RespMsg<TaskAddRes>> =
                TeaminHttp.teamin("/task/add", TaskAddRes::class.java);
        // Every field is always sent, zero IDs included. Unlike msgAdd, no field is left out.
        p.paras["id"] = id;
        p.paras["content"] = content;
        p.paras["endate"] = endate;
        p.paras["entime"] = entime;
        p.paras["cu_id"] = cu_id;
        p.paras["op_id"] = op_id;
        p.paras["prj_id"] = prj_id;
        p.paras["owner"] = owner;
        p.paras["status"] = status;
        p.paras["con_id"] = con_id;
        p.paras["who"] = who;
        return p;
    }

    /**
     * 删除任务
     *
     * @param  tid  String 任务id
     * @return String null
     */
    @JvmStatic
    fun taskDelete(tid:String): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/task/delete", String::class.java);
        p.paras["tid"] = tid;
        return p;
    }

    /**
     * 用户登录
     *
     * @param  device  String 设备id
     * @param  apple_id  String Apple推送码
     * @param  getui_id  String GeTui推送码
     * @param  os  Long 系统:0:pc,1:android,2:iphone
     * @param  sid  String 加密随机数
     * @param  ssn  String 校验串
     * @return LoginRes
     */
    @JvmStatic
    fun userLogin(device:String,apple_id:String,getui_id:String,os:Long,sid:String,ssn:String): HttpReq<RespMsg<LoginRes>>
    {
        val p:HttpReq<RespMsg<LoginRes>> =
                TeaminHttp.teamin("/user/login", LoginRes::class.java);
        // apple_id and getui_id are both always sent, so the one that does not match os still
        // needs a String.
        p.paras["device"] = device;
        p.paras["apple_id"] = apple_id;
        p.paras["getui_id"] = getui_id;
        p.paras["os"] = os;
        // sid and ssn go out exactly as given. Nothing here derives or checks them.
        p.paras["sid"] = sid;
        p.paras["ssn"] = ssn;
        return p;
    }

    /**
     * 获取用户基本信息
     *
     * @return UserResp
     */
    @JvmStatic
    fun userInfo(): HttpReq<RespMsg<UserResp>>
    {
        val p:HttpReq<RespMsg<UserResp>> =
                TeaminHttp.teamin("/user/info", UserResp::class.java);
        return p;
    }

    /**
     * 更新个推code
     *
     * @param  device  String 设备id
     * @param  getui_id  String 更新的Gid
     * @param  os  Long 系统:0:pc,1:android,2:iphone
     * @param  sid  String 加密随机数
     * @param  ssn  String 校验串
     * @return String null
     */
    @JvmStatic
    fun userGetuiCid(device:String,getui_id:String,os:Long,sid:String,ssn:String): HttpReq<RespMsg<String>>
    {
        val p:HttpReq<RespMsg<String>> =
                TeaminHttp.teamin("/user/getui_cid", String::class.java);
        p.paras["device"] = device;
        p.paras["getui_id"] = getui_id;
        p.paras["os"] = os;
        p.paras["sid"] = sid;
        p.paras["ssn"] = ssn;
        return p;
    }
}
