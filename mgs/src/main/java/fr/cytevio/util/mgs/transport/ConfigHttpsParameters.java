/*
 * Extends the HTTP configuration so messages travel over https, default port 443, through a
 * caller-supplied stream handler, while notifications stay on http port 80 with the default
 * handler. configure adds a required keystore path and password to the inherited settings and logs
 * the keystore location with a masked password. Any failure, such as a missing property or a
 * malformed URL, is rethrown as a RuntimeException carrying only the original message.
 */
package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.internal.ConnectorImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Properties;

/**
 * Concrete class for Http Query secured configuration (inherits of ConfigHttpParameters).
 * In addition to the ConfigHttpParameters, given informations are being parsed, and some
 * tests are made on them.
 *
 */
public class ConfigHttpsParameters extends ConfigHttpParameters {
  public static final String KEYSTORE_PROPERTY = "https.keystore";
  public static final String KEYSTORE_PASSWORD_PROPERTY = "https.passwd";
  public static final String MESSAGE_PROTOCOL = "https";
  private static final int DEFAULT_HTTPS_PORT = 443;
  public static final String NOTIF_PROTOCOL = "http";
  private static final int DEFAULT_HTTP_PORT = 80;
  URLStreamHandler messageURLHandler = null;

  private URL keystore;
  private String pwdKeystore;

  /**
   * When this handler is non-null, the base class parses the message URL as http to get its host
   * and port, then rebuilds it as https with this handler.
   */
  public ConfigHttpsParameters(URLStreamHandler aMessageURLHandler) {
    messageURLHandler = aMessageURLHandler;
  }

  protected void configure(String connectorName, Properties p, ConnectorImpl c) {
    try {
      super.configure(connectorName, p, c);
      setKeystore(connectorName, p);

      // connector is set by super.configure, which runs first.
      if (connector.getLogger() != null) {
        // keystore cannot be null here, because setKeystore throws before leaving it unset.
        connector.getLogger().info("KS: " + keystore.toExternalForm());
        // Only a fixed mask is logged, never the password itself.
        connector.getLogger().info("PWD: " + (pwdKeystore == null ? "NONE" : "*********"));
      }
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  URL getKeystore() {
    return keystore;
  }

  String getPwdKeystore() {
    return pwdKeystore;
  }

  protected String getMessageProtocol() {
    return MESSAGE_PROTOCOL;
  }

  protected int getDefaultMessagePort() {
    return DEFAULT_HTTPS_PORT;
  }

  protected String getNotifProtocol() {
    return NOTIF_PROTOCOL;
  }

  protected int getDefaultNotifPort() {
    return DEFAULT_HTTP_PORT;
  }

  protected URLStreamHandler getMessageStreamHandler() {
    return messageURLHandler;
  }

  private void setKeystore(String connectorName, Properties p) throws MalformedURLException {
    String keystoreProperty = connectorName + KEYSTORE_PROPERTY;
    String passwdProperty = connectorName + KEYSTORE_PASSWORD_PROPERTY;

    if (p.getProperty(keystoreProperty) == null) {
      throw new RuntimeException(keystoreProperty + " not defined");
    }

    // The trimmed path becomes a file URL with no host, so "/etc/ks.jks" becomes
    // "file:/etc/ks.jks".
    keystore = new URL("file", null, p.getProperty(keystoreProperty).trim());

    // The keystore is set before the password is checked, but a missing password still aborts
    // configure.
    if (p.getProperty(passwdProperty) == null) {
      throw new RuntimeException(passwdProperty + " not defined");
    }

    pwdKeystore = p.getProperty(passwdProperty).trim();
  }
}
