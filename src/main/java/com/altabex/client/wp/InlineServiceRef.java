/*
 * Names an inline service with an optional deployment state, kept in an "is" element with a
 * required <n> child and an optional <ds> child; it is also Externalizable. There are three ways
 * into parsing. parse advances one tag and then calls parseBody. deserialize advances one tag,
 * checks that the tag is "is", and then calls parseBody. parseBody alone is for callers such as
 * DataVersions whose reader already sits on the "is" start tag.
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

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class InlineServiceRef extends WPElement implements Externalizable {
  private final static SDCategory log = SDLogger.getInstance(InlineServiceRef.class);

  String name = null;
  /**
   * Optional; it stays null when <ds> is absent, and serializeBody then leaves it out.
   */
  String deploymentState = null;

  public InlineServiceRef(String name, String deploymentState) {
    this.name = name;
    this.deploymentState = deploymentState;
  }


  public InlineServiceRef() {
  }

  public String getN() {
    return name;
  }

  public String getDs() {
    return deploymentState;
  }

  public void parse(XMLStreamReader reader) throws XMLStreamException {
    // parseBegin
    nextTag(reader);

    String localName = reader.getLocalName();

    if (Trace.RTIS_MESSAGES) {
      log.debug("Parsing InlineService {0}", new Object[]{localName});
    }

    parseBody(reader);
  }

  protected void parseBody(XMLStreamReader reader) throws XMLStreamException {
    // read elements
    int event;
    String localName;
    // Moves from the is start tag to its first child, which must be <n>, or SDRuntimeException is
    // thrown.
    nextTag(reader);
    localName = reader.getLocalName();

    if (localName.equals("n")) {
      name = reader.getElementText();

      // read deployment state
      event = nextTag(reader);
      localName = reader.getLocalName();

      // <ds> is optional; without it, the tag just read is expected to be the closing is tag.
      if (localName.equals("ds")) {
        deploymentState = reader.getElementText();

        // end ds
        event = nextTag(reader);
      }

      // parseEnd
      assert event == XMLStreamConstants.END_ELEMENT;

      if (Trace.RTIS_MESSAGES) {
        localName = reader.getLocalName();
        log.debug("Parsed InlineService {0}", new Object[]{localName});
      }
    }
    else {
      throw new SDRuntimeException(ERR_MSG[0], ERR_MSG[1]);
    }
  }

  public void serialize(Writer w) {
    serialize(w, "is");
  }

  @Override
  protected void serializeBody(Writer w) {
    try {
      w.write("<n>");
      // The name is always written and ds only when non-null, for example ("svc", null) gives
      // "<n>svc</n>".
      SDHtmlEscaper.escape(name, w);
      w.write("</n>");

      if (deploymentState != null) {
        w.write("<ds>");
        w.write(deploymentState);
        w.write("</ds>");
      }

    }
    catch (IOException e) {
      log.error(SER_MSG[0], SER_MSG[1], new Object[]{"InlineServiceRef"}, e);
    }
  }

  /**
   * Returns null when the next tag is not "is"; the reader is then left on that tag.
   */
  public static InlineServiceRef deserialize(XMLStreamReader reader) throws XMLStreamException {
    // parseBegin
    nextTag(reader);
    String localName = reader.getLocalName();

    if (localName.equals("is")) {
      InlineServiceRef ref = new InlineServiceRef();
      ref.parseBody(reader);
      return ref;
    }


    return null;
  }

  // Externalizable

  public void readExternal(ObjectInput in)
      throws IOException, ClassNotFoundException {
    // Reads in the same order writeExternal writes, and null fields round-trip as null objects.
    name = (String)in.readObject();
    deploymentState = (String)in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(name);
    out.writeObject(deploymentState);
  }
}
