/*
 * Holds one person's fields, all starting as empty text or 0. uid is recomputed on every read,
 * e.g. part "A01" with ccn "C9" gives "A01C9", so it follows later changes to cfg.userDat.
 */
package com.pelsazo.zzb.bean

import com.belnetia.teamin.model.cfg

/**
 * A colleague of the signed-in company, as the server's people data lists them.
 */
class PeopleInfo {
    var part = ""
    var name = ""
    /** Picture as Base64 text, "" when none. */
    var spic = ""
    /** Role: 0/3 boss, 1/4 manager, 2/6 staff, 5 assistant. */
    var type = 0
    var dep = ""
    /** 0 active. */
    var status = 0

    /** Team-chat user id: part followed by the company's ccn. */
    val uid: String
        get() = part + cfg.userDat.ccn
}
