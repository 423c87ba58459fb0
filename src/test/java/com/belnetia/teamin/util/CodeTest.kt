/*
 * Checks Code.getFirstPinYin: each hanzi becomes its lower-case initial, and any other character
 * (Latin letters, dashes, spaces, digits) is kept as it is. The result can then be used to order
 * people by name.
 */
package com.belnetia.teamin.util

import org.junit.Assert.assertEquals
import org.junit.Test

class CodeTest {
    @Test
    fun firstPinYinTakesEachHanziInitialAndKeepsOtherCharacters() {
        assertEquals("zw", Code.getFirstPinYin("张伟"))
        assertEquals("wf-Li 2", Code.getFirstPinYin("王芳-Li 2"))
        // ordering people by initials: 李娜 (ln) before 王芳 (wf) before 张伟 (zw)
        assertEquals(listOf("李娜", "王芳", "张伟"), listOf("张伟", "王芳", "李娜").sortedBy { Code.getFirstPinYin(it) })
    }
}
