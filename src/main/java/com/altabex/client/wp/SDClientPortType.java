/*
 * Remote operations of the decision service client. Each call is one HTTP round trip, and SDClient
 * reports any failure as a RemoteException.
 */
package com.altabex.client.wp;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SDClientPortType extends Remote 
{
	public SDResponse invoke(InlineServiceRef service, SDRequest request)
	throws RemoteException;
	
	public DataVersions getDataVersion(InlineServiceRef service) throws RemoteException;
	
	public SDDefaultResponses getDefaultResponse(InlineServiceRef service) throws RemoteException;
	
	public ClientConfiguration getConfiguration() throws RemoteException;
	
	public EndpointAddresses getClusterEndpointAddresses() throws RemoteException;
}
