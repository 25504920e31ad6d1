/*
 * Decodes bytes written to it as UTF-8 and passes the characters to a Writer, holding each
 * multi-byte sequence in a four-byte buffer until its last continuation byte arrives. Flush and
 * close go through to the writer.
 */
package com.altabex.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.io.Writer;

public class UTF8WriterOutputStream extends OutputStream
{
    private final Writer writer;

    private final byte[] buf = new byte[4];
    private int bufPos;
    private int bufLen;
    
    public UTF8WriterOutputStream(Writer writer)
    {
        this.writer = writer;
    }
    
    @Override
    public void write(int value) throws IOException
    {
        // A byte that cannot lead a sequence, or a lead byte arriving before the current sequence
        // is complete, is malformed.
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
            UTF8.decodeAndWrite(writer, buf, 0, bufLen);
            bufPos = 0;
            bufLen = 0;
        }
    }

    @Override
    public void close() throws IOException
    {
        // The writer is closed before an unfinished sequence makes close throw.
        writer.close();
        if (bufLen != 0) throw new UTFDataFormatException();
    }
    
    @Override
    public void flush() throws IOException
    {
        writer.flush();
    }
}
