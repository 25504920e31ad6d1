/*
 * The EMF factory of the properties model. Its package holds one class, SDConfigType, and is
 * registered under NS_URI, so that an XML resource that names that namespace loads its root
 * element as an SDConfigType.
 */
package com.altabex.properties;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class PropertiesFactory extends EFactoryImpl {

    public static final String NS_URI = "http://www.altabex.com/schema/properties";

    public static final PropertiesFactory eINSTANCE = new PropertiesFactory();

    /** The model class of SDConfigType. */
    static final EClass SD_CONFIG_TYPE = EcoreFactory.eINSTANCE.createEClass();

    static {
        SD_CONFIG_TYPE.setName("SDConfig");
        SD_CONFIG_TYPE.setInstanceClass(SDConfigType.class);
        EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
        pkg.setName("properties");
        pkg.setNsPrefix("properties");
        pkg.setNsURI(NS_URI);
        pkg.getEClassifiers().add(SD_CONFIG_TYPE);
        pkg.setEFactoryInstance(eINSTANCE);
        EPackage.Registry.INSTANCE.put(NS_URI, pkg);
    }

    @Override
    public EObject create(EClass eClass) {
        if (eClass == SD_CONFIG_TYPE) {
            return createSDConfigType();
        }
        return super.create(eClass);
    }

    public SDConfigType createSDConfigType() {
        return new SDConfigType();
    }
}
