/*
 * Keeps a notification channel open through the connector's transport and turns every received
 * line into a request for new data by setting the connector's new-timestamp flag, unless the
 * filter type is FILTER_NONE. run calls read over and over; read opens the stream, reads lines
 * until end of stream, a timeout or an interruption, and then disconnects, while run logs
 * failures, reports them to the ErrorManager and retries after 30 seconds. If the transport does
 * not handle timeouts itself, a NotifTimeOutThread calls isBroken each minute and disconnects
 * after eight idle minutes; lastReadTime is the state the two threads share.
 */
package fr.cytevio.util.mgs.internal;

import fr.cytevio.util.mgs.Manager;
import fr.cytevio.util.mgs.exception.MGSTransportRecoverableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.GregorianCalendar;
import java.util.Properties;

/**
 *  Thread listening notifications coming from the integration presentation
 *  server.
 *
 */
public class NotifThread extends Thread {

    /**
     *  Property for using pings in the log (INFO).
     */
    public static final String LOG_PINGS_PROPERTY = "log.showPings";


    private static final String LOG_RECEIVING = "Receive ping : ";



    /**
     * Timeout for notifying SendReceiveThread on error (60s)
     */
    private static final int TIMEOUT_FOR_NOTIFYING_ON_ERROR = 60000;

    /**
     * Timeout.
     */
    private static final int TIMEOUT_FOR_RETRYING = 30000;

    /**
     * Pause in milliseconds after each recoverable failure among the up-to-three open attempts in
     * read.
     */
    private static final int RETRYING_TIMEOUT       = 15000;
    private static final int VERIFY_CONNECTION_TIMEOUT = 60000;

    //  TODO: Should this be a configurable property ?
    private static final long MAX_IDL_TIMEOUT = 8;

    //  TODO: Should this be a configurable property ?
    private static final long MANAGER_BLOQUED_TIMEOUT = 300000;

    private static final String CONNECTION_PROBLEM = "Could not connect to MGS (notif) ";
    private static final String CONNECTION_SUCCESS = "Connection to MGS (notif) succeeded.";

    /**
     * Passed to the transport on every open; it starts as the connector's session id and is
     * replaced when a SESSION_ID line arrives.
     */
    private String sessionId = null;

    private ConnectorImpl mgsConnector = null;

    private BufferedReader reader;

    /**
     * Holds the time of the last loop pass in read, or a negative marker before any line: -1 at
     * creation, -2 once the watcher is started. Negative values make isBroken answer false, and it
     * is volatile because the watcher thread reads and resets it.
     */
    private volatile long lastReadTime = -1;
    /**
     * Zero lets the first error wake-up pass the 60-second throttle at once.
     */
    private long lastAwakeSenderTime = 0;

    private Thread notifThread = null;
    private Thread notifTimeoutThread = null;

    private boolean logPings = false;
    private boolean printStackTrace = false;


    /**
     *  Creates, intializes and starts the thread
     */
    public NotifThread(ConnectorImpl mgsConnector) {
        super("NotifThread");
        this.mgsConnector = mgsConnector;
        this.setDaemon(true);
        notifThread = this;
        getProperties(this.mgsConnector);

        // When the transport handles timeouts itself, no watcher is created and lastReadTime stays
        // at -1.
        if (mgsConnector.getTransportProtocol().timeoutHandler()) {
             return;
        }
        notifTimeoutThread = new NotifTimeOutThread(this);
        notifTimeoutThread.start();
        lastReadTime = -2;
    }

    /**
     * Integer division counts only whole idle minutes: 7 min 59 s gives 7 and false, 9 min gives 9
     * and true. A true answer also resets lastReadTime to now, so the next true answer needs
     * another eight idle minutes.
     */
    boolean isBroken() {

        if (lastReadTime < 0) { //Not initialized
             return false;
        }

        long currentTime = System.currentTimeMillis();
        long notifIdlTimeOut = (currentTime - lastReadTime)/60000;

        if (notifIdlTimeOut < MAX_IDL_TIMEOUT) {
             return false;
        }

        lastReadTime = currentTime;

        return true;

    }


    public void run() {



         try {
             while (!isInterrupted()) {

                 try {

                     if (mgsConnector.getLogger() != null){
                         mgsConnector.getLogger().info("Trying to connect to MGS notification channel...");
                     }

                     // If read returns normally (all open attempts used up, a socket timeout or an
                     // interruption), the next pass starts at once without the 30-second pause.
                     read();

                 }
                  catch (IOException ioe) {


                    if (mgsConnector.getLogger() != null) {
                        mgsConnector.getLogger().warning(CONNECTION_PROBLEM + ": " + ioe.getClass().getName()  + ": " + ioe.getMessage());
                    }
                    errorMessage(CONNECTION_PROBLEM + ": " + ioe.getClass().getName() + " : " + ioe.getMessage() );


                    // super.interrupt only sets the flag and skips the overridden interrupt, which
                    // would disconnect and stop the watcher again; continue then lets the while
                    // test end the loop.
                    if (isInterrupted()) {
                        super.interrupt();
                        continue;
                    }
                    notifySendReceiveThreadOnError();



                    // An interrupt during this sleep throws InterruptedException, which the outer
                    // catch handles and which ends the loop.
                    sleep(TIMEOUT_FOR_RETRYING);

                } catch (RuntimeException e) {
                    if (printStackTrace) {
                        e.printStackTrace();
                    }
                    if (mgsConnector.getLogger() != null) {
                        mgsConnector.getLogger().error(CONNECTION_PROBLEM + ": " + e.getClass().getName()  + " : " + e.getMessage());
                    }
                    errorMessage(CONNECTION_PROBLEM + ": " + e.getClass().getName() + " : " +  e.getMessage() );

                    if (isInterrupted()) {
                        super.interrupt();
                        continue;
                    }

                    notifySendReceiveThreadOnError();


                    sleep(TIMEOUT_FOR_RETRYING);

                }
                finally {
                    //Put all this at 0 to empathize that is the first connect...
                    if (lastReadTime == -1) {
                         // Only the initial -1 becomes 0; the watcher marker -2 and real read
                         // times are left as they are.
                         lastReadTime = 0;
                    }
               }
            } // end while
        } catch (InterruptedException ie) {
              // Restores the interrupt flag that the exception cleared; the thread then falls
              // through to its final log line.
              super.interrupt();
        } catch (RuntimeException re) {
            if (printStackTrace) {
                re.printStackTrace();
            }
            if (mgsConnector != null && mgsConnector.getLogger() != null) {
                mgsConnector.getLogger().error("Notif thread ends (error) " + re.getMessage());
            }
            throw re;

        } catch (Error err) {
            if (mgsConnector != null && mgsConnector.getLogger() != null) {
                mgsConnector.getLogger().alert("Notif thread ends (" + err.getClass().getName() + ") " + err.getMessage());
            }
            throw err;
        }

        if (mgsConnector.getLogger() != null) {
            mgsConnector.getLogger().info("Notif thread ends");
        }
}



    private void getProperties(ConnectorImpl mgsconnector) {

        Properties properties = mgsconnector.getProperties();

        final String connectorName = ConnectorImpl.makePropertyPrefix(mgsconnector.getName());


        String property;


        property = properties.getProperty(connectorName + LOG_PINGS_PROPERTY);
        if (property != null) {
           logPings = Boolean.valueOf(property.trim()).booleanValue();
        }


        property = properties.getProperty(connectorName + "log.printStackTrace");
        if (property != null) {
           printStackTrace = Boolean.valueOf(property.trim()).booleanValue();
        }

        sessionId = mgsConnector.getInternal().getSessionId();

    }



    private void updateSessionId( String newSessionId ) {
        sessionId = newSessionId;
        mgsConnector.getInternal().setSessionId( sessionId );
    }


    /**
     * Opens the channel with up to three attempts. A recoverable transport failure is logged, may
     * wake the request side, and is followed by a 15-second wait, and if no attempt succeeds the
     * method only logs and returns. Once open, a null line becomes an IOException for run, while a
     * socket timeout is logged and ends the method normally.
     */
    private void read() throws IOException {

        InputStreamReader isr = null;
        int i = 0;
        while (isr == null && i < 3) {

            if (isInterrupted()) {
                super.interrupt();
                break;
            }

            try {

                InputStream is = mgsConnector.getTransportProtocol().read(sessionId);
                isr = new InputStreamReader(is);
            } catch (MGSTransportRecoverableException re) {

                if (mgsConnector.getLogger() != null) {
                    mgsConnector.getLogger().warning(CONNECTION_PROBLEM + " (" + re.getTriggeringException().getClass().getName()  + " : " +  re.getTriggeringException().getMessage() + "). Retrying...");
                }

                notifySendReceiveThreadOnError();

                // If this sleep is interrupted, waitForAWhile sets the flag again, so the check at
                // the top of the next attempt stops the retries.
                waitForAWhile();

            }
            i++;
        }


        if (isr == null) {
            if (mgsConnector.getLogger() != null) {
                mgsConnector.getLogger().warning(CONNECTION_PROBLEM);
            }

            return;
        }

        //Connection ok
        try {

            if (mgsConnector.getLogger() != null){
                mgsConnector.getLogger().info(CONNECTION_SUCCESS);
            }

            reader = new BufferedReader(isr);


            String timestamp = "";

            while (true) {

                if (isInterrupted()) {
                    super.interrupt();
                    break;
                }

                // This is refreshed on each pass, so it marks when the previous line arrived or
                // the connection opened, and the watcher measures idle time from there.
                lastReadTime = System.currentTimeMillis();

                //Check if the request thread is blocked.
                GregorianCalendar lastFilterReceipt = mgsConnector.getRequestThread().getLastReceiptDate();
                if (lastFilterReceipt != null) {

                      GregorianCalendar now = new GregorianCalendar();

                      // Warns on every received line for as long as the request thread's last
                      // receipt is more than 300000 ms (five minutes) old.
                      if (now.getTime().getTime() - lastFilterReceipt.getTime().getTime() > MANAGER_BLOQUED_TIMEOUT) {
                          if (mgsConnector.getLogger() != null) {
                            mgsConnector.getLogger().warning("Manager not responding...");
                          }
                          errorMessage("Manager not responding...");
                      }

                }

                timestamp = reader.readLine();

                // The null returned at end of stream is turned into an IOException that runs
                // through the disconnect below and then into run's retry path.
                if (timestamp==null) {
                    throw new IOException("Notification socket is broken.");
                }

                if (mgsConnector.getLogger() != null) {
                    if (logPings) {
                         mgsConnector.getLogger().info(LOG_RECEIVING + timestamp);
                    }
                }

                //  This is SessionId notification.
                if( timestamp.indexOf("SESSION_ID") != -1 )  {
                    // Keeps the text after the length of the SESSION_ID= prefix, e.g.
                    // SESSION_ID=abc gives abc; the line is still handled as a notification below.
                    updateSessionId(timestamp.substring("SESSION_ID=".length()));
                }

                //  This is a real notification.
                notifySendReceiveThread();

            }

        } catch (InterruptedIOException timeout) {
            if (mgsConnector.getLogger() != null) {
                    mgsConnector.getLogger().info("Timeout on notification socket.");
            }

        } finally {
            // Drops the transport connection however read ends, so the next pass in run opens a
            // fresh one.
            mgsConnector.getTransportProtocol().disconnect();
         }

    }



    /**
     * Throttles error wake-ups: with the last wake-up at t=0 s, an error at t=45 s is ignored and
     * one at t=61 s wakes the request side. Ordinary notifications also reset this clock.
     */
    private void notifySendReceiveThreadOnError() {

        if (System.currentTimeMillis() > lastAwakeSenderTime + TIMEOUT_FOR_NOTIFYING_ON_ERROR) {
            notifySendReceiveThread();
        }

    }


    private void notifySendReceiveThread() {
        // Recorded even for FILTER_NONE, so it also delays the next error wake-up.
        lastAwakeSenderTime = System.currentTimeMillis();
        // With filter type FILTER_NONE, no timestamp flag is set and the notification is only logged.
        if (mgsConnector.getFilterType() != Manager.FILTER_NONE) {
             mgsConnector.getInternal().setNewTimestamp(true);
         } else {
             if (mgsConnector.getLogger() != null) {
                mgsConnector.getLogger().info("FILTER NONE");
             }
         }
    }

    /**
     * This method notifies the ErrorManager about a state that may compromise the
     * communication with the integration presentation server.
     *
     * @param message
     *              Message to provide to the ErrorManager.
     */
    private void errorMessage(String message) {
        // With no ErrorManager the message is dropped, and any exception it throws is only logged,
        // so the reading loop goes on.
        if (mgsConnector.getErrorManager() == null) {
            return;
        }
        try{
            mgsConnector.getErrorManager().warning(message);
        } catch (Exception ex) {
            if (mgsConnector.getLogger() != null) {
                mgsConnector.getLogger().warning("Problem while handling message on ErrorManager: " + ex.getMessage());
            }
        }
    }


    /**
     *  Makes the transport close the input stream, which in turn will cause reader.readLine to end and the thread
     *  will be interrupted.
     */

    public void interrupt() {

        // Stops the watcher and then disconnects the transport, ignoring runtime failures in both,
        // before setting the interrupt flag. On a Java 1.3 runtime, the thread is suspended around
        // these steps.
        try {
            if ( notifTimeoutThread != null) {
                notifTimeoutThread.interrupt();
            }
        } catch (RuntimeException e) {
            //noop
        }

        if ("1.3".equals(System.getProperty("java.specification.version"))) {
            super.suspend();
            try {
                mgsConnector.getTransportProtocol().disconnect();
            } catch (RuntimeException e) {
                //noop
            }
            super.interrupt();
            super.resume();
        } else {
            try {
                  mgsConnector.getTransportProtocol().disconnect();
            } catch (RuntimeException e) {
                //noop
            }

            super.interrupt();
        }
    }



    /**
     * Turns an interrupted sleep back into a set interrupt flag instead of an exception, so
     * callers see it through isInterrupted.
     */
    private void waitForAWhile() {
        try {
            Thread.sleep(RETRYING_TIMEOUT);
        } catch (InterruptedException  ie) {
           super.interrupt();
        }
    }





    public void finalize() {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException ioe) {
            if (mgsConnector.getLogger() != null){
                mgsConnector.getLogger().warning("Pb while releasing resources:" + ioe.getMessage());
            }
       }
    }






/**
 *  This internal thread allows to handle TCP/IP timeouts.
 */
private static class NotifTimeOutThread extends Thread{

final private NotifThread outer;



    public NotifTimeOutThread(NotifThread thread) {
        super("NotifTimeOutThread");
        outer = thread;
        this.setDaemon(true);
    }

    public void run() {

        try {
           // Thread.interrupted tests and clears this thread's flag, so an interrupt that arrives
           // between sleeps ends the loop.
           while (!interrupted()) {
                  sleep(VERIFY_CONNECTION_TIMEOUT);
                  // Because isBroken resets the read time when it answers true, each idle period
                  // leads to one disconnect.
                  if (outer.isBroken()) {

                    if (outer.mgsConnector.getLogger() != null) {
                          outer.mgsConnector.getLogger().info("Notification connection expired ...");
                     }

                    if ("1.3".equals(System.getProperty("java.specification.version"))) {
                        outer.notifThread.suspend();
                        outer.mgsConnector.getTransportProtocol().disconnect();
                        outer.notifThread.resume();
                    } else {
                        outer.mgsConnector.getTransportProtocol().disconnect();
                    }
                  }
           } // end while
        } catch (InterruptedException ie) {
                // Sets the flag again after the exception cleared it; run then returns and the
                // watcher ends.
                interrupt();
        }
    }



}

}
