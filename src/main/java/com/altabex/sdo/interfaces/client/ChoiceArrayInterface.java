/*
 * Declares an ordered collection of ChoiceInterface values with membership tests against single
 * choices or whole arrays, single and bulk adds, indexed access bounded by size(), clearing, and
 * conversion of the contents into an SDResponse.
 */
package com.altabex.sdo.interfaces.client;

import com.altabex.client.wp.SDResponse;

public interface ChoiceArrayInterface {

    public boolean containsAny(ChoiceArrayInterface another);

    public boolean contains(ChoiceInterface choice);

    public boolean containsAll(ChoiceArrayInterface another);

    public void addAll(ChoiceArrayInterface another);

    public int size();

    public ChoiceInterface getChoiceInterface(int index);

    public SDResponse toEntryPointResponse();

    /**
     * Adds this choice to the selection CSV string.  If this choice is already in the array, then it will be added at
     * the end.
     *
     * @param choice
     *            the choice to add.
     */
    public void add(ChoiceInterface choice);
    
    public void clear();

}
