/*
 * Supplies the message table session db.zzMsg on each call and adds no conditions to it.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_msg
import rxaa.db.SqlSession

internal object ListDataMsgDb : Function0<SqlSession<zz_msg>> {

    override fun invoke(): SqlSession<zz_msg> {
        return db.zzMsg
    }
}
