/*
 * Holds the text of a detailedErrorMessage element. parse reads it from a StAX XMLStreamReader,
 * and getDetailMessage exposes it.
 */
package com.altabex.exception;

import com.altabex.util.ser.SDSerializable;

import java.io.Writer;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SDSOAPFaultDetail implements SDSerializable
{
   // Element fields
   private String detailMessage = null;

   public String getDetailMessage() { return detailMessage; }
   public void setDetailMessage(String detailMessage) { this.detailMessage = detailMessage; }

   // SDSerializable methods
   public void serialize(final Writer w)
   {
      assert false;
   }

   public void serialize(final Writer w, final String encoding, final String indent)
   {
      assert false;
   }

   public void parse(final XMLStreamReader reader)
      throws XMLStreamException
   {
      // Starts from the reader's current event, so the reader may already be positioned partway
      // through a document. If no such element appears, the loop ends at END_DOCUMENT and leaves
      // detailMessage unchanged.
      for (int event = reader.getEventType(); event != XMLStreamConstants.END_DOCUMENT; event = reader.next())
      {
         switch (event)
         {
            case XMLStreamConstants.START_ELEMENT:
               String name = reader.getLocalName();
               if (name.equals("detailedErrorMessage"))
               {
                  // getElementText reads the element's text and leaves the reader on its
                  // END_ELEMENT, where parse returns. A child element inside it makes
                  // getElementText throw XMLStreamException.
                  detailMessage = reader.getElementText();
                  return;
               }
               break;
            case XMLStreamConstants.END_ELEMENT:
               if ("detailedErrorMessage".equals(reader.getLocalName()))
               {
                  return;
               }
               break;
         }
      }
   }
}
