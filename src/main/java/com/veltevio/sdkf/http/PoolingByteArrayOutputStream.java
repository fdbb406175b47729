package com.veltevio.sdkf.http;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose buffer comes from a ByteArrayPool and goes back to it on close.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {

    private static final int DEFAULT_SIZE = 256;

    private final ByteArrayPool pool;

    /**
     * @param size a hint for the first buffer's size; -1 when the content length is unknown
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Any hint below 256, including -1, starts with a 256-byte buffer.
        buf = pool.getBuf(Math.max(size, DEFAULT_SIZE));
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        // Growing here first keeps the superclass from swapping in an array that did not come from
        // the pool.
        expand(len);
        super.write(b, off, len);
    }

    @Override
    public void close() {
        pool.returnBuf(buf);
        // buf is null after close, so the stream must not be written again.
        buf = null;
    }

    /** Swaps in a pooled buffer big enough for len more bytes, and gives the old one back to the pool. */
    private void expand(int len) {
        if (count + len <= buf.length) {
            return;
        }
        // Asks for twice the needed size: count 200 plus len 100 requests 600 bytes.
        byte[] newBuf = pool.getBuf((count + len) * 2);
        System.arraycopy(buf, 0, newBuf, 0, count);
        pool.returnBuf(buf);
        buf = newBuf;
    }
}
