/*
 * Holds one location client, created lazily on the first start(). Its listener saves each non-null
 * fix in myPos and forwards every callback, null ones included, to onRecvLocation. Callers swap
 * onRecvLocation to receive updates.
 */
package com.belnetia.teamin.model

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import rxaa.df.df

/**
 * 定位: 最后一次定位结果 myPos, 每次定位结果转给 onRecvLocation
 */
object Loca {
    var myPos: BDLocation? = null
    var onRecvLocation: BDLocationListener? = null

    private val client: LocationClient by lazy {
        LocationClient(df.appContext).apply {
            registerLocationListener(object : BDLocationListener {
                override fun onReceiveLocation(location: BDLocation?) {
                    if (location != null)
                        myPos = location
                    onRecvLocation?.onReceiveLocation(location)
                }
            })
        }
    }

    fun start() {
        client.start()
    }
}
