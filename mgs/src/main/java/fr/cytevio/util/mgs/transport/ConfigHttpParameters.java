/*
 * Supplies the HTTP specifics for the base configuration: message and notification URLs both use
 * http on default port 80, built by the default stream handler. configure runs the base parsing
 * first, which sets the sid. It then reads keep-alive and proxy settings and builds the
 * notification query string from that sid. Every property key is the connector name prefixed
 * directly to a constant suffix.
 */
package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.internal.ConnectorImpl;

import java.net.URLStreamHandler;
import java.util.Properties;

/**
 * Concrete class for Http Query configuration.
 * Given informations are being parsed, and some tests are made on them.
 */
public class ConfigHttpParameters extends ConfigParameters {
    public static final String MESSAGE_PROTOCOL = "http";
    public static final String NOTIF_PROTOCOL = "http";
    public static final String PROXY_HOST_PROPERTY = "http.proxyHost";
    public static final String PROXY_PORT_PROPERTY = "http.proxyPort";
    public static final String KEEPALIVE_PROPERTY = "http.keepAlive";

    private static final int DEFAULT_MESSAGE_PORT = 80;
    private static final int DEFAULT_NOTIF_PORT = 80;
    private static final int DEFAULT_PROXY_PORT = 80;
    /* The host to use as proxy */
    protected String proxyHost = null;
    /* The port of the remote machine to use */
    protected int proxyPort = -1;
    private String notifRequest;

    /* Should HTTP connections be kept alive */
    private boolean keepAlive;

    /**
     * Package-private, so only classes in this package create plain HTTP configurations.
     */
    ConfigHttpParameters() {
    }

    protected void configure(String connectorName, Properties p, ConnectorImpl c) {
        super.configure(connectorName, p, c);
        setKeepAlive(connectorName, p);
        setProxies(connectorName, p);
        // This must follow super.configure, because only that call sets the sid; the sid "abc"
        // gives "?sid=abc".
        notifRequest = "?sid=" + getSid();
    }

    String getNotifRequest() {
        return notifRequest;
    }

    boolean isKeepAlive() {
        return keepAlive;
    }

    String getProxyHost() {
        return proxyHost;
    }

    int getProxyPort() {
        return proxyPort;
    }

    protected String getMessageProtocol() {
        return MESSAGE_PROTOCOL;
    }

    protected int getDefaultMessagePort() {
        return DEFAULT_MESSAGE_PORT;
    }

    protected String getNotifProtocol() {
        return NOTIF_PROTOCOL;
    }

    protected int getDefaultNotifPort() {
        return DEFAULT_NOTIF_PORT;
    }

    /**
     * Sets the keep-alive flag for HTTP connections.
     *
     * @param keepAlive keep-alive flag
     */
    protected void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Null makes the base class check the protocol and then parse the URL string directly with the
     * default handler.
     */
    protected URLStreamHandler getMessageStreamHandler() {
        return null;
    }

    protected URLStreamHandler getNotifStreamHandler() {
        return null;
    }

    protected String getDefaultMessageScriptPath() {
        return "/";
    }

    protected String getDefaultMessageScriptFile() {
        return "cgi-bin/messages.cgi";
    }

    protected String getDefaultNotifScriptPath() {
        return "/";
    }

    protected String getDefaultNotifScriptFile() {
        return "cgi-bin/notifications.cgi";
    }

    /**
     * When the property is absent, keep-alive defaults to on.
     */
    private void setKeepAlive(String connectorName, Properties p) {
        String keepAliveProperty = connectorName + KEEPALIVE_PROPERTY;
        if (p.getProperty(keepAliveProperty) != null) {
            // Boolean.valueOf returns true only for "true", ignoring case, so values such as "yes"
            // or "1" turn keep-alive off.
            setKeepAlive((Boolean.valueOf(p.getProperty(keepAliveProperty).trim())).booleanValue());
        } else {
            setKeepAlive(true);
        }
    }

    private void setProxies(String connectorName, Properties p) {
        String proxyHostProperty = connectorName + PROXY_HOST_PROPERTY;
        String proxyPortProperty = connectorName + PROXY_PORT_PROPERTY;

        /* No proxy configured when the host property is absent */
        if (p.getProperty(proxyHostProperty) == null) {
            // Without a host, proxyHost stays null and proxyPort stays -1, meaning no proxy.
            return;
        }

        this.proxyHost = p.getProperty(proxyHostProperty).trim();
        if (p.getProperty(proxyPortProperty) != null) {
            // A non-numeric port throws NumberFormatException out of configure, since this call is
            // outside the base class's try block.
            this.proxyPort = Integer.parseInt(p.getProperty(proxyPortProperty).trim());
        } else {
            // The default of 80 applies only when a proxy host is set.
            this.proxyPort = DEFAULT_PROXY_PORT;
        }
    }
}
