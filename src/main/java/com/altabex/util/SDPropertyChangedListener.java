package com.altabex.util;

import com.altabex.properties.PropertyObject;

/**
 * Defines the message that a runtime service can get when a particular
 * System Property is changed.
 */
public interface SDPropertyChangedListener {
	/**
	 * Indicate that an integer value has changed. If the
	 * new value is not valid, throw an InvalidPropertyValueException.
	 * @param propertyName the name of the property.
	 * @param oldValue the value the property had before the change.
	 * @param newValue the value the property will have after the change.
	 * @throws InvalidPropertyValueException if the new value is not valid.
	 */
	public void valueChanged ( String propertyName, int oldValue, int newValue )
	throws InvalidPropertyValueException;
	
	/**
	 * Indicate that a string value has changed. If the
	 * new value is not valid, throw an InvalidPropertyValueException.
	 * @param propertyName the name of the property.
	 * @param oldValue the value the property had before the change.
	 * @param newValue the value the property will have after the change.
	 * @throws InvalidPropertyValueException if the new value is not valid.
	 */
	public void valueChanged ( String propertyName, String oldValue, String newValue )
	throws InvalidPropertyValueException;
	
	/**
	 * Indicate that an double value has changed. If the
	 * new value is not valid, throw an InvalidPropertyValueException.
	 * @param propertyName the name of the property.
	 * @param oldValue the value the property had before the change.
	 * @param newValue the value the property will have after the change.
	 * @throws InvalidPropertyValueException if the new value is not valid.
	 */
	public void valueChanged ( String propertyName, double oldValue, double newValue )
	throws InvalidPropertyValueException;

	/**
	 * Indicate that an boolean value has changed. If the
	 * new value is not valid, throw an InvalidPropertyValueException.
	 * @param propertyName the name of the property.
	 * @param oldValue the value the property had before the change.
	 * @param newValue the value the property will have after the change.
	 * @throws InvalidPropertyValueException if the new value is not valid.
	 */
	public void valueChanged ( String propertyName, boolean oldValue, boolean newValue )
	throws InvalidPropertyValueException;

	/**
	 * Indicate that an PropertyObject value has changed. If the
	 * new value is not valid, throw an InvalidPropertyValueException.
	 * @param propertyName the name of the property.
	 * @param oldValue the value the property had before the change.
	 * @param newValue the value the property will have after the change.
	 * @throws InvalidPropertyValueException if the new value is not valid.
	 */
	public void valueChanged ( String propertyName, PropertyObject oldValue, PropertyObject newValue )
	throws InvalidPropertyValueException;
}
