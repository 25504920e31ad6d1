/*
 * A key with zero or more string values and an optional array flag, read from an element whose
 * children are <k>, any number of <v>, and an optional trailing <ar>. Unlike the other elements,
 * parse expects the reader to be on this element's start tag already. The single-argument
 * serialize is unsupported, so output goes only through the tag-taking serialize inherited from
 * WPElement. writeExternal and readExternal exchange the key, the flag, a count and then the
 * values.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.exception.SDRuntimeException;
import com.altabex.util.SDCategory;
import com.altabex.util.SDHtmlEscaper;
import com.altabex.util.SDLogger;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class KeyValue extends WPElement implements Externalizable {
  private final static SDCategory log = SDLogger.getInstance(KeyValue.class);

  String key;
  /**
   * The value "1" marks an array; parse rejects more than one value unless the flag is "1".
   */
  String isArr;
  String[] value;

  public KeyValue(String key, String[] value, String isArr) {
    this.key = key;
    this.value = value;
    this.isArr = isArr;
  }

  public KeyValue() {
  }

  public String getK() {
    return key;
  }

  public String[] getV() {
    return value;
  }

  public String getAr() {
    return isArr;
  }

  public void parse(XMLStreamReader reader) throws XMLStreamException {
    // parseBegin

    String localName = reader.getLocalName();

    if (Trace.RTIS_MESSAGES) {
      log.debug("Parsing keyvalue of type {0}", new Object[]{localName});
    }

    // read elements
    int event = nextTag(reader);
    localName = reader.getLocalName();

    if (localName.equals("k")) {
      key = reader.getElementText();

      List<String> valueList = new ArrayList<String>();

      event = -1;

      while (true) {
        // Calls the StAX reader's nextTag directly, which skips whitespace and comments and throws
        // on any other content between tags.
        event = reader.nextTag();
        localName = reader.getLocalName();

        if (localName.equals("v")) {
          valueList.add(reader.getElementText());
        }
        else {
          break;
        }
      }

      // No <v> children gives an empty array, not null.
      value = valueList.toArray(new String[valueList.size()]);

      // <ar> is recognised only after the last <v>; the tag that ended the value loop is reused
      // here.
      if (localName.equals("ar")) {
        isArr = reader.getElementText();
        event = nextTag(reader);
      }

      // For example, two values with <ar> absent or "0" throw SDRuntimeException, while one value
      // with no <ar> is accepted.
      if (value.length > 1 && !"1".equals(isArr)) {
        throw new SDRuntimeException(ERR_MSG[0], ERR_MSG[1]);
      }

      // parseEnd
      assert event == XMLStreamConstants.END_ELEMENT;

      if (Trace.RTIS_MESSAGES) {
        localName = reader.getLocalName();
        log.debug("Parsed keyvalue of type {0}", new Object[]{localName});
      }
    }
    else {
      throw new SDRuntimeException(ERR_MSG[0], ERR_MSG[1]);
    }
  }

  public void serialize(Writer w) {
    // Always throws, so a caller must supply the outer tag itself.
    throw new UnsupportedOperationException();
  }

  @Override
  protected void serializeBody(Writer w) {
    try {
      w.write("<k>");
      w.write(key);
      w.write("</k>");

      if (value != null && value.length > 0) {
        for (int i = 0; i < value.length; i++) {
          w.write("<v>");
          // Only values are escaped through SDHtmlEscaper; the key and flag are written as-is.
          SDHtmlEscaper.escape(value[i],w);
          w.write("</v>");
        }
      }

      if (isArr != null) {
        w.write("<ar>");
        w.write(isArr);
        w.write("</ar>");
      }
    }
    catch (IOException e) {
      // Logged only when error logging is enabled, and never rethrown.
      if (log.isErrorEnabled()) {
        log.error(SER_MSG[0], SER_MSG[1], new Object[]{"KeyValue"}, e);
      }
    }
  }

  //Externalizable
  public void readExternal(ObjectInput in)
      throws IOException, ClassNotFoundException {
    key = (String)in.readObject();
    isArr = (String)in.readObject();

    // The count comes before the values; a null value array is written with count 0 and read back
    // as an empty array rather than null.
    int size = in.readInt();

    value = new String[size];
    for (int i = 0; i < size; i++) {
      value[i] = (String)in.readObject();
    }
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(key);
    out.writeObject(isArr);
    if (value != null) {
      out.writeInt(value.length);
      for (int i = 0; i < value.length; i++) {
        out.writeObject(value[i]);
      }
    }
    else {
      out.writeInt(0);
    }
  }
}
