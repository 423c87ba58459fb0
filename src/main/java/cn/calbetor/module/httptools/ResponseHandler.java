/*
 * Receives one response's URL, status, body stream and exception, and returns the request's
 * result.
 */
package cn.calbetor.module.httptools;

import java.io.InputStream;

public interface ResponseHandler {
    public Object onResponse(String url, int statusCode, InputStream stream, Exception exception);
}
