/*
 * Runs a daemon thread that keeps exchanging XML frames with the MGS server until the connector is
 * closed or the thread is interrupted. On each pass it first checks for closure, disabled request
 * handling and fail-safe mode. It then calls send(), which wraps the connector's pending requests
 * and the acknowledgements from the last response in one frame and returns how many responses the
 * server announced. run() reads exactly that many responses into ackFrame, and the next send()
 * appends them to its frame. When a send fails, the acks are kept in savedAckFrame and the
 * timestamp request is restored, so the next pass carries them again.
 */
package fr.cytevio.util.mgs.internal;

import fr.cytevio.util.mgs.exception.MGSTransportRecoverableException;
import fr.cytevio.util.mgs.internal.mimetools.InputStreamDataSource;
import fr.cytevio.util.mgs.internal.mimetools.MimeDocument;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Random;

/**
 * This class plays the role of "sender" and "receiver thread" (sender is one of them).
 */
public class SendReceiveThread extends Thread
{
  /** Log xml property. */
  public static final String LOG_XML_PROPERTY = "log.showXml";
  
  
  
  
  
  
  /**
   * Pieces of the frame header, joined in send(): the root element is named after the connector
   * mode, and the session, window and filter attributes are added only when they have a value.
   */
  private static final String  XML_BEGIN_FRAME1            = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<";
  private static final String  XML_BEGIN_FRAME2            = " VERSION=\"1.0\" SID=\"";
  private static final String  XML_ID_SESSION              = "\" ID_SESSION=\"";
  private static final String  XML_WINDOW                  = "\" WINDOW=\"";
  private static final String  XML_FILTER                  = "\" FILTER=\"";
  private static final String  XML_RETURN                  = "\">\n";
  
  private static final String  LOG_SENDING                 = "Sending:\n";
  private static final String  LOG_SENDING_DISABLED        = "Sending: [... XML REQUEST ...]";
  
  /**
   * Pauses in milliseconds: 10 s per pass while request handling is disabled, 15 s after a send
   * failure, 5 min in fail-safe mode.
   */
  private static final int     EMERGENCY_TIMEOUT           = 10000;
  private static final int     RETRYING_TIMEOUT            = 15000;
  private static final int     FAIL_SAFE_TIMEOUT           = 300000;
  
  private static final String  ERROR_HANDLING_MESSAGE      = "Problem while handling event on ErrorManager: ";
  private static final String  ERROR_SENDING_MESSAGE       = "Problem while sending data.";
  private static final String  ERROR_CONNECTION            = "Could not connect to MGS (message) ";
  
  /**
   * Acknowledgement text built from the responses of the last exchange; send() appends it after
   * the request frame when acks are enabled.
   */
  private final StrBuffer             ackFrame           = new StrBuffer();
  private final StrBuffer             frameToSend        = new StrBuffer();
  private final StrBuffer             frameBuffer        = new StrBuffer();
  /**
   * Acks that could not be sent; run() uses them to seed ackFrame on the next pass, then clears
   * them.
   */
  private       String                savedAckFrame      = "";
  private       Object                newTimestampLock   = new Object();
  /**
   * Asks for a send even when there is nothing to send; it is read and cleared under
   * newTimestampLock so a request made by another thread through setNewTimestamp is not lost.
   */
  private       boolean               newTimestamp       = false;
  private       boolean               mtc                = false;
  private       boolean               ack                = true;
  private       boolean               requestHandling    = true;
  /**
   * Non-null only while run() is reading responses, giving the time that reading began.
   */
  private       GregorianCalendar     receiptDate        = null;
  /**
   * True when the last send announced responses, which forces another send on the next pass even
   * with an empty frame.
   */
  private       boolean               pendingMessages    = false;
  
  private       ConnectorImpl         mgsConnector       = null;
  
  private       String sid             = null;
  private       String xmlBeginFrame   = null;
  private       String xmlEndFrame     = null;
  
  private boolean logXml = true;
  private boolean printStackTrace = false;
  
  /**
   * Random session id created once and reused for every frame while no session has been
   * negotiated.
   */
  private String temporarySessionId = null;
  
  
  
  public SendReceiveThread(ConnectorImpl mgsConnector)
  {
    super("SendReceiveThread");
    this.mgsConnector = mgsConnector;
    // Daemon, so this thread does not keep the JVM running.
    setDaemon(true);
  } 
  
  
  
  public void run()
  {
    try
    {
      int responseNumber;
      
      Thread.sleep(1000);
      
      // The sid and mode are read here, after the pause, rather than in the constructor.
      this.sid = Integer.toString(mgsConnector.getSid());
      // The header is left open inside the SID attribute so send() can add more attributes; with
      // mode name X and sid 7 it ends with <X VERSION="1.0" SID="7.
      this.xmlBeginFrame = XML_BEGIN_FRAME1 + mgsConnector.getInternal().mode.getName() + XML_BEGIN_FRAME2 + this.sid;
      this.xmlEndFrame   = "</" + mgsConnector.getInternal().mode.getName() + ">";
      
      getProperties(mgsConnector);
      
      while (! isInterrupted())
      {
        // Si la connexion a recu une demande de fermeture via close()
        if (mgsConnector.getInternal().isClosed())
        {
          if (mgsConnector.getLogger() != null)
            mgsConnector.getLogger().info("Message receiver thread ends");
          return;
        }
        
        // Si la connexion a recu une demande desactivation eventuelle du traitement des requetes
        if (!requestHandling)
        {
          if (mgsConnector.getLogger() != null)
            mgsConnector.getLogger().warning("Request handling was disabled for sid " + sid + " by an ErrorManager or an explicit call. " + "Waiting to be enabled.");
          sleep(EMERGENCY_TIMEOUT);
          continue;
        }

        // Si l'on a recu une demande de temporisation due a une erreur
        if (mgsConnector.getInternal().failSafeMode != 0)
        {
          try
          {
            // Entry 0 is a common prefix and the fail-safe mode value picks the second entry, so
            // the mode must be a valid index into FAIL_SAFE_MESSAGE.
            String failSafeMessage = ConnectorInternal.FAIL_SAFE_MESSAGE[0] + ConnectorInternal.FAIL_SAFE_MESSAGE[mgsConnector.getInternal().failSafeMode];
            
            if (mgsConnector.getLogger() != null)
              mgsConnector.getLogger().warning(failSafeMessage);
            if (mgsConnector.getErrorManager() != null)
              mgsConnector.getErrorManager().warning(failSafeMessage);
          }
            catch(RuntimeException e)
            {
              if (printStackTrace)
                e.printStackTrace();
              if (mgsConnector.getLogger() != null)
                mgsConnector.getLogger().warning(ERROR_HANDLING_MESSAGE + e.getClass().getName() + " : " + e.getMessage());
            }
          
          try
          {
            Thread.sleep(FAIL_SAFE_TIMEOUT);
          }
            catch(InterruptedException e)
            {
              // The interrupt flag is restored, but this pass still goes on into send(); the loop
              // ends at its next isInterrupted() check.
              super.interrupt();
            }
        }
        // Cleared after the fail-safe pause, so a single request causes one pause.
        mgsConnector.getInternal().failSafeMode = 0;
        
          // On envoit au MGS tant qu'il y a des messages en attente
          // (on attend le resultat)
          // puis l'on lit une nouvelle trame
          // ... et on recommence...
        responseNumber = send();
        if (responseNumber != 0)
          pendingMessages = true;
        else
          pendingMessages = false;
        // ackFrame starts from any acks left over by a failed send; savedAckFrame is cleared so
        // they are carried only once.
        ackFrame.reuse(savedAckFrame);
        savedAckFrame = "";
        receiptDate = new GregorianCalendar();
        
        // Reads exactly the number of responses announced by send(); each one is added to the acks
        // for the next frame.
        for(int i = 0; i < responseNumber; i++)
        {
          ackFrame.append(mgsConnector.getInternal().getNextResponse());
        }
        receiptDate = null;
      }
    }
      catch(InterruptedException e)
      {
        // An interrupted sleep ends the thread normally; the flag is restored and the end message
        // below is still logged.
        super.interrupt();
      }
      catch(RuntimeException e)
      {
        if (printStackTrace)
          e.printStackTrace();
        if (mgsConnector.getLogger() != null)
          mgsConnector.getLogger().error("Message receiver thread ends (error) " + e.getMessage());
        // Runtime exceptions and errors end the thread after being logged and are rethrown.
        throw e;
      }
      catch(Error e)
      {
        if (mgsConnector.getLogger() != null)
          mgsConnector.getLogger().alert("Message receiver thread ends (" + e.getClass().getName() + ") " + e.getMessage());
        throw e;
      }
      
      if (mgsConnector.getLogger() != null)
        mgsConnector.getLogger().info("Message receiver thread ends");
  }
  
  
  
  /**
   * Envoi une trame au serveur MGS.
   */
  int send()
  {
    // Returns the number of responses announced in the server's result, or 0 when nothing was sent
    // or the send failed.
    int responseNumber = 0;
    // Copy of the timestamp request cleared below, used to put it back if the send fails.
    boolean newTimestampBackup = false;
    
    try
    {
      Object [] data;
      boolean doSend;
      boolean retry;
      InputStreamDataSource is;
      MimeDocument md;
      int windowSize;
      int filterType;
      String sessionId;
      Random rd;
      long sessionInt;

      // data[0] is the request text and data[1] the list of attachments handed to the transport.
      data            = mgsConnector.getInternal().getFrame();
      frameToSend.reuse((String)data[0]);
      if (ack)  frameToSend.append(ackFrame.toString());

      // Envoi requis ?
      doSend = false;
      // The flag is read and cleared in one locked step, so a request set by another thread
      // between these two steps is not lost.
      synchronized(newTimestampLock)
      {
        newTimestampBackup = this.newTimestamp;
        // A send takes place if any one of these holds: the frame has content, a timestamp was
        // requested, mtc is set, or the previous send announced responses; otherwise this pass
        // sends nothing.
        doSend = (frameToSend.length>0 || this.newTimestamp || mtc || pendingMessages);
        this.newTimestamp = false;
      }
      
      if (doSend)
      {
        frameBuffer.reuse(this.xmlBeginFrame);
      
        sessionId = null;
        if (mgsConnector.isSessionActivated())
        {
          sessionId = mgsConnector.getInternal().getSessionId();
          if (sessionId == null)
          {
            /* Pas de session negociee / si on attend une demande de de session
              et que celle ci nest pas demandee... si elle etait demandee par une ecoute SESSION...
              alors elle aurait ete negociee et affectee...
              on peut donc prendre une id temporaire */
            if (this.temporarySessionId == null)
            {
              rd = new SecureRandom();
              // nextInt may be negative; because the value is held in a long, negating it cannot
              // overflow, so -2106238304 becomes the id 2106238304.
              sessionInt = rd.nextInt(); // ex: -2106238304
              if (sessionInt < 0)
                sessionInt = -sessionInt;
              this.temporarySessionId = Long.toString(sessionInt);  
            }
            sessionId = this.temporarySessionId;
          }
        }
        if (sessionId != null)
        {
          frameBuffer.append(XML_ID_SESSION);
          frameBuffer.append(sessionId);
        }
          
      
        windowSize = mgsConnector.getWindowSize();
        // A value of -1 means the attribute is left out.
        if (windowSize != -1)
        {
          // Window
          frameBuffer.append(XML_WINDOW);
          frameBuffer.append(Integer.toString(windowSize));
        }
      
      
        filterType = mgsConnector.getFilterType();
        if (filterType != -1)
        {
          // Filter
          frameBuffer.append(XML_FILTER);
          frameBuffer.append(Integer.toString(filterType));
        }
        // Closes the root start tag; the request text and acks form the body, and xmlEndFrame
        // closes the element.
        frameBuffer.append(XML_RETURN);

        frameBuffer.append(frameToSend.toString());
        frameBuffer.append(xmlEndFrame);
        String frame = frameBuffer.toString();

        if (mgsConnector.getLogger() != null)
        {
          // With log.showXml set to false, only a placeholder is logged instead of the frame
          // content.
          if (this.logXml)
            mgsConnector.getLogger().info(LOG_SENDING + frame);
          else
            mgsConnector.getLogger().info(LOG_SENDING_DISABLED);
        }
        
        try
        {
          // Envoi reussi transmis au systeme
            is = null;
            retry =true;
            // The send is repeated while the transport raises a recoverable exception saying the
            // data was not sent; each failure is logged, reported and followed by a 15 s pause.
            while (retry)
            {
              try
              {
                is = mgsConnector.getTransportProtocol().send(frame, (List)data[1]);
                retry = false;
              }
                catch(MGSTransportRecoverableException re)
                {
                  // If the thread was interrupted, the flag is restored and the acks are saved
                  // through handleConnectionError before 0 is returned.
                  if (isInterrupted())
                  {
                    super.interrupt();
                    handleConnectionError(re);
                    return 0; 
                  }
                  if (mgsConnector.getLogger() != null)
                    mgsConnector.getLogger().warning(ERROR_CONNECTION + " (" + re.getTriggeringException().getClass().getName() + " : " + re.getTriggeringException().getMessage() + "). Retrying...");
                  if (mgsConnector.getErrorManager() != null)
                  {
                    // E erreur soumise
                    try
                    {
                      mgsConnector.getErrorManager().warning(ERROR_SENDING_MESSAGE + "(" + re.getTriggeringException().getClass().getName() + " : " + re.getTriggeringException().getMessage() + "). Retrying...");
                    }
                      catch(RuntimeException ex)
                      {
                        if (printStackTrace)
                          ex.printStackTrace();
                        if (mgsConnector.getLogger() != null)
                          mgsConnector.getLogger().warning(ERROR_HANDLING_MESSAGE + ex.getClass().getName() + " : " + ex.getMessage());
                      }
                  }
                  waitForAWhile();
                  if (isInterrupted())
                  {
                    super.interrupt();
                    return 0;
                  }
                  // si la donnee naiait pas ete envoyee, on recommence
                  retry = re.dataHasNotBeenSent();
                }
            }
            
            // E data stored in an attachment
            md = new MimeDocument(is);
              
            // E ack
            responseNumber = mgsConnector.getInternal().parseResult(md);
        }
          catch(IOException ioe)
          {
            // The acks are saved, the thread pauses 15 s and the timestamp request is restored, so
            // the next pass sends them again.
            handleConnectionError(ioe);
          
            waitForAWhile();
            synchronized(newTimestampLock)
            {
              // OR keeps any request set by another thread in the meantime.
              this.newTimestamp |= newTimestampBackup;
            }
          }
      }
      else
      {
        // If nothing is to be sent but the notification thread reports a broken connection, a
        // timestamp request is set so the next pass sends a frame and pulls messages.
        if (mgsConnector.getNotifThread() != null)
          if (mgsConnector.getNotifThread().isBroken())
          {
            if (mgsConnector.getLogger() != null)
              mgsConnector.getLogger().info("Notification connection broken ?  ... pulling messages ...");
            synchronized(newTimestampLock)
            {
              this.newTimestamp = true;
            }
          }
          
      }
      // Idle wait between passes; it also runs when no send took place, but not after a
      // RuntimeException.
      mgsConnector.getInternal().waitIdlTime();
      return responseNumber;
    }
      catch(RuntimeException e)
      {
        // A RuntimeException here does not end the thread: it is logged and reported, then
        // followed by a 15 s pause and a return of 0 responses. As after an IOException, the
        // collected acks are kept for the next frame and the timestamp request is restored.
        savedAckFrame = ackFrame.toString();
        synchronized(newTimestampLock)
        {
          this.newTimestamp |= newTimestampBackup;
        }
        if (printStackTrace)
          e.printStackTrace();
        if (mgsConnector.getLogger() != null)
          mgsConnector.getLogger().error(ERROR_SENDING_MESSAGE + e.getClass().getName() + " : " + e.getMessage());
        if (mgsConnector.getErrorManager() != null)
        {
          // E erreur soumise
          try
          {
            mgsConnector.getErrorManager().warning(ERROR_SENDING_MESSAGE + e.getClass().getName() + " : " + e.getMessage());
          }
            catch(RuntimeException ex)
            {
              if (this.printStackTrace)
                ex.printStackTrace();
              if (mgsConnector.getLogger() != null)
                mgsConnector.getLogger().warning(ERROR_HANDLING_MESSAGE + ex.getClass().getName() + " : " + ex.getMessage());
            }
        }
        waitForAWhile();
      }
    return responseNumber;
  }
  
  
  
  /**
   * Attend un "interval minimum".
   */
  private void waitForAWhile()
  {
    // Sleeps for the retry interval; on interruption the flag is restored so callers can see it
    // through isInterrupted().
    try
    {
      Thread.sleep(RETRYING_TIMEOUT);
    }
      catch(InterruptedException e)
      {
        super.interrupt();
      }
  }
  
  
  
  /**
   * Logs the failure, saves the current acks so run() seeds the next ackFrame with them, and
   * reports to the ErrorManager; unlike the other ErrorManager calls here, a RuntimeException from
   * this call is not caught locally.
   */
  private void handleConnectionError(Exception ioe)
  {
    // E connexion broken pipe
    if (mgsConnector.getLogger() != null)
      mgsConnector.getLogger().warning(ERROR_CONNECTION + " : " + ioe.getClass().getName() + " : " + ioe.getMessage());

    savedAckFrame = ackFrame.toString();
  
    if (mgsConnector.getErrorManager() != null)
    {
      // E erreur soumise
      mgsConnector.getErrorManager().warning(ERROR_SENDING_MESSAGE + "(" + ioe.getClass().getName() + " : " + ioe.getMessage() + ")");
      if (!frameToSend.toString().equals(""))
      {
      }
    }
  }
  
  
  
  /**
   * Reads two boolean settings under the connector's property prefix; when a key is absent the
   * defaults stay (logXml true, printStackTrace false); Boolean.valueOf yields true only for
   * "true", ignoring case.
   */
  private void getProperties(ConnectorImpl mgsconnector)
  {
    Properties properties;
    String connectorName;
    String property;
    
    properties = mgsconnector.getProperties();
    connectorName  = ConnectorImpl.makePropertyPrefix(mgsconnector.getName());
    
    // log.showXml
    property = properties.getProperty(connectorName + LOG_XML_PROPERTY );
    if (property != null)
      this.logXml = Boolean.valueOf(property.trim()).booleanValue();
      
    // PrintStackTrace
    property = properties.getProperty(connectorName + "log.printStackTrace");
    if (property != null)
      this.printStackTrace = Boolean.valueOf(property.trim()).booleanValue();
  }
  
  
  
  GregorianCalendar getLastReceiptDate()
  {
    return this.receiptDate;
  }
  
  void setEnableAck(boolean ack)
  {
    this.ack = ack;
  }
  
  /**
   * Other threads use this to force a send on the next pass even when no request is queued.
   */
  void setNewTimestamp(boolean b)
  {
    synchronized(this.newTimestampLock)
    {
      this.newTimestamp = b;
    }
  }
  
  boolean getNewTimestamp()
  {
    return this.newTimestamp;
  }
  
  public void setMtc(boolean b)
  {
    this.mtc = b;
  }
  
  /**
   * When false, run() logs a warning and sleeps 10 s on each pass until it is set back to true.
   */
  public void setRequestHandling(boolean value)
  {
    this.requestHandling = value;
  }
  
}
