package fr.cytevio.util.mgs.transport;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Provides SSL socket factories built from a JKS keystore file.
 */
class MySSLSocketFactoryJRE3 {

    /** The keystore file */
    private String keystoreFile = null;

    /** The keystore password */
    private String keystorePassword = null;

    /**
     * Only constructor.
     * 
     * @param keystoreFile (<code>String</code>) the keystore file path.
     * @param keystorePassword (<code>String</code>) the password.
     */
    MySSLSocketFactoryJRE3(String keystoreFile, String keystorePassword) {
        this.keystoreFile = keystoreFile;
        this.keystorePassword = keystorePassword;
    }

    /**
     * Creates the SSL socket factory: the keystore gives both the key and the trust managers.
     * 
     * @return <code>factory</code> (<code>SSLSocketFactory</code>) the socket factory of a TLS context.
     */
    SSLSocketFactory createSSLSocketFactory()
            throws IOException,
            KeyStoreException,
            CertificateException,
            NoSuchAlgorithmException,
            UnrecoverableKeyException,
            KeyManagementException {
        char[] password = keystorePassword != null ? keystorePassword.toCharArray() : null;
        KeyStore ks = KeyStore.getInstance("jks");
        InputStream in = new FileInputStream(keystoreFile);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }

        KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmfactory.init(ks, password);
        TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmfactory.init(ks);

        SSLContext sslctx = SSLContext.getInstance("TLS");
        sslctx.init(kmfactory.getKeyManagers(), tmfactory.getTrustManagers(), null);
        return sslctx.getSocketFactory();
    }
}
