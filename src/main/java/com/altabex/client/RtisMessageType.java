/*
 * Wraps the integer codes of RTIS message types in named constants. equals and hashCode depend
 * only on the code, so a separately built or deserialized instance matches its constant. For
 * example, new RtisMessageType(1) equals ENTRY_POINT_RESPONSE and hashes to 1. Codes 0 to 4 are
 * taken by the constants below.
 */
package com.altabex.client;

import java.io.Serializable;

/**
 * Enumeration of the various RTIS message types
 *
 */
public class RtisMessageType implements Serializable {

    public static final RtisMessageType ENTRY_POINT_REQUEST = new RtisMessageType(0);
    public static final RtisMessageType ENTRY_POINT_RESPONSE = new RtisMessageType(1);
    
    public static final RtisMessageType CLIENT_CONFIG_REQUEST = new RtisMessageType(2);
    public static final RtisMessageType CLIENT_CONFIG_RESPONSE = new RtisMessageType(3);
    
    public static final RtisMessageType ENTRY_POINT_FORWARDED_REQUEST = new RtisMessageType(4);
    


    public int type;
    
    /**
     * Constructor. 
     * @param t The type of message
     */
   public RtisMessageType(int t) {
        this.type = t;
    }
    
   //
	//  Standard Object methods
	//

    public boolean equals(Object o) {
        if (this == o) {
     	  return true;
        }
        if (!(o instanceof RtisMessageType)) {
     	  return false;
        }
        RtisMessageType that = (RtisMessageType) o;
        // Identity is the code alone, so instances from different deserializations compare equal
        // whenever their codes match.
        return (type == that.type);
   }
    public int hashCode() {
	  return (type);
 }
}
