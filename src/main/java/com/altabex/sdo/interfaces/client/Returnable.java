package com.altabex.sdo.interfaces.client;

import com.altabex.client.wp.SDResponseSection;

import java.io.IOException;
import java.io.Writer;

/**
 * Interface for items that can be returned to an external client as part of the response. The items can be written
 * directly as XML to a Writer or converted and added to a SDResponse section.
 * 
 */
public interface Returnable {

    /**
     * Add the XML for the item and all of its sub-elements to the Writer specified.
     * 
     * @param writer
     *            the Writer.
     * @throws IOException
     *             if there's an error.
     */
    public void returnXML(Writer writer) throws IOException;

    /**
     * Add the item to a SDResponseSection.
     */
    public SDResponseSection returnResponseItem();

}
