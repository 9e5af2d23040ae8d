/*
 * Carries one outcome to ResultCallback. HttpConnectManager sets statusCode to 0 for failure, 1
 * for success, 2 for I/O failure, 3 for no network or 4 for HTTP 304, and fills in the parsed
 * data, the request tag as message and the elapsed milliseconds.
 */
package com.alvilin.httpconnect;

public final class HttpResponse2 {
    private Object data;
    private int statusCode;
    private String message;
    private long elapsedTime;
    public final int getStatusCode() {
        return statusCode;
    }
    public final void setData(Object data) {
        this.data = data;
    }
    public final void setMessage(String message) {
        this.message = message;
    }
    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    public final void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
    public final Object getData() {
        return data;
    }
    public final String getMessage() {
        return message;
    }

}
