/*
 * An input stream that reads the bytes of an array.
 */
package com.altabex.util;

import java.io.ByteArrayInputStream;

public class SDByteArrayInputStream extends ByteArrayInputStream {

    public SDByteArrayInputStream(byte[] buf) {
        super(buf);
    }
}
