/*
 * Holds one notification row keyed by `_id`, with `unread` indexed and `table` stored in column
 * "tabl". `iconRes` turns the numeric `icon` code into a drawable resource, and `genUrl` turns the
 * stored relative `url` into a full address on the ZZB host.
 */
package com.belnetia.teamin.model

import com.pelsazo.zzb.R
import rxaa.db.FieldName
import rxaa.db.PrimaryKey
import rxaa.db.SqlIndex

class zz_notify(
        @PrimaryKey
        var _id: String = "",

        var cid: String = "",

        var sender: String = "",

        var uid: String = "",

        var txt: String = "",

        var zzb_id: String = "",

        // 转发消息的表名
        @FieldName("tabl")
        var table:String = "",

        var type: Long = 0,

        var add_time: Long = 0,

        @SqlIndex
        var unread: Long = 0,


        var title: String = "",
        var url: String = "",
        var icon: Long = 0

) {
    fun iconRes():Int{
        // Codes 1 to 11 map to their own drawables, and any other code, including the default 0,
        // falls back to the drawable for code 1. Because toInt truncates, 4294967297 becomes 1.
        return when (icon.toInt()) {
            (1)  -> R.drawable.ic_ywxx_rzyb
            (2)  -> R.drawable.ic_ywxx_rzybhf
            (3)  -> R.drawable.ic_ywxx_xs
            (4)  -> R.drawable.ic_ywxx_jk
            (5)  -> R.drawable.ic_ywxx_fh
            (6)  -> R.drawable.ic_ywxx_crk
            (7)  -> R.drawable.ic_ywxx_sfa
            (8)  -> R.drawable.ic_ywxx_cti
            (9)  -> R.drawable.ic_ywxx_dd
            (10) -> R.drawable.ic_ywxx_hk
            (11) -> R.drawable.ic_ywxx_sp
            else -> R.drawable.ic_ywxx_rzyb
        }
    }
    fun genUrl():String{
        // This is plain concatenation with no separator added, so `url` must already be in the
        // form the host prefix expects.
        return TeaminHttp.ZZBhost+url;
    }
}
