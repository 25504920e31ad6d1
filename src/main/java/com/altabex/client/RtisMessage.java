/*
 * Base class for RTIS messages; it keeps only the integer code of its RtisMessageType. serialize
 * writes nothing here, so output comes only from subclasses that override it.
 */
package com.altabex.client;

import com.altabex.util.ser.SDSerializable;

import java.io.Serializable;
import java.io.Writer;

public abstract class RtisMessage implements SDSerializable, Serializable {
    
    private int msgType;
    
    public RtisMessage(RtisMessageType type) {
        msgType = type.type;
    }
    
    public int getMsgType() {
        return msgType;
    }
    
    public void serialize(Writer w, String trace, String logmsg) {

    }


}
