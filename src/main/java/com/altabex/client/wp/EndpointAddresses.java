/*
 * Holds a list of address strings under an "ea" element, each stored as an <a> child. parse
 * gathers the text of consecutive <a> elements until a different tag appears, and serializeBody
 * writes them back in the same order. deserialize creates an instance and parses into it.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class EndpointAddresses extends WPElement {
  private final static SDCategory log = SDLogger.getInstance(EndpointAddresses.class);

  /**
   * Null until set; after parse it is an array, empty when the element has no <a> children.
   */
  String addresses[] = null;

  public EndpointAddresses(String[] addresses) {
    this.addresses = addresses;
  }

  public EndpointAddresses() {
  }


  public String[] getA() {
    return addresses;
  }


  public void parse(XMLStreamReader reader) throws XMLStreamException {
    // parseBegin

    int event = nextTag(reader);
    String localName = reader.getLocalName();

    if (Trace.RTIS_MESSAGES) {
      log.debug("Parsing EndpointAddresses {0}", new Object[]{localName});
    }

    // read elements
    event = -1;

    List addressList = new ArrayList();

    while (true) {
      event = nextTag(reader);
      localName = reader.getLocalName();

      if (localName.equals("a")) {
        // getElementText leaves the reader on </a>, so the next nextTag reaches the following
        // sibling.
        addressList.add(reader.getElementText());
      }
      else {
        // The first tag that is not <a> ends the list; it is expected to be the closing ea tag,
        // which the assert checks.
        break;
      }
    }

    addresses =
        (String[])addressList.toArray(new String[addressList.size()]);

    // parseEnd
    assert event == XMLStreamConstants.END_ELEMENT;

    if (Trace.RTIS_MESSAGES) {
      localName = reader.getLocalName();
      log.debug("ParsedEndpointAddresses {0}", new Object[]{localName});
    }
  }

  public void serialize(Writer w) {
    serialize(w, "ea");
  }

  @Override
  protected void serializeBody(Writer w) {
    try {
      if (addresses != null && addresses.length > 0) {
        for (int i = 0; i < addresses.length; i++) {
          w.write("<a>");
          // The text is written verbatim, so it must already be valid XML character data.
          w.write(addresses[i]);
          w.write("</a>");
        }
      }
    }
    catch (IOException e) {
      // Logged and not rethrown; the caller gets back whatever was already written.
      log.error(SER_MSG[0], SER_MSG[1], new Object[]{"EndpointAddresses"}, e);
    }
  }

  public static EndpointAddresses deserialize(XMLStreamReader reader) throws XMLStreamException {
    EndpointAddresses ea = new EndpointAddresses();
    ea.parse(reader);
    return ea;
  }
}
