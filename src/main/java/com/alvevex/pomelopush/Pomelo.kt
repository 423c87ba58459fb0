/*
 * Keeps one push connection to a Pomelo server for a user and hands each pushed message body to a
 * callback. init decides whether to count a pending attempt, retry later or start a new one; when
 * host is unknown it first asks PomeApi.gateGet2 for host and port. pomeConnect then runs on a
 * single-thread pool, builds a PomeloClient, wires disconnect and error handlers that re-run init,
 * and on connect sends the entry request and subscribes to push_msg. connectAttempts, pome, host
 * and port are shared by these paths.
 */
package com.alvevex.pomelopush

import android.util.Log
import io.socket.DataCallBack
import io.socket.DataEvent
import io.socket.DataListener
import io.socket.PomeloClient
import java.util.concurrent.Executors
import org.json.JSONObject
import rxaa.df.Func1
import rxaa.df.Net
import rxaa.df.Pack
import rxaa.df.logException
import rxaa.df.msg
import rxaa.df.runOnPool
import rxaa.df.runOnUi
import rxaa.df.writeLog

object Pomelo {
    /**
     * Attempt counter, 0 when idle. While it is 1..9, further init calls only bump it and return.
     * From 10 on, a new attempt starts anyway. Disconnect, the entry response and a connection
     * error or drop reset it.
     */
    @Volatile
    private var connectAttempts = 0
    /**
     * Counts entry responses whose status is not 0; it is only incremented and logged.
     */
    var succCount = 0
    /**
     * Empty means not fetched yet; once gateGet2 sets it, later init calls reuse it, and
     * disconnect does not clear it.
     */
    var host = ""
    var port = 0
    val connectRoute = "connector2.entry.connect"
    /**
     * One thread, so connect attempts run one at a time in submission order.
     */
    val threadPool = Executors.newSingleThreadExecutor()
    var pome: PomeloClient? =null
    /**
     * 60 000 ms, passed to runOnUi before retrying when the network is down or the gate lookup
     * fails.
     */
    val reConnectTime = 60 * 1000L
    @JvmStatic
    @Synchronized
    fun isConnected() = pome?.isConnected()==true
    @JvmStatic
    @Synchronized
    fun disconnect(){
       connectAttempts = 0
       pome?.disconnectNotCallBack()
        pome = null
    }

    @JvmStatic
    @Synchronized
    fun reInit(app_id: String,uid:String,onMsg: Func1<JSONObject>){
        // Clearing pome and the counter first makes init take the fresh-attempt path instead of
        // only counting.
        disconnect()
        init(app_id, uid, onMsg)
    }

    @JvmStatic
    @Synchronized
    fun init(app_id:String,uid:String,onMsg: Func1<JSONObject>){
        if(uid=="")return
        val pomeOld=pome
        // With a client present, init never opens one itself: it counts a pending attempt, logs an
        // existing connection, or drops the dead client and re-enters init.
        if(pomeOld!=null){
            if(connectAttempts>0&&connectAttempts<10){
                ++connectAttempts
            }else if(pomeOld.isConnected()){
                writeLog("pomel已链接",PomeHttp.httpLogFile)
            }else{
                disconnect()
                if(Net.isConnected()){
                    // pome is null after disconnect, so this call reaches the fresh-attempt path
                    // below.
                    init(app_id, uid,onMsg)
                }else {
                    runOnUi(reConnectTime){
                        init(app_id, uid,onMsg)
                    }
                }
            }
            return
        }

        // Without network no attempt is counted; init is retried later.
        if(!Net.isConnected()){
            runOnUi(reConnectTime){
                init(app_id, uid,onMsg)
            }
            return
        }else{
            // Example: 0 becomes 1 and connects; while 1..9 a call only bumps the counter; at 10
            // it becomes 11 and another attempt starts.
            if(connectAttempts>0&&connectAttempts<10){
                ++connectAttempts
                return
            }else  ++connectAttempts
        }


        if(Pomelo.host==""){
            // On failure disconnect sets the counter back to 0, so the delayed init starts over.
            PomeApi.gateGet2 { res->
                if(res.failed() ||  res.dat==null){
                    disconnect()
                    runOnUi(reConnectTime){
                        init(app_id, uid,onMsg)
                    }
                }else{
                    Pomelo.host = res.dat.host
                    // The port is narrowed to Int with toInt().
                    Pomelo.port = res.dat.port.toInt()
                    threadPool.runOnPool { pomeConnect(app_id, uid,Pomelo.host,Pomelo.port,onMsg) }
                }
            }
        }else{
            threadPool.runOnPool { pomeConnect(app_id, uid,Pomelo.host,Pomelo.port,onMsg) }
        }
    }

    @JvmStatic
    @Synchronized
    private fun pomeConnect(appId:String,uid:String,host:String,port:Int,onMsg: Func1<JSONObject>){
        // disconnect ran while this attempt waited on the pool: it is dropped
        if(connectAttempts==0)return
        // Any previous client is closed before this one is stored.
        val pome = PomeloClient(host,port)
        Pomelo.pome?.disconnectNotCallBack()
        Pomelo.pome=pome
        // The handler closes the client it captured, clears the counter so the next init starts
        // fresh, and retries init via runOnUi with 5000.
        pome.onDisConnect = Runnable {
            try{
                pome.disconnectNotCallBack()
                connectAttempts = 0
                runOnUi(5000){
                    init(appId, uid,onMsg)
                }
            }catch (e:Throwable){
                logException(e)
            }
        }
        // Same recovery as onDisConnect.
        pome.onError = Func1 {
            try{
                pome.disconnectNotCallBack()
                connectAttempts = 0
                runOnUi(5000){
                    init(appId, uid,onMsg)
                }
            }catch (e:Throwable){
                logException(e)
            }
        }
        pome.onConnect = Runnable {
            try{
                val conMsg = JSONObject()
                conMsg.put("app_id",appId)
                conMsg.put("uid", uid)
                conMsg.put("did", Pack.getDeviceID())
                conMsg.put("os",1)

                pome.request(connectRoute, conMsg, object : DataCallBack {
                    override fun responseData(res: JSONObject?) {
                        // Any response ends the attempt, so the counter is cleared before the
                        // status is checked.
                        connectAttempts = 0
                        if(res==null){
                            pome.disconnectNotCallBack()
                        }else {
                            val status = res.optInt("status")
                            // optInt gives 0 for a missing status, so a missing status also counts
                            // as failure.
                            if (status == 0) {
                                writeLog("$connectRoute failed:\r\n" + res.toString())
                                msg(res.optString("msg"))
                                pome.disconnectNotCallBack()
                                return
                            }
                            succCount++
                            Log.e("wwwwwwwwwwwwwwwwwwww", "链接成功" + succCount)
                            writeLog("$connectRoute uid:"+uid+"\r\n" + res.toString(), PomeHttp.httpLogFile)
                        }
                    }
                })
                // The listener is registered right after the entry request is sent, without
                // waiting for its response.
                pome.on("push_msg", object : DataListener {
                    override fun receiveData(dat: DataEvent?) {
                        try{
                            if (dat == null) {
                                writeLog("push_msg recv null")
                                return
                            }
                            val mesg =dat.message
                            if (mesg == null) {
                                writeLog("push_msg recv msg null")
                                return
                            }
                            // Only the "body" object reaches onMsg; messages without it are logged
                            // and dropped.
                            val body  = mesg.optJSONObject("body")
                            if (body == null) {
                                writeLog("push_msg body null")
                                return
                            }
                            // hand the message body to the subscriber on the UI thread
                            runOnUi {
                                onMsg.run(body)
                            }
                        }catch (e:Throwable){
                            logException(e)
                        }
                    }
                })
            }catch (e:Throwable){
                logException(e)
            }
        }
        // All handlers are set before the connection is started here.
        pome.init()
    }

}
