/*
 * Writer wrapper that sends every string and char-array write through SDHtmlEscaper.escape into
 * the wrapped writer. Flush and close go straight to the wrapped writer, so closing this one
 * closes it too.
 */
package com.altabex.util;

import java.io.IOException;
import java.io.Writer;

public class HTMLEscapingWriter extends Writer
{
	protected Writer writer = null;
	
	public HTMLEscapingWriter(Writer writer)
	{
		this.writer = writer;
	}
	public void close() throws IOException
	{
		writer.close();
	}

	public void flush() throws IOException
	{
		writer.flush();
	}

	public void write(char[] cbuf, int off, int len) throws IOException
	{
		SDHtmlEscaper.escape(cbuf, off, len, writer);
	}

	public void write(char[] cbuf) throws IOException
	{
		SDHtmlEscaper.escape(cbuf, writer);
	}

	public void write(String str, int off, int len) throws IOException
	{
		SDHtmlEscaper.escape(str, off, len, writer);
	}

	public void write(String str) throws IOException
	{
		SDHtmlEscaper.escape(str, writer);
	}

	public void write(int c) throws IOException
	{
		// A single char is written as is and does not pass through SDHtmlEscaper.
		writer.write(c);
	}
}
