// Stands in for the Getui push SDK's PushConsts (com.igexin.sdk): the broadcast on which the push service
// hands a message to the app's receiver (action ACTION, extra CMD_ACTION = GET_MSG_DATA, the message bytes
// in extra "payload").
package com.igexin.sdk;

public class PushConsts {
    /** Getui's form com.igexin.sdk.action.<app id>; the app's manifest registers its receiver for it. */
    public static final String ACTION = "com.igexin.sdk.action.zzb";
    public static final String CMD_ACTION = "action";
    public static final int GET_MSG_DATA = 10001;
}
