/*
 * Holds the status code and body text of one HTTP response, set through plain setters.
 */
package com.veltevio.sdkf.http;

public class HttpResponse {

    private int statusCode;
    private String body;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
