/*
 * Contract for a Map-based response item that carries an id and attributes holding either one
 * string or an array of strings, with isArray telling the two apart.
 */
package com.altabex.client;

import java.util.Map;
import java.util.Set;

/**
 * Interface for a response item that can contain multiple values for an 
 * attribute (array)
 */
public interface ResponseItemInterface extends Map{
    public String getValue(String attrName);
    public String[] getArrayValue(String attrName);
    public boolean isArray(String attrName);
    public String getId();
    public void setValue(String attrName, String value);
    public void setValue(String attrName, String[] value);
    
    public void setId(String id);
    public Set getAttributes();
}
