/*
 * Checked exception reporting that a named key does not exist; the key fills placeholder {0}.
 */
package com.altabex.exception;

public class SDMissingKeyException extends SDException
   implements SDMessageOnlyException
{
   public SDMissingKeyException(final String key)
   {
      super("SD_EX_Missingkey", "\"{0}\" does not exist.", new Object[] { key
        });
   }
}
