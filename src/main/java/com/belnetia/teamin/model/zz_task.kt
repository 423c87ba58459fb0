package com.belnetia.teamin.model

import java.util.ArrayList

/**
 * gid 用户组 id
 *
 */
class zz_task(

        var _id: String = "",

        var gid: String = "",
        var mid: String = "",

        var crm_id: String = "",
        var uid: String = "",

        var title: String = "",

        var who: ArrayList<String> = ArrayList(),

        var state: Long = 0,

        var cancel: Long = 0,

        var add_time: Long = 0,

        var exe_time: Long = 0,

        var end_time: Long = 0,

        var unread: Long = 0

)
