package com.altabex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UTFDataFormatException;
import java.util.HashMap;
import java.util.Map;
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

    private static final String TEXT = "a\u00e9\u20ac\u0000z";

    private static void writeAll(OutputStream out, byte[] bytes) throws IOException {
        for (byte b : bytes) {
            out.write(b);
        }
        out.close();
    }

    @Test
    public void utf8StreamsRoundTrip() throws IOException {
        byte[] expected = TEXT.getBytes("UTF-8");
        assertArrayEquals(expected, UTF8.encode(TEXT));
        assertEquals(expected.length, UTF8.getByteLength(TEXT));
        assertEquals(TEXT, UTF8.decode(expected));
        assertArrayEquals(expected, readAll(new UTF8StringInputStream(TEXT)));

        UTF8StringOutputStream sout = new UTF8StringOutputStream();
        writeAll(sout, expected);
        assertEquals(TEXT, sout.toString());
        StringWriter w = new StringWriter();
        writeAll(new UTF8WriterOutputStream(w), expected);
        assertEquals(TEXT, w.toString());

        byte[] small = new byte[2];
        assertEquals(3, UTF8.encode("\u20ac", small));
        UTF8StringOutputStream cut = new UTF8StringOutputStream();
        cut.write(0xE2);
        try {
            cut.close();
            fail();
        } catch (UTFDataFormatException ok) {
        }
        try {
            UTF8.decode(new byte[] { (byte) 0xC3, 'x' });
            fail();
        } catch (UTFDataFormatException ok) {
        }
    }

    @Test
    public void fourByteSequencesDecodeToSurrogatePairs() throws IOException {
        String text = "a\ud83d\ude00z";
        byte[] bytes = text.getBytes("UTF-8");
        assertEquals(text, UTF8.decode(bytes));
        assertEquals(text, UTF8.decode(UTF8.encode(text)));
        StringWriter w = new StringWriter();
        UTF8.decodeAndWrite(w, bytes, 0, bytes.length);
        assertEquals(text, w.toString());
        ByteArrayRange range = new ByteArrayRange();
        range.setRange(bytes, 0, bytes.length);
        assertTrue(range.equals(text));
        assertEquals(text.hashCode(), range.hashCode());
        UTF8StringOutputStream sout = new UTF8StringOutputStream();
        writeAll(sout, bytes);
        assertEquals(text, sout.toString());
        w = new StringWriter();
        writeAll(new UTF8WriterOutputStream(w), bytes);
        assertEquals(text, w.toString());
    }

    @Test
    public void byteArrayRangeIsAKeyLikeItsText() throws IOException {
        byte[] one = ("--" + TEXT).getBytes("UTF-8");
        byte[] two = (TEXT + "++").getBytes("UTF-8");
        ByteArrayRange key = new ByteArrayRange();
        key.setRange(one, 2, one.length - 2);
        ByteArrayRange probe = new ByteArrayRange();
        probe.setRange(two, 0, two.length - 2);
        Map<ByteArrayRange, String> map = new HashMap<ByteArrayRange, String>();
        map.put(key, "v");
        assertEquals("v", map.get(probe));
        assertEquals(TEXT.hashCode(), key.hashCode());
        assertTrue(key.equals(TEXT));
        assertEquals(TEXT, UTF8.decode(probe));
        probe.setRange(two, 1, two.length - 2);
        assertFalse(key.equals(probe));
        assertFalse(map.containsKey(probe));
        key.cloneData();
        one[2] = 'b';
        assertTrue(key.equals(TEXT));
    }
}
