/*
 * Stand-in for the JDK-internal sun.misc.Resource that FileUtil used, which JDK 9 and later lack:
 * an entry read from a class path, with its bytes.
 */
package com.altabex.util;

public class Resource {
    private final byte[] bytes;

    Resource(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
