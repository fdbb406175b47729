/*
 * Stub HttpStack whose requests all fail at once with UnsupportedOperationException pointing to
 * HurlStack, without touching the network.
 */
package com.veltevio.sdkf.network;

import com.veltevio.sdkf.http.HttpResponse;
import com.veltevio.sdkf.http.HttpStack;
import com.veltevio.sdkf.http.NetworkException;

import java.util.Map;

@Deprecated
public class DeprecatedHttpStack implements HttpStack {

    @Override
    public HttpResponse performRequest(String url, Map<String, String> headers, byte[] postData) throws NetworkException {
        throw new UnsupportedOperationException("Use HurlStack");
    }
}
