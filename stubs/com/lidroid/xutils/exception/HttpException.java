/*
 * Small stand-in replacement of the xUtils HTTP library (not served by any registry here),
 * written from this app's callers: only the members the app calls.
 */
package com.lidroid.xutils.exception;

/** A failed request: the HTTP status and reason, or the error that kept the answer from coming. */
public class HttpException extends Exception {

    /**
     * No separate exception code is kept here; xUtils' HttpException also offers getExceptionCode.
     */
    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
