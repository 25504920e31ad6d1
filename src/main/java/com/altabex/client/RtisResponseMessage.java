/*
 * Base for RTIS response messages that may carry a SOAP fault. soapFault stays null unless a
 * subclass sets it, and SDClientBase.invoke treats a non-null getError as a failed request.
 */
package com.altabex.client;

import com.altabex.exception.SDSOAPFaultDetail;

public abstract class RtisResponseMessage extends RtisMessage {
    
    protected SDSOAPFaultDetail soapFault = null;

    public RtisResponseMessage(RtisMessageType type) {
        super(type);
    }
    /**
     * @return Returns the error.
     */
    public SDSOAPFaultDetail getError() {
        return soapFault;
    }
}
