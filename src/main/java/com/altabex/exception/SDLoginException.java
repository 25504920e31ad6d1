/*
 * Plain checked exception whose message is stored as given, with no key lookup.
 */
package com.altabex.exception;

public class SDLoginException
   extends Exception
{

   public SDLoginException()
   {}

   public SDLoginException(String localizedMessage)
   {
      super(localizedMessage);
   }
}
