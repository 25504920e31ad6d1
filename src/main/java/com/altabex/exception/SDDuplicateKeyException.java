/*
 * Checked exception reporting that a key already exists; the key is the only message argument and
 * fills placeholder {0}.
 */
package com.altabex.exception;

public class SDDuplicateKeyException extends SDException
   implements SDMessageOnlyException
{

   public SDDuplicateKeyException(final String key)
   {
      super("SD_EX_Duplicatekey", "The key, \"{0}\", already exists.", new
         Object[] { key });
   }
}
