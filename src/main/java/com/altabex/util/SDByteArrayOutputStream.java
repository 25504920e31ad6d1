/*
 * An output stream that collects the bytes written to it in a growing array; toByteArray gives a
 * copy of exactly the bytes written.
 */
package com.altabex.util;

import java.io.ByteArrayOutputStream;

public class SDByteArrayOutputStream extends ByteArrayOutputStream {

    public SDByteArrayOutputStream() {
        super();
    }
}
