/*
 * Read side of an integration point response: its items, its default flag, and the trace and log
 * text returned with it.
 */
package com.altabex.client;

public interface IntegrationPointResponseInterface {

    public boolean isDefault();

    public int size();

    public boolean isEmpty();

    public ResponseItemInterface[] getResponseItems();

    public ResponseItemInterface get(int idx);

    public String getTrace();

    public String getLogMsg();
}
