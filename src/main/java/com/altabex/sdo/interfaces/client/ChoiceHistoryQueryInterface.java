package com.altabex.sdo.interfaces.client;

/**
 * This interface is used to load historical choice events.
 * 
 */
public interface ChoiceHistoryQueryInterface {

    /**
     * Return the number of days (date-based, so the number of day boundaries) between the current recommendation date
     * and the most recent event.
     * 
     * @return the # of days.
     */
    public int daysSinceLastEvent(String eventName);

    /**
     * Return the number of days (date-based, so the number of day boundaries) between the current recommendation date
     * and the most recent event.
     * 
     * @param interactionEventTypeCode
     *            the interaction event type code of the event.
     * @return the # of days.
     */
    public int daysSinceLastEvent(String eventName, String interactionEventTypeCode);

    /**
     * Return the number of events during the previous N days.
     * 
     * @param nPrev
     *            number of days before to count.
     * @return the count of events.
     */
    public int numberOfEventsDuringLastNDays(String eventName, int nPrev);

    /**
     * Return the number of events during the previous N days.
     * 
     * @param nPrev
     *            number of days before to count.
     * @param interactionEventTypeCode
     *            the interaction event type code of the event.
     * @return the count of events.
     */
    public int numberOfEventsDuringLastNDays(String eventName, int nPrev, String interactionEventTypeCode);

}
