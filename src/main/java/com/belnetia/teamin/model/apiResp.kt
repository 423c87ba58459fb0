/*
 * Contract for API responses: report whether a call failed and why.
 */
package com.belnetia.teamin.model

interface apiResp<T> {
    fun failMsg():String;
    fun failed():Boolean;
}
