/*
 * Holds a server reply's status, message and optional data, and tests it for failure or success.
 */
package com.belnetia.teamin.model

import rxaa.df.df

/** 服务器返回的消息 */
class RespMsg<T>(var status:Int = 1 , var msg:String  = "" , val dat: T? = null) : apiResp<T> {
    override fun failed(): Boolean {
        return status == 0;
    }

    override fun failMsg(): String {
       return this.msg;
    }

    /**
     * Runs f only for status 1 with non-null data; otherwise shows a non-empty msg if failMsg is
     * set.
     */
    fun ok( failMsg :Boolean = true , f:(dat : T ) ->kotlin.Unit) :Boolean{
        if (status == 1 && dat != null ){
            f(dat);
            return  true;
        }else{
            if ( failMsg && msg.length > 0 ) {
                df.msg( msg ) ;
            }
            return  false;
        }
    }
}
