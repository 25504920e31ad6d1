/*
 * Holds two integers, rto and sto, and moves them between XML and objects. parse reads them from a
 * StAX reader, and serializeBody writes them as child elements that serialize wraps in a "cc" tag.
 * deserialize builds a fresh instance and parses into it. The value -1 stands for an absent field,
 * which serializeBody leaves out.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;

import java.io.IOException;
import java.io.Writer;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ClientConfiguration extends WPElement {
  private final static SDCategory log = SDLogger.getInstance(ClientConfiguration.class);

  /**
   * -1 means unset; neither parse nor the constructors require a value, and serializeBody skips a
   * field that is still -1.
   */
  int rto = -1;
  int sto = -1;


  public ClientConfiguration(int rto, int sto) {
    this.rto = rto;
    this.sto = sto;
  }

  public ClientConfiguration() {
  }

  public int getRto() {
    return rto;
  }

  public int getSto() {
    return sto;
  }


  public void parse(XMLStreamReader reader) throws XMLStreamException {
    // parseBegin
    int event = nextTag(reader);
    String localName = reader.getLocalName();

    if (Trace.RTIS_MESSAGES) {
      log.debug("Parsing ClientConfiguration {0}", new Object[]{localName});
    }

    // read elements
    event = nextTag(reader);
    localName = reader.getLocalName();

    // The first child may be rto or sto.
    if (localName.equals("rto")) {
      rto = Integer.parseInt(reader.getElementText());
    }
    else if (localName.equals("sto")) {
      sto = Integer.parseInt(reader.getElementText());
    }

    event = nextTag(reader);
    localName = reader.getLocalName();

    // A second child is taken only when it is sto; when none follows, the tag already read is
    // expected to be the closing tag.
    if (localName.equals("sto")) {
      sto = Integer.parseInt(reader.getElementText());
      event = nextTag(reader);
    }

    // parseEnd
    assert event == XMLStreamConstants.END_ELEMENT;

    if (Trace.RTIS_MESSAGES) {
      localName = reader.getLocalName();
      log.debug("Parsed ClientConfiguration {0}", new Object[]{localName});
    }
  }

  public void serialize(Writer w) {
    serialize(w, "cc");
  }

  @Override
  protected void serializeBody(Writer w) {
    try {
      // For example, rto 30 with sto -1 writes only "<rto>30</rto>".
      if (rto != -1) {
        w.write("<rto>");
        w.write(String.valueOf(rto));
        w.write("</rto>");
      }

      if (sto != -1) {
        w.write("<sto>");
        w.write(String.valueOf(sto));
        w.write("</sto>");
      }
    }
    catch (IOException e) {
      // The IOException is logged and not rethrown, so serialize returns normally with whatever
      // output was already written.
      log.error(SER_MSG[0], SER_MSG[1], new Object[]{"ClientConfiguration"}, e);
    }
  }

  public static ClientConfiguration deserialize(XMLStreamReader reader) throws XMLStreamException {
    ClientConfiguration configuration = new ClientConfiguration();
    configuration.parse(reader);
    return configuration;
  }
}
