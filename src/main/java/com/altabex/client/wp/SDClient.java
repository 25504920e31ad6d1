/*
 * Sends SOAP messages as HTTP POSTs to one URL and turns each SOAP response envelope back into a
 * typed result. Every public method builds a POST with getPostMethod, which sets the SOAPAction
 * header to one of the action constants. It then calls an exec overload that serializes zero, one
 * or two arguments into the body and runs the post on the shared HttpClient. The response stream
 * is unwrapped by SDMessageDeserializer.deserializeEnvelope and parsed by the result type's static
 * deserialize. Any failure is wrapped in a RemoteException named after the action, and the finally
 * block releases the connection and closes the reader whenever they were created.
 */
package com.altabex.client.wp;

import com.altabex.exception.SDRuntimeException;
import com.altabex.util.ser.SDMessageDeserializer;
import com.altabex.util.ser.SDMessageSerializer;
import com.altabex.util.ser.SDSerializable;

import java.io.InputStream;
import java.io.StringWriter;
import java.rmi.RemoteException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class SDClient implements SDClientPortType {

	public static final String ENDPOINT_ADDR = "/rtis/sdwp";
	/**
	 * SOAPAction header values used by the methods below; each one is also the message of the
	 * RemoteException its method throws.
	 */
	public static final String INVOKE = "http://www.altabex.com/schema/services/DecisionService/invoke";
	public static final String GET_DATA_VERSION = "http://www.altabex.com/schema/services/DecisionService/getDataVersion";
	public static final String GET_DEFAULT_RESPONSE = "http://www.altabex.com/schema/services/DecisionService/getDefaultResponse";
	public static final String GET_CONFIGURATION = "http://www.altabex.com/schema/services/DecisionService/getConfiguration";
	public static final String GET_CLUSTER_ENDPOINT_ADDRESSES = "http://www.altabex.com/schema/services/DecisionService/getClusterEndpointAddresses";
	public static final String INVOKE2 = "urn:invoke2";
	public static final String GET_DATA_VERSION2 = "urn:getDataVersion2";
	public static final String GET_DEFAULT_RESPONSE2 = "urn:getDefaultResponse2";
	public static final String GET_CONFIGURATION2 = "urn:getConfiguration2";
	public static final String GET_CLUSTER_ENDPOINT_ADDRESSES2 = "urn:getClusterEndpointAddresses2";

	
	/**
	 * Shared by every call: the one-argument constructor creates a new client, and the
	 * two-argument one uses the client the caller passes in.
	 */
	HttpClient httpClient = null;
	
	/**
	 * Target of every POST; getPostMethod passes it unchanged to PostMethod.
	 */
	String url = null;

	public SDClient(String url) {
		super();
		httpClient= new HttpClient();
		this.url = url;
	}
	
	public SDClient(HttpClient httpClient, String url)
	{
		super();
		this.httpClient = httpClient;
		this.url = url;
	}
	
	/**
	 * Writes arg as a SOAP envelope into memory, then posts it as UTF-8 text/xml and returns the
	 * response body stream, which must be read before the post's connection is released.
	 */
	private InputStream exec(PostMethod post, SDSerializable arg) throws Exception {
		StringWriter sw = new StringWriter();
		SDMessageSerializer.serializeAsSOAP(sw, arg);
		StringRequestEntity re = new StringRequestEntity(sw.toString(),"text/xml","UTF-8");
		post.setRequestEntity(re);
		return exec(post);
	}
			
	/**
	 * Works like the one-argument form, but both arguments go into a single envelope in the order
	 * given; invoke sends the service reference first, then the request.
	 */
	private InputStream exec(PostMethod post, SDSerializable arg1, 
			SDSerializable arg2) throws Exception {
		StringWriter sw = new StringWriter();
		SDMessageSerializer.serializeAsSOAP(sw, arg1,arg2);
		StringRequestEntity re= new StringRequestEntity(sw.toString(),"text/xml","UTF-8");
		post.setRequestEntity(re);
		return exec(post);
	}
	
	/**
	 * Builds a new, unsent POST to url for a single call, using HTTP/1.1 and RFC 2109 cookie
	 * handling. All operations share one URL, so the SOAPAction header set from method is what
	 * tells them apart.
	 */
	protected PostMethod getPostMethod(String method)
	{
		PostMethod post=new PostMethod(url);
		post.getParams().setParameter(HttpMethodParams.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		post.getParams().setParameter(HttpMethodParams.COOKIE_POLICY, 
				CookiePolicy.RFC_2109);
		post.setRequestHeader("SOAPAction", method);
		return post;
	}

	
	/**
	 * Runs the post and returns the body stream without checking the HTTP status, so a non-success
	 * response goes on to deserialization like any other.
	 */
	protected InputStream exec(PostMethod post) throws Exception {
		httpClient.executeMethod(post);
		return post.getResponseBodyAsStream();
	}
	
	public EndpointAddresses getClusterEndpointAddresses()
	throws RemoteException {
		
		XMLStreamReader reader = null;
		PostMethod post = null;
		
		try {
			// No request entity is set, so this operation sends only the SOAPAction header and an
			// empty body.
			post = getPostMethod(GET_CLUSTER_ENDPOINT_ADDRESSES);
			InputStream is =exec(post);
			// Unwraps the SOAP envelope; the returned reader is handed to the result type's
			// parser.
			reader = SDMessageDeserializer.deserializeEnvelope(is);
			return EndpointAddresses.deserialize(reader);
		} catch (Exception ex) {
			// Every failure, from the HTTP call through parsing, is reported under the action name
			// with the original exception as the cause.
			throw new RemoteException(GET_CLUSTER_ENDPOINT_ADDRESSES,ex);
		} finally {
			// Releasing the connection here does not cut the parse short, because the return
			// expression has already been fully evaluated before finally runs.
			if (post!=null) {
				post.releaseConnection();
			}
			if (reader!=null) {
				try {
					reader.close();
				} catch (XMLStreamException e) {
					// A failed close is turned into an unchecked exception; being thrown from
					// finally, it replaces any result or RemoteException already on its way out.
					throw new SDRuntimeException(e);
				}
			}
		}
	}

	
	public ClientConfiguration getConfiguration() throws RemoteException {
		XMLStreamReader reader = null;
		PostMethod post = null;
		
		try {
			post = getPostMethod(GET_CONFIGURATION);
			InputStream is = exec(post);
			reader = SDMessageDeserializer.deserializeEnvelope(is);
			return ClientConfiguration.deserialize(reader);
		} catch (Exception ex) {
			throw new RemoteException(GET_CONFIGURATION,ex);
		} finally {
			if (post!=null) {
				post.releaseConnection();
			}
			if (reader!=null) {
				try {
					reader.close();
				} catch (XMLStreamException e) {
					throw new SDRuntimeException(e);
				}
			}
		}
	}

	
	public DataVersions getDataVersion(InlineServiceRef service)
	throws RemoteException {
		XMLStreamReader reader = null;
		PostMethod post = null;
		
		try {
			post = getPostMethod(GET_DATA_VERSION);
			// The service reference alone forms the SOAP body.
			InputStream is = exec(post, service);
			reader = SDMessageDeserializer.deserializeEnvelope(is);
			return DataVersions.deserialize(reader);
		} catch (Exception ex) {
			throw new RemoteException(GET_DATA_VERSION,ex);
		} finally {
			if (post!=null) {
				post.releaseConnection();
			}
			if (reader!=null) {
				try {
					reader.close();
				} catch (XMLStreamException e) {
					throw new SDRuntimeException(e);
				}
			}
		}
	}

	
	public SDDefaultResponses getDefaultResponse(InlineServiceRef service)
	throws RemoteException {
		XMLStreamReader reader = null;
		PostMethod post = null;
		
		try {
			post = getPostMethod(GET_DEFAULT_RESPONSE);
			InputStream is = exec(post, service);
			reader = SDMessageDeserializer.deserializeEnvelope(is);
			return SDDefaultResponses.deserialize(reader);
		} catch (Exception ex) {
			throw new RemoteException(GET_DEFAULT_RESPONSE,ex);
		} finally {
			if (post!=null) {
				post.releaseConnection();
			}
			if (reader!=null) {
				try {
					reader.close();
				} catch (XMLStreamException e) {
					throw new SDRuntimeException(e);
				}
			}
		}
	}

	
	public SDResponse invoke(InlineServiceRef service, SDRequest request)
	throws RemoteException {
		XMLStreamReader reader = null;
		PostMethod post = null;
		
		try {
			post = getPostMethod(INVOKE);
			// The service reference and the request go into one envelope, in that order.
			InputStream is = exec(post, service, request);
			reader = SDMessageDeserializer.deserializeEnvelope(is);
			return SDResponse.deserialize(reader);
		} catch (Exception ex) {
			throw new RemoteException(INVOKE,ex);
		} finally {
			if (post!=null) {
				post.releaseConnection();
			}
			if (reader!=null) {
				try {
					reader.close();
				} catch (XMLStreamException e) {
					throw new SDRuntimeException(e);
				}
			}
		}
	}
}
