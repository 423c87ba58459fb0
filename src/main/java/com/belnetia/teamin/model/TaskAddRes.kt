/*
 * Result holder that pairs a new task's id and gid with its zz_group; the no-argument constructor
 * keeps the defaults.
 */
package com.belnetia.teamin.model

class TaskAddRes {
    var id: Long = 0L
    var gid: String = ""
    var group = zz_group()

    constructor(id: Long, gid: String, group: zz_group) {
        this.id = id
        this.gid = gid
        this.group = group
    }

    constructor()

}
