/*
 * Result holder for an edited task, carrying its id and gid.
 */
package com.belnetia.teamin.model

class TaskEditRes {
   var id=0L
    var gid=""
}
