/*
 * Options for loading model objects from XML.
 */
package com.altabex.sdo.util;

import java.util.Collections;
import java.util.Map;

import org.eclipse.emf.ecore.xmi.XMLResource;

public class SDOUnmarshaller {

    /** The options that a Resource.load of model XML takes: the text is read as UTF-8. */
    public static final Map<Object, Object> EMF_LOAD_OPTIONS = Collections.<Object, Object>singletonMap(XMLResource.OPTION_ENCODING, "UTF-8");
}
