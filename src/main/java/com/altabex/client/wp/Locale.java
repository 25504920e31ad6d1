/*
 * A language and country pair kept in an "l" element, with a required <l> child followed by a
 * required <c> child. Like KeyValue, parse starts on the element's own start tag instead of
 * advancing to it first. It is also Externalizable, writing and reading the two strings in the
 * same order.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.exception.SDRuntimeException;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Writer;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Locale extends WPElement implements Externalizable {
  private final static SDCategory log = SDLogger.getInstance(Locale.class);

  /**
   * Both are null until set through the constructor, parse or readExternal.
   */
  String language = null;
  String country = null;

  public Locale() {
  }

  public Locale(String language, String country) {
    this.language = language;
    this.country = country;
  }

  public String getL() {
    return language;
  }

  public String getC() {
    return country;
  }


  public void serialize(Writer w) {
    serialize(w, "l");
  }

  @Override
  protected void serializeBody(Writer w) {
    try {
      // Both are always written, for example ("en", "US") gives the body "<l>en</l><c>US</c>".
      w.write("<l>");
      w.write(language);
      w.write("</l>");

      w.write("<c>");
      w.write(country);
      w.write("</c>");
    }
    catch (IOException e) {
      log.error(SER_MSG[0], SER_MSG[1], new Object[]{"Locale"}, e);
    }
  }

  public void parse(XMLStreamReader reader) throws XMLStreamException {
    // parseBegin
    String localName = reader.getLocalName();

    if (Trace.RTIS_MESSAGES) {
      log.debug("Parsing Locale {0}", new Object[]{localName});
    }

    // read language
    nextTag(reader);
    localName = reader.getLocalName();

    // A missing <l> or <c>, or the two in the wrong order, throws SDRuntimeException.
    if (localName.equals("l")) {
      language = reader.getElementText();

      // read country
      nextTag(reader);
      localName = reader.getLocalName();

      if (localName.equals("c")) {
        country = reader.getElementText();

        // end country
        int event = nextTag(reader);

        // parseEnd
        assert event == XMLStreamConstants.END_ELEMENT;

        if (Trace.RTIS_MESSAGES) {
          localName = reader.getLocalName();
          log.debug("Parsed Locale {0}", new Object[]{localName});
        }
      }
      else {
        throw new SDRuntimeException(ERR_MSG[0], ERR_MSG[1]);
      }
    }
    else {
      throw new SDRuntimeException(ERR_MSG[0], ERR_MSG[1]);
    }
  }

  /**
   * Expects the reader to be positioned on the start tag, as parse requires.
   */
  public static Locale deserialize(XMLStreamReader reader) throws XMLStreamException {
    Locale l = new Locale();
    l.parse(reader);
    return l;
  }

  // Externalizable
  public void readExternal(ObjectInput in)
      throws IOException, ClassNotFoundException {
    // The order must match writeExternal: language first, then country.
    language = (String)in.readObject();
    country = (String)in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(language);
    out.writeObject(country);
  }
}
