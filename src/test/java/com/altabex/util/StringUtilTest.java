/*
 * Pins down, through JUnit assertions, how the text helpers in StringUtil, GenHelper,
 * SDHtmlEscaper, HTMLEscapingWriter and SDURLDecoder treat numbers, quoting, escaping, splitting,
 * joining, hex, HTML and URL text. The tests share no state. Many checks feed an encoder's output
 * to its inverse, so a round trip must give back the exact input.
 */
package com.altabex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void toStringRoundsToSignificantDigits() {
        assertEquals("3.142", StringUtil.toString(3.14159, 4));
        assertEquals("1234.6", StringUtil.toString(1234.5678, 5));
        // Significant digits count from the first non-zero digit, so the leading zeros of
        // 0.00123456 don't use any of the 2.
        assertEquals("0.0012", StringUtil.toString(0.00123456, 2));
        // The one-argument form drops a difference in the tenth decimal place, and with it the
        // trailing point and zeros.
        assertEquals("2", StringUtil.toString(2.0000000001));
    }

    @Test
    public void quoteEscapeAndTheirInverses() {
        String raw = "a\"b\\c\td";
        // quote escapes only the double quote and the backslash; the tab stays a literal
        // character.
        assertEquals("\"a\\\"b\\\\c\td\"", StringUtil.quote(raw));
        assertEquals(raw, StringUtil.unquote(StringUtil.quote(raw)));
        StringBuilder sb = new StringBuilder("x=");
        // When the escape char equals the quote char, an inner quote is doubled, and the result is
        // appended after the builder's "x=".
        StringUtil.quote(sb, "it's", '\'', '\'');
        assertEquals("x='it''s'", sb.toString());
        // Unlike quote, quoteForJava also turns the tab and the newline into \t and \n.
        assertEquals("\"a\\tb\\n\\\"\"", StringUtil.quoteForJava("a\tb\n\""));
        assertEquals("a\tb\n\"", StringUtil.unquote(StringUtil.quoteForJava("a\tb\n\"")));
        // Mismatched delimiters (a single quote at the start, a double quote at the end) leave the
        // text untouched.
        assertEquals("'a\"", StringUtil.unquote("'a\""));
        assertEquals("a\\,b\\\\c", StringUtil.escape("a,b\\c", ','));
        // The String overload escapes every char of the set, and unescape removes each escaping
        // backslash.
        assertEquals("a,b\\c", StringUtil.unescape(StringUtil.escape("a,b\\c", ",;")));
        String clean = "a;b";
        // When nothing needs escaping, the very same instance comes back.
        assertSame(clean, StringUtil.escape(clean, ','));
        StringBuilder esc = new StringBuilder();
        StringUtil.appendEscaped(esc, "p|q", '|');
        assertEquals("p\\|q", esc.toString());
        // The split happens only at unescaped separators, and each piece is then unescaped.
        assertArrayEquals(new String[] { "a,b", "c" }, StringUtil.unescapeSplit("a\\,b,c", ","));
    }

    @Test
    public void splitJoinAndHex() {
        // The doubled quotes inside a quoted field become single quotes, and the trailing comma
        // yields a final empty field.
        assertArrayEquals(new String[] { "x,\"y\"", "z", "" }, StringUtil.splitCSV("\"x,\"\"y\"\"\",z,", ','));
        assertArrayEquals(new String[] { "a", "b", "" }, StringUtil.split("a::b::", "::"));
        // The char form keeps leading and inner empty pieces but drops trailing ones, so ",a,,b,,"
        // gives 4 pieces and ",," gives none.
        assertArrayEquals(new String[] { "", "a", "", "b" }, StringUtil.split(",a,,b,,", ','));
        assertEquals(0, StringUtil.split(",,", ',').length);
        String[] parts = { "a", null, "c" };
        assertEquals("a,null,c", StringUtil.join(parts, ','));
        assertEquals("a--null--c", StringUtil.join(parts, "--"));
        assertEquals("?,?,?", StringUtil.join(StringUtil.repeat("?", 3), ","));
        assertEquals("", StringUtil.join((String[]) null, ','));
        byte[] bytes = { 0, 127, -1, 16 };
        // Uppercase, two digits per byte, with -1 as FF.
        assertEquals("007FFF10", StringUtil.hexEncoding(bytes));
        assertArrayEquals(bytes, StringUtil.hexDecoding("007fFF10"));
        // An odd length ("abc") and a non-hex digit ("zz") both throw IllegalArgumentException.
        for (String bad : new String[] { "abc", "zz" }) {
            try {
                StringUtil.hexDecoding(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        assertEquals("a b", StringUtil.trimRight(StringUtil.trimLeft(" \ta b \n")));
    }

    @Test
    public void genHelperNames() {
        assertEquals("Name", GenHelper.capitalizeFirstLetter("name"));
        assertEquals("nAME", GenHelper.lowerCaseFirstLetter("NAME"));
        assertEquals("Abc", GenHelper.toggleCaseFirstLetter("abc"));
        assertEquals("9abc", GenHelper.capitalizeFirstLetter("9abc"));
        assertEquals("int", GenHelper.stripBrackets("int[][]"));
        assertEquals("[][]", GenHelper.getBrackets("int[][]"));
        // Surrounding blank lines and spaces are trimmed first, then the inner newline is written
        // as \n inside quotes.
        assertEquals("\"line1\\nline2\"", GenHelper.quoteAndClean("\n  line1\nline2  \n"));
        assertEquals("", GenHelper.trim(null));
    }

    @Test
    public void htmlEscapingAndUrlDecoding() throws Exception {
        // A tab becomes the hex reference &#x9; and a newline the decimal &#10;, while > and é
        // pass through unchanged.
        assertEquals("&lt;a href=&quot;x&quot;>&amp;&#x9;&#10;\u00e9", SDHtmlEscaper.escape("<a href=\"x\">&\t\n\u00e9"));
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(new HTMLEscapingWriter(sw));
        pw.print("a<b");
        // Only the offset-1, length-2 slice "&d" is written, and it is escaped as well.
        pw.write("c&d".toCharArray(), 1, 2);
        pw.close();
        assertEquals("a&lt;b&amp;d", sw.toString());

        assertEquals("a b/\u00e9", SDURLDecoder.decode("a+b%2F%C3%A9"));
        // A % that is not followed by two hex digits is kept as is.
        assertEquals("100%", SDURLDecoder.decode("100%"));
        assertTrue(SDURLDecoder.isEncoded("a%20b"));
        // Each of these is rejected: a raw space next to an escape, a bare %, no % at all, and
        // null.
        for (String s : Arrays.asList("a b%20", "100%", "plain", null)) {
            assertFalse(s, SDURLDecoder.isEncoded(s));
        }
    }
}
