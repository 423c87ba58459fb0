/*
 * Builds the server requests for tasks and fetches customer details. Each task method gets a
 * request from TeaminHttp.CRMHttp with a command name and a result class, fills its paras map
 * inside apply, and returns it unsent for the caller to run. Add, delete and status change share
 * the TASKCRUD command: the "action" parameter picks the operation and "data" carries JSON. CuView
 * works differently: it makes a blocking call on its own pool thread, downloads and parses a file,
 * and gives the result to the callback on the UI thread.
 */
package com.belnetia.teamin.model

import com.pelsazo.zzb.order.doOrder
import com.pelsazo.zzb.util.BaseUtils
import com.pelsazo.zzb.util.HttpUtil
import java.util.concurrent.Executors
import rxaa.df.Json
import rxaa.df.df

object apiZZB {


    //任务加载列表
    public fun taskList(offset_id: Long?): HttpReq<ZZBResp<ArrayList<TaskInfo>>> {
        return TeaminHttp.CRMHttp("TASKLIST", ArrayList<TaskInfo>().javaClass, TaskInfo::class.java).apply {
            // When offset_id is null, no offset_id parameter is sent at all.
            offset_id?.let {
                paras["offset_id"] = offset_id
            }
        }
    }

    //编辑-新增任务
    public fun taskEditAdd(id: Long, who: String, content: String, endate: String, entime: String, cu_id: Long, owner: String, status: Int, op_id: Long, con_id: Long, prj_id: Long): HttpReq<ZZBResp<TaskEditRes>> {

        return TeaminHttp.CRMHttp("TASKCRUD", TaskEditRes::class.java).apply {
            paras["action"] = "add"

            // All eleven fields go into one map, which is serialized to a single JSON string under
            // "data".
            val param = hashMapOf("id" to id, "who" to who, "content" to content, "endate" to endate, "entime" to entime, "cu_id" to cu_id, "owner" to owner, "status" to status, "op_id" to op_id, "con_id" to con_id, "prj_id" to prj_id)
            paras["data"] = Json.objToJson(param)

        }
    }

    //编辑 -删除任务
    public fun taskDel(id: Long): HttpReq<ZZBResp<TaskInfo>> {
        return TeaminHttp.CRMHttp("TASKCRUD", TaskInfo::class.java).apply {
            paras["action"] = "delete"
            // The JSON is built by a string template; id is a Long, so it prints as a bare number,
            // e.g. id 42 gives {"id":42}.
            paras["data"] = """{"id":$id}"""
        }
    }

    //编辑 -完成任务
    public fun taskState(id: Long, state: Int): HttpReq<ZZBResp<TaskInfo>> {
        return TeaminHttp.CRMHttp("TASKCRUD", TaskInfo::class.java).apply {
            paras["action"] = "change_status"
            // For example, id 42 and state 1 produce {"id":42,"status":1}.
            paras["data"] = """{"id":$id,"status":$state}"""
        }
    }


    public fun taskView(id: Long): HttpReq<ZZBResp<TaskInfo>> {
        return TeaminHttp.CRMHttp("TASKVIEW", TaskInfo::class.java).apply {
            paras["id"] = id
        }
    }


    /**
     * The pool has one thread, so CuView calls run one at a time in the order they were submitted.
     */
    val pool = Executors.newFixedThreadPool(1)
    public fun CuView(id: Long, res: (CuInfo) -> Unit) {


        df.runOnPool(pool) {
            // The !! throws NullPointerException when the URL property is absent, and it does so
            // on the pool thread.
            val url_d = BaseUtils.getLocalProperty("URL", df.appContext)!! + "/inf/sync/d.xt?sys=1"


            // The session fields of the current user are joined into a form-style string, and the
            // customer id is added as cu_id.
            var param = "sid=" + cfg.userDat.sid +
                    "&ssn=" + cfg.userDat.ssn + "&ccn=" + cfg.userDat.ccn + "&cmd=sync_d_ord_cuinfo&cu_id=$id";

            val resString = HttpUtil.sync_d_mp(url_d, param);

            // The server response is passed to downAndParseFile, and the JSON it returns is what
            // the callback later parses.
            val file = doOrder.downAndParseFile(df.appContext, resString, doOrder.SDpath);

            // The result is switched back to the UI thread, so res may touch views.
            df.runOnUi {
                res(Json.jsonToObj(file, CuInfo()))

            }

        }
    }
}
