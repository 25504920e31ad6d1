/*
 * Reads a JVM system property by name and turns it into an int, long, boolean, float or String,
 * falling back to a caller-supplied default whenever the property is absent or cannot be read or
 * converted. Every getter follows the same path. It folds the requested Log flags into one bit
 * mask and calls System.getProperty, returning the default at once when that yields null.
 * Otherwise it converts the text, and it catches any Throwable so the caller gets a value rather
 * than an exception. The mask only decides which outcomes (not found, found, failure) are reported
 * through the shared static logger, and each report is further gated by the logger's info or error
 * level.
 */
package com.altabex.util;

public class SystemPropertiesHelper {
    //disable instantiation
    private SystemPropertiesHelper() {};
    
    /**
     * Flags a caller passes to choose which outcomes get logged. Each constant owns its own bits,
     * and several can be passed together because the getters OR their masks into one int.
     */
    public static enum Log {
        /**
         * Log in the event of an exception
         */
        EXCEPTION(0x01), 
        
        /**
         * Log in the event where no value is found 
         */
        VALUE_NOT_FOUND(0x02),
        
        /**
         * Log in the event where a value is found 
         */
        VALUE_FOUND(0x04),
        
        /**
         * Log which ever bits are set
         */
        ALL(0xFFFFFFFF);
        
        /**
         * Bit pattern for this flag: the single-outcome flags use the distinct bits 0x01, 0x02 and
         * 0x04, while ALL sets all 32 bits, which as an int is -1.
         */
        final int mask;
        Log(int mask) {this.mask = mask;}
        
        /**
         * True when every bit of this constant is present in the combined mask. With EXCEPTION and
         * VALUE_FOUND passed, the mask is 0x05: EXCEPTION gives 0x01 & 0x05 = 0x01, so it matches,
         * while VALUE_NOT_FOUND gives 0x02 & 0x05 = 0, so it does not. Passing ALL makes the mask
         * -1, so every constant matches.
         */
        boolean matches(int mask) {
            if (this.mask == (this.mask & mask)) return true;
            else return false;
        }
    }
    
    /**
     * One logger shared by all the getters, which reuse the same message keys and texts across the
     * typed variants.
     */
    private final static SDCategory log = SDLogger.getInstance(SystemPropertiesHelper.class);
    
    /**
     * Returns the property parsed as a decimal int, or defaultValue when it is absent, unreadable
     * or not a valid int. With no Log flags the mask stays 0, so nothing is logged but the
     * fallback still applies.
     */
    public final static int getInt(String propName, int defaultValue, Log...logging) {
        // Seeded with the default so that a throw from parseInt, which happens before the
        // assignment, leaves the default in place for the final return.
        int returnvalue = defaultValue;
        int mask = 0;
        for (Log l:logging) {
            mask|=l.mask;
        }
        // Declared outside the try so the catch can tell the failure kinds apart. Still null means
        // getProperty itself threw; non-null means the text was read but the later steps failed.
        String s = null;
        try {
            // System.getProperty throws for a null or empty name or when a security manager denies
            // access, and those cases land in the catch with s still null.
            s = System.getProperty(propName);
            if (s == null) {
                if (Log.VALUE_NOT_FOUND.matches(mask)) {        
                    if (log.isInfoEnabled()) {
                        log.info("SD_SystemPropertiesHelperValueNotFound", "No value was found for the system property {0}.  Using the default value {1}.",
                            new Object[]{propName,String.valueOf(defaultValue)});                    
                    }
                }
                // Returns early, so a missing property never reaches the catch or the final
                // return.
                return defaultValue;
            } else {
                // Accepts an optional sign and decimal digits only. "42" gives 42, while " 42",
                // "4.2", "0x2A" or "2147483648" throw NumberFormatException and the default is
                // returned.
                returnvalue = Integer.parseInt(s);
                if (Log.VALUE_FOUND.matches(mask)) {        
                    if (log.isInfoEnabled()) {
                        log.info("SD_SystemPropertiesHelperValueFound", "A value was found for the system property {0}.  Using the value {1}, not using the default value {2}.",
                            new Object[]{propName,String.valueOf(returnvalue),String.valueOf(defaultValue)});                    
                    }
                }
            }
        } catch (Throwable t) {
            // Failures are reported only when EXCEPTION or ALL was passed; otherwise they are
            // absorbed without a trace.
            if (Log.EXCEPTION.matches(mask)) {
                // A null s here can only come from getProperty throwing, because a null result has
                // already returned above.
                if (s==null) {
                    if (log.isErrorEnabled()) {
                        log.error("SD_SystemPropertiesHelperAccessError", "There was an error accessing the system property named {0}.  No value could be found.  Returning the default value {1}.",
                            new Object[]{propName, String.valueOf(defaultValue)},t);
                    }
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("SD_SystemPropertiesHelperParseError", "There was an error parsing the system property named {0}.  The value found was \"{1}\"  Returning the default value {2}.",
                            new Object[]{propName, s, String.valueOf(defaultValue)},t);
                    }
                }
            }
        }
        return returnvalue;
    }
    
    /**
     * Same flow as getInt but with Long.parseLong, so values beyond the int range such as
     * "2147483648" parse here. Text is still decimal only, with the same fallback and logging
     * rules.
     */
    public final static long getLong(String propName, long defaultValue, Log...logging) {
        long returnvalue = defaultValue;
        int mask = 0;
        for (Log l:logging) {
            mask|=l.mask;
        }
        String s = null;
        try {
            s = System.getProperty(propName);
            if (s == null) {
                if (Log.VALUE_NOT_FOUND.matches(mask)) {        
                    if (log.isInfoEnabled()) {
                        log.info("SD_SystemPropertiesHelperValueNotFound", "No value was found for the system property {0}.  Using the default value {1}.",
                            new Object[]{propName,String.valueOf(defaultValue)});                    
                    }
                }
                return defaultValue;
            } else {
                // Non-numeric text or a value outside the long range throws NumberFormatException,
                // leaving returnvalue at the default.
                returnvalue = Long.parseLong(s);
                if (Log.VALUE_FOUND.matches(mask)) {        
                    if (log.isInfoEnabled()) {
                        log.info("SD_SystemPropertiesHelperValueFound", "A value was found for the system property {0}.  Using the value {1}, not using the default value {2}.",
                            new Object[]{propName,String.valueOf(returnvalue),String.valueOf(defaultValue)});                    
                    }
                }
            }
        } catch (Throwable t) {
            if (Log.EXCEPTION.matches(mask)) {
                if (s==null) {
                    if (log.isErrorEnabled()) {
                        log.error("SD_SystemPropertiesHelperAccessError", "There was an error accessing the system property named {0}.  No value could be found.  Returning the default value {1}.",
                            new Object[]{propName, String.valueOf(defaultValue)},t);
                    }
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("SD_SystemPropertiesHelperParseError", "There was an error parsing the system property named {0}.  The value found was \"{1}\"  Returning the default value {2}.",
                            new Object[]{propName, s, String.valueOf(defaultValue)},t);
                    }
                }
            }
        }
        return returnvalue;
    }
    
    /**
     * Same flow as getInt, except that converting a present value cannot fail, so text that is
     * present never falls back to the default.
     */
    public final static boolean getBoolean(String propName, boolean defaultValue, Log...logging) {
        boolean returnvalue = defaultValue;
        int mask = 0;
        for (Log l:logging) {
            mask|=l.mask;
        }
        String s = null;
        try {
            s = System.getProperty(propName);
            if (s == null) {
                if (Log.VALUE_NOT_FOUND.matches(mask)) {        
                    if (log.isInfoEnabled()) {
                        log.info("SD_SystemPropertiesHelperValueNotFound", "No value was found for the system property {0}.  Using the default value {1}.",
                            new Object[]{propName,String.valueOf(defaultValue)});                    
                    }
                }
                return defaultValue;
            } else {
                // Only "true" in any letter case yields true. Any other present text, such as
                // "yes" or "1", yields false rather than the default and is logged as a found
                // value.
                returnvalue = Boolean.parseBoolean(s);
                if (Log.VALUE_FOUND.matches(mask)) {        
                    if (log.isInfoEnabled()) {
                        log.info("SD_SystemPropertiesHelperValueFound", "A value was found for the system property {0}.  Using the value {1}, not using the default value {2}.",
                            new Object[]{propName,String.valueOf(returnvalue),String.valueOf(defaultValue)});                    
                    }
                }
            }
        } catch (Throwable t) {
            if (Log.EXCEPTION.matches(mask)) {
                if (s==null) {
                    if (log.isErrorEnabled()) {
                        log.error("SD_SystemPropertiesHelperAccessError", "There was an error accessing the system property named {0}.  No value could be found.  Returning the default value {1}.",
                            new Object[]{propName, String.valueOf(defaultValue)},t);
                    }
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("SD_SystemPropertiesHelperParseError", "There was an error parsing the system property named {0}.  The value found was \"{1}\"  Returning the default value {2}.",
                            new Object[]{propName, s, String.valueOf(defaultValue)},t);
                    }
                }
            }
        }
        return returnvalue;
    }
    
    /**
     * Same flow as getInt using Float.parseFloat, which also accepts surrounding whitespace,
     * exponents, and the words NaN and Infinity.
     */
    public final static float getFloat(String propName, float defaultValue, Log...logging) {
        float returnvalue = defaultValue;
        int mask = 0;
        for (Log l:logging) {
            mask|=l.mask;
        }
        String s = null;
        try {
            s = System.getProperty(propName);
            if (s == null) {
                if (Log.VALUE_NOT_FOUND.matches(mask)) {        
                    if (log.isInfoEnabled()) {
                        log.info("SD_SystemPropertiesHelperValueNotFound", "No value was found for the system property {0}.  Using the default value {1}.",
                            new Object[]{propName,String.valueOf(defaultValue)});                    
                    }
                }
                return defaultValue;
            } else {
                // "1.5" gives 1.5f, while "abc" or an empty string throws NumberFormatException
                // and the default is returned.
                returnvalue = Float.parseFloat(s);
                if (Log.VALUE_FOUND.matches(mask)) {        
                    if (log.isInfoEnabled()) {
                        log.info("SD_SystemPropertiesHelperValueFound", "A value was found for the system property {0}.  Using the value {1}, not using the default value {2}.",
                            new Object[]{propName,String.valueOf(returnvalue),String.valueOf(defaultValue)});                    
                    }
                }
            }
        } catch (Throwable t) {
            if (Log.EXCEPTION.matches(mask)) {
                if (s==null) {
                    if (log.isErrorEnabled()) {
                        log.error("SD_SystemPropertiesHelperAccessError", "There was an error accessing the system property named {0}.  No value could be found.  Returning the default value {1}.",
                            new Object[]{propName, String.valueOf(defaultValue)},t);
                    }
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("SD_SystemPropertiesHelperParseError", "There was an error parsing the system property named {0}.  The value found was \"{1}\"  Returning the default value {2}.",
                            new Object[]{propName, s, String.valueOf(defaultValue)},t);
                    }
                }
            }
        }
        return returnvalue;
    }

    
    /**
     * Returns the raw property text with no conversion, or defaultValue when the property is
     * absent or getProperty throws. A null defaultValue is then exactly what a missing property
     * yields.
     */
    public final static String getString(String propName, String defaultValue, Log...logging) {
        String returnvalue = defaultValue;
        int mask = 0;
        for (Log l:logging) {
            mask|=l.mask;
        }
        String s = null;
        try {
            s = System.getProperty(propName);
            if (s == null) {
                if (Log.VALUE_NOT_FOUND.matches(mask)) {        
                    if (log.isInfoEnabled()) {
                        log.info("SD_SystemPropertiesHelperValueNotFound", "No value was found for the system property {0}.  Using the default value {1}.",
                            new Object[]{propName,defaultValue});                    
                    }
                }
                return defaultValue;
            } else {
                // An empty property value is returned as is, not replaced by the default, since
                // only null triggers the fallback.
                returnvalue = s;
                if (Log.VALUE_FOUND.matches(mask)) {        
                    if (log.isInfoEnabled()) {
                        log.info("SD_SystemPropertiesHelperValueFound", "A value was found for the system property {0}.  Using the value {1}, not using the default value {2}.",
                            new Object[]{propName,returnvalue,defaultValue});                    
                    }
                }
            }
        } catch (Throwable t) {
            // With no conversion step, this catch covers only failures of getProperty or of the
            // logging calls.
            if (Log.EXCEPTION.matches(mask)) {
                if (s==null) {
                    if (log.isErrorEnabled()) {
                        log.error("SD_SystemPropertiesHelperAccessError", "There was an error accessing the system property named {0}.  No value could be found.  Returning the default value {1}.",
                            new Object[]{propName, defaultValue},t);
                    }
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("SD_SystemPropertiesHelperParseError", "There was an error parsing the system property named {0}.  The value found was \"{1}\"  Returning the default value {2}.",
                            new Object[]{propName, s, defaultValue},t);
                    }
                }
            }
        }
        return returnvalue;
    }

}
