// Stands in for the Umeng social SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA), which no
// registry serves.
package com.umeng.socialize.bean;

/**
 * Only two platforms here; Umeng's enum lists many more, such as WEIXIN_CIRCLE.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    QQ
}
