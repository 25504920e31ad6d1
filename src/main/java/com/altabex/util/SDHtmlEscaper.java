/*
 * Escapes text by replacing &, double quote, <, tab and newline with character references, writing
 * every other character unchanged to a Writer, including > and all non-ASCII characters. All
 * overloads feed single characters to escape(char, Writer), which looks them up in a table indexed
 * by character code.
 */
package com.altabex.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class SDHtmlEscaper {

    private static byte[][] htmlCode = new byte[128][];
    /**
     * Indexed by ASCII code; a null entry means the character is written as is.
     */
    private static String[] htmlCodeString = new String[128];

    static {
        htmlCode['&'] = UTF8.encode("&amp;");
        htmlCode['\t'] = UTF8.encode("&#x9;");
        htmlCode['\"'] = UTF8.encode("&quot;");
        htmlCode['<'] = UTF8.encode("&lt;");
        htmlCode['\n'] = UTF8.encode("&#10;");

        htmlCodeString['&'] = "&amp;";
        htmlCodeString['\t'] = "&#x9;";
        htmlCodeString['\"'] = "&quot;";
        htmlCodeString['<'] = "&lt;";
        htmlCodeString['\n'] = "&#10;";
    }

    public static final String escape(String s) throws IOException {
        StringWriter sw = new StringWriter();
        SDHtmlEscaper.escape(s, sw);
        return sw.getBuffer().toString();
    }

    public static final void escape(char c, Writer writer) throws IOException {
        // The mask is zero only for codes 0 to 127, keeping the table index in range; for example
        // é (0xE9) has bit 0x80 set and goes straight to the writer.
        if ((c & 0xffffff80) == 0) {
            String esc = htmlCodeString[c];
            if (esc == null) {
                // Nothing we quote for xml.
                writer.write(c);
            } else {
                writer.write(esc);
            }
        } else {
            // Non-ASCII characters are written unchanged.
            writer.write(c);
        }
    }

    public static final void escape(char[] c, Writer writer) throws IOException {
        for (int i = 0; i < c.length; ++i) {
            escape(c[i], writer);
        }
    }

    public static final void escape(char[] c, int off, int len, Writer writer) throws IOException {
        // Escapes the len characters starting at off; out-of-range indices fail in the array
        // access.
        for (int i = off, end = off + len; i < end; ++i) {
            escape(c[i], writer);
        }
    }

    public static final void escape(String s, Writer writer) throws IOException {
        for (int i = 0, len = s.length(); i < len; ++i) {
            escape(s.charAt(i), writer);
        }
    }

    public static final void escape(String s, int off, int len, Writer writer) throws IOException {
        for (int i = off, end = off + len; i < end; ++i) {
            escape(s.charAt(i), writer);
        }
    }
}
