/*
 * Concrete HTTP transport that fills HTTPJK2's three hooks with a connector, a
 * ConfigHttpParameters read from properties, and a factory of plain HttpConnection and HttpClient
 * objects. create works as a factory method: it builds and configures a new instance, and the
 * instance it is called on stays unconfigured. The inner factory takes host and port from the
 * message URL or the notification URL, and for the client also the URL's protocol.
 */
package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.TransportProtocol;

import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;

/**
 * libHTTPJK2JREX.
 */
public class HTTPJK2JREX extends HTTPJK2 {

    /**
     * Set only by configure; before that, HTTPJK2's getters return null.
     */
    private ConfigHttpParameters httpParameters;
    private ConnectorImpl connector;
    private MyConnectionsFactory connectionsFactory;


    /**
     * Configuration.
     */
    private void configure(final String connectorName, final Properties properties, final ConnectorImpl theConnector) {
        // Any exception, checked or not, is rethrown as a RuntimeException carrying only the
        // original message.
        try {
            connector = theConnector;
            httpParameters = new ConfigHttpParameters();
            httpParameters.configure(connectorName, properties, theConnector);
            // Created last, after the parameters it reads from are in place.
            connectionsFactory = new MyConnectionsFactory();
        } catch (final Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }


    /**
     * {@inheritDoc}
     *
     * @see fr.cytevio.util.mgs.internal.TransportProtocol#create(java.lang.String, java.util.Properties, fr.cytevio.util.mgs.internal.ConnectorImpl)
     */
    public TransportProtocol create(final String connectorName, final Properties properties, final ConnectorImpl theConnector) {
        // Returns a new, fully configured instance on every call.
        final HTTPJK2JREX http = new HTTPJK2JREX();
        http.configure(connectorName, properties, theConnector);
        return http;
    }


    /**
     * {@inheritDoc}
     *
     * @see fr.cytevio.util.mgs.transport.HTTPJK2#getConnector()
     */
    public ConnectorImpl getConnector() {
        return connector;
    }


    /**
     * {@inheritDoc}
     *
     * @see fr.cytevio.util.mgs.transport.HTTPJK2#getHttpParameters()
     */
    public ConfigHttpParameters getHttpParameters() {
        return httpParameters;
    }


    /**
     * {@inheritDoc}
     *
     * @see fr.cytevio.util.mgs.transport.HTTPJK2#getConnectionsFactory()
     */
    public HTTPJK2.ConnectionsFactory getConnectionsFactory() {
        return connectionsFactory;
    }


    /**
     * Fabrique de connexions HTTP
     */
    private class MyConnectionsFactory implements HTTPJK2.ConnectionsFactory {

        /**
         * {@inheritDoc}
         *
         * @see fr.cytevio.util.mgs.transport.HTTPJK2.ConnectionsFactory#createMessageHttpConnection()
         */
        public HttpConnection createMessageHttpConnection() {
            // A new unopened connection on each call, pointed at the message URL's host and port;
            // HTTPJK2 opens it and sets the proxy and timeouts.
            return new HttpConnection(httpParameters.getMessageURL().getHost(), httpParameters.getMessageURL().getPort());
        }


        /**
         * {@inheritDoc}
         *
         * @see fr.cytevio.util.mgs.transport.HTTPJK2.ConnectionsFactory#createMessageHttpClient()
         */
        public HttpClient createMessageHttpClient() {
            final HttpClient hc = new HttpClient();
            // The client's host configuration also takes the URL scheme, so keep-alive sends
            // target the same endpoint as the message URL.
            hc.getHostConfiguration().setHost(httpParameters.getMessageURL().getHost(), httpParameters.getMessageURL().getPort(), httpParameters.getMessageURL().getProtocol());
            return hc;
        }


        /**
         * {@inheritDoc}
         *
         * @see fr.cytevio.util.mgs.transport.HTTPJK2.ConnectionsFactory#createNotifHttpConnection()
         */
        public HttpConnection createNotifHttpConnection() {
            // A new connection per read, pointed at the notification URL's host and port.
            return new HttpConnection(httpParameters.getNotifURL().getHost(), httpParameters.getNotifURL().getPort());
        }
    }
}
