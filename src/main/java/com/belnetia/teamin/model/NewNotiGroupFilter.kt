/*
 * Adds no conditions, so a query built with it matches every stored group.
 */
package com.belnetia.teamin.model

import rxaa.db.SqlSession

object NewNotiGroupFilter : (SqlSession.SqlOp<zz_group>, zz_group) -> Unit {
    override fun invoke(receiver: SqlSession.SqlOp<zz_group>, item: zz_group) {
    }
}
