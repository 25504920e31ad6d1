/*
 * Decodes URL-encoded strings as UTF-8 and returns the input unchanged when it is malformed, and
 * offers a rough test of whether a string looks encoded.
 */
package com.altabex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Wrapper for URLDecoder that throws no exception.
 */
public class SDURLDecoder
{
    private static final SDCategory log = SDLogger.getInstance(SDURLDecoder.class.getName());

    /**
     * Wrapper for URLDecoder.decode() that does not throw a checked UnsupportedEncodingException.
     * 
     * @param str NotNull String to be translated.
     * @return the url decoded string, or the given string if it is not properly encoded.
     */
    public static final String decode(String str)
    {
        try
        {
            return URLDecoder.decode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            assert (false);
            return str;
        }
        catch (IllegalArgumentException e)
        {
            // URLDecoder rejects bad percent sequences such as a trailing % or %zz; the error is
            // logged and the input is returned.
            log.error("SD_ERROR_com.altabex.uti.InvalidString", "The string \"{0}\" is not properly URL encoded.", new Object[]{str});
            return (str);
        }
    }
    
    /**
     * @param str
     * @return true if str is encoded with % pattern similar to URLEncoder
     */
    public static final boolean isEncoded(String str)
    {
        if (str == null)
        {
            return false;
        }
        str = str.trim();
        // Without % or + there is nothing to decode. An empty string after trimming also returns
        // here, so the charAt below never sees it.
        if ((str.indexOf('%') < 0) && (str.indexOf('+') < 0))
        {
            return false;
        }
        // URLEncoder output never contains spaces, newlines, & or ;, and a trailing % cannot start
        // a valid escape, so a%20b passes while a b%20 and 100% do not.
        if ((str.indexOf(' ') >= 0) || (str.indexOf('\n') >= 0) || (str.indexOf('&') >= 0) || (str.indexOf(';') >= 0) || (str.charAt(str.length() - 1) == '%'))
        {
            return false;
        }
        return true;
    }
}
