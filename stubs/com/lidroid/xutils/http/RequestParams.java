/*
 * Small stand-in replacement of the xUtils HTTP library (not served by any registry here),
 * written from this app's callers: only the members the app calls.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The parameters of a request, sent in its query string. */
public class RequestParams {
    private final List<String[]> queryStringParams = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    /** "a=1&b=2", URL-encoded; empty when there are none. */
    public String getQueryString() {
        StringBuilder query = new StringBuilder();
        try {
            for (String[] param : queryStringParams) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
