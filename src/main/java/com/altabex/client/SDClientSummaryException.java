/*
 * A client exception marked SDMessageOnlyException, so SDClientBase puts only its message into
 * cause text and logs, never its stack trace.
 */
package com.altabex.client;

import com.altabex.exception.SDMessageOnlyException;
import com.altabex.util.SDCategory;

/**
 * Client exception that is logged by its message only.
 */
public class SDClientSummaryException extends SDClientException implements SDMessageOnlyException {


   /**
    * Only the key, pattern and args form exists, so a summary exception never carries a cause.
    */
   public SDClientSummaryException(String key, String msg, Object[] args) {
      super(key,msg,args);
   }

   /**
    * Logs this exception in the category's error method.
    * In the properties, the message should look like "{0}".
    * @param log
    */
   public void error(SDCategory log){
   	  // The fixed pattern "{0}" takes the localized message as its only argument, so the log line
   	  // is that message alone.
   	  log.error("SD_EX_SDClientSummaryException","{0}",new Object[]{getLocalizedMessage()});
   }
}
