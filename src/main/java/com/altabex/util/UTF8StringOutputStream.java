/*
 * Decodes bytes written to it as UTF-8 into a StringBuilder, holding each lead byte and its
 * continuation bytes in a four-byte buffer until the sequence is complete. toString and getBuffer
 * expose the text decoded so far.
 */
package com.altabex.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

public class UTF8StringOutputStream extends OutputStream
{
    private final StringBuilder sb;

    private final byte[] buf = new byte[4];
    private int bufPos;
    private int bufLen;
    
    public UTF8StringOutputStream()
    {
        this.sb = new StringBuilder();
    }
    
    @Override
    public void write(int value) throws IOException
    {
        // A lead byte gives 1 to 4 and a continuation byte 0; for example 0xC3 sets bufLen to 2,
        // then 0xA9 completes it and appends U+00E9.
        int len = UTF8.getByteSequenceLength(value);
        if (bufLen == 0)
        {
            if (len == 0) throw new UTFDataFormatException();
            bufLen = len;
        }
        else
        {
            if (len != 0) throw new UTFDataFormatException();
        }        
        buf[bufPos++] = (byte)value;
        if (bufPos == bufLen)
        {
            UTF8.decode(sb, buf, 0, bufLen);
            bufPos = 0;
            bufLen = 0;
        }
    }

    @Override
    public void close() throws IOException
    {
        super.close();
        // A sequence still unfinished at close is malformed.
        if (bufLen != 0) throw new UTFDataFormatException();
    }       
    
    @Override
    public String toString()
    {
        return sb.toString();
    }
    
    public StringBuilder getBuffer()
    {
        return sb;
    }
}
