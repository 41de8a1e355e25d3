/*
 * Base for the HTTPS transports built on HTTPJK2. configure stores the connector, builds
 * ConfigHttpsParameters around the subclass's HTTPS URL handler, and then creates the connections
 * factory. That order is required, because the factory constructor calls createProtocol, which
 * reads the keystore settings from httpsParameters. Messages go through the subclass's SSL
 * Protocol, while notification connections are built from host and port only.
 */
package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.internal.ConnectorImpl;

import java.net.URLStreamHandler;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.protocol.Protocol;

abstract class HTTPSJK2 extends HTTPJK2 {
	protected ConfigHttpsParameters httpsParameters;
	protected ConnectorImpl connector;
	protected MyConnectionsFactory connectionsFactory;

	protected HTTPSJK2() {
		super();
	}

	/**
	 * final so that subclasses cannot change the order between parameter setup and factory
	 * creation.
	 */
	protected final void configure(String connectorName, Properties properties, ConnectorImpl theConnector) {
		connector = theConnector;
		httpsParameters = new ConfigHttpsParameters(getHttpsURLStreamHandler());
		httpsParameters.configure(connectorName, properties, theConnector);		
		connectionsFactory = new MyConnectionsFactory();
	}
	
	public ConnectorImpl getConnector() {
		return connector;
	}


	public HTTPJK2.ConnectionsFactory getConnectionsFactory() {
		return connectionsFactory;
	}
	
	
	public ConfigHttpParameters getHttpParameters() {
		return httpsParameters;
	}
	
	
	abstract Protocol createProtocol();


	abstract URLStreamHandler getHttpsURLStreamHandler();
	
	
	private class MyConnectionsFactory implements HTTPJK2.ConnectionsFactory {
 		private Protocol sslProtocol = null;

		MyConnectionsFactory() {
			// The SSL protocol is built once here and shared by every message connection and
			// client this factory creates.
			sslProtocol = createProtocol();
		}

		public HttpConnection createMessageHttpConnection() {
			return new HttpConnection(
					httpsParameters.getMessageURL().getHost(),
					httpsParameters.getMessageURL().getPort(),
					sslProtocol);
		}
		
		public HttpClient createMessageHttpClient() {
		    HttpClient hc = new HttpClient();
		    hc.getHostConfiguration().setHost(
		            httpsParameters.getMessageURL().getHost(),
                    httpsParameters.getMessageURL().getPort(),
                    sslProtocol);
    			return hc;
		    
		}


		/**
		 * No protocol is passed here, unlike the message connection.
		 */
		public HttpConnection createNotifHttpConnection() {
    			return new HttpConnection(
    					httpsParameters.getNotifURL().getHost(),
    					httpsParameters.getNotifURL().getPort());
		}
	}
}
