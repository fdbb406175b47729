/*
 * Checked exception for a failed HTTP request, keeping a message and its cause.
 */
package com.veltevio.sdkf.http;

public class NetworkException extends Exception {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
