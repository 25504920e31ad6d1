/*
 * Writes model objects as XML.
 */
package com.altabex.sdo.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

public class SDOMarshaller {

    /**
     * Writes obj, with what it contains, to os as UTF-8 XML. A copy is written, so obj stays in the
     * resource that holds it.
     */
    public static void marshall(EObject obj, OutputStream os) throws IOException {
        XMLResource resource = new XMLResourceImpl();
        resource.getContents().add(EcoreUtil.copy(obj));
        resource.save(os, Collections.singletonMap(XMLResource.OPTION_ENCODING, "UTF-8"));
    }
}
