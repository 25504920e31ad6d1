/*
 * Parses CSV text from a Reader with a small state machine and hands each completed row to a
 * Callback as a String array. load reads one char at a time; the state says whether it is at a
 * field start, inside a quoted field, just after a quote in one, or inside an unquoted field.
 * Fields collect in a list of builders that is turned into an array and cleared at each row end.
 * The row terminator is a configurable char sequence matched by peekNewLine.
 */
package com.altabex.util;

import com.altabex.exception.SDRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CSVLoadUtil {

  public static final String NEW_LINE = System.getProperty("line.separator");
  private static final char QUOTE = '"';
  private static final char COMMA = ',';
  private final Reader freader;
  private final boolean skipFirstLine;
  /**
   * Set after the first complete row, whether or not it was passed on, so only that row can ever
   * be skipped.
   */
  private boolean firstLineSeen = false;
  private final char[] newLine;
  private static final int NEWFIELD = 0;
  private static final int QUOTEDFIELD = 1;
  private static final int PEEK_QUOTEDFIELD = 2;
  private static final int RAWFIELD = 3;

  public CSVLoadUtil(File f) throws FileNotFoundException , UnsupportedEncodingException {
    this(f, true, NEW_LINE);
  }

  public CSVLoadUtil(File f, boolean skipFirstLine, String newLine) throws FileNotFoundException , UnsupportedEncodingException {
    this(new InputStreamReader(new FileInputStream(f), "UTF-8"), skipFirstLine, newLine);
  }

  public CSVLoadUtil(Reader reader, boolean skipFirstLine, String newLine) {
    this.freader = reader;
    this.skipFirstLine = skipFirstLine;
    this.newLine = newLine.toCharArray();
  }

  public CSVLoadUtil(Reader reader, boolean skipFirstLine) {
    this(reader, skipFirstLine, NEW_LINE);
  }

  /**
   * Decides whether ch, already read, starts the row terminator, reading the rest ahead when it is
   * longer than one char. On a mismatch or early end of input the extra chars are pushed back for
   * the next read, while ch stays consumed. Example with "\r\n": '\r' then 'x' returns false and
   * unreads 'x'.
   */
  private boolean peekNewLine(char ch, PushbackReader reader) throws IOException {
    if (newLine[0] != ch)
      return false;

    if (newLine.length == 1)
      return true;

    char[] cbuf = new char[newLine.length];
    cbuf[0] = ch;//new line character we already read
    for (int n = 1,count; n < newLine.length; n+=count) {
      count = reader.read(cbuf, n, (newLine.length - n));
      if (count < 0) {
        //we weren't able to read a full newline character sequence.  Unread and return
        reader.unread(cbuf, 1, n-1);
        return false;
      }
    }

    if(Arrays.equals(cbuf, newLine))
      return true;

    reader.unread(cbuf, 1, newLine.length-1);
    return false;
  }

  public void load(Callback callback) throws IOException {
    PushbackReader reader = null;
    try {
      // The pushback buffer holds newLine.length chars, more than the at most newLine.length-1
      // chars peekNewLine ever unreads.
      reader = new PushbackReader(this.freader, newLine.length);
      List<StringBuilder> rowFields = new LinkedList<StringBuilder>();
      StringBuilder field = null;
      int state = NEWFIELD;
      int intval;
      do {
        boolean rowIsFinished = false;
        intval = reader.read();
        char ch = (char) intval;
        switch (state) {
          case NEWFIELD:
            // A row end here means the row is blank or the last char was a comma: a blank line
            // leaves rowFields empty and yields no row, while "a," gets an empty last field and gives
            // ["a", null].
            if (intval == -1 || peekNewLine(ch, reader)) {
              //record is complete
              if(!rowFields.isEmpty()) {
                //append empty field for a trailing comma
                field = new StringBuilder();
                rowFields.add(field);
                rowIsFinished = true;
              }
            } else if (COMMA == ch) {
              //record is still going
              field = new StringBuilder();
              rowFields.add(field);
            } else if (QUOTE == ch) {
              state = QUOTEDFIELD;
              field = new StringBuilder();
              rowFields.add(field);
            } else {
              state = RAWFIELD;
              field = new StringBuilder();
              rowFields.add(field);
              field.append(ch);
            }
            break;
          case QUOTEDFIELD:
            if (intval == -1) {
              throw new SDRuntimeException("Unexpected EOF encountered while parsing CSV");
            } else if (QUOTE == ch) {
              //check and see if quote is escaped
              state = PEEK_QUOTEDFIELD;
            } else {
              //take anything else and put it in the field
              assert (field != null);
              field.append(ch);
            }
            break;
          // Reached after a quote inside a quoted field: a second quote is an escaped quote, a
          // comma or row end closes the field, anything else is an error. Example: "a""b" yields
          // a"b.
          case PEEK_QUOTEDFIELD:
            if (intval == -1 || this.peekNewLine(ch, reader)) {
              rowIsFinished = true;
            } else if (QUOTE == ch) {
              //quote is escaped, take it
              field.append(QUOTE);
              state = QUOTEDFIELD;//go back
            } else if (COMMA == ch) {
              //the quote field is over
              state = NEWFIELD;
            } else {
              throw new SDRuntimeException("Unexpected char '" + ch + "' encountered while parsing CSV");
            }
            break;
          // An unquoted field takes every char, quotes included, until a comma or row end.
          case RAWFIELD:
            if (intval == -1 || this.peekNewLine(ch, reader)) {
              rowIsFinished = true;
            } else if (COMMA == ch) {
              //raw field is over
              state = NEWFIELD;
            } else {
              field.append(ch);
            }
            break;
          default:
            assert (false) : "Unexpected state";
        }
        if (rowIsFinished) {
          state = NEWFIELD;
          
          // Passes the row on unless it is the first one and skipFirstLine is set.
          if (firstLineSeen || (!firstLineSeen && !this.skipFirstLine)) {
            String[] arr = new String[rowFields.size()];
            int x = 0;
            Iterator<StringBuilder> it = rowFields.iterator();
            while (it.hasNext()) {
              StringBuilder sb = it.next();
              assert(sb != null);
              // Empty fields, quoted or not, are handed over as null.
              arr[x++] = sb.length() == 0 ? null : sb.toString();
            }
            try {
              callback.handleRow(arr);
            } catch(RuntimeException e) {
              System.err.println("Unable to parse this row: " + Arrays.asList(arr).toString());
              throw new SDRuntimeException(e);
            }
          }
          firstLineSeen = true;
          rowFields.clear();
        }
      } while (intval != -1);
    } finally {
      // The given Reader is closed when load ends, whether it succeeded or failed.
      if (reader != null)
        reader.close();
    }

  }

  /**
   * Receives each parsed row in order; a RuntimeException thrown here stops load.
   */
  public static interface Callback {

    public void handleRow(String[] row);
  }
}
