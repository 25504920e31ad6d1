/*
 * Writes rows of strings as UTF-8 CSV to a stream, starting with the header row in the
 * constructor, whose length fixes the column count every later row must match. Non-empty fields
 * are always quoted with inner quotes doubled, while null and empty fields are written as nothing
 * between the commas.
 */
package com.altabex.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Utility for saving data to a csv format file.
 */
public class CSVSaveUtil {

  private static final String UTF_8 = "UTF-8";
  public static final String NEW_LINE = System.getProperty("line.separator");
  private static final char QUOTE = '"';
  private final int numCols;
  private final Writer w;

  private boolean opened = false;
  private boolean closed = false;

  public CSVSaveUtil(OutputStream out, String[] headers) throws IOException {
    assert out != null;
    assert headers != null;
    assert headers.length > 0;
    
    numCols = headers.length;
    this.w = new BufferedWriter(new OutputStreamWriter(out, UTF_8));
    opened = true;
    doWrite(headers);
  }

  public void write(String[] data) throws IOException {
    if (data == null) {
      throw new NullPointerException();
    }

    if (data.length != numCols) {
      throw new IllegalArgumentException("Expected " + numCols + " columns but got " + data.length + " instead.");
    }

    doWrite(data);
  }

  private void doWrite(String[] data) throws IOException {
    assert w != null;

    for (int i = 0; i < data.length; i++) {
      if (i > 0) {
        this.w.write(",");
      }
      csvescape(w, data[i]);
    }
    this.w.write(NEW_LINE);
  }

  /**
   * Example: say "hi" is written as "say ""hi"""; CSVLoadUtil reads both null and empty fields
   * back as null.
   */
  private final static void csvescape(Writer w, String s) throws IOException {
    if (s == null)
      return;

    if (s.length() == 0)
      return;

    w.write(QUOTE);
    for (int x = 0; x < s.length(); x++) {
      final char ch = s.charAt(x);
      w.write(ch);
      if (ch == QUOTE)
        w.write(QUOTE);//escape with double quote
    }
    w.write(QUOTE);
  }

  /**
   * Written rows may still sit in the BufferedWriter until this closes it, which also closes the
   * given stream.
   */
  public void close() throws IOException {
    if (w != null) {
      w.close();
      closed = true;
    }
  }

  @Override
  protected void finalize() {
    if (opened && !closed) {
      System.err.println("A CSVSaveUtil was opened but not closed.  Your csv file may be incomplete.  Please call close()");
    }
  }
}
