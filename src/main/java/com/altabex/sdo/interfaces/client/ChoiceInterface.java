/*
 * Declares a single choice that belongs to a ChoiceGroupInterface and can be cloned into another
 * group. It carries a random value set from outside and records its selection, assessment,
 * eligibility, choice and named events. It also exposes its choice name id and its
 * ChoiceHistoryInterface.
 */
package com.altabex.sdo.interfaces.client;

import com.altabex.sdo.interfaces.ChoiceHistoryInterface;

/**
 * Because of the three parents, every implementation must supply an eligibility flag, the
 * SDOInterface label, id and description, XML and SDResponseSection output, and the four day-count
 * and event-count history queries about itself.
 */
public interface ChoiceInterface extends EligibleObjectInterface, Returnable, ChoiceHistoryQueryInterface {

    /**
     * Returns the group containing this choice.
     */
    public ChoiceGroupInterface getGroup();

    /**
     * Clones this choice into the specified container group.
     */
    public ChoiceInterface cloneChoice(ChoiceGroupInterface newContainer);

    /**
     * Returns the value of random for this choice.
     */
    public double getRandom();

    /**
     * Sets the random value for this choice. Used by the DSTL to set the random for the current selection.
     */
    public void setRandom(double r);

    /**
     * Records the selection of this choice for iX.
     */
    public void recordSelection();

    /**
     * Records this choice as having been assessed both for eligibility and propensity 
     * to dynamic choices. If an OfferInterface is asked for the code eg eligibleForCode(choice) or
     * propensityForChoice(choice) etc., this function ends up getting called.
     */
    public void recordAssessed();

    /**
     * Records this choice as having been eligible. See recordAssessed().
     */
    public void recordEligibility();

    /**
     * Records this choice.
     */
    public void recordChoice();

    /**
     * Stub to record an event for the current user.
     * 
     * @param eventName
     *            the name of the event being logged, must be alphanumeric with underscores, case sensitive.
     */
    public void recordEvent(String eventName);

    /**
     * Stub to record an event for the current user.
     * 
     * @param eventName
     *            the name of the event being logged, must be alphanumeric with underscores, case sensitive.
     * @param eventSubtype
     *            the subtype, e.g. the product code bought, or the page viewed, or the search term which led to the
     *            search page being reached, etc.
     */
    public void recordEvent(String eventName, String eventSubtype);
    
    /**
     * Returns the choice name context id associated with this choice.
     */
    public int getChoiceNameId();


	/**
	 * Returns the choiceHistory from this choice.
	 * 
	 * @return ChoiceHistoryInterface
	 */
	public ChoiceHistoryInterface getChoiceHistory();

}
