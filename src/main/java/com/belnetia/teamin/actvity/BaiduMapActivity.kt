/*
 * Shows a map with a star marker at either a given point or the device's current position. In send
 * mode, the toolbar button passes the current position to a callback; in view mode, a menu
 * forwards or cancels the message. The intent builder stores the callback, point and message on
 * the activity. onCreateEx then sets up the toolbar and map and calls myLocation. myLocation draws
 * the cached Loca.myPos, then registers a one-shot Loca.onRecvLocation listener and calls
 * Loca.start to get a fresh position. Map lifecycle calls are forwarded to the MapView.
 */
package com.belnetia.teamin.actvity

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.Loca
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.zz_msg
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar

import com.pelsazo.zzb.R

import rxaa.df.Func1
import rxaa.df.df
import rxaa.df.onClick
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

//<editor-fold desc="generate">

fun Context?._BaiduMapActivity(point: LatLng?, msg: zz_msg?, onSend: Func1<BDLocation>? = null): Intent {
    val intent = Intent(this, BaiduMapActivity::class.java)
    // The lambda receives the created activity and assigns the three fields directly, so the
    // callback and message are handed over as objects.
    ActivityEx.addIntentPara(intent) {
        val act = it as BaiduMapActivity
        act.mOnSend = onSend
        act.mPoint = point
        act.mMsg = msg
    }
    return intent
}

//</editor-fold>

class BaiduMapActivity : ActCompat() {

    val viewToolbar: View_toolbar by bind {
        View_toolbar(context as AppCompatActivity, find<View>(R.id.viewToolbar), "位置")
    }
    val bmapView: MapView by bind {
        find<MapView>(R.id.bmapView)
    }

    val imageViewMy: ImageView by bind {
        find<ImageView>(R.id.imageViewMy)
            .onClick { myLocation() }
    }

    /**
     * Used only in view mode, when mPoint is set. Both items do nothing when mMsg is null.
     * Cancelling marks the message and closes the screen only after the API call's async success
     * block runs.
     */
    val popMenu by bind {
        PopListMenu(this).addItem("转发") {
            mMsg?.let { msg ->
                startActivity(_ShareSelectActivity(msg.contentText, msg))
            }

        }.addItem("撤销") {
            mMsg?.let { msg ->
                api.msgCancel(msg._id).msg(true).async {
                    msg.cancel()
                    finish()
                }
            }
        }


    }

    internal var mOnSend: Func1<BDLocation>? = null
    internal var mPoint: LatLng? = null
    var mMsg: zz_msg? = null

    internal var mark1 = BitmapDescriptorFactory
            .fromResource(R.drawable.team_star)


    /**
     * With no position yet, this shows a message and keeps the screen open. Otherwise it closes
     * the screen even when mOnSend is null.
     */
    private fun onSendClick() {
        if (Loca.myPos == null)
            df.msg("正在定位中...")
        else {
            mOnSend?.run(Loca.myPos)
            finish()
        }
    }


    internal fun RePos() {
        // The listener removes itself after the first delivery, so only one new position redraws
        // the map. Setting it replaces any listener registered by an earlier call.
        var loca: BDLocationListener? = object : BDLocationListener {
            override fun onReceiveLocation(location: BDLocation?) {

                InitMyPos(location)

                Loca.onRecvLocation = null
            }
        }


        Loca.onRecvLocation = loca
        Loca.start()
    }


    /**
     * A null location is ignored. Clearing overlays first keeps repeated calls from stacking
     * markers. The given mPoint takes precedence for the camera and marker. The my-location layer
     * still shows the device position.
     */
    internal fun InitMyPos(location: BDLocation?) {
        if (location != null) {
            val x = location.longitude
            val y = location.latitude

            val locData = MyLocationData.Builder()
                .accuracy(location.radius)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(location.direction).latitude(y)
                .longitude(x).build()

            bmapView.map.setMyLocationData(locData)

            bmapView.map.clear()

            var isCenter = false
            if (mPoint != null) {
                isCenter = true
                moveMap(mPoint!!.longitude, mPoint!!.latitude);
                addIcon(mPoint!!, mark1)
            }
            if (!isCenter) {
                moveMap(x, y)
                addIcon(x, y, mark1)
            }
        }
    }

    /**
     * x is longitude and y is latitude, while LatLng takes latitude first. For example,
     * moveMap(116.4, 39.9) builds LatLng(39.9, 116.4).
     */
    internal fun moveMap(x: Double, y: Double) {
        val ll = LatLng(y, x)
        val u = MapStatusUpdateFactory
                .newLatLng(ll)
        bmapView.map.animateMapStatus(u)
    }


    internal fun addIcon(point: LatLng, icon: BitmapDescriptor): Marker {


        val option = MarkerOptions()
            .position(point)
        option.icon(icon).run {

            return bmapView.map.addOverlay(this) as Marker


        }


    }

    /**
     * Takes longitude and latitude in the same order as moveMap.
     */
    internal fun addIcon(x: Double, y: Double, icon: BitmapDescriptor): Marker {


        var point = LatLng(y, x)

        return addIcon(point, icon)

    }


    fun myLocation() {
        // If Loca.myPos is still null, nothing is drawn until the requested position arrives.
        InitMyPos(Loca.myPos)
        RePos()
    }

    override fun onCreateEx() {


        setContentView(R.layout.activity_baidu_map)
        renderAll()


        // The toolbar mode depends on whether a point was passed in: no point gives send mode, a
        // point gives view mode.
        if (mPoint == null) {
            viewToolbar.setRightButton("发送") {
                onSendClick()
            }
        } else {

            viewToolbar.setMenu(popMenu, true)
        }


        //放大级数
        val u = MapStatusUpdateFactory.zoomTo(17f)
        bmapView.map.animateMapStatus(u)




        // Enables the layer that setMyLocationData draws into.
        bmapView.map.isMyLocationEnabled = true


        bmapView.map.setOnMapTouchListener {
        }


        myLocation()
    }

    override fun onPreDraw() {

    }

    override fun onResumeEx() {
        bmapView.onResume()
    }


    override fun onPauseEx() {
        bmapView.onPause()
    }

    override fun onDestoryEx() {
        // a fix that comes later no longer reaches this screen
        Loca.onRecvLocation = null
        // Exceptions from MapView teardown are printed so that destruction continues.
        try {
            bmapView.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
