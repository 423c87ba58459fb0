/*
 * Task record stored in the local taskInfo table, where the @SqlJSON fields are kept as JSON.
 * Helpers split the comma-separated who field into participants, add cfg.userDat.ccn to form user
 * ids and names, and build customer and contact links from ZZBhost. The companion get answers from
 * the local cache first and refreshes that cache from apiZZB in the background. On a cache miss it
 * fetches the task, stores it and then returns it.
 */
package com.belnetia.teamin.model

import rxaa.db.PrimaryKey
import rxaa.db.SqlJSON
import rxaa.df.logException
import rxaa.df.msg

class TaskInfo {

    //****** 任务接口字段   ******
    @PrimaryKey
    var id = 0L
    var status  = 0
    var who = ""
    var owner = ""
    var creatstm = ""

    var content = ""

    var endate = ""
    var entime = ""
    @SqlJSON
    var wpower=ArrayList<String>()
    @SqlJSON
    var cu_id=CuId()
    @SqlJSON
    var con_id=CuId()

    var gid = ""
    //****** 任务接口字段   ******

    fun notMyself():Boolean{

       // Returns false as soon as any wpower entry equals the current user's part; an empty wpower
       // returns true.
       for(item in wpower){
           if(item==cfg.userDat.part){
               return false
           }
       }
        return true
    }

    fun getWhos(): ArrayList<String> {
        // Empty segments are dropped, so "a,,b," gives [a, b] and "" gives an empty list.
        return ArrayList(who.split(",").filter { it.length > 0 })
    }

    val whoUid: ArrayList<String> get() {
        // Each entry gets cfg.userDat.ccn appended, the same id form that whoNames passes to
        // cfg.getPeopleName.
        return ArrayList(getWhos().map { it + cfg.userDat.ccn })
    }



    val kehuUrl:String get() {
        return TeaminHttp.ZZBhost +"/mx/run/#!/c=view&a=customer&id="+cu_id.real
    }
    val contactUrl:String get() {
        return TeaminHttp.ZZBhost +"/mx/run/#!/c=view&a=contact&id="+con_id.real
    }


    @JvmOverloads
    constructor(who: String="") {
        this.who = who
    }

    val state:String get() {
        // Status 1 and 2 map to their own labels; any other value, including the default 0, reads
        // as cancelled.
        when(status){
            1 -> {
                return "未结束"
            }
            2 -> {
                return "已结束"
            }
            else ->{
                return "已取消"
            }
        }

    }


    fun whoNames(): String {
        return getWhos().joinToString(" ") {

            "@" + cfg.getPeopleName(it + cfg.userDat.ccn)
        }

    }


    companion object {


        /**
         * 通过 id 获得任务信息
         */
        fun get(tid: Long?,res:(TaskInfo) -> Unit) {
            // A null or 0 id does nothing, and res is never called.
            if (tid != null&&tid!=0L) {

                val o=db.taskInfo.where { eq(it.id,tid) }.toOne()
                // On a cache hit res runs at once with the local copy; the server result only
                // updates the table and is never passed to res.
                if(o!=null) {
                    res(o)

                    // refresh the cached task from the server
                    apiZZB.taskView(tid).msg(false).async { resp ->
                        if (resp.ok == 1) {
                            resp.res?.apply {
                                // id is set to tid before writing so that the update targets the
                                // cached row's primary key.
                                this.id=tid
                                db.taskInfo.update(this)
                            }
                        } else if (resp.errmsg.length > 0) {
                            msg(resp.errmsg)
                        }
                    }
                } else {
                    // On a cache miss res is called only after a successful response with a
                    // non-null res; a failure shows errmsg only when it is non-empty.
                    apiZZB.taskView(tid).async { resp ->
                        if (resp.ok == 1) {
                            resp.res?.apply {
                                this.id=tid
                                try {
                                    // An insert error is logged, and res still receives the
                                    // fetched task.
                                    db.taskInfo.insert(this)
                                }catch (e:Throwable){
                                    logException(e,false)
                                }
                                res(this)
                            }
                        } else if (resp.errmsg.length > 0) {
                            msg(resp.errmsg)
                        }
                    }
                }
            }
        }

    }

}
