/*
 * Encodes written bytes as base64 text into an internal StringBuilder, one full three-byte group
 * at a time.
 */
package com.altabex.util;

import java.io.OutputStream;

public class Base64StringOutputStream extends OutputStream {

    private final StringBuilder buffer;

    private final byte[] byteBuf = new byte[3];

    private int bufPos;

    public Base64StringOutputStream() {
        super();
        buffer = new StringBuilder();
    }

    public Base64StringOutputStream(int initialSize) {
        super();
        buffer = new StringBuilder(initialSize);
    }

    @Override
    public void write(int b) {
        // The cast keeps only the low eight bits of b. Example: after five writes one group is
        // encoded and two bytes wait, missing from toString and getBuffer until close flushes
        // them.
        byteBuf[bufPos++] = (byte) b;
        if (bufPos == byteBuf.length) {
            Base64.encode(byteBuf, 0, bufPos, buffer);
            bufPos = 0;
        }
    }

    public void close() {
        // Resetting bufPos makes a second close do nothing.
        if (bufPos > 0) {
            Base64.encode(byteBuf, 0, bufPos, buffer);
            bufPos = 0;
        }
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    public StringBuilder getBuffer() {
        return buffer;
    }

}
