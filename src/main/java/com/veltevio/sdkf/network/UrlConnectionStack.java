/*
 * Sends HTTP POST requests through HttpURLConnection and returns the status code and UTF-8 body of
 * a 2xx reply. Each attempt in performRequest runs openConnection, addHeaders, writeBody, then
 * readResponseBody, which copies the stream through buffers from a shared ByteArrayPool. Any
 * failure, including a non-2xx status, is retried for up to three attempts before a
 * NetworkException is thrown. The SSL socket factory and the byte pool are built once per instance
 * and shared by all its requests.
 */
package com.veltevio.sdkf.network;

import com.veltevio.sdkf.http.ByteArrayPool;
import com.veltevio.sdkf.http.HttpResponse;
import com.veltevio.sdkf.http.HttpStack;
import com.veltevio.sdkf.http.NetworkException;
import com.veltevio.sdkf.http.PoolingByteArrayOutputStream;
import com.veltevio.sdkf.log.NetLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class UrlConnectionStack implements HttpStack {

    /**
     * Both timeouts are in milliseconds and apply to each attempt separately, not to the whole
     * retried call.
     */
    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int READ_TIMEOUT_MS = 20000;
    private static final int POOL_SIZE = 4096;
    // the max retry count
    private static final int MAX_RETRIES = 3;

    private final SSLSocketFactory sslSocketFactory;
    private final ByteArrayPool byteArrayPool;

    public UrlConnectionStack() {
        this.sslSocketFactory = createSslSocketFactory();
        this.byteArrayPool = new ByteArrayPool(POOL_SIZE);
    }

    /**
     * When context setup throws, the factory is null and openConnection leaves HTTPS connections
     * on their default socket factory.
     */
    private SSLSocketFactory createSslSocketFactory() {
        try {
            // default trust managers verify the server certificate chain
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());

            return context.getSocketFactory();

        } catch (Throwable e) {
            // ignore exceptions
            return null;
        }
    }

    @Override
    public HttpResponse performRequest(String url, Map<String, String> headers, byte[] postData) throws NetworkException {
        // retryCount counts attempts, not retries: it is already 1 on the first try, so with
        // MAX_RETRIES 3 there are at most three attempts. For example, failures on attempts 1 and
        // 2 loop again with no delay, and a failure on attempt 3 throws.
        int retryCount = 0;
        while(true) {
            if (++retryCount > 1) {
                NetLog.info("[Network] retry count: " + retryCount);
            }
            // A fresh response object per attempt keeps a status set by a failed attempt out of
            // the next one.
            HttpResponse response = new HttpResponse();
            HttpURLConnection connection = null;
            try {
                connection = openConnection(url);

                addHeaders(connection, headers);

                writeBody(connection, postData);

                int statusCode = connection.getResponseCode();
                NetLog.debug("[Network] Response status code: " + statusCode);

                response.setStatusCode(statusCode);

                // Non-2xx statuses become an IOException so they take the same retry path as
                // network errors. For example, a 500 on each of three attempts ends in
                // NetworkException("IOException").
                if (statusCode < 200 || statusCode > 299) {
                    throw new IOException("statusCode == " + statusCode);
                }

                byte[] bodyBytes = readResponseBody(connection);
                response.setBody(new String(bodyBytes, "UTF-8"));
                NetLog.debug("[Network] Response body: " + response.getBody());
                // statistics of network traffic
                int reqTrafficBytes = 0;
                int respTrafficBytes = 0;
                // Request size is the raw body length, and a null body counts as 0.
                if (postData != null) {
                    reqTrafficBytes = postData.length;
                }
                // getContentLength returns -1 when the length is unknown, so the size then falls
                // back to the byte length of the decoded body.
                if (connection.getContentLength() > 0) {
                    respTrafficBytes = connection.getContentLength();
                } else if (response.getBody() != null) {
                    respTrafficBytes = response.getBody().getBytes().length;
                }
                NetLog.debug("[Network] Traffic statistics, req: "
                        + getTrafficString(reqTrafficBytes) + ", resp: " + getTrafficString(respTrafficBytes));

                return response;

            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is a subclass of IOException, so its catch must come
                // first for it to be logged and wrapped as a timeout.
                NetLog.error("[Network] TimeoutException");
                if (retryCount >= MAX_RETRIES) {
                    NetLog.error("[Network] retry failed, retry count: " + retryCount);
                    throw new NetworkException("TimeoutException", e);
                }

            } catch (IOException e) {
                NetLog.error("[Network] IOException");
                if (retryCount >= MAX_RETRIES) {
                    NetLog.error("[Network] retry failed, retry count: " + retryCount);
                    throw new NetworkException("IOException", e);
                }

            } catch (Throwable e) {
                // This catch also takes runtime exceptions and errors and retries them like I/O
                // failures, wrapping the last one as "Throwable".
                NetLog.error("[Network] Exception: " + e.getMessage());
                if (retryCount >= MAX_RETRIES) {
                    NetLog.error("[Network] retry failed, retry count: " + retryCount);
                    throw new NetworkException("Throwable", e);
                }

            } finally {
                // The finally runs on the return and after each failed attempt, so any opened
                // connection is disconnected before the next try or the return.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        URL realUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();

        connection.setRequestMethod("POST");
        // Copies the JVM-wide default redirect setting onto this connection.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);

        connection.setUseCaches(false);
        connection.setDoInput(true);

        // use the custom SslSocketFactory, if any, for HTTPS
        if ("https".equals(realUrl.getProtocol())) {
            // The cast holds because an https URL yields an HttpsURLConnection. Without a built
            // factory, the connection keeps its default one.
            if (sslSocketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
        }

        return connection;
    }

    private void addHeaders(HttpURLConnection connection, Map<String, String> headers) {
        // headers must not be null. addRequestProperty adds a value to a name already present
        // instead of replacing it.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            connection.addRequestProperty(name, value);
        }
    }

    private void writeBody(HttpURLConnection connection, byte[] postData) throws IOException {
        // Enabling output is what lets getOutputStream be called, so the request always has a body
        // stream; a null body is sent as an empty one.
        connection.setDoOutput(true);

        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = new DataOutputStream(connection.getOutputStream());
            if (postData != null) {
                dataOutputStream.write(postData);
            }
        } catch (IOException e) {
            NetLog.error("[Network] write request body fail.");
            throw e;
        } finally {
            try {
                // Closing also flushes the body. A failure while closing is swallowed, so only
                // errors from getOutputStream or write reach performRequest.
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (IOException e) {
                // ignore Exception
            }
        }
    }

    private byte[] readResponseBody(HttpURLConnection connection) throws IOException {
        InputStream in;
        // If the input stream cannot be opened, the error stream is read instead. When that stream
        // is also null, the method returns null bytes.
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }

        byte[] bytes = null;
        if (in != null) {
            try {
                bytes = readStream(in, connection.getContentLength());
            } catch (IOException e) {
                NetLog.error("[Network] read response body fail.");
                throw e;
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore Exception
                }
            }
        }

        return bytes;
    }

    private byte[] readStream(InputStream is, int length) throws IOException {
        PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(byteArrayPool, length);
        byte[] buffer = null;
        try {
            // A 1024-byte read buffer is borrowed from the pool. Each read appends count bytes
            // until read returns -1 at end of stream.
            buffer = byteArrayPool.getBuf(1024);
            int count;
            while ((count = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            // return the buffer to the pool and close the output stream
            byteArrayPool.returnBuf(buffer);
            bytes.close();
        }
    }

    private static String getTrafficString(long byteNumber) {
        // Only values strictly above 1024 switch to kilobytes, truncated by the int cast: 1024
        // gives "1024 b", 1500 gives "1 kb", 2048 gives "2 kb".
        if (byteNumber > 1024) {
            return (int)(byteNumber / 1024.0) + " kb";
        } else {
            return byteNumber + " b";
        }
    }
}
