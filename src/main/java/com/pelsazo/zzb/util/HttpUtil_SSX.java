/*
 * Two static POST helpers over HttpUtil: one lets its exceptions reach the caller, the other
 * builds the sync-download address from a base url.
 */
package com.pelsazo.zzb.util;

/**
 * HTTP calls of the quick-note (速记) and search screens: errors reach the caller.
 */
public class HttpUtil_SSX {

    /** POSTs the form text; throws on a network failure. */
    public static String httpPost(String url, String param) throws Exception {
        return HttpUtil.postForm(url, param);
    }

    /** POSTs a sync-download command to the server's d.xt under the base url; "" on failure. */
    public static String sync_d_mp(String baseUrl, String param) {
        // The path is appended unchanged, so a baseUrl ending in "/" yields a doubled slash before
        // inf.
        return HttpUtil.httpPost(baseUrl + "/inf/sync/d.xt?sys=1", param);
    }
}
