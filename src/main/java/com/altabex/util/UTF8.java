package com.altabex.util;

import java.io.IOException;
import java.io.UTFDataFormatException;
import java.io.Writer;

public class UTF8
{
    public final static byte[] FILE_LEADER = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

    private final static int[] lengthTable;

    static
    {
        lengthTable = new int[16];
        // values in lengthTable indicate number of bytes in sequence
        lengthTable[0x0] = 1;
        lengthTable[0x1] = 1;
        lengthTable[0x2] = 1;
        lengthTable[0x3] = 1;
        lengthTable[0x4] = 1;
        lengthTable[0x5] = 1;
        lengthTable[0x6] = 1;
        lengthTable[0x7] = 1;
        lengthTable[0xC] = 2;
        lengthTable[0xD] = 2;
        lengthTable[0xE] = 3;
    }

    private static final char[] hex = { '0', '1', '2', '3', 
                                        '4', '5', '6', '7',
                                        '8', '9', 'A', 'B',
                                        'C', 'D', 'E', 'F' };

    //
    // percent-encoding of the UTF-8 bytes of a character
    //

    static void encode(StringBuilder out, char c)
    {
        if ((c & 0xFFFFFF80) == 0)
        {
            // Leading bit in first byte is 0, one byte sequence for 
            // character range 0x0000 - 0x007F 
            addByte(out, (byte) (c & 0x7F));
        }
        else if ((c & 0xFFFFF800) == 0)
        {
            // Leading bit two bytes is 110, two byte sequence for
            // character range 0x0080 - 0x07FF
            addByte(out, (byte) (0xC0 | ((c >> 6) & 0x1F)));
            addByte(out, (byte) (0x80 | ((c >> 0) & 0x3F)));
        }
        else // c < 0x10000
        {
            // Leading three bytes, three byte sequence for 
            // character range 0x0800 - 0xFFFF
            addByte(out, (byte) (0xE0 | ((c >> 12) & 0x0F)));
            addByte(out, (byte) (0x80 | ((c >> 6) & 0x3F)));
            addByte(out, (byte) (0x80 | ((c >> 0) & 0x3F)));
        }
        // TODO four byte sequence for character range 0x10000 - 0x1FFFFF
    }

    private static final void addByte(StringBuilder out, byte value)
    {
        out.append('%');
        out.append(hex[(value >> 4) & 0x0F]);
        out.append(hex[value & 0x0F]);
    }

    public static byte[] encode(CharSequence str)
    {
        int n, nBytes;
        int c;

        byte[] bytes = new byte[getByteLength(str)];

        for (n = 0, nBytes = 0; n < str.length(); n++)
        {
            c = str.charAt(n);
            if ((c & 0xFFFFFF80) == 0)
            {
                // Leading bit in first byte is 0, one byte sequence for 
                // character range 0x0000 - 0x007F 
                bytes[nBytes++] = (byte) c;
            }
            else if ((c & 0xFFFFF800) == 0)
            {
                // Leading bit two bytes is 110, two byte sequence for
                // character range 0x0080 - 0x07FF
                bytes[nBytes++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                bytes[nBytes++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            }
            else // c < 0x10000
            {
                // Leading three bytes, three byte sequence for 
                // character range 0x0800 - 0xFFFF
                bytes[nBytes++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                bytes[nBytes++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                bytes[nBytes++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            }
            // TODO four byte sequence for character range 0x10000 - 0x1FFFFF
        }

        return bytes;
    }

    public static int encode(CharSequence str, byte[] bytes)
    {
        if (bytes == null || bytes.length == 0) return getByteLength(str);
        int n, nBytes;
        int c;

        for (n = 0, nBytes = 0; n < str.length(); n++)
        {
            c = str.charAt(n);
            if ((c & 0xFFFFFF80) == 0)
            {
                // Leading bit in first byte is 0, one byte sequence for 
                // character range 0x0000 - 0x007F 
                if (nBytes < bytes.length)
                {
                    bytes[nBytes++] = (byte) c;
                }
                else
                {
                    nBytes++;
                }
            }
            else if ((c & 0xFFFFF800) == 0)
            {
                // Leading bit two bytes is 110, two byte sequence for
                // character range 0x0080 - 0x07FF
                if (nBytes + 1 < bytes.length)
                {
                    bytes[nBytes++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                    bytes[nBytes++] = (byte) (0x80 | ((c >> 0) & 0x3F));
                }
                else
                {
                    nBytes += 2;
                }
            }
            else // c < 0x10000
            {
                // Leading three bytes, three byte sequence for 
                // character range 0x0800 - 0xFFFF
                if (nBytes + 2 < bytes.length)
                {
                    bytes[nBytes++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                    bytes[nBytes++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                    bytes[nBytes++] = (byte) (0x80 | ((c >> 0) & 0x3F));
                }
                else
                {
                    nBytes += 3;
                }
            }
            // TODO four byte sequence for character range 0x10000 - 0x1FFFFF
        }

        return nBytes;
    }

    public static int encode(char c, byte[] bytes)
    {
        if (bytes == null || bytes.length == 0) return getByteLength(c);

        int nBytes = 0;

        if ((c & 0xFFFFFF80) == 0)
        {
            // Leading bit in first byte is 0, one byte sequence for 
            // character range 0x0000 - 0x007F 
            if (nBytes < bytes.length)
            {
                bytes[nBytes++] = (byte) c;
            }
            else
            {
                nBytes++;
            }
        }
        else if ((c & 0xFFFFF800) == 0)
        {
            // Leading bit two bytes is 110, two byte sequence for
            // character range 0x0080 - 0x07FF
            if (nBytes + 1 < bytes.length)
            {
                bytes[nBytes++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                bytes[nBytes++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            }
            else
            {
                nBytes += 2;
            }
        }
        else // c < 0x10000
        {
            // Leading three bytes, three byte sequence for 
            // character range 0x0800 - 0xFFFF
            if (nBytes + 2 < bytes.length)
            {
                bytes[nBytes++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                bytes[nBytes++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                bytes[nBytes++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            }
            else
            {
                nBytes += 3;
            }
        }
        // TODO four byte sequence for character range 0x10000 - 0x1FFFFF

        return nBytes;
    }

    public static int getByteLength(CharSequence str)
    {
        int len = str.length();
        int c, nBytes = 0;
        for (int n = 0; n < len; n++)
        {
            c = str.charAt(n);
            if ((c & 0xFFFFFF80) == 0)
            {
                nBytes++;
            }
            else if ((c & 0xFFFFF800) == 0)
            {
                nBytes += 2;
            }
            else
            {
                nBytes += 3;
            }
            // TODO four byte sequence for character range 0x10000 - 0x1FFFFF
        }
        return nBytes;
    }

    public static int getByteLength(char c)
    {
        if ((c & 0xFFFFFF80) == 0)
        {
            return 1;
        }
        else if ((c & 0xFFFFF800) == 0)
        {
            return 2;
        }
        else
        {
            return 3;
        }
        // TODO four byte sequence for character range 0x10000 - 0x1FFFFF
    }

    public static String decode(byte[] b) throws UTFDataFormatException
    {
        return decode(b, 0, b.length);
    }

    public static String decode(ByteArrayRange b) throws UTFDataFormatException
    {
        return decode(b.array(), b.arrayOffset(), b.size());
    }

    public static String decode(byte[] b, int offset, int len) throws UTFDataFormatException
    {
        StringBuilder chars = new StringBuilder();
        decode(chars, b, offset, len);
        return chars.toString();
    }

    public static void decode(StringBuilder buffer, byte[] b, int offset, int len) throws UTFDataFormatException
    {
        len += offset;
        for (int n = offset; n < len; )
        {
            int c = b[n++] & 0xFF;
            // a sequence cut short by the end of the range is malformed
            if (n + lengthTable[c >> 4] - 1 > len) throw new UTFDataFormatException();
            switch (lengthTable[c >> 4])
            {
                case 1:
                {
                    buffer.append((char) c);
                    break;
                }
                case 2:
                {
                    int c2 = b[n++];
                    if ((c2 & 0xC0) != 0x80) throw new UTFDataFormatException();
                    buffer.append((char) (((c & 0x1F) << 6) | ((c2 & 0x3F) << 0)));
                    break;
                }
                case 3:
                {
                    int c2 = b[n++];
                    int c3 = b[n++];
                    if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) throw new UTFDataFormatException();
                    buffer.append((char) (((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0)));
                    break;
                }
                default:
                {
                    // 10xxxxxx and 11111xxx are illegal; 11110xxx leads a four byte sequence,
                    // read as a surrogate pair
                    int cp = decodeFourBytes(c, b, n, len);
                    n += 3;
                    buffer.appendCodePoint(cp);
                    break;
                }
            }
        }
    }

    /**
     * Returns the code point of the four byte sequence whose lead byte c is followed by b[n] to
     * b[n + 2], where the range ends before len. A lead byte other than 11110xxx, a missing or
     * wrong continuation byte, or a value outside 0x10000 - 0x10FFFF is malformed.
     */
    private static int decodeFourBytes(int c, byte[] b, int n, int len) throws UTFDataFormatException
    {
        if ((c & 0xF8) != 0xF0 || n + 3 > len) throw new UTFDataFormatException();
        int c2 = b[n], c3 = b[n + 1], c4 = b[n + 2];
        int cp = ((c & 0x07) << 18) | ((c2 & 0x3F) << 12) | ((c3 & 0x3F) << 6) | ((c4 & 0x3F) << 0);
        if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80) || ((c4 & 0xC0) != 0x80) || !Character.isSupplementaryCodePoint(cp)) throw new UTFDataFormatException();
        return cp;
    }

    public static void decodeAndWrite(Writer writer, byte[] b, int offset, int len) throws IOException
    {
        len += offset;
        for (int n = offset; n < len; )
        {
            int c = b[n++] & 0xFF;
            // a sequence cut short by the end of the range is malformed
            if (n + lengthTable[c >> 4] - 1 > len) throw new UTFDataFormatException();
            switch (lengthTable[c >> 4])
            {
                case 1:
                {
                    writer.write(c);
                    break;
                }
                case 2:
                {
                    int c2 = b[n++];
                    if ((c2 & 0xC0) != 0x80) throw new UTFDataFormatException();
                    writer.write(((c & 0x1F) << 6) | ((c2 & 0x3F) << 0));
                    break;
                }
                case 3:
                {
                    int c2 = b[n++];
                    int c3 = b[n++];
                    if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) throw new UTFDataFormatException();
                    writer.write(((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0));
                    break;
                }
                default:
                {
                    // 10xxxxxx and 11111xxx are illegal; 11110xxx leads a four byte sequence,
                    // read as a surrogate pair
                    int cp = decodeFourBytes(c, b, n, len);
                    n += 3;
                    writer.write(Character.toChars(cp));
                    break;
                }
            }
        }
    }

    public static int getByteSequenceLength(int value)
    {
        // 11110xxx leads a four byte sequence
        return (value & 0xF8) == 0xF0 ? 4 : lengthTable[((value & 0xFF) >> 4)];
    }

    public static boolean equals(String str, ByteArrayRange b) throws UTFDataFormatException
    {
        return equals(str, b.array(), b.arrayOffset(), b.size());
    }

    public static boolean equals(String str, byte[] b, int offset, int len) throws UTFDataFormatException
    {
        int n;
        int strPos = 0;
        int strLen = str.length();
        if (strLen > len) return false;
        len += offset;
        for (n = offset; n < len; )
        {
            if (strPos >= strLen) return false;
            int c = b[n++] & 0xFF;
            // a sequence cut short by the end of the range is malformed
            if (n + lengthTable[c >> 4] - 1 > len) throw new UTFDataFormatException();
            switch (lengthTable[c >> 4])
            {
                case 1:
                {
                    if (str.charAt(strPos++) != ((char) (c))) return false;
                    break;
                }
                case 2:
                {
                    int c2 = b[n++];
                    if ((c2 & 0xC0) != 0x80) throw new UTFDataFormatException();
                    if (str.charAt(strPos++) != (char) (((c & 0x1F) << 6) | ((c2 & 0x3F) << 0))) return false;
                    break;
                }
                case 3:
                {
                    int c2 = b[n++];
                    int c3 = b[n++];
                    if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) throw new UTFDataFormatException();
                    if (str.charAt(strPos++) != (char) (((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0))) return false;
                    break;
                }
                default:
                {
                    // 10xxxxxx and 11111xxx are illegal; 11110xxx leads a four byte sequence,
                    // read as a surrogate pair
                    int cp = decodeFourBytes(c, b, n, len);
                    n += 3;
                    if (strPos + 1 >= strLen || str.charAt(strPos++) != Character.highSurrogate(cp) || str.charAt(strPos++) != Character.lowSurrogate(cp)) return false;
                    break;
                }
            }
        }
        return strPos == strLen;
    }

    public static int strHashCode(ByteArrayRange b) throws UTFDataFormatException
    {
        return strHashCode(b.array(), b.arrayOffset(), b.size());
    }

    public static int strHashCode(byte[] b, int offset, int len) throws UTFDataFormatException
    {
        int h = 0;
        int n;
        len += offset;
        for (n = offset; n < len; )
        {
            int c = b[n++] & 0xFF;
            // a sequence cut short by the end of the range is malformed
            if (n + lengthTable[c >> 4] - 1 > len) throw new UTFDataFormatException();
            switch (lengthTable[c >> 4])
            {
                case 1:
                {
                    h = 31 * h + ((char) (c));
                    break;
                }
                case 2:
                {
                    int c2 = b[n++];
                    if ((c2 & 0xC0) != 0x80) throw new UTFDataFormatException();
                    h = 31 * h + ((char) ((((c & 0x1F) << 6) | ((c2 & 0x3F) << 0))));
                    break;
                }
                case 3:
                {
                    int c2 = b[n++];
                    int c3 = b[n++];
                    if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) throw new UTFDataFormatException();
                    h = 31 * h + ((char) ((((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0))));
                    break;
                }
                default:
                {
                    // 10xxxxxx and 11111xxx are illegal; 11110xxx leads a four byte sequence,
                    // read as a surrogate pair
                    int cp = decodeFourBytes(c, b, n, len);
                    n += 3;
                    h = 31 * (31 * h + Character.highSurrogate(cp)) + Character.lowSurrogate(cp);
                    break;
                }
            }
        }
        return h;
    }
}
