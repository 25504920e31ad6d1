package com.altabex.util;

import com.altabex.properties.PropertyObject;

/**
 * A no-op implementation of the SDPropertyChangedListener interface. 
 * Use this class as a base class for your listener, overriding
 * the value changed methods as necessary.
 */
public class SDPropertyChangedListenerImpl implements SDPropertyChangedListener {
	/* (non-Javadoc)
	 * @see com.altabex.util.SDPropertyChangedListener#valueChanged(java.lang.String, int, int)
	 */
	public void valueChanged(String propertyName, int oldValue, int newValue) throws InvalidPropertyValueException {
	}

	/* (non-Javadoc)
	 * @see com.altabex.util.SDPropertyChangedListener#valueChanged(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void valueChanged(String propertyName, String oldValue, String newValue) throws InvalidPropertyValueException {
	}

	/* (non-Javadoc)
	 * @see com.altabex.util.SDPropertyChangedListener#valueChanged(java.lang.String, double, double)
	 */
	public void valueChanged(String propertyName, double oldValue, double newValue) throws InvalidPropertyValueException {
	}

	/* (non-Javadoc)
	 * @see com.altabex.util.SDPropertyChangedListener#valueChanged(java.lang.String, boolean, boolean)
	 */
	public void valueChanged(String propertyName, boolean oldValue, boolean newValue) throws InvalidPropertyValueException {
	}

	/* (non-Javadoc)
	 * @see com.altabex.util.SDPropertyChangedListener#valueChanged(java.lang.String, com.altabex.properties.PropertyObject, com.altabex.properties.PropertyObject)
	 */
	public void valueChanged(String propertyName, PropertyObject oldValue, PropertyObject newValue) throws InvalidPropertyValueException {
	}

}
