/*
 * Joins writing to a Writer with the pull parsing inherited from SDPullParseable, so one object
 * both produces and consumes its XML form; SDMessageSerializer calls serialize between the
 * envelope tags.
 */
package com.altabex.util.ser;

import java.io.Writer;

/**
 * An object that can write itself as XML and parse itself back.
 * <br> The 2 string arrays below hold a message key and its default text.
 */
public interface SDSerializable extends SDPullParseable {

  public String[] ERR_MSG = { "SD_EX_com.altabex.util.ser.SDSerializable.invalidXML", "Invalid XML" };
  public String[] SER_MSG = { "SD_EX_com.altabex.util.ser.ClientConfiguration.serializationError", "Could not serialize {0}" };
    /**
     * Call back the object for it to serialize itself to the given
     * {@link Writer}.
     */
    public void serialize(Writer w);

}
