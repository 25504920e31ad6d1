/*
 * The history of a choice, as returned by ChoiceInterface.getChoiceHistory.
 */
package com.altabex.sdo.interfaces;

public interface ChoiceHistoryInterface {
}
