/*
 * Groups inline service references and data versions under a "dvs" element. parse reads a run of
 * "is" and "dv" children in any mix, handing each one to InlineServiceRef.parseBody or
 * DataVersion.parse, and stops at the first other tag. serializeBody writes every reference first
 * and then every version, whatever order they were read in.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class DataVersions extends WPElement {
  private final static SDCategory log = SDLogger.getInstance(DataVersions.class);

  /**
   * Both fields are null after the no-argument constructor; after parse they are arrays, empty
   * rather than null when no children were found.
   */
  InlineServiceRef[] inlineServiceRefs = null;
  DataVersion[] dataVersions = null;

  public DataVersions(InlineServiceRef[] inlineServiceRefs, DataVersion[] dataVersions) {
    this.inlineServiceRefs = inlineServiceRefs;
    this.dataVersions = dataVersions;
  }


  public DataVersions() {
  }

  public InlineServiceRef[] getIs() {
    return inlineServiceRefs;
  }

  public DataVersion[] getDv() {
    return dataVersions;
  }


  @Override
  protected void serializeBody(Writer w) {
    // A null or empty array writes nothing for that kind.
    if (inlineServiceRefs != null && inlineServiceRefs.length > 0) {
      for (int i = 0; i < inlineServiceRefs.length; i++) {
        inlineServiceRefs[i].serialize(w, "is", false);
      }
    }

    if (dataVersions != null && dataVersions.length > 0) {
      for (int i = 0; i < dataVersions.length; i++) {
        dataVersions[i].serialize(w, "dv", false);
      }
    }
  }

  public void serialize(Writer w) {
    serialize(w, "dvs");
  }

  public void parse(XMLStreamReader reader) throws XMLStreamException {
    // parseBegin
    nextTag(reader);
    String localName = reader.getLocalName();

    if (Trace.RTIS_MESSAGES) {
      log.debug("Parsing DataVersions {0}", new Object[]{localName});
    }

    List isList = new ArrayList();
    List dvList = new ArrayList();


    // read elements
    while (true) {
      // Each child parser leaves the reader on that child's end tag, so this call reaches the next
      // sibling or the closing dvs tag.
      nextTag(reader);
      localName = reader.getLocalName();

      // Calls parseBody rather than parse because the reader is already on the "is" start tag;
      // parse would first advance one more tag and skip the <n> child.
      if (localName.equals("is")) {
        InlineServiceRef ref = new InlineServiceRef();
        ref.parseBody(reader);
        isList.add(ref);
      }
      else if (localName.equals("dv")) {
        DataVersion d = new DataVersion();
        d.parse(reader);
        dvList.add(d);
      }
      else {
        // Any other tag, normally the closing dvs, ends the loop; that tag has already been
        // consumed.
        break;
      }
    }

    // Each array keeps document order within its own kind.
    inlineServiceRefs =
        (InlineServiceRef[])isList.toArray(new InlineServiceRef[isList.size()]);

    dataVersions =
        (DataVersion[])dvList.toArray(new DataVersion[dvList.size()]);
  }

  public static DataVersions deserialize(XMLStreamReader reader) throws XMLStreamException {
    DataVersions dvs = new DataVersions();
    dvs.parse(reader);
    return dvs;
  }
}
