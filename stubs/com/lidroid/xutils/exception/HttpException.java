/* Replacement for xUtils 2's HttpException (not served by any registry): a request that failed,
   by an error status or an I/O error. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
