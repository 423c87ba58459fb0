/*
 * currentDat returns the cursor for the request's direction: lastId when isOld is 1, and nextId
 * for any other value.
 */
package com.belnetia.teamin.model

/**
 * 一次列表加载请求: isOld=1 加载lastId之前的旧数据, 否则加载nextId之后的新数据
 */
class PullListData<T>(val isOld: Long, val first: Boolean, val lastId: T?, val nextId: T?) {
    fun currentDat(): T? {
        return if (isOld == 1L) lastId else nextId
    }
}
