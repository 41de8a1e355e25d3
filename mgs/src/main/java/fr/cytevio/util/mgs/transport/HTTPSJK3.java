package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.internal.ConnectorImpl;

import java.net.URLStreamHandler;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Base HTTPS transport: keeps the HTTPS parameters and builds the HttpClient instances
 * used for messages and notifications.
 */
abstract class HTTPSJK3 extends HTTPJK3 {

	/** Configuration parameters */
	protected ConfigHttpsParameters httpsParameters;
	
	/** MGS links */
	protected ConnectorImpl connector;
	
	/** Internal generated client factory */
	protected MyConnectionsFactory connectionsFactory;
	
	/**
	 * Constructor
	 */
	protected HTTPSJK3() { /* Nothing to do */}
	
	/**
	 * Configures protocol from the connector's properties.
	 * 
	 * @param connectorName (<code>String</code>) the prefix of the connector's property keys.
	 * @param properties (<code>Properties</code>) additionnal properties.
	 * @param theConnector (<code>ConnectorImpl</code>) MGS link.
	 */
	protected final void configure(String connectorName, Properties properties, ConnectorImpl theConnector) {
		// Keeps main properties
		connector = theConnector;

		// Instanciates the internal web params
		httpsParameters = new ConfigHttpsParameters(getHttpsURLStreamHandler());
		
		// Inits web params
		httpsParameters.configure(connectorName, properties, theConnector);

		// Inits connection factory
		connectionsFactory = new MyConnectionsFactory();
	}
	
	/**
	 * Gets the MGS link.
	 * 
	 * @return <code>connector</code> (<code>ConnectorImpl</code>).
	 */
	public ConnectorImpl getConnector() {
		// Null until configure has run on this instance.
		return connector;
	}
	
	/**
	 * Gets the connections factory.
	 * 
	 * @return <code>connectionsFactory</code> (<code>HTTPJK3.ConnectionsFactory</code>).
	 */
	public ConnectionsFactory getConnectionsFactory() {
		// Null until configure has run. configure builds the factory last because its constructor
		// calls createProtocol, which reads httpsParameters, so the parameters must already be
		// configured.
		return connectionsFactory;
	}

	/**
	 * Gets parameters (here, they are HTTPS params).
	 * 
	 * @return <code>httpParameters</code> (<code>ConfigHttpsParameters</code>).
	 */
	public ConfigHttpParameters getHttpParameters() {
		// The value is always the HTTPS subclass. Callers that need HTTPS-only fields must cast.
		return httpsParameters;
	}
	
	/**
	 * Creates protocol.
	 * 
	 * @return <code>protocol</code> (<code>Protocol</code>).
	 */
	abstract Protocol createProtocol();

	/**
	 * Gets HTTPS URL stream manager.
	 * 
	 * @return <code>manager</code> (<code>URLStreamHandler</code>).
	 */
	abstract URLStreamHandler getHttpsURLStreamHandler();

	/**
	 * Internal client factory<br>
	 * This client factory knows how to create HttpClient depending on target style.
	 */
	private class MyConnectionsFactory implements ConnectionsFactory {

		/** The protocol to set in HTTPS client */
		private Protocol sslProtocol = null;

		/**
		 * Constructor
		 */
		MyConnectionsFactory() {
			// Inits protocol for HTTPS connection
			sslProtocol = createProtocol();
		}		
		
		/**
		 * Creates a Jakarta HTTPClient instance.<br>
		 *   
		 * @return <code>hc</code> (<code>HttpClient</code>): the HttpClient.
		 */
		public HttpClient createMessageHttpClient() {
			// Each call gives a new client bound to the message URL, using the single protocol
			// made when the factory was built. URL.getPort() is -1 when the URL has no explicit
			// port.
			HttpClient hc = new HttpClient();

			// Adds SSL protocol to client
			hc.getHostConfiguration().setHost(
					httpsParameters.getMessageURL().getHost(), 
					httpsParameters.getMessageURL().getPort(), 
					sslProtocol);

			// Returns client
			return hc;
		}

		/**
		 * Creates a Jakarta HTTPClient instance.<br>
		 *   
		 * @return <code>hc</code> (<code>HttpClient</code>): the HttpClient.
		 */
		public HttpClient createNotifHttpClient() {
			// No protocol is passed here, so this client does not use the sslProtocol built by
			// createProtocol.
			HttpClient hc = new HttpClient();

			// Adds notification host and port to client 
			hc.getHostConfiguration().setHost(
					httpsParameters.getNotifURL().getHost(), 
					httpsParameters.getNotifURL().getPort());

			// Returns client
			return hc;
		}

	}
	
}
