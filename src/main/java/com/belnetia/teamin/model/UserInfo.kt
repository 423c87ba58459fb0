/*
 * Holds a signed-in account's string fields and an ordered list of recent user ids, and turns that
 * list into a short list of copied PeopleInfo entries for display.
 */
package com.belnetia.teamin.model

import com.pelsazo.zzb.bean.PeopleInfo
import java.lang.reflect.Modifier

class UserInfo {
    constructor()
    var sid = ""
    var ssn = ""
    var ccn = ""
    var com = ""
    var part = ""
    var username = ""
    var comname = ""
    var pomelo_id = ""
    var psw = ""
    var key = ""
    var getui_id = ""
    var saveMsg = ""
    var recentUser = arrayListOf<String>()
    val uid: String
        get() {
            // The id is part followed by ccn, e.g. part "A1" and ccn "07" give "A107".
            return part + ccn
        }

    val recentPeople: ArrayList<PeopleInfo> get() {
        var arr = arrayListOf<PeopleInfo>();
        // Reversed so the id appended last comes first; ids with no entry in cfg.peopleMap are
        // skipped.
        recentUser.reversed().forEach {
            val people = cfg.peopleMap[it] ?: return@forEach;
            // copy every non-static, non-final field into a fresh instance
            val copy = PeopleInfo::class.java.newInstance()
            for (field in PeopleInfo::class.java.declaredFields) {
                if (!Modifier.isStatic(field.modifiers) && !Modifier.isFinal(field.modifiers)) {
                    field.isAccessible = true
                    field.set(copy, field.get(people))
                }
            }
            // The "最近" label is set on the copy, not on the entry held in cfg.peopleMap.
            arr.add(copy.apply { dep = "最近" })
            // At most ten entries come back, e.g. 15 recent ids give only the ten newest found in
            // the map.
            if (arr.size >= 10) {
                return arr;
            }
        }
        return arr;
    }
}
