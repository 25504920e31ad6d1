/*
 * ResponseItem is a HashMap from attribute name to either a String or a String[], with an id.
 * arrayAttrs records which names hold arrays, so readers know which cast to apply. The typed
 * setters turn numbers and booleans into strings with MessageSerializer. The array setters also
 * add the name to arrayAttrs. getValue and getArrayValue both accept either shape: a single value
 * is wrapped in an array, and the first element is taken from an array.
 */
package com.altabex.client;

import com.altabex.util.SDBooleanArray;
import com.altabex.util.SDDoubleArray;
import com.altabex.util.SDIntArray;
import com.altabex.util.SDLongArray;
import com.altabex.util.SDStringArray;
import com.altabex.util.ser.MessageSerializer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ResponseItem extends HashMap implements ResponseItemInterface{
    /**
     * Invariant: every name in this set maps to a String[] in the map; the readers cast on that
     * assumption and throw ClassCastException when it does not hold.
     */
    HashSet arrayAttrs = new HashSet();
    private String id = null;
    
    /*
     * @see com.altabex.client.ResponseItemInterface#getId()
     */
    public String getId() {
        return id;
    }

    public HashSet getArrayAttributes() {
        return arrayAttrs;
    }
    
    /**
     * Converts each element to its string form, stores the resulting array and marks the name as
     * an array attribute.
     */
    public void setValue(String attrName, SDDoubleArray values) {
        put(attrName,MessageSerializer.toStringArray(values));
        arrayAttrs.add(attrName);
    }
    public void setValue(String attrName, SDIntArray values) {
        put(attrName,MessageSerializer.toStringArray(values));
        arrayAttrs.add(attrName);
    }
    public void setValue(String attrName, SDLongArray values) {
        put(attrName,MessageSerializer.toStringArray(values));
        arrayAttrs.add(attrName);
    }
    public void setValue(String attrName, SDBooleanArray values) {
        put(attrName,MessageSerializer.toStringArray(values));
        arrayAttrs.add(attrName);
    }
    /**
     * Scalar setters store one string and unmark the name, so a former array attribute reads as a
     * single value.
     */
    public void setValue(String attrName, double value) {
        put(attrName,MessageSerializer.toString(value));
        arrayAttrs.remove(attrName);
    }
    public void setValue(String attrName, int value) {
        put(attrName,MessageSerializer.toString(value));
        arrayAttrs.remove(attrName);
    }
    public void setValue(String attrName, long value) {
        put(attrName,MessageSerializer.toString(value));
        arrayAttrs.remove(attrName);
    }
    public void setValue(String attrName, boolean b) {
        put(attrName,MessageSerializer.toString(b));
        arrayAttrs.remove(attrName);
    }
    public void setValue(String attrName, SDStringArray value) {
        put(attrName,MessageSerializer.toStringArray(value));
        arrayAttrs.add(attrName);
    }
    public void setValue(String attrName, String[] value) {
        put(attrName,value);
        arrayAttrs.add(attrName);
    }
   
    /*
     * @see com.altabex.client.ResponseItemInterface#setId(java.lang.String)
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /*
     * @see com.altabex.client.ResponseItemInterface#setValue(java.lang.String, java.lang.String)
     */
    public void setValue(String attrName, String value) {
        this.put(attrName, value);
        arrayAttrs.remove(attrName);
    }
    
    /**
     * Only marks the name; the caller must already have stored a String[] under it.
     */
    public void setIsArray(String attrName) {
        arrayAttrs.add(attrName);
    }
    
    /*
     * @see com.altabex.client.ResponseItemInterface#isArray(java.lang.String)
     */
    public boolean isArray(String attrName) {
        return arrayAttrs.contains(attrName);
    }
    
    /*
     * @see com.altabex.client.ResponseItemInterface#getArrayValue(java.lang.String)
     */
    public String[] getArrayValue(String attrName) {
        // A single value is wrapped in a one-element array: "size" mapped to "5" yields {"5"}, and
        // an absent name yields {null}.
        if (arrayAttrs.contains(attrName))
            return (String[]) this.get(attrName);
        else 
            return new String[] { (String) this.get(attrName) };
    }
    /*
     * @see com.altabex.client.ResponseItemInterface#getValue(java.lang.String)
     */
    public String getValue(String attrName) {
        // For an array attribute only element 0 is returned, so an empty array throws
        // ArrayIndexOutOfBoundsException; an absent name returns null.
        if (arrayAttrs.contains(attrName))
            return ((String[]) this.get(attrName))[0];
        else 
            return (String) this.get(attrName);
    }
    
    /*
     * @see com.altabex.client.ResponseItemInterface#getAttributes()
     */
    public Set getAttributes() {
        // Returns the map's live key set, which includes array and single-valued names alike.
        return this.keySet();
    }
}
