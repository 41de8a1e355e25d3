package fr.cytevio.util.mgs.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;

/**
 * Provides SSL contexts built from a JKS keystore.
*/
class MySSLSocketFactoryJRE4 {

    /** The keystore location */
    private URL keystoreUrl = null;
    
    /** The keystore password */
    private String keystorePassword = null;

    /**
     * Only constructor.
     * 
     * @param keystoreUrl (<code>URL</code>) the keystore URL.
     * @param keystorePassword (<code>String</code>) the password.
     */
    public MySSLSocketFactoryJRE4(URL keystoreUrl, String keystorePassword) {
    	this.keystoreUrl = keystoreUrl;
    	this.keystorePassword = keystorePassword;
    }
         
    /**
     * Creates SSL context.
     * 
     * @return <code>ret</code> (<code>SSLContext</code>) main SSL socket interface.
     * 
     * @throws IOException whatever happens...
     */
	SSLContext createSSLContext() throws IOException {
        try {
        	KeyManager[] keymanagers = null;
        	TrustManager[] trustmanagers = null;
        	// With a null URL both arrays stay null, and init then uses the installed providers'
        	// default key and trust managers.
        	if (keystoreUrl != null) { 
        		// Creates keystore
        		KeyStore ks = createKeyStore(keystoreUrl, keystorePassword);
	            keymanagers = createKeyManagers(ks, keystorePassword);
	            trustmanagers = createTrustManagers(ks);
        	}

            SSLContext sslctx = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the context use its default source.
            sslctx.init(keymanagers, trustmanagers, null);

            return sslctx;
            
        } catch (NoSuchAlgorithmException e) {
            // The subclass catches must come before GeneralSecurityException, which they extend;
            // otherwise this would not compile. Only the message text is kept in the IOException.
            throw new IOException("SSL init : no such algorithm " + e.getMessage());
        } catch (KeyStoreException e) {
            throw new IOException("SSL init : keystore exception " + e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new IOException("SSL init : general security exception " + e.getMessage());
        } catch (IOException e) {
            // IOException, for example from opening the keystore URL, is rethrown unchanged.
            throw e;
        }
    }

    /**
     * Turns on the HTTPS host name check of a TLS socket: the handshake then refuses a
     * certificate that does not name the host connected to.
     * 
     * @param socket (<code>Socket</code>) a socket made by an SSL socket factory.
     * @return <code>socket</code> (<code>Socket</code>) the same socket.
     */
    static Socket checkHostName(Socket socket) {
        SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket) socket).setSSLParameters(parameters);
        return socket;
    }

    /**
     * Connects a socket of the factory within the connection timeout of the parameters (0 waits
     * as long as the system does), with the host name check on.
     * 
     * @throws ConnectTimeoutException if the host does not answer within the timeout.
     */
    static Socket connect(SSLSocketFactory factory, String host, int port, InetAddress clientHost,
            int clientPort, HttpConnectionParams params) throws IOException {
        Socket socket = factory.createSocket();
        try {
            socket.bind(new InetSocketAddress(clientHost, clientPort));
            socket.connect(new InetSocketAddress(host, port), params.getConnectionTimeout());
        } catch (SocketTimeoutException e) {
            socket.close();
            throw new ConnectTimeoutException("Connection to " + host + ":" + port + " timed out");
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return checkHostName(socket);
    }

    /**
     * Creates keystore.
     * 
     * @param url (<code>URL</code>) the URL to the keystore.
     * @param password (<code>String</code>) the keystore password.
     * @return <code>ks</code> (<code>KeyStore</code>) the keystore object.
     * 
     * @throws IOException 
     * @throws CertificateException 
     * @throws NoSuchAlgorithmException 
     * @throws KeyStoreException 
     */
    private KeyStore createKeyStore(
            final URL url,
            final String password
    )   throws IOException, 
            CertificateException, 
            NoSuchAlgorithmException, 
            KeyStoreException {
        if (url == null) {
            throw new IllegalArgumentException("Keystore url is null");
        }
        KeyStore ks = KeyStore.getInstance("jks");
        // With a null password the keystore loads without its integrity check.
        ks.load(url.openStream(), password != null ? password.toCharArray(): null);
        return ks;
    }

    /**
     * Creates keystore manager.
     * 
     * @param ks (<code>KeyStore</code>) the keystore object.
     * @param password (<code>String</code>) the keystore password.
     * 
     * @return <code>manager</code> (<code>KeyManager[]</code>) the keystore manager.
     * 
     * @throws UnrecoverableKeyException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    private KeyManager[] createKeyManagers(final KeyStore ks, final String password)
            throws KeyStoreException, 
            		NoSuchAlgorithmException,
                    UnrecoverableKeyException {
        if (ks == null) {
            throw new IllegalArgumentException("Keystore may not be null");
        }
        KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm());
		// Keys are recovered with the keystore password. A key entry protected by a different
		// password gives UnrecoverableKeyException.
		kmfactory.init(ks, password != null ? password.toCharArray(): null);
        return kmfactory.getKeyManagers(); 
    }

    /**
     * Creates trust managers.
     * 
     * @param ks (<code>KeyStore</code>) the keystore object.
     * 
     * @return <code>manager</code> (<code>TrustManager[]</code>) the trust managers.
     * 
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    private TrustManager[] createTrustManagers(final KeyStore ks)
            throws KeyStoreException, NoSuchAlgorithmException {
        if (ks == null) {
            throw new IllegalArgumentException("Keystore may not be null");
        }
        TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        tmfactory.init(ks);
        TrustManager[] trustmanagers = tmfactory.getTrustManagers();
        // Only X509 trust managers are replaced. Other kinds from the default factory are kept as
        // they are.
        for (int i = 0; i < trustmanagers.length; i++) {
            if (trustmanagers[i] instanceof X509TrustManager) {
                trustmanagers[i] =  new EasyX509TrustManager(ks);
            }
        }
        return trustmanagers; 
    }

	/**
	 * This wrapper rejects null or empty chains. Otherwise it delegates to the first trust manager
	 * of a "SunX509" factory built over the same keystore.
	 */
	private static class EasyX509TrustManager implements X509TrustManager {

	    private X509TrustManager standardTrustManager = null;

		/**
		 * Constructor
		 */
		public EasyX509TrustManager(KeyStore keystore)
	            throws NoSuchAlgorithmException, KeyStoreException {
			super();
			TrustManagerFactory factory = TrustManagerFactory.getInstance("SunX509");
			factory.init(keystore);
			TrustManager[] trustmanagers = factory.getTrustManagers();
			if (trustmanagers.length == 0) {
			    // An empty result is reported as NoSuchAlgorithmException, which createSSLContext
			    // turns into IOException.
			    throw new NoSuchAlgorithmException("SunX509 trust manager not supported");
			}	
			// If the first manager is not X509, the ClassCastException leaves createSSLContext
			// unwrapped.
			this.standardTrustManager = (X509TrustManager)trustmanagers[0];
		}
	
		/**
		 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[], String)
		 */
		public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
			// Delegates to the keystore based trust manager
			if (certificates == null || certificates.length == 0) {
				// An empty or null chain is refused here, before delegating.
				throw new CertificateException("Empty certificate chain");
			}
			this.standardTrustManager.checkClientTrusted(certificates, authType);
		}
	
		/**
		 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[], String)
		 */
		public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
			// Delegates to the keystore based trust manager
			if (certificates == null || certificates.length == 0) {
				throw new CertificateException("Empty certificate chain");
			}
			this.standardTrustManager.checkServerTrusted(certificates, authType);
		}
	
		/**
		 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
		 */
		public X509Certificate[] getAcceptedIssuers() {
			return this.standardTrustManager.getAcceptedIssuers();
		}
			
	}
	
}
