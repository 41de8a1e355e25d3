package fr.cytevio.util.mgs.internal;

import fr.cytevio.util.mgs.exception.MGSTransportRecoverableException;
import fr.cytevio.util.mgs.internal.mimetools.InputStreamDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;

/**
 * Abstract class to manage a transport protocol.
 */
public abstract class TransportProtocol
{
  /**
   * Matches the ISO-8859-1 declaration written at the head of each frame SendReceiveThread sends.
   */
  public static final String ENCODING = "ISO-8859-1";
  public static final String XML_MIME_TYPE = "text/xml";
  
  /**
   * Protected, so only subclasses can be instantiated.
   */
  protected TransportProtocol()
  {
    
  }
  
  
  
  /**
   * Creates a new protocol.
   * @param connectorName prefix of the connector's property keys
   * @param transportProperties transport properties
   * @param mgsConnector owning connector
   */
  protected abstract TransportProtocol create(String connectorName, Properties transportProperties, ConnectorImpl mgsConnector);
  
  
  
  
  /**
   * Sends a message.
   */
  protected abstract InputStreamDataSource send(String message, List attachments) throws IOException, UnknownHostException, MGSTransportRecoverableException;
  
  
  
  /**
   * Reads a response.
   */
  protected abstract InputStream read(String response) throws UnknownHostException, IOException, MGSTransportRecoverableException;
  
  
  
  /**
   * timeoutHandler.
   * @return true if an attempt to reconnect must be done.
   */
  protected boolean timeoutHandler()
  {
    // By default, a timeout always leads to a reconnect attempt.
    return true;
  }
  
  
  
  /**
   * Disconnect if a connection is mainained.
   */
  protected void disconnect()
  {
  }
  
}
