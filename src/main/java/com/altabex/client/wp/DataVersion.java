/*
 * Carries two deployment numbers, a and c, and converts them both to XML and through Java
 * serialization. parse requires an element holding <a> and then <c>, in that order, and
 * serializeBody always writes both inside a "dv" tag. readExternal and writeExternal move the same
 * two ints in the same order, so each side must match the other.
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

public class DataVersion extends WPElement implements Externalizable {
  private final static SDCategory log = SDLogger.getInstance(DataVersion.class);

  /**
   * Both stay -1 until set; unlike ClientConfiguration, serializeBody still writes -1 rather than
   * leaving the field out.
   */
  int appDeployment = -1;
  int clusterDeployment = -1;


  public DataVersion(int appDeployment, int clusterDeployment) {
    this.appDeployment = appDeployment;
    this.clusterDeployment = clusterDeployment;
  }


  public DataVersion() {
  }

  public int getA() {
    return appDeployment;
  }

  public int getC() {
    return clusterDeployment;
  }



  public void parse(XMLStreamReader reader) throws XMLStreamException {
    // parseBegin for dvs
    if (reader.isEndElement()) {
      nextTag(reader);
    }


    String localName = reader.getLocalName();

    if (Trace.RTIS_MESSAGES) {
      log.debug("Parsing DataVersion {0}", new Object[]{localName});
    }

    // for a
    nextTag(reader);
    localName = reader.getLocalName();

    // A missing or out-of-order a throws SDRuntimeException with ERR_MSG.
    if (localName.equals("a")) {
      appDeployment = Integer.parseInt(reader.getElementText());


      // end a
      int event = nextTag(reader);
      assert event == XMLStreamConstants.START_ELEMENT;


      // for c
      localName = reader.getLocalName();

      if (localName.equals("c")) {
        // c must directly follow a; after it, the next tag is expected to close the dv element.
        clusterDeployment = Integer.parseInt(reader.getElementText());

        // end c
        event = nextTag(reader);

        // parseEnd for dvs
        assert event == XMLStreamConstants.END_ELEMENT;

        if (Trace.RTIS_MESSAGES) {
          localName = reader.getLocalName();
          log.debug("Parsed DataVersion {0}", new Object[]{localName});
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

  public void serialize(Writer w) {
    serialize(w, "dv");
  }

  @Override
  protected void serializeBody(Writer w) {
    try {
      // Always writes both fields, for example (3, 7) gives "<a>3</a><c>7</c>".
      w.write("<a>");
      w.write(String.valueOf(appDeployment));
      w.write("</a>");

      w.write("<c>");
      w.write(String.valueOf(clusterDeployment));
      w.write("</c>");
    }
    catch (IOException e) {
      log.error(SER_MSG[0], SER_MSG[1], new Object[]{"DataVersion"}, e);
    }
  }

  public static DataVersion deserialize(XMLStreamReader reader) throws XMLStreamException {
    DataVersion dv = new DataVersion();
    dv.parse(reader);
    return dv;
  }

  // Externalizable

  public void readExternal(ObjectInput in)
      throws IOException, ClassNotFoundException {
    // Reads app then cluster, the same order writeExternal writes them.
    appDeployment = in.readInt();
    clusterDeployment = in.readInt();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeInt(appDeployment);
    out.writeInt(clusterDeployment);
  }
}
