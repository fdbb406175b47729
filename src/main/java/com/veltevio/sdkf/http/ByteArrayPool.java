package com.veltevio.sdkf.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps returned buffers for reuse, up to sizeLimit bytes in all; a buffer that would go past that
 * is dropped.
 */
public class ByteArrayPool {

    private final List<byte[]> buffers = new ArrayList<>();
    private final int sizeLimit;
    private int currentSize = 0;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Returns a pooled buffer at least len bytes long, or a new one when none is.
     */
    public synchronized byte[] getBuf(int len) {
        // First fit: the first buffer of at least len bytes is taken, however much longer it is.
        for (int i = 0; i < buffers.size(); i++) {
            if (buffers.get(i).length >= len) {
                byte[] buf = buffers.remove(i);
                // Keeps currentSize equal to the bytes held in the list.
                currentSize -= buf.length;
                return buf;
            }
        }
        return new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        // Null is ignored, and a buffer longer than sizeLimit on its own is never kept.
        if (buf == null || currentSize + buf.length > sizeLimit) {
            return;
        }
        buffers.add(buf);
        currentSize += buf.length;
    }
}
