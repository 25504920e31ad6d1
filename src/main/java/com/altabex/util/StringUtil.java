/*
 * Static string helpers in matching pairs: quoting and Java-literal escaping with their unquote
 * and unescape inverses, single-character escaping, hex encoding and decoding, splitting, joining,
 * number formatting and trimming. The escape and unescape methods return the input itself, or its
 * toString, until they meet the first character that needs work, and only then build a copy. The
 * quote methods that append to a caller's StringBuilder lock it while writing, so callers that
 * also synchronize on that builder see each quoted value whole. The class holds no mutable state
 * and cannot be instantiated.
 */
package com.altabex.util;

import java.util.ArrayList;
import java.util.Iterator;

public class StringUtil {

	private StringUtil() {
	}

	/**
	 * Quote a string, escaping embedded quotes and backslashes.
	 * 
	 * @param buf
	 *            StringBuilder to which the quoted string is appended
	 * @param input
	 *            String to quote
	 */
	public static void quote(final StringBuilder buf, final CharSequence input) {
		// A null input throws here before the buffer is touched. The reserved capacity covers only
		// the two quotes and the raw text, so escapes may grow the buffer again.
		final int len = input.length();
		synchronized (buf) {
			buf.ensureCapacity(buf.length() + (2 + len));

			buf.append('"');
			for (int i = 0; i < len; ++i) {
				final char c = input.charAt(i);
				switch (c) {
				// No break: a quote or backslash gets a backslash and then falls into default to
				// append itself, so a"b becomes "a\"b".
				case '\"':
				case '\\':
					buf.append('\\');
				default:
					buf.append(c);
				}
			}
			buf.append('"');
		}
		return;
	}

	/**
	 * Quote a string using the specified characters, escaping embedded quote
	 * and escape characters.
	 * 
	 * @param buf
	 *            StringBuilder to which the quoted string is appended
	 * @param input
	 *            String to quote
	 * @param quoteChar
	 *            Quote character
	 * @param escapeChar
	 *            Escape character
	 */
	public static void quote(final StringBuilder buf, final CharSequence input,
			final char quoteChar, final char escapeChar) {
		final int len = input.length();
		synchronized (buf) {
			buf.ensureCapacity(buf.length() + (2 + len));

			buf.append(quoteChar);
			for (int i = 0; i < len; ++i) {
				final char c = input.charAt(i);
				// When quoteChar equals escapeChar, the character is simply doubled; with ' as
				// both, it's becomes 'it''s'.
				if ((c == quoteChar) || (c == escapeChar)) {
					buf.append(escapeChar);
				}
				buf.append(c);
			}
			buf.append(quoteChar);
		}
		return;
	}

	/**
	 * Quote a string, escaping embedded quotes and backslashes.
	 * 
	 * @param input
	 *            String to quote
	 * 
	 * @return The quoted string
	 */
	public static String quote(final CharSequence input) {
		if (input == null) {
			return null;
		}
		final int len = input.length();
		if (len == 0) {
			// Same text the loop would build for empty input, returned without allocating a
			// builder.
			return "\"\""; // NOI18N
		}
		final StringBuilder buf = new StringBuilder(len + 2);

		buf.append('"');
		for (int i = 0; i < len; ++i) {
			final char c = input.charAt(i);
			switch (c) {
			case '\"':
			case '\\':
				buf.append('\\');
			default:
				buf.append(c);
			}
		}
		buf.append('"');
		return buf.toString();
	}

	/**
	 * Quote a string using the specified characters, escaping embedded quote
	 * and escape characters.
	 * 
	 * @param input
	 *            String to quote
	 * @param quoteChar
	 *            Quote character
	 * @param escapeChar
	 *            Escape character
	 * 
	 * @return The quoted string
	 */
	public static String quote(final CharSequence input, final char quoteChar,
			final char escapeChar) {
		if (input == null) {
			return null;
		}

		final int len = input.length();

		// Unlike the default-quote version, empty input is not special-cased; the result is just
		// the two quote characters.
		final StringBuilder buf = new StringBuilder(len + 2);
		buf.append(quoteChar);
		for (int i = 0; i < len; ++i) {
			final char c = input.charAt(i);
			if ((c == quoteChar) || (c == escapeChar)) {
				buf.append(escapeChar);
			}
			buf.append(c);
		}
		buf.append(quoteChar);
		return buf.toString();
	}

	/**
	 * Quote a string as a Java string literal.
	 * 
	 * @param buf
	 *            StringBuilder to which the quoted string is appended
	 * @param input
	 *            String to quote
	 */
	public static void quoteForJava(final StringBuilder buf, final CharSequence input) {
		final int len = input.length();
		synchronized (buf) {
			buf.ensureCapacity(buf.length() + (2 + len));

			buf.append('"');
			for (int i = 0; i < len; ++i) {
				char c = input.charAt(i);
				switch (c) {
				// Each of these five control characters is written as a backslash plus its letter,
				// so a tab becomes \t. Every other character, including other control characters,
				// is copied unchanged after the switch.
				case '\b':
					c = 'b';
					buf.append('\\');
					break;

				case '\t':
					c = 't';
					buf.append('\\');
					break;

				case '\n':
					c = 'n';
					buf.append('\\');
					break;

				case '\f':
					c = 'f';
					buf.append('\\');
					break;

				case '\r':
					c = 'r';
					buf.append('\\');
					break;

				// Falls through to default, which only breaks, so the original character is
				// appended after its backslash.
				case '\"':
				case '\\':
					buf.append('\\');
				default:
					break;
				}

				buf.append(c);
			}
			buf.append('"');
		}
		return;
	}

	/**
	 * Quote a string as a Java string literal.
	 * 
	 * @param input
	 *            String to quote
	 * @return The quoted string
	 */
	public static String quoteForJava(final CharSequence input) {
		if (input == null) {
			return null;
		}
		final int len = input.length();
		if (len == 0) {
			return "\"\""; // NOI18N
		}

		return quoteForJava(input, true);
	}

	/**
	 * Escape a string for use in a Java string literal.
	 * 
	 * @param input
	 *            String to quote
	 * @param quote
	 *            flag to indicate that the wrapping quotes should be included
	 * @return The quoted string
	 */
	public static String quoteForJava(final CharSequence input, final boolean quote) {
		if (input == null) {
			return null;
		}
		final int len = input.length();

		final StringBuilder buf = new StringBuilder(len + 2);

		// With quote false only the escaped body is produced; a line break becomes \n with no
		// surrounding quotes.
		if (quote) {
			buf.append('"');
		}
		for (int i = 0; i < len; ++i) {
			char c = input.charAt(i);
			switch (c) {
			case '\b':
				c = 'b';
				buf.append('\\');
				break;

			case '\t':
				c = 't';
				buf.append('\\');
				break;

			case '\n':
				c = 'n';
				buf.append('\\');
				break;

			case '\f':
				c = 'f';
				buf.append('\\');
				break;

			case '\r':
				c = 'r';
				buf.append('\\');
				break;

			case '\"':
			case '\\':
				buf.append('\\');
			default:
				break;
			}

			buf.append(c);
		}
		if (quote) {
			buf.append('"');
		}

		return buf.toString();
	}

	/**
	 * This is a shallow unquote. Most commonly gets used to remove quotations
	 * from dates.
	 */
	public static String unquote(final String s) {
		return StringUtil.unquote(s, "\"'");
	}

	/**
	 * Remove quotes from a String.
	 * 
	 * @param s
	 *            the string to be unquoted
	 * @param quotes
	 *            the characters that may be used to quote the string
	 * 
	 * @return the unquoted string, or the <code>String</code> instance if the
	 *         <code>String</code> is not quoted
	 */
	public static String unquote(final String s, final String quotes) {
		if (s == null) {
			return null;
		}

		final int lastPos = s.length() - 1;

		// Length 0 or 1 is returned as is, so a lone quote character is not stripped.
		if (lastPos <= 0) {
			return s;
		}

		final char first = s.charAt(0);
		final char last = s.charAt(lastPos);

		// Both ends must be the same character from quotes; mismatched ends such as 'a" leave the
		// string untouched, escapes included.
		if ((first == last) && (quotes.indexOf(first) >= 0)) {
			// The third argument is an exclusive end index here, not a length; it drops the
			// closing quote.
			return StringUtil.unquote(s, 1, lastPos);
		}

		return s;
	}

	/**
	 * Copies from start up to but not including end and resolves backslash escapes. After a
	 * backslash, b, t, n, f and r become control characters, and any other character, such as a
	 * quote or backslash, is kept literally. Example: a\tb between quotes yields a, a tab, then b.
	 * A backslash that ends the range is dropped. An end below start throws from the negative
	 * builder capacity.
	 */
	public static String unquote(final String s, final int start, final int end) {
		final StringBuilder buf = new StringBuilder(end - start);
		boolean escaped = false;

		for (int i = start; i < end; ++i) {
			char c = s.charAt(i);

			if (escaped) {
				switch (c) {
				case 'b':
					c = '\b';
					break;
				case 't':
					c = '\t';
					break;
				case 'n':
					c = '\n';
					break;
				case 'f':
					c = '\f';
					break;
				case 'r':
					c = '\r';
					break;
				}
				buf.append(c);
				escaped = false;
			} else if (c == '\\') {
				escaped = true;
			} else {
				buf.append(c);
			}
		}

		return buf.toString();
	}

	/**
	 * 
	 * @param str
	 *            string to escape
	 * @param characterToEscape
	 *            the char to escape
	 * 
	 * @return the escaped string, or the <code>String</code> instance if the
	 *         <code>String</code> does not contain any occurences
	 */
	public static String escape(final String str, final char characterToEscape) {
		return StringUtil.escape(str, characterToEscape, '\\');
	}

	/**
	 * 
	 * @param str
	 *            string to escape
	 * @param characterToEscape
	 *            the char to escape
	 * @param escapeChar
	 *            escape char
	 * 
	 * @return the escaped string, or the <code>String</code> instance if the
	 *         <code>String</code> does not contain any occurences
	 */
	public static String escape(final String str, final char characterToEscape,
			final char escapeChar) {
		if (str == null) {
			return null;
		}

		final int len = str.length();

		// Scans for the first character that needs an escape; if there is none, the original
		// instance is returned without copying.
		for (int i = 0; i < len; ++i) {
			final char c = str.charAt(i);

			// The escape character itself is always escaped too, so the result can be reversed:
			// with ',' the text a,b\c becomes a\,b\\c.
			if ((c == characterToEscape) || (c == escapeChar)) {
				final StringBuilder buf = new StringBuilder(len + 8);

				for (int j = 0; j < i; ++j) {
					buf.append(str.charAt(j));
				}

				buf.append(escapeChar);
				buf.append(c);

				for (int j = i + 1; j < len; ++j) {
					final char d = str.charAt(j);

					if ((d == characterToEscape) || (d == escapeChar)) {
						buf.append(escapeChar);
					}
					buf.append(d);
				}

				return buf.toString();
			}
		}

		return str;
	}

	/**
	 * Same escaping as escape(String, char), but written into buf instead of returned; a null str
	 * appends nothing.
	 */
	public static void appendEscaped(final StringBuilder buf, final String str, final char ch) {
		StringUtil.appendEscaped(buf, str, ch, '\\');
	}

	public static void appendEscaped(final StringBuilder buf, final String str, final char ch,
			final char escapeChar) {
		if (str == null) {
			return;
		}

		// Records whether the escaping branch already wrote the whole string, so it is not
		// appended a second time.
		boolean escaped = false;
		final int len = str.length();
		for (int i = 0; i < len; ++i) {
			final char c = str.charAt(i);

			if ((c == ch) || (c == escapeChar)) {
				escaped = true;
				for (int j = 0; j < i; ++j) {
					buf.append(str.charAt(j));
				}

				buf.append(escapeChar);
				buf.append(c);

				for (int j = i + 1; j < len; ++j) {
					final char d = str.charAt(j);

					if ((d == ch) || (d == escapeChar)) {
						buf.append(escapeChar);
					}
					buf.append(d);
				}
				break;
			}
		}
		if (!escaped) {
			buf.append(str);
		}
	}

	public static String escape(final String str, final String charactersToEscape) {
		return StringUtil.escape(str, charactersToEscape, '\\');
	}

	/**
	 * The builder is only read; the escaped text comes back as a new String.
	 */
	public static String escape(final StringBuilder strBuffer, final String charactersToEscape) {
		return StringUtil.escape(strBuffer, charactersToEscape, '\\');
	}

	public static String escape(final CharSequence str, final String charactersToEscape,
			final char escapeChar) {
		if (str == null) {
			return null;
		}

		final int len = str.length();

		for (int i = 0; i < len; ++i) {
			final char c = str.charAt(i);

			if ((charactersToEscape.indexOf(c) >= 0) || (c == escapeChar)) {
				final StringBuilder buf = new StringBuilder(len + 8);

				for (int j = 0; j < i; ++j) {
					buf.append(str.charAt(j));
				}

				buf.append(escapeChar);
				buf.append(c);

				for (int j = i + 1; j < len; ++j) {
					final char d = str.charAt(j);

					if ((charactersToEscape.indexOf(d) >= 0) || (d == escapeChar)) {
						buf.append(escapeChar);
					}
					buf.append(d);
				}

				return buf.toString();
			}
		}

		return str.toString();
	}

	public static String unescape(final String str) {
		return StringUtil.unescape(str, '\\');
	}

	/**
	 * Drops each escape character and keeps the character after it literally, with none of
	 * unquote's control-letter mapping. With backslash, a\\b gives a\b and \n gives a plain n. A
	 * trailing lone escape character is dropped.
	 */
	public static String unescape(final CharSequence str, final char escapeChar) {
		if (str == null) {
			return null;
		}

		final int len = str.length();

		for (int i = 0; i < len; ++i) {
			if (str.charAt(i) == escapeChar) {
				final StringBuilder buf = new StringBuilder(len - 1);
				// Starts true because the escape character at i is already consumed, so the next
				// character is kept even if it is another escape character.
				boolean escaped = true;

				for (int j = 0; j < i; ++j) {
					buf.append(str.charAt(j));
				}

				for (int j = i + 1; j < len; ++j) {
					final char c = str.charAt(j);

					if (!escaped && (c == escapeChar)) {
						escaped = true;
					} else {
						buf.append(c);
						escaped = false;
					}
				}

				return buf.toString();
			}
		}

		return str.toString();
	}

	/**
	 * Upper-case digits, so hexEncoding always produces upper-case output; hexDecoding accepts
	 * either case.
	 */
	private final static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'A', 'B', 'C', 'D', 'E', 'F' };

	public final static String hexEncoding(final byte[] bs) {
		final char[] arr = new char[2 * bs.length];
		for (int i = 0; i < bs.length; i++) {
			final int b = bs[i];
			// The byte is sign-extended to int and the mask keeps only the nibble, so -1 encodes
			// as FF rather than indexing out of range.
			arr[i * 2] = StringUtil.hexDigits[b >> 4 & 0xf];
			arr[(i * 2) + 1] = StringUtil.hexDigits[b & 0xf];
		}
		return String.valueOf(arr);
	}

	private static byte hexDecoding(final char c) {
		if ('0' <= c && c <= '9') {
			return (byte) (c - '0');
		}
		if ('A' <= c && c <= 'F') {
			return (byte) (10 + c - 'A');
		}
		if ('a' <= c && c <= 'f') {
			return (byte) (10 + c - 'a');
		}
		throw new IllegalArgumentException("Invalid hex digit in string");
	}

	/**
	 * Each pair of digits gives one byte, high nibble first: "7f" yields 127, and "FF" yields
	 * (15<<4)|15 = 255, stored as -1. An odd length or a non-hex character throws
	 * IllegalArgumentException.
	 */
	public static byte[] hexDecoding(final String digits) {
		final int byteCount = digits.length() / 2;
		if ((byteCount * 2) != digits.length()) {
			throw new IllegalArgumentException("Hex string has odd number of digits");
		}
		final byte[] bytes = new byte[byteCount];
		for (int i = 0; i < byteCount; i++) {
			bytes[i] = (byte) ((StringUtil.hexDecoding(digits.charAt(2 * i)) << 4) | StringUtil
					.hexDecoding(digits.charAt((2 * i) + 1)));
		}
		return bytes;
	}

	/*******************************************************************
	 * Splits a CSV line. Quoted fields may contain the separator, and
	 * a doubled quote inside a quoted field stands for a single quote.
	 ******************************************************************/
	public static String[] splitCSV(final String s, final char separator) {
		final ArrayList<String> fields = new ArrayList<String>();
		final int len = s.length();
		int pos = 0;
		while (pos < len) {
			// A field counts as quoted only if the quote is its very first character; a quote
			// later in a field is kept as plain text.
			if (s.charAt(pos) == '"') { // Quoted string with delimiter inside
				++pos;
				final StringBuilder buf = new StringBuilder();
				String token = null;
				while (pos < len) {
					final char c = s.charAt(pos++);
					if (c == '"') {
						// A quote ends the field unless another quote follows it; such a pair is
						// kept as one quote and both are consumed. Example: "x,""y""",z splits
						// into x,"y" and z.
						if ((pos >= len) || (s.charAt(pos) != '"')) {
							token = buf.toString();
							fields.add(token);
							break;
						}
						buf.append('"');
						++pos;
					} else {
						buf.append(c);
					}
				}
				// A field whose closing quote is missing runs to the end of the line.
				if (token == null) {
					fields.add(buf.toString());
				}
				// Skips any text between the closing quote and the next separator, and the
				// separator itself.
				while ((pos < len) && (s.charAt(pos++) != separator)) {
					// continue ...
				}
			} else { // Unquoted string
				final StringBuilder buf = new StringBuilder();
				char c;
				while ((pos < len) && ((c = s.charAt(pos++)) != separator)) {
					buf.append(c);
				}
				fields.add(buf.toString());
			}
		}
		// A trailing separator or empty input adds a final empty field: "a,b," gives a, b and an
		// empty string, and "" gives one empty field.
		if ((len == 0) || (s.charAt(len - 1) == separator)) {
			fields.add("");
		}
		return fields.toArray(new String[fields.size()]);
	}

	/*
	 * Kill unwanted significant digits for double values. Values within a
	 * tiny tolerance of a whole number are printed as integers; others are
	 * rounded and printed through float.
	 */
	public static String toString(final double val, final int precision) {
		final long rounded = Math.round(val);
		// Distance to the nearest whole number. It counts as whole if it is within 1e-6 absolutely
		// or within a millionth of the value's size, so 2.0000000001 prints as 2 and 5e9 + 1e-4
		// prints as 5000000000.
		final double distance = Math.abs(val - rounded);
		if ((distance < 1.0e-6) || (distance < (Math.abs(val) * 1.0e-6))) {
			return Long.toString(rounded);
		} else {
			// The rounded value is printed through float, so only about seven significant digits
			// survive.
			final String s = Float.toString((float) SDMath.roundToNDigits(val, precision));
			// lose trailing zeros after the period, and the period itself if
			// nothing is left after it
			return s.replaceFirst("\\.?0*$", "");
		}
	}

	/** toString with a default precision of 4 */
	public static String toString(final double val) {
		return StringUtil.toString(val, 4);
	}

	public static String[] split(final String src, final String delimeter) {
		if (src == null) {
			return new String[] {};
		}
		if (delimeter == null) {
			return new String[] { src };
		}

		// At most length/delimiter-length matches fit, plus one slot for the start sentinel and
		// one for the end.
		final int maxparts = (src.length() / delimeter.length()) + 2; // Naive
		final int[] positions = new int[maxparts];
		int dellen = delimeter.length();

		int i = 0, j = 0, count = 0;
		// Sentinel chosen so that positions[0] + dellen is 0, the start of the first part.
		positions[0] = -dellen;
		while ((i = src.indexOf(delimeter, j)) != -1) {
			count++;
			positions[count] = i;
			// Searching resumes after the delimiter, so matches never overlap. Example: "a::b::"
			// with "::" gives positions -2, 1, 4 and 6, and the parts a, b and an empty string.
			j = i + dellen;
		}
		count++;
		positions[count] = src.length();

		final String[] result = new String[count];

		for (i = 0; i < count; i++) {
			result[i] = src.substring(positions[i] + dellen, positions[i + 1]);
		}
		return result;
	}

	/**
	 * Null and empty arrays both give an empty string; StringBuilder appends null elements as the
	 * text null.
	 */
	public final static String join(final String[] arr, final char delim) {
		if (arr == null) {
			return "";
		} else {
			if (arr.length == 0) {
				return "";
			} else {
				final StringBuilder ret = new StringBuilder();
				for (int x = 0; x < arr.length; x++) {
					if (x > 0) {
						ret.append(delim);
					}
					ret.append(arr[x]);
				}
				return ret.toString();
			}
		}
	}

	public final static void join(final StringBuilder sb, final String[] arr, final char delim) {
		if (arr == null) {
			return;
		} else {
			if (arr.length == 0) {
				return;
			} else {

				for (int x = 0; x < arr.length; x++) {
					if (x != 0) {
						sb.append(delim);
					}
					sb.append(arr[x]);
				}
				return;
			}
		}
	}

	public final static String join(final String[] arr, final String delim) {
		if (arr == null) {
			return "";
		} else {
			if (arr.length == 0) {
				return "";
			} else {
				final StringBuilder ret = new StringBuilder();
				for (int x = 0; x < arr.length; x++) {
					if (x > 0) {
						ret.append(delim);
					}
					ret.append(arr[x]);
				}
				return ret.toString();
			}
		}
	}

	public final static String join(final Iterator<String> strings, final String delim) {
		assert strings != null;
		assert delim != null;

		// Asserts only run when enabled, so this check still covers a null iterator otherwise.
		if (strings == null) {
			return "";
		}
		final StringBuilder sb = new StringBuilder();
		// The delimiter is appended only once another element is known to follow, so none appears
		// at either end.
		boolean hasNext = strings.hasNext();
		while (hasNext) {
			sb.append(strings.next());
			hasNext = strings.hasNext();
			if (hasNext) {
				sb.append(delim);
			}
		}
		return sb.toString();
	}

	/**
	 * Unlike split(String, String), this drops trailing delimiters first, and input that is empty
	 * or all delimiters gives the shared zero-length EMPTY array. Leading and inner empty parts
	 * are kept: ",a,,b,," gives an empty string, a, an empty string and b.
	 */
	public final static String[] split(final String src, final char delim) {
		if (src == null) {
			return StringUtil.EMPTY;
		}
		final char[] chars = src.toCharArray();
		int right;
		for (right = src.length() - 1; right >= 0; right--) {
			if (chars[right] != delim) {
				break;
			}
		}
		if (right < 0) {
			return StringUtil.EMPTY;
		}
		int left = 0;
		int num = 0;
		for (int x = 0; x <= right; x++) {
			if (chars[x] == delim) {
				num++;
			}
		}
		final String[] ret = new String[num + 1];
		num = 0;
		// Stops before right because chars[right] is known not to be a delimiter; the last part is
		// taken after the loop.
		for (int x = 0; x < right; x++) {
			if (chars[x] == delim) {
				final int len = x - left;
				ret[num++] = len == 0 ? "" : String.valueOf(chars, left, len);
				left = x + 1;
			}
		}
		final int len = 1 + right - left;
		ret[num] = len == 0 ? "" : String.valueOf(chars, left, len);
		return ret;
	}

	private static final String[] EMPTY = {};
	private static final char escapeChar = '\\';

	/** Like split, but skips escaped delimiters and unescapes each part */
	public static String[] unescapeSplit(final String src, final String delimeter) {
		if (src == null) {
			return new String[] {};
		}
		if (delimeter == null) {
			return new String[] { src };
		}
		final int maxparts = (src.length() / delimeter.length()) + 2; // Naive
		final int[] positions = new int[maxparts];
		int dellen = delimeter.length();

		int i = 0, j = 0, count = 0;
		positions[0] = -dellen;
		while ((i = src.indexOf(delimeter, j)) != -1) {
			// A delimiter at index 0 always splits; elsewhere, one directly preceded by a
			// backslash stays inside the part. Example: a\,b,c with "," gives positions -1, 4 and
			// 6, and the parts a\,b and c unescape to a,b and c.
			if (i == 0) {
				positions[++count] = 0;
			} else if (src.charAt(i - 1) != StringUtil.escapeChar) {
				positions[++count] = i;
			}
			j = i + dellen;
		}
		count++;
		positions[count] = src.length();

		final String[] result = new String[count];
		for (i = 0; i < count; i++) {
			result[i] = StringUtil.unescape(src.substring(positions[i] + dellen, positions[i + 1]));
		}
		return result;
	}

	/**
	 * Zero gives an empty string; a negative count throws from the builder's negative capacity.
	 */
	public static String spaces(final int count) {
		final StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	public static boolean isValidJavaIdentifier(final String str) {
		if (str == null) {
			return false;
		}
		final int len = str.length();
		// Only character classes are checked, so reserved words such as class still pass.
		if ((len == 0) || !Character.isJavaIdentifierStart(str.charAt(0))) {
			return false;
		}

		for (int i = 1; i < len; i++) {
			if (!Character.isJavaIdentifierPart(str.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	public static String trimLeft(final String str) {
		final int len = str.length();
		for (int i = 0; i < len; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				// Returns the same instance when there is no leading whitespace; an all-whitespace
				// string gives an empty string.
				return i > 0 ? str.substring(i) : str;
			}
		}
		return "";
	}

	public static String trimRight(final String str) {
		final int len = str.length();
		int i = len;
		while (true) {
			--i;
			if (i < 0) {
				return "";
			}
			if (!Character.isWhitespace(str.charAt(i))) {
				// Incrementing turns the last non-whitespace index into the exclusive end for
				// substring.
				return (++i) < len ? str.substring(0, i) : str;
			}
		}
	}

	/**
	 * Iterator that hands out the same string num times, counting in x. Paired with join,
	 * join(repeat("?", 3), ",") gives ?,?,?.
	 */
	static final class StringRepeater implements Iterator<String> {

		private final int num;
		private final String str;
		int x = 0;

		StringRepeater(final int num, final String str) {
			this.num = num;
			this.str = str;
		}

		@Override
		public boolean hasNext() {
			if (x < num) {
				return true;
			}
			return false;
		}

		@Override
		public String next() {
			x++;
			return str;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public static Iterator<String> repeat(final String str, final int num) {
		// The assertions are the only checks; when they are disabled, a negative num yields an
		// iterator that is empty from the start.
		assert num >= 0 : num;
		assert str != null;

		return new StringRepeater(num, str);
	}

}
