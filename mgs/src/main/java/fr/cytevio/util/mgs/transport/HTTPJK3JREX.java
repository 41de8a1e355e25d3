/*
 * Plain HTTP transport that supplies HTTPJK3 with its connector, its HTTP parameters and a factory
 * for the two clients. create builds and configures a new instance, leaving the one it is called
 * on untouched. Configuration failures become a RuntimeException that keeps only the original
 * message.
 */
package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.TransportProtocol;

import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;

public class HTTPJK3JREX extends HTTPJK3 {
	private ConfigHttpParameters httpParameters;
	private ConnectorImpl connector;
	private MyConnectionsFactory connectionsFactory;

	private void configure(String connectorName, Properties properties,
			ConnectorImpl theConnector) {
		try {
			this.connector = theConnector;
			httpParameters = new ConfigHttpParameters();
			httpParameters.configure(connectorName, properties, connector);
			// Built last, because its clients read httpParameters when they are created.
			connectionsFactory = new HTTPJK3JREX.MyConnectionsFactory();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public TransportProtocol create(String connectorName, Properties properties,
			ConnectorImpl theConnector) {
		HTTPJK3JREX http = new HTTPJK3JREX();
		http.configure(connectorName, properties, theConnector);
		return http;
	}

	public ConnectorImpl getConnector() {
		return this.connector;
	}

	public ConfigHttpParameters getHttpParameters() {
		return this.httpParameters;
	}

	public HTTPJK3.ConnectionsFactory getConnectionsFactory() {
		return this.connectionsFactory;
	}

	private class MyConnectionsFactory implements HTTPJK3.ConnectionsFactory {
		MyConnectionsFactory() {
		}

		public HttpClient createMessageHttpClient() {
			HttpClient hc = new HttpClient();
			// The message client takes host, port and scheme from the message URL.
			hc.getHostConfiguration().setHost(
					HTTPJK3JREX.this.httpParameters.getMessageURL().getHost(),
					HTTPJK3JREX.this.httpParameters.getMessageURL().getPort(),
					HTTPJK3JREX.this.httpParameters.getMessageURL()
							.getProtocol());

			return hc;
		}

		public HttpClient createNotifHttpClient() {
			HttpClient hc = new HttpClient();
			// The notification client is given only host and port, so it uses HttpClient's default
			// protocol rather than the scheme of the notification URL.
			hc.getHostConfiguration().setHost(
					HTTPJK3JREX.this.httpParameters.getNotifURL().getHost(),
					HTTPJK3JREX.this.httpParameters.getNotifURL().getPort());
			return hc;
		}
	}
}
