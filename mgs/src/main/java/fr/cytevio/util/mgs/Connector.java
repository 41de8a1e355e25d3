package fr.cytevio.util.mgs;

import fr.cytevio.util.mgs.log.Logger;
import fr.cytevio.util.mgs.log.MGSLogger;
import fr.cytevio.util.mgs.message.Request;

import java.util.Properties;

/**
 * MGS server communication facility.
 * 
 * This interface defines public accessible services and all useful services of an MGS 
 * connector. 
 */
public interface Connector {
    
    /** Configure the connector. */
    void configure();

    /**
     * Set the Logger to the connector from a user specified Logger.
     * 
     * @param newLogger
     *            the user Logger to set.
     */
    void setLogger(Logger newLogger);

    /**
     * Submit a request.
     * 
     * The method is asynchronous. The request is stored in a FIFO before sending. 
     * 
     * @param request
     *            the request to send.
     */
    void submit(Request request);

    /**
     * Enables or disables the confirmation mechanism.
     */
    void setEnableAck(boolean opt);

    /**
     * Return the Logger associated to the Connector.
     * 
     * @return the Logger associated to the Connector.
     */
    MGSLogger getLogger();

    /** Interrupt the connector's thread. */
    void destroy();

   /**
     * Close the connector. 
     * All requests waiting or outstanding are finished, but no more requests are accepted.
     * Blocks until all requests have finished.
     */
    void close();

   /**
     * Close the connector. 
     * Waits at most the specified time for waiting or outstanding requests to finish;
     * no more requests are accepted by the connector.
     * @param timeout the time to wait, in milliseconds
     * @return true if no more request running.
     */
     boolean close(long timeout);
 
    /**
     * Switches the handling of new requests on or off.
     * @param value the new request handling state.
     */
    void setRequestHandling(boolean value);

    /**
     * Return the service id (sid) with which the connector has been configured.
     * 
     * @return the service id (sid) with which the connector has been configured.
     */
   int getSid();

   /**
     * Give to the connector the link to the user Manager.
     * 
     * @param manager
     *            the user Manager to set.
     */
    void setResponseManager(Manager manager);
    
    /**
     * Return the Manager associated to the Connector.
     * 
     * @return the Manager associated to the Connector.
     */
    Manager getResponseManager();

    /**
     * Set the user ErrorManager in the connector.
     * 
     * @param errorManager the user ErrorManager.
     */
    void setErrorManager(ErrorManager errorManager);

    /**
     * Return the user ErrorManager associated to the connector.
     * 
     * @return the user ErrorManager associated to the connector.
     */
    ErrorManager getErrorManager();
    
     /**
      * In ConnectorImpl this stays false until configure() has run. After that it follows the
      * advanced.session property, which is forced to "true" when a numeric advanced.sessionId is
      * given.
      */
     boolean isSessionActivated();
    
    /**
     * Return a copy of connector configuration properties;
     * 
     * @return a copy of connector configuration properties;
     * */
    Properties getProperties();
    
    /**
     * Return the number of requests (not acknowledged) in internal queue/list.
     *
     * @return the number of requests (not acknowledged) in internal queue/list.
     */
    int getWaitingRequests();

    /** Return this connector's name.
     * 
     * Note : The name used when instantiating the connector is returned.
     * When passed an empty string '', this method returns an empty string.
     * 
     * @return this connector's name.
     * */
    String getName();
    
    /**
     * @return the number of requests to be sent in one frame.
     */
    int getWindowSize();
    /**
     * @return the filter used on responses.
     */
    int getFilterType();
    /**
     * @param window the number of requests to be sent in one frame.
     */
    void setWindowSize(int window);
    /**
     * @param filter the filter to use on responses.
     */
    void setFilterType(int filter);
    /**
     * Declared public so it can be called through the interface, which widens the protected
     * Object.finalize. In ConnectorImpl it calls close(30000) when the connector is still open, so
     * it can block for the full wait plus about four seconds of thread shutdown.
     */
    void finalize();
}
