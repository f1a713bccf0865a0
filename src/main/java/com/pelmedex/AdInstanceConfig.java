/*
 * Holds the default ad identifier strings as public static final constants, in three groups, one
 * per ad network. The Baidu and QQ groups each give an app ID plus banner, INT and splash IDs.
 */
package com.pelmedex;

/**
 * 各种广告的默认ID
 **/
public class AdInstanceConfig {
    /* 百度 */
    public static final String DEFAULT_BAIDU_APP_ID = "YOUR_BAIDU_APP_ID";
    public static final String DEFAULT_BAIDU_BANNER_ID = "YOUR_BAIDU_BANNER_ID";
    public static final String DEFAULT_BAIDU_INT_ID = "YOUR_BAIDU_INT_ID";
    public static final String DEFAULT_BAIDU_SPLASH_ID = "YOUR_BAIDU_SPLASH_ID";
    /*谷歌*/
    public static final String DEFAULT_ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    public static final String DEFAULT_ADMOB_INT_ID = "YOUR_ADMOB_INT_ID";

    /*腾讯*/
    public static final String DEFAULT_QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String DEFAULT_QQ_BANNER_ID = "YOUR_QQ_BANNER_ID";
    public static final String DEFAULT_QQ_INT_ID = "YOUR_QQ_INT_ID";
    public static final String DEFAULT_QQ_SPLASH_ID = "YOUR_QQ_SPLASH_ID";
}
