/*
 * Declares a choice group that can hold sub-groups and be cloned, and exposes its choices as its
 * own, dynamic, eligible or all choices; getEligibleChoices fills an array the caller supplies
 * instead of returning a new one.
 */
package com.altabex.sdo.interfaces.client;

public interface ChoiceGroupInterface extends EligibleObjectInterface, ChoiceHistoryQueryInterface {

    public ChoiceGroupInterface[] getSubGroups();

    public ChoiceGroupInterface cloneGroup();

    public ChoiceArrayInterface getMyChoices();

    public ChoiceArrayInterface getMyDynamicChoices();

    public ChoiceArrayInterface getMyEligibleChoices();

    public ChoiceArrayInterface getAllDynamicChoices();

    public ChoiceArrayInterface getAllChoices();

    public void getEligibleChoices(ChoiceArrayInterface choices);

}
