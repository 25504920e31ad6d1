package com.altabex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.junit.Test;

public class Base64StreamsTest {

    private static byte[] readAll(InputStream in) throws IOException {
        return FileUtil.getBytes(in);
    }

    @Test
    public void anyBytesRoundTrip() throws IOException {
        Random random = new Random(7);
        for (int len = 0; len < 10; len++) {
            byte[] data = new byte[len];
            random.nextBytes(data);
            Base64StringOutputStream out = new Base64StringOutputStream();
            out.write(data);
            out.close();
            assertEquals(((len + 2) / 3) * 4, out.toString().length());
            assertArrayEquals(data, readAll(new Base64StringInputStream(out.toString())));
        }
    }

    @Test
    public void knownTextAndTrailingNewline() throws IOException {
        Base64StringOutputStream out = new Base64StringOutputStream();
        out.write("Man".getBytes("US-ASCII"));
        out.write('M');
        out.close();
        assertEquals("TWFuTQ==", out.toString());
        assertEquals("Man", new String(readAll(new Base64StringInputStream("TWFu\n")), "US-ASCII"));
        assertEquals("ManM", new String(readAll(new Base64StringInputStream("TWFu\r\nTQ==\n")), "US-ASCII"));
    }
}
