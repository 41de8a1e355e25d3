package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.internal.ConnectorImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Properties;

/**
 * Abstract class for all application transport protocol
 * constraints on URL configuration (file, HTTP, HTTPS, etc.).
 */
public abstract class ConfigParameters {
  /**
   * Every key below is read as connector name + key, with no separator inserted.
   */
  public static final String MESSAGE_URL_PROPERTY = "mgs.messageUrl";

  public static final String NOTIF_URL_PROPERTY = "mgs.notifUrl";

  public static final String NOTIF_TIMEOUT_PROPERTY = "advanced.notifTimeout";

  public static final String SESSIONS_PROPERTY = "advanced.session";

  public static final String PRINT_STACKTRACE_PROPERTY = "log.printStackTrace";

  public static final String SHOW_MULTIPART_CONTENT = "log.showMultipartContent";

  public static final String SHOW_MULTIPART_HEADERS = "log.showMultipartHeaders";

  private static int DEFAULT_NOTIF_TIMEOUT = 5;

  /* Notification timeout */
  protected int notifTimeout;

  /* URL of the Message Gateway Server */
  protected URL messageURL;

  /* The connector owner of the ConfigParameters */
  protected ConnectorImpl connector;

  private String sid;

  /* URL of the Message Gateway Server for notifications */
  protected URL notifURL;

  private boolean activatedSession;

  /* Should MGS log the attachment */
  private boolean logAttachment = false;

  /* Should MGS log the attachment headers */
  private boolean logAttachmentHeaders = false;

  /* Should MGS print Exception stacktrace ? */
  private boolean printStackTrace = false;

  protected ConfigParameters() {
  }

  /**
   * 
   * Fill all parameters for the current connector.
   * 
   * @param connectorName
   *          the prefix for the connectorname
   * @param p
   *          the Properties fulfilled with all informations
   * @param theConnector
   *          the concrete MGS connector
   */
  protected void configure(String connectorName, Properties p, ConnectorImpl theConnector) {
    // The connector is stored before parsing so subclasses and the logging below can reach it. The
    // sid, the message URL and the notification URL are required; each setter throws when its
    // property is missing.
    connector = theConnector;
    try {
      setSid(connectorName, p);
      setMessageUrl(connectorName, p);
      setNotifUrl(connectorName, p);
      setSessions(connectorName, p);
      setLogOptions(connectorName, p);

      // Both URLs are non-null here, because their setters throw instead of leaving them unset.
      if (connector.getLogger() != null) {
        connector.getLogger().info("MESSAGE URL : using " + messageURL.toExternalForm());
        connector.getLogger().info("NOTIF URL : using " + notifURL.toExternalForm());
      }
    } catch (MalformedURLException e) {
      // Both branches rethrow as plain RuntimeException with only the message, dropping the
      // original exception type.
      throw new RuntimeException("Malformed URL : " + e.getMessage());
    } catch (RuntimeException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  String getSid() {
    return sid;
  }

  URL getMessageURL() {
    return messageURL;
  }

  URL getNotifURL() {
    return notifURL;
  }

  int getNotifTimeout() {
    return notifTimeout;
  }

  boolean isActivatedSessions() {
    return activatedSession;
  }

  boolean isLogAttachmentContent() {
    return logAttachment;
  }

  boolean isLogAttachmentHeaders() {
    return logAttachmentHeaders;
  }

  boolean isPrintStackTrace() {
    return printStackTrace;
  }

  /**
   * Returns the current message protocol.
   * 
   * @return a String
   */
  protected abstract String getMessageProtocol();

  protected abstract int getDefaultMessagePort();

  protected abstract String getNotifProtocol();

  protected abstract int getDefaultNotifPort();

  protected abstract URLStreamHandler getMessageStreamHandler();

  protected abstract URLStreamHandler getNotifStreamHandler();

  protected String getDefaultMessageScriptPath() {
    return null;
  }

  protected String getDefaultMessageScriptFile() {
    return null;
  }

  protected String getDefaultNotifScriptPath() {
    return null;
  }

  protected String getDefaultNotifScriptFile() {
    return null;
  }

  private void setSid(String connectorName, Properties p) {
    String sidProperty = connectorName + "sid";

    if (p.getProperty(sidProperty) == null) {
      throw new RuntimeException(sidProperty + " not defined");
    }

    sid = p.getProperty(sidProperty).trim();
  }

  /**
   * The protocol is the text before the first ':'. A value starting "https:" yields "https"; a
   * value without ':' is rejected.
   */
  private void urlCheckProtocol(String urlStr, String expectedProtocol) throws MalformedURLException {
    String givenProtocol = null;
    for (int i = 0; i < urlStr.length(); i++) {
      if (urlStr.charAt(i) == ':') {
        givenProtocol = urlStr.substring(0, i);
        break;
      }
    }
    if (givenProtocol == null) {
      throw new MalformedURLException("not in URL format");
    }
    // Exact, case-sensitive comparison: "HTTP" does not match "http".
    if (!givenProtocol.equals(expectedProtocol)) {
      throw new MalformedURLException("unexpected protocol <" + givenProtocol + ">");
    }
  }

  private void setMessageUrl(String connectorName, Properties p) throws MalformedURLException {
    String urlProperty = connectorName + MESSAGE_URL_PROPERTY;
    String url = p.getProperty(urlProperty);
    if (url != null) {
      String urlStr = url.trim();
      // Without a custom handler the string goes straight to URL, which only knows the JDK's
      // built-in protocols.
      if (getMessageStreamHandler() == null) {
        urlCheckProtocol(urlStr, getMessageProtocol());
        // URL creation using no specific driver
        this.messageURL = new URL(urlStr);
      } else {
        // Parse the URL to determine the port value (default port if absent),
        // then recreate a URL object with the given protocol and the specific
        // stream handler, since the default stream handler may not know
        // this protocol.
        urlCheckProtocol(urlStr, getMessageProtocol());
        // After the protocol check the string starts with the protocol and ':', so only the
        // protocol name is swapped for "http". Host, port and file are then parsed by the default
        // handler.
        if (urlStr.length() > getMessageProtocol().length()) {
          // Parse with the http protocol first, which the default handler knows
          String fakeUrlStr = "http" + urlStr.substring(getMessageProtocol().length());
          URL tmpUrl = new URL(fakeUrlStr);
          // A missing port (-1) becomes the subclass default, e.g. 443 for an "https:" value in
          // ConfigHttpsParameters. getFile() keeps both path and query.
          this.messageURL = new URL(getMessageProtocol(), tmpUrl.getHost(), (tmpUrl.getPort() == -1) ? getDefaultMessagePort() : tmpUrl.getPort(),
                  tmpUrl.getFile(), getMessageStreamHandler());
        } else {
          this.messageURL = new URL(urlStr);
        }
      }
    } else {
      throw new RuntimeException(urlProperty + " not defined");
    }
  }

  private void setNotifUrl(String connectorName, Properties p) throws MalformedURLException {
    String urlProperty = connectorName + NOTIF_URL_PROPERTY;
    String timeoutProperty = connectorName + NOTIF_TIMEOUT_PROPERTY;
    String url = p.getProperty(urlProperty);
    if (url != null) {
      String urlStr = p.getProperty(urlProperty).trim();
      // Same rules as the message URL, using the notification protocol, handler and default port.
      if (getNotifStreamHandler() == null) {
        urlCheckProtocol(urlStr, getNotifProtocol());
        // URL creation using no specific driver
        this.notifURL = new URL(urlStr);
      } else {
        // Parse the URL to determine the port value (default port if absent),
        // then recreate a URL object with the given protocol and the specific
        // stream handler, since the default stream handler may not know
        // this protocol.
        urlCheckProtocol(urlStr, getNotifProtocol());
        if (urlStr.length() > getNotifProtocol().length()) {
          // Parse with the http protocol first, which the default handler knows
          String fakeUrlStr = "http" + urlStr.substring(getNotifProtocol().length());
          URL tmpUrl = new URL(fakeUrlStr);
          this.notifURL = new URL(getNotifProtocol(), tmpUrl.getHost(), (tmpUrl.getPort() == -1) ? getDefaultNotifPort() : tmpUrl.getPort(),
                  tmpUrl.getFile(), getNotifStreamHandler());
        } else {
          this.notifURL = new URL(urlStr);
        }
      }

      // Timeout is configured in minutes, stored in milliseconds
      if (p.getProperty(timeoutProperty) != null) {
        // Minutes to milliseconds, e.g. 5 gives 300000. Values above 35791 minutes exceed
        // Integer.MAX_VALUE and wrap.
        this.notifTimeout = Integer.parseInt(p.getProperty(timeoutProperty).trim()) * 60000;
      } else {
        this.notifTimeout = DEFAULT_NOTIF_TIMEOUT * 60000;
      }
    } else {
      throw new RuntimeException(urlProperty + " not defined");
    }
  }

  private void setSessions(String connectorName, Properties p) {
    String sessionProperty = connectorName + SESSIONS_PROPERTY;

    if (p.getProperty(sessionProperty) != null) {
      // Boolean.valueOf is true only for "true" ignoring case. Any other text, or no property,
      // leaves sessions off.
      activatedSession = Boolean.valueOf(p.getProperty(sessionProperty).trim()).booleanValue();
    } else {
      activatedSession = false;
    }
  }

  private void setLogOptions(String connectorName, Properties p) {
    String printStackTraceProperty = connectorName + PRINT_STACKTRACE_PROPERTY;
    String logAttachmentProperty = connectorName + SHOW_MULTIPART_CONTENT;
    String logAttachmentHeadersProperty = connectorName + SHOW_MULTIPART_HEADERS;

    // Configure attachment logging
    if (p.getProperty(logAttachmentProperty) != null) {
      // Same parsing for all three log options: only "true", in any case, turns an option on.
      logAttachment = Boolean.valueOf(p.getProperty(logAttachmentProperty).trim()).booleanValue();
    } else {
      logAttachment = false;
    }

    // configure attachment headers logging
    if (p.getProperty(logAttachmentHeadersProperty) != null) {
      logAttachmentHeaders = Boolean.valueOf(p.getProperty(logAttachmentHeadersProperty).trim()).booleanValue();
    } else {
      logAttachmentHeaders = false;
    }

    if (p.getProperty(printStackTraceProperty) != null) {
      printStackTrace = Boolean.valueOf(p.getProperty(printStackTraceProperty).trim()).booleanValue();
    } else {
      printStackTrace = false;
    }
  }
}
