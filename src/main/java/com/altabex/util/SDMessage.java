/*
 * Bundles a message key, default text, arguments and an optional throwable, and renders them as
 * one log string through toString.
 */
package com.altabex.util;

import com.altabex.exception.SDMessageOnlyException;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SDMessage
{
  public String key = null;
  public String msg = null;
  public Object[] args = null;
  public Throwable throwable = null;

  public SDMessage(String key, String msg, Object[] args, Throwable t)
  {
    this.key = key;
    this.msg = msg;
    this.args = args;
    throwable = t;
  }

  public String toString()
  {
    return getLogMessage();
  }

  private String getLogMessage()
  {
    StringWriter sw = new StringWriter();
    String exp = null;

    // An SDMessageOnlyException contributes only its localized message, while any other throwable
    // contributes its full stack trace. That text follows the resolved message on a new line. It
    // is returned alone when key and msg are both null, which gives null if there is no throwable
    // either.
    if (throwable != null)
    {
      if (throwable instanceof SDMessageOnlyException)
      {
        exp = throwable.getLocalizedMessage();
      }
      else
      {
        throwable.printStackTrace(new PrintWriter(sw));
        exp = sw.toString();
      }
    }

    if (key == null && msg == null)
    {
      return exp;
    }

    String locMsg = SDResources.getString(key, msg, args);

    locMsg += (exp == null ? "" : "\n" + exp);

    return locMsg;
  }
}
