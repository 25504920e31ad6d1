/*
 * The root object of a configuration file, as loaded by SDPropertiesHelper.getConfig and saved by
 * SDPropertiesHelper.saveConfigCache.
 */
package com.altabex.properties;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class SDConfigType extends EObjectImpl {

    protected SDConfigType() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesFactory.SD_CONFIG_TYPE;
    }
}
