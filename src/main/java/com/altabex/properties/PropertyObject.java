/*
 * A property value that is an object rather than an int, String, double or boolean, as handed to
 * SDPropertyChangedListener.valueChanged.
 */
package com.altabex.properties;

public interface PropertyObject {
}
