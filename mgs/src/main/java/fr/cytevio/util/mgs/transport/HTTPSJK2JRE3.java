/*
 * HTTPS transport that secures message traffic with a socket factory built from the configured
 * keystore. create configures a new instance and then turns keep-alive off, overriding whatever
 * the properties set. createProtocol registers the custom factory under the "https" scheme with
 * default port 443. Each socket the factory creates is passed through
 * MySSLSocketFactoryJRE4.checkHostName before it is returned, and connections with
 * HttpConnectionParams go through MySSLSocketFactoryJRE4.connect.
 */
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

public class HTTPSJK2JRE3 extends HTTPSJK2 {
	
	public TransportProtocol create(String connectorName, Properties properties,
			ConnectorImpl theConnector) {
		HTTPSJK2JRE3 https = new HTTPSJK2JRE3();
		https.configure(connectorName, properties, theConnector);
		// Runs after configure, so this value wins over the configured keep-alive setting.
		https.httpsParameters.setKeepAlive(false);
		return https;		
	}
	
	
	/**
	 * Called from the connections factory constructor during configure, once httpsParameters
	 * already holds the keystore location and password.
	 */
	Protocol createProtocol() {
		return new Protocol("https", new HTTPSJK2JRE3.MySecureProtocolSocketFactory(
				httpsParameters.getKeystore(),
				httpsParameters.getPwdKeystore()), 443);
	}

	URLStreamHandler getHttpsURLStreamHandler() {
		return  new MyHttpsURLHandler();
	}

	
	private class MySecureProtocolSocketFactory implements SecureProtocolSocketFactory {
		private SSLSocketFactory sslFactory;


		/**
		 * Loads the keystore from the path part of its URL. Each checked failure becomes a
		 * RuntimeException whose message names the exception type, and the original cause is not
		 * kept. A null URL fails before the try with an unwrapped NullPointerException.
		 */
		public MySecureProtocolSocketFactory(URL keystoreUrl, String keystorePassword) {
			try {
				MySSLSocketFactoryJRE3 usine = new MySSLSocketFactoryJRE3(keystoreUrl.getFile(), keystorePassword);
				sslFactory = usine.createSSLSocketFactory();
			} catch (KeyStoreException e) {
				throw new RuntimeException("KeystoreException : " + e.getMessage());
			} catch (CertificateException e) {
				throw new RuntimeException("CertificateException : " + e.getMessage());
			} catch (KeyManagementException e) {
				throw new RuntimeException("KeyManagementException : " + e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException("NoSuchAlgorithmException : " + e.getMessage());
			} catch (UnrecoverableKeyException e) {
				throw new RuntimeException("UnrecoverableException : " + e.getMessage());
			} catch (IOException e) {
				throw new RuntimeException("IOException : " + e.getMessage());
			}
		}


		/**
		 * The three plain overloads differ only in what they pass to the SSL factory; each returns
		 * the socket only after the host-name check.
		 */
		public Socket createSocket(String host, int port)
			throws IOException, UnknownHostException {
			return MySSLSocketFactoryJRE4.checkHostName(sslFactory.createSocket(host, port));
		}


		public Socket createSocket(
			String host,
			int port,
			InetAddress clientAddress,
			int clientPort)
			throws IOException, UnknownHostException {
			return MySSLSocketFactoryJRE4.checkHostName(sslFactory.createSocket(host, port, clientAddress, clientPort));
		}


		public Socket createSocket(
			Socket socket,
			String host,
			int port,
			boolean autoClose)
			throws IOException, UnknownHostException {
			return MySSLSocketFactoryJRE4.checkHostName(sslFactory.createSocket(socket, host, port, autoClose));
		}


		/**
		 * The connect timeout of params bounds the connection; its other values are not applied.
		 */
		public Socket createSocket(
			String host, 
			int port, 
			InetAddress localAddress, 
			int localPort, 
			HttpConnectionParams params) 
			throws IOException, UnknownHostException {
			return MySSLSocketFactoryJRE4.connect(sslFactory, host, port, localAddress, localPort, params);
		}
	}
}
