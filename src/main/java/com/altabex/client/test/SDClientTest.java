/*
 * Runs one client round trip from the command line. It finds "sdclient.properties" on the
 * classpath and builds a client from that file's URL through SDClientFactory. It then sends one
 * request for "examples" and "TestResponseTiming" that carries five session keys, and prints every
 * returned item's id and attributes.
 */
package com.altabex.client.test;

import com.altabex.client.IntegrationPointRequest;
import com.altabex.client.IntegrationPointResponse;
import com.altabex.client.ResponseItem;
import com.altabex.client.SDClientFactory;
import com.altabex.client.SDClientInterface;
import com.altabex.exception.SDRuntimeException;

import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class SDClientTest {

  public static void main(String[] args) throws Exception {
    // locate the client properties file on the classpath
    URL propFileURL = SDClientTest.class.getClassLoader().getResource("sdclient.properties");
    // Stays null when the properties file is not found, so the single check below covers both a
    // missing file and a factory that returns null.
    SDClientInterface client = null;
    if (propFileURL != null) {
      client = SDClientFactory.create(propFileURL.toExternalForm());
    }
    if (client == null) {
      throw new SDRuntimeException("Could not create client.");
    }

    IntegrationPointRequest request =
      (IntegrationPointRequest)client.createRequest("examples",
                                                    "TestResponseTiming");
    request.setSessionKey("customerID", "cust1_responseTiming");
    request.setSessionKey("custAltKey", "cust1a_responseTiming");
    request.setSessionKey("currentAgentPrimaryKey", "agent1_responseTiming");
    request.setSessionKey("customerAltKey2", "cust2_responseTiming");
    request.setSessionKey("vacationID", "vacation1_responseTiming");
      
    IntegrationPointResponse response = (IntegrationPointResponse)client.invoke(request);
    // A count other than 2 only prints a warning; the loop below still prints whatever came back,
    // including nothing.
    if( response.size() != 2 ) {
       System.out.println("Did not get 2 responses");
    } 
      
      // Print each returned choice and its attributes
      for( int i= 0; i < response.size(); ++i ){
        ResponseItem item = (ResponseItem)response.get(i);
        System.out.println("Choice: " + item.getId());
        
        Set attrs = item.getAttributes();
        Iterator iter = attrs.iterator();
        while( iter.hasNext() ){
          String attr = (String)iter.next();
          System.out.print("  " + attr + " = ");
          
          // Array attributes print through Arrays.toString, for example "[x, y]"; other attributes
          // print their single value.
          if (item.isArray(attr)) {
              System.out.println(Arrays.toString(item.getArrayValue(attr)));
          }
          else {
              System.out.println(item.getValue(attr));
          }
        }
          
          // Separates one item's attributes from the next item's.
          System.out.println("-------------------");
      }
  }
}
