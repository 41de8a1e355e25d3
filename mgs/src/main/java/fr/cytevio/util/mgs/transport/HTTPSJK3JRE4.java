package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.TransportProtocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS transport using an SSL context built from the configured keystore.
 */
public class HTTPSJK3JRE4 extends HTTPSJK3 {

	/**
	 * Constructor
	 */
	public HTTPSJK3JRE4() { /* Nothing to do*/ }

	/**
	 * Creates and configures a new protocol instance from the connector's properties.
	 * 
	 * @param connectorName (<code>String</code>) the prefix of the connector's property keys.
	 * @param properties (<code>Properties</code>) additionnal properties.
	 * @param theConnector (<code>ConnectorImpl</code>) MGS link.
	 */
	public TransportProtocol create(String connectorName, Properties properties, ConnectorImpl theConnector) {
		// Instanciates and configures a new transport
		HTTPSJK3JRE4 instance = new HTTPSJK3JRE4();
		// Unlike the JRE3 variant, keep-alive is left as the configuration set it.
		instance.configure(connectorName, properties, theConnector);

		// Returns processor
		return instance;
	}

	/* (non-Javadoc)
	 * @see fr.cytevio.util.mgs.transport.HTTPSJK3#createProtocol()
	 */
	Protocol createProtocol() {
		// Nothing is loaded yet. The keystore is read when the first socket is requested, so
		// keystore errors appear as IOException on connect, not during configure.
		return new Protocol("https", new MySecureProtocolSocketFactory(
				httpsParameters.getKeystore(), 
				httpsParameters.getPwdKeystore()), 443);
		
	}

	/* (non-Javadoc)
	 * @see fr.cytevio.util.mgs.transport.HTTPSJK3#getHttpsURLStreamHandler()
	 */
	URLStreamHandler getHttpsURLStreamHandler() {
		// ConfigHttpsParameters receives null here instead of a custom handler.
		return null;
	}

	/**
	 * Internal private web sockets factory.<br>
	 * The SSL context is created lazily, on the first socket creation.
	 */
	private class MySecureProtocolSocketFactory implements SecureProtocolSocketFactory {

		/** The SSL factory */
		MySSLSocketFactoryJRE4 factory;

		/** To cache created context (avoids to reinstanciates it for each call) */
		private SSLContext sslcontext = null;

		/**
		 * Constructor for the private Web sockets factory.
		 * 
		 * @param keystoreUrl (<code>URL</code>): the keystore URL (with format JKS).
		 * @param keystorePassword (<code>String</code>): the keystore password.
		 */
		public MySecureProtocolSocketFactory(URL keystoreUrl, String keystorePassword) {
			// Just instantiate. Wait for the real creation (done one time for all)
			factory =  new MySSLSocketFactoryJRE4(keystoreUrl, keystorePassword);
		}
		
		/**
		 * Makes creation if not done.
		 * 
		 * @return <code>sslcontext</code> (<code>SSLContext</code>): the SSL context
		 * @throws IOException
		 */
		private SSLContext getSSLContext() throws IOException {
			// There is no lock. Two threads making the first socket at once may each build a
			// context, and the last assignment wins. If creation throws, the field stays null and
			// the next call tries again.
			if (sslcontext == null) {
				sslcontext = factory.createSSLContext();
			}
			return sslcontext;
		}
		
		/**
		 * Creates a web socket.
		 * 
		 * @param host (<code>String</code>): the host name.
		 * @param port (<code>int</code>): the port.
		 * @param clientHost (<code>InetAddress</code>): the local IP address.
		 * @param clientPort (<code>int</code>): the local port.
		 * 
         * @throws IOException if an I/O error occurs when creating the socket.
         * @throws UnknownHostException if the IP address of the url cannot be resolved.

		 * @return <code>socket</code> (<code>Socket</code>): the socket created.
		 */
		public Socket createSocket(
				String host,
				int port,
				InetAddress clientHost,
				int clientPort
		) throws IOException, UnknownHostException {
			// Every overload goes through getSSLContext, so all sockets share one context, and
			// checks the host name.
			return MySSLSocketFactoryJRE4.checkHostName(getSSLContext().getSocketFactory()
				.createSocket(host, port, clientHost, clientPort));
		}

		/**
		 * Creates a web socket.
		 * 
		 * @param host (<code>String</code>): the host name.
		 * @param port (<code>int</code>): the port.
		 * 
         * @throws IOException if an I/O error occurs when creating the socket.
         * @throws UnknownHostException if the IP address of the url cannot be resolved.
		 * 
		 * @return <code>socket</code> (<code>Socket</code>): the socket created.
		 */
		public Socket createSocket(
				String host,
				int port
		) throws IOException, UnknownHostException {
			return MySSLSocketFactoryJRE4.checkHostName(getSSLContext().getSocketFactory()
				.createSocket(host, port));
		}
		
		/**
		 * Creates a web socket.
		 * 
		 * @param socket (<code>Socket</code>): an existing network socket.
		 * @param host (<code>String</code>): the host name.
		 * @param port (<code>int</code>): the port.
		 * @param autoClose (<code>boolean</code>): <code>true</code> if the network socket
		 * must be closed when closing the current socket.
		 * 
         * @throws IOException if an I/O error occurs when creating the socket.
         * @throws UnknownHostException if the IP address of the url cannot be resolved.
		 * 
		 * @return <code>socket</code> (<code>Socket</code>): the socket created.
		 */
		public Socket createSocket(
				Socket socket,
				String host,
				int port,
				boolean autoClose
		) throws IOException, UnknownHostException {
			return MySSLSocketFactoryJRE4.checkHostName(getSSLContext().getSocketFactory()
				.createSocket(socket, host, port, autoClose));
		}

		/**
		 * Creates a web socket.
		 * 
		 * @param host (<code>String</code>): the host name.
		 * @param port (<code>int</code>): the port.
		 * @param clientHost (<code>InetAddress</code>): the local IP address.
		 * @param clientPort (<code>int</code>): the local port.
		 * @param params (<code>HttpConnectionParams</code>): the http connection parameters.
		 * 
         * @throws IOException if an I/O error occurs when creating the socket.
         * @throws UnknownHostException if the IP address of the url cannot be resolved.
         * @throws ConnectTimeoutException if the connection times out.
		 * 
		 * @return <code>socket</code> (<code>Socket</code>): the socket created.
		 */
		public Socket createSocket(
				String host,
				int port,
				InetAddress clientHost,
				int clientPort,
				HttpConnectionParams params
		) throws IOException, UnknownHostException, ConnectTimeoutException {
			// Gets socket, connected within the connection timeout of params
			Socket ret = MySSLSocketFactoryJRE4.connect(getSSLContext().getSocketFactory(),
				host, port, clientHost, clientPort, params);
			
			// Configures socket
			if (params.getLinger() == 0) {
				// These are the same rules as the JRE3 factory: linger 0 disables SO_LINGER,
				// negative values and non-positive sizes or timeouts keep the defaults.
				ret.setSoLinger(false, 0);
			} else if (params.getLinger() > 0) {
				ret.setSoLinger(true, params.getLinger());
			}
			if (params.getReceiveBufferSize() > 0) {
				ret.setReceiveBufferSize(params.getReceiveBufferSize());
			}
			if (params.getSendBufferSize() > 0) {
				ret.setSendBufferSize(params.getSendBufferSize());
			}
			if (params.getSoTimeout() > 0) {
				ret.setSoTimeout(params.getSoTimeout());
			}
			ret.setTcpNoDelay(params.getTcpNoDelay());
			
			// Returns configured socket
			return ret;
		}	
	}

}
