package com.altabex.sdo.interfaces.client;

/**
 * Basic interface of an ChoiceKernel object. The object is managed by ChoiceKernel, uniquely identified by the
 * combination of type and id, and the current eligibility status is queryable.
 * 
 */
public interface EligibleObjectInterface extends SDOInterface {
    /**
     * The current status of the object.
     */
    public boolean isEligible();
}
