/*
 * Creates the XML resources that configuration files are loaded into and saved from.
 */
package com.altabex.properties.util;

import com.altabex.properties.PropertiesFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceFactoryImpl;

public class PropertiesResourceFactoryImpl extends XMLResourceFactoryImpl {

    @Override
    public Resource createResource(URI uri) {
        // Registers the properties package, so that the resource can load an SDConfigType.
        PropertiesFactory.eINSTANCE.getClass();
        return super.createResource(uri);
    }
}
