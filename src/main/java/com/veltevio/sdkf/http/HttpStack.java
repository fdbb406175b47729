package com.veltevio.sdkf.http;

import java.util.Map;

/**
 * Performs one HTTP request and gives back its response.
 */
public interface HttpStack {

    /**
     * Failures reach the caller as the checked NetworkException.
     */
    HttpResponse performRequest(String url, Map<String, String> headers, byte[] postData) throws NetworkException;
}
