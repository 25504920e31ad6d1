/*
 * Holds three preset values, a string, a two-element string array and another string, behind
 * synchronized getters and setters named E, F and G, so calls on one instance take turns on its
 * monitor.
 */
package com.altabex.client.tags.test;

public class TestBean {
  protected String sessionKey = "sessionKey";
  protected String[] strings = new String[] {"str1", "str2"};
  protected String requestValue = "reqVal";

  public TestBean() {
    super();
  }

  public synchronized String getE() {
    return sessionKey;
  }

  public synchronized void setE(String sessionKey) {
    this.sessionKey = sessionKey;
  }

  /**
   * Returns the stored array itself, so a caller's changes to its elements show up in this bean.
   */
  public synchronized String[] getF() {
    return strings;
  }

  public synchronized void setF(String[] strings) {
    this.strings = strings;
  }

  public synchronized String getG() {
    return requestValue;
  }

  public synchronized void setG(String requestValue) {
    this.requestValue = requestValue;
  }
}
