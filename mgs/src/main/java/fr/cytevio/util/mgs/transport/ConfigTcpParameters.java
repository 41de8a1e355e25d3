/*
 * Supplies the TCP settings of a connector configuration: the protocol name and default port for
 * both the message channel and the notification channel, and one URL stream handler per channel
 * built with that channel's default port. All property handling is left to the parent
 * ConfigParameters, which reaches these values through the protected getters.
 */
package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.internal.ConnectorImpl;

import java.net.URLStreamHandler;
import java.util.Properties;

/**
 * Configuration TCP.
 */
public class ConfigTcpParameters extends ConfigParameters {

    public static final String MESSAGE_PROTOCOL = "tcp";
    private static final int DEFAULT_MESSAGE_PORT = 30298;
    public static final String NOTIF_PROTOCOL = "tcp";
    private static final int DEFAULT_NOTIF_PORT = 30299;
    /**
     * Each handler is built once, when the object is created, with the fixed default port, and the
     * getters below return that same instance every time; configure never replaces it because the
     * field is private here.
     */
    private URLStreamHandler messageURLStreamHandler = new MyTcpURLHandler(DEFAULT_MESSAGE_PORT);
    private URLStreamHandler notifURLStreamHandler = new MyTcpURLHandler(DEFAULT_NOTIF_PORT);


    /**
     * Configuration.
     */
    protected void configure(final String connectorName, final Properties properties, final ConnectorImpl theConnector) {
        // Only delegates, so a TCP configuration reads exactly the same properties as its parent.
        super.configure(connectorName, properties, theConnector);
    }


    /**
     * @return protocole
     */
    protected String getMessageProtocol() {
        return MESSAGE_PROTOCOL;
    }


    /**
     * @return port
     */
    protected int getDefaultMessagePort() {
        return DEFAULT_MESSAGE_PORT;
    }


    /**
     * @return protocole
     */
    protected String getNotifProtocol() {
        return NOTIF_PROTOCOL;
    }


    /**
     * @return port
     */
    protected int getDefaultNotifPort() {
        return DEFAULT_NOTIF_PORT;
    }


    /**
     * {@inheritDoc}
     *
     * @see fr.cytevio.util.mgs.transport.ConfigParameters#getMessageStreamHandler()
     */
    protected URLStreamHandler getMessageStreamHandler() {
        return messageURLStreamHandler;
    }


    /**
     * {@inheritDoc}
     *
     * @see fr.cytevio.util.mgs.transport.ConfigParameters#getNotifStreamHandler()
     */
    protected URLStreamHandler getNotifStreamHandler() {
        return notifURLStreamHandler;
    }
}
