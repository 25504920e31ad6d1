package com.altabex.sdo.interfaces.client;

/**
 * Basic interface of an ChoiceKernel object.
 * 
 */
public interface SDOInterface {
    /**
     * Return the type of the object.
     */
    public String getSDOLabel();

    /**
     * Return the id of the object.
     */
    public String getSDOId();

    /**
     * Return the description of the object.
     */
    public String getDescription();
}
