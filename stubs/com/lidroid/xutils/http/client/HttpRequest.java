/*
 * Small stand-in replacement of the xUtils HTTP library (not served by any registry here),
 * written from this app's callers: only the members the app calls.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        /**
         * Only POST exists here; xUtils' HttpMethod also has GET, PUT, DELETE and others.
         */
        POST
    }
}
