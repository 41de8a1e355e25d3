package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.TransportProtocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS transport using an SSL socket factory built from the configured keystore,
 * with keep-alive disabled.
 */
public class HTTPSJK3JRE3 extends HTTPSJK3 {

	/**
	 * Constructor
	 */
	public HTTPSJK3JRE3() {
		super();
	}

	/**
	 * Creates and configures a new protocol instance from the connector's properties.
	 * 
	 * @param connectorName (<code>String</code>) the prefix of the connector's property keys.
	 * @param properties (<code>Properties</code>) additionnal properties.
	 * @param theConnector (<code>ConnectorImpl</code>) MGS link.
	 */
	public TransportProtocol create(String connectorName, Properties properties, ConnectorImpl theConnector) {
		// Instanciates and configures a new transport
		HTTPSJK3JRE3 instance = new HTTPSJK3JRE3();
		// The receiving object only serves as a prototype, and the returned instance is new.
		// configure must run first because it creates httpsParameters; setKeepAlive before it
		// would throw NullPointerException.
		instance.configure(connectorName, properties, theConnector);

		// Disables keep-alive
		instance.httpsParameters.setKeepAlive(false);
		
		// Returns processor
		return instance;
	}

	/* (non-Javadoc)
	 * @see fr.cytevio.util.mgs.transport.HTTPSJK3#createProtocol()
	 */
	Protocol createProtocol() {
		// This is called from the factory constructor inside configure, after
		// httpsParameters.configure, so the keystore URL and password are already set. 443 is the
		// port used for this "https" protocol when none is given.
		return new Protocol("https", new MySecureProtocolSocketFactory(
				httpsParameters.getKeystore(), 
				httpsParameters.getPwdKeystore()), 443);
		
	}

	/* (non-Javadoc)
	 * @see fr.cytevio.util.mgs.transport.HTTPSJK3#getHttpsURLStreamHandler()
	 */
	URLStreamHandler getHttpsURLStreamHandler() {
		// configure calls this before httpsParameters exists, so it must not read instance state.
		// Each call returns a new handler.
		return new MyHttpsURLHandler();
	}

	/**
	 * Internal private web sockets factory.
	 */
	private class MySecureProtocolSocketFactory implements SecureProtocolSocketFactory {

		/** The SSL factory */
		private SSLSocketFactory sslFactory;
		
		/**
		 * Constructor for the private Web sockets factory.
		 * 
		 * @param keystoreUrl (<code>URL</code>): the keystore URL (with format JKS).
		 * @param keystorePassword (<code>String</code>): the keystore password.
		 */
		public MySecureProtocolSocketFactory(URL keystoreUrl, String keystorePassword) {
			// The SSL factory is built here, at configure time, so a bad keystore or password
			// makes configure fail, not the first connection. Only URL.getFile() is handed on,
			// meaning the path plus any query, so scheme and host are dropped. A null keystoreUrl
			// throws NullPointerException here.
			try {
				// Instanciates main class and configures SSL factory
				MySSLSocketFactoryJRE3 factory = new MySSLSocketFactoryJRE3(keystoreUrl.getFile(), keystorePassword);

				// Gets the SSL factory
				sslFactory = factory.createSSLSocketFactory();

			} catch (KeyStoreException ex) {
				// Checked failures become unchecked so createProtocol keeps its signature. Only
				// the message text is kept; the original exception is not attached as cause.
				throw new RuntimeException("KeystoreException : " + ex.getMessage());
			} catch (CertificateException ex) {
				throw new RuntimeException("CertificateException : " + ex.getMessage());
			} catch (KeyManagementException ex) {
				throw new RuntimeException("KeyManagementException : " + ex.getMessage());
			} catch (NoSuchAlgorithmException ex) {
				throw new RuntimeException("NoSuchAlgorithmException : " + ex.getMessage());
			} catch (UnrecoverableKeyException ex) {
				throw new RuntimeException("UnrecoverableException : " + ex.getMessage());
			} catch (IOException ex) {
				throw new RuntimeException("IOException : " + ex.getMessage());
			}
		}
		
		/**
		 * Creates a web socket.
		 * 
		 * @param host (<code>String</code>): the host name.
		 * @param port (<code>int</code>): the port.
		 * @return <code>socket</code> (<code>Socket</code>): the socket created.
		 * 
         * @throws IOException if an I/O error occurs when creating the socket.
         * @throws UnknownHostException if the IP address of the url cannot be resolved.
		 */
		public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
			// These overloads delegate to sslFactory with the host name check on, and apply no
			// connection parameters.
			return MySSLSocketFactoryJRE4.checkHostName(sslFactory.createSocket(host, port));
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
		public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException, UnknownHostException {
			return MySSLSocketFactoryJRE4.checkHostName(sslFactory.createSocket(host, port, clientHost, clientPort));
		}
		
		/**
		 * Creates a web socket.
		 * 
		 * @param socket (<code>Socket</code>): an existing network socket.
		 * @param host (<code>String</code>): the host name.
		 * @param port (<code>int</code>): the port.
		 * @param autoClose (<code>boolean</code>): <code>true</code> if the network socket must be closed when closing the current socket.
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
			// This layers TLS over an already connected socket. With autoClose true, closing the
			// returned socket also closes the underlying one.
			return MySSLSocketFactoryJRE4.checkHostName(sslFactory.createSocket(socket, host, port, autoClose));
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
         * 
         * @throws UnknownHostException if the IP address of the url cannot be resolved.
		 * 
		 * @return <code>socket</code> (<code>Socket</code>): the socket created.
		 */
		public Socket createSocket(
				String host,
				int port,
				InetAddress clientHost,
				int clientPort,
				HttpConnectionParams params
		) throws IOException, UnknownHostException {
			// Gets socket, connected within the connection timeout of params
			Socket ret = MySSLSocketFactoryJRE4.connect(sslFactory, host, port, clientHost, clientPort, params);
			
			// Configures socket
			if (params.getLinger() == 0) {
				// A linger of 0 turns SO_LINGER off. A negative value leaves the socket default
				// untouched.
				ret.setSoLinger(false, 0);
			} else if (params.getLinger() > 0) {
				ret.setSoLinger(true, params.getLinger());
			}
			// Sizes of zero or less keep the platform defaults.
			if (params.getReceiveBufferSize() > 0) {
				ret.setReceiveBufferSize(params.getReceiveBufferSize());
			}
			if (params.getSendBufferSize() > 0) {
				ret.setSendBufferSize(params.getSendBufferSize());
			}
			// A timeout of 0 is not applied, so the socket keeps its default of 0, meaning reads
			// never time out.
			if (params.getSoTimeout() > 0) {
				ret.setSoTimeout(params.getSoTimeout());
			}
			// This is applied on every path, whatever the value.
			ret.setTcpNoDelay(params.getTcpNoDelay());
			
			// Returns configured socket
			return ret;
		}	
	}

}
