/*
 * Creates one HttpUtils lazily on first use; the method is synchronized, so two first callers on
 * different threads cannot each create their own.
 */
package com.privelor.smartdialer.biz;

import com.lidroid.xutils.HttpUtils;

/**
 * The app's one HttpUtils, shared by every ProjectBiz request.
 */
public class XHttpUtils {
    private static HttpUtils httpUtils;

    public static synchronized HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }
}
