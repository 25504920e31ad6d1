/*
 * Round-trips rows through CSVSaveUtil and CSVLoadUtil, and parses raw text with a chosen line
 * separator, including malformed input. load collects every row passed to the callback, in order,
 * so assertions can index the result.
 */
package com.altabex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.altabex.exception.SDRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<String[]> load(CSVLoadUtil loader) throws IOException {
        final List<String[]> rows = new ArrayList<String[]>();
        loader.load(new CSVLoadUtil.Callback() {
            public void handleRow(String[] row) {
                rows.add(row);
            }
        });
        return rows;
    }

    @Test
    public void savedRowsLoadBack() throws Exception {
        // The rows cover quotes, commas and line breaks inside fields; null, empty and a lone
        // quote; and non-ASCII text.
        String[][] rows = {
            { "say \"hi\"", "a,b", "line1\nline2" },
            { null, "", "\"" },
            { "plain", "x", "\u00e9\u20ac" },
        };
        File f = tmp.newFile("rows.csv");
        CSVSaveUtil save = new CSVSaveUtil(new FileOutputStream(f), new String[] { "h1", "h2", "h3" });
        for (String[] row : rows) {
            save.write(row);
        }
        try {
            // Three header names fix the row width, so a two-field row is refused; it also never
            // reaches the file, since three rows load back.
            save.write(new String[] { "too", "few" });
            fail();
        } catch (IllegalArgumentException expected) {
        }
        save.close();

        List<String[]> loaded = load(new CSVLoadUtil(f));
        // Three rows rather than four, so loading from the file leaves out the header line.
        assertEquals(3, loaded.size());
        assertArrayEquals(rows[0], loaded.get(0));
        // Both null and the empty string come back as null.
        assertArrayEquals(new String[] { null, null, "\"" }, loaded.get(1));
        assertArrayEquals(rows[2], loaded.get(2));
    }

    @Test
    public void rawFieldsTrailingCommasAndBadInput() throws Exception {
        // Trace: "a,b\"c," gives a, b"c and null for the trailing comma; the blank line gives no
        // row; ",x" gives null and x; "last" becomes a row without a final separator.
        List<String[]> rows = load(new CSVLoadUtil(new StringReader("a,b\"c,\r\n\r\n,x\r\nlast"), false, "\r\n"));
        assertEquals(3, rows.size());
        assertArrayEquals(new String[] { "a", "b\"c", null }, rows.get(0));
        assertArrayEquals(new String[] { null, "x" }, rows.get(1));
        assertArrayEquals(new String[] { "last" }, rows.get(2));
        // Text after a closing quote, and a quote never closed, both raise SDRuntimeException.
        for (String bad : new String[] { "\"a\"x\n", "\"open\n" }) {
            try {
                load(new CSVLoadUtil(new StringReader(bad), false, "\n"));
                fail(bad);
            } catch (SDRuntimeException expected) {
            }
        }
    }
}
