package fr.cytevio.util.mgs.internal;

import fr.cytevio.util.mgs.Connector;
import fr.cytevio.util.mgs.ErrorManager;
import fr.cytevio.util.mgs.LibMGSVersion;
import fr.cytevio.util.mgs.Manager;
import fr.cytevio.util.mgs.exception.MGSRuntimeException;
import fr.cytevio.util.mgs.exception.MGSTransportException;
import fr.cytevio.util.mgs.internal.message.RequestImpl;
import fr.cytevio.util.mgs.log.Logger;
import fr.cytevio.util.mgs.log.MGSLogger;
import fr.cytevio.util.mgs.message.MultiRequest;
import fr.cytevio.util.mgs.message.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * MGS server communication facility.
 * <p>
 * This internal class defines all useful services of an MGS connector. This service is split into 3 threads.
 * <ul>
 *   <li> The manager receives all data from the server and do the user function with the data.
 *   <li> The request thread sends all request.
 *   <li> The notif thread is used to receive server asynchronous response as monitoring informations.
 * </ul>
 */
public class ConnectorImpl implements Connector {
    /** Key of property prefix. */
    public static final String PROPERTY_PREFIX = "libmgs";
    /** Key of the service identifier property. */
    public static final String SID_PROPERTY = "sid";
	/** Key of the protocol property. */
	public static final String PROTOCOL_PROPERTY = "protocol";        
    /** Key of the number of manager properties.*/
    public static final String THREADS_PROPERTY = "advanced.threads";
    /** Key of sessions property.*/
    public static final String SESSIONS_PROPERTY = "advanced.session";
    /** Key of session property.*/
    public static final String SESSION_ID_PROPERTY = "advanced.sessionId";
    /** Key of window property.*/
    public static final String WINDOW_PROPERTY = "advanced.window";
    /**
     * Key of the response filter property. Its integer value is combined with the other filter
     * sources by computeFilter; -1 adds no constraint.
     */
    public static final String FILTER_PROPERTY = "advanced.filter";
    
    /** The application name. */
    private static final String APP_NAME = "libMGS";

    private ErrorManager errorManager = null;

    private Manager responseManager = null;
    private MGSLogger logger = new MGSLogger();
    private NotifThread notifThread = null;
    private SendReceiveThread requestThread = null;
    private TransportProtocol transportProtocol;
    private ConnectorInternal connectorManager = null;
    private boolean closed = false;
    private int sid;
    private Properties properties = null;
    private String name = null;
    private String propertiesFileName = null;
	private int managerThreads = 1;
    private boolean activatedSession = false;
    /**
     * -1 until advanced.window is read or setWindowSize is called.
     */
    private int window = -1;
    private int filter = 0;
    /**
     * In the three sources below, -1 means the source adds no constraint. managerFilter starts at
     * 0, not -1, so until a Manager is set every computed filter is 0.
     */
    private int cfgFileFilter = -1;
    private int managerFilter = 0;
    private int setFilter = -1;
	

    /**
     * Constructor relying on the associated file name of the configuration and
     * the connector name. The connector is configured later by {@link #configure()}.
     * 
     * @param fileName
     *            the associated file name of the configuration.
     * @param connectorName
     *            the associated connector name.
     */
    public ConnectorImpl(String fileName, String connectorName) {
        propertiesFileName = fileName;
        name = connectorName;
    }

    
    /**
     * Constructor relying on the associated Properties passed in parameter
     * and the connector name. The connector is configured later by {@link #configure()}.
     * 
     * @param properties
     *            the associated properties for the configuration.
     * @param connectorName
     *            the associated connector name.
     */
    public ConnectorImpl(Properties properties, String connectorName) {

    	this.properties = properties;
    	name = connectorName;

    }


    /**
     * Configure the connector.
     */
    @Override
	public void configure() {
        try {
        	// The file name is used only when no Properties were given at construction.
        	if (properties == null)
        		configure(propertiesFileName, name);
        	else configure(properties, name);
            
        } catch (FileNotFoundException e) {
            // Checked I/O failures are rethrown unchecked with the same message.
            throw new MGSRuntimeException(e.getMessage());
        } catch (IOException e) {
            throw new MGSRuntimeException(e.getMessage());
        }
    }

    /**
     * Set the Logger to the connector from a user specified Logger.
     * 
     * @param newLogger
     *            the user Logger to set.
     */
    @Override
	public void setLogger(Logger newLogger) {
    	logger.setLogger(newLogger);
    }

    /**
     * Submit a request.
     * The method is asynchronous. The request is stored in a FIFO before sending. The request is sended by the async service.
     *  @param request the new request to send.
     */
    @Override
	public void submit(Request request) {        
        // Requires configure() to have run, since connectorManager is created there. Requests must
        // be RequestImpl instances because of the cast below.
        if (closed)
            throw new MGSRuntimeException("This connector is closed.");
        if (request == null)
            throw new MGSRuntimeException("Cannot send a null request.");
        
        ((RequestImpl)request).setFrame();

        // setFrame was called on the MultiRequest as a whole. After that only its parts are
        // queued, never the wrapper itself.
        if (!(request instanceof MultiRequest))
            connectorManager.addRequest(request);
        
        else {
        	// a multi-request is queued as its individual requests
            Request[] multiRequest = ((MultiRequest)request).get();
            for (int i = 0; i<multiRequest.length; i++) 
                connectorManager.addRequest(multiRequest[i]);
        }        
    }

    /**
     * Enables or disables the confirmation mechanism.
     */
    @Override
	public void setEnableAck(boolean on) {
        // Before configure() there is no request thread, and the setting is then dropped.
        if (closed)
            throw new MGSRuntimeException("This connector is closed.");
        
        connectorManager.setEnableAck(on);                        
    }
    
    /** Return the Logger associated to the Connector.
     * 
     * @return the Logger associated to the Connector.
     */
    @Override
	public MGSLogger getLogger() {
    	return logger;
    }
    
    /** Interrupt the connector's all thread. */
    @Override
	public void destroy() {
    	// Setting closed first makes submit refuse new requests at once. Unlike close(), queued
    	// requests are not waited for.
    	closed = true;
        logger.info("Trying to destroy the Connector...");
        // Forced to 0 while shutting down. getFilterType recomputes it if the Manager's filter
        // later differs from the stored one.
        filter = Manager.FILTER_NONE;
        try {
            // Order matters: notif thread, then request thread, each followed by a 2 s pause, then
            // handlers and mode. An interrupt during a pause skips the remaining steps, including
            // connectorManager.destroy().
            notifThread.interrupt();
            Thread.sleep(2000);
            requestThread.interrupt();
            Thread.sleep(2000);
            connectorManager.destroy();
            logger.info("...Connector destroyed");
        } catch (InterruptedException e) {
            logger.error("...Connector destroy operation interrupted!");
        }
    }
    
    /**
     * Close the connector. 
     * All requests waiting or outstanding are finished, but no more requests are accepted.
     * Blocks until all requests have finished.
     */
    @Override
	public void close() {
        closed = true;
        logger.info("Trying to close the Connector...");
        filter = Manager.FILTER_NONE;
        
        try {
        	// Polls every 2 s with no upper bound. It waits forever if the count (unsent requests
        	// plus both response queues) never reaches zero.
        	while(connectorManager.getWaitingRequests() != 0)
                Thread.sleep(2000);
            notifThread.interrupt();
            Thread.sleep(2000);
            requestThread.interrupt();
            Thread.sleep(2000);
            connectorManager.destroy();
            logger.info("...Connector closed");
        } catch (InterruptedException e) {
            logger.error("...Connector close operation interrupted!");
        }
    }
    
    /**
     * Close the connector. 
     * Waits at most the specified time for waiting or outstanding requests to finish;
     * no more requests are accepted by the connector.
     * @param timeInMs the time of the timeout
     * @return true if no more request running.
     */
    @Override
	public boolean close(long timeInMs) {
    	
        closed = true;
        logger.info("Trying to close the Connector...");
        filter = Manager.FILTER_NONE;
        
        try {
        	// The wait runs in whole 2 s steps. For 5000 ms the counter goes 3000, 1000, -1000, so
        	// there are three sleeps (6 s) before the 4 s shutdown. Zero or negative means no
        	// wait.
        	long counter = timeInMs;
            while((connectorManager.getWaitingRequests() != 0) && (counter>0)) {
                Thread.sleep(2000);
                counter = counter - 2000 ;
            }
            
            notifThread.interrupt();
            Thread.sleep(2000);
            requestThread.interrupt();
            Thread.sleep(2000);
            connectorManager.destroy();
            logger.info("...Connector closed");
        } catch (InterruptedException e) {
            logger.error("...Connector close operation interrupted!");
        }
        // Read after destroy(). It is true only if all three internal queues are empty.
        return (connectorManager.getWaitingRequests() == 0);
    }
    
    /* (non-Javadoc)
	 * @see fr.cytevio.util.mgs.Connector#setRequestHandling(boolean)
	 */
	public void setRequestHandling(boolean value) {
		// Requires configure(), which creates the request thread.
		requestThread.setRequestHandling(value);
	}
    /**
     * {@inheritdoc}
     */
    @Override
	public int getSid() {
        return sid;
	}

    
    /**
     * Give to the connector the link to the user Manager.
     * 
     * @param manager
     *            the user Manager to set.
     */
    @Override
	public void setResponseManager(Manager manager) {
        responseManager = manager;
        // manager must be non-null. Its filter is captured now, and getFilterType rechecks it
        // later.
        managerFilter = manager.getFilterType();
        computeFilter();
    }

    /**
     * Return the Manager associated to the Connector.
     * 
     * @return the Manager associated to the Connector.
     */
    @Override
	public Manager getResponseManager() {
        return responseManager;
    }
    
    /**
     * Set the user ErrorManager in the connector.
     * 
     * @param manager the user ErrorManager.
     */
    @Override
	public void setErrorManager(ErrorManager manager) {
        errorManager = manager;
    }
    
    /**
     * Return the user ErrorManager associated to the connector.
     * 
     * @return the user ErrorManager associated to the connector.
     */
    @Override
	public ErrorManager getErrorManager() {
        return errorManager;
    }

	/**
	 * @return number of response handler threads started in parallel.
	 */
	public synchronized int getManagerThreads() {
        return managerThreads;
    }

    @Override
	public boolean isSessionActivated() {
        return activatedSession;
    }
    
    
    
    /** {@inheritdoc} */
    @Override
	public Properties getProperties() {
    	Properties p = new Properties();
    	// Requires configure() first when the connector was built from a file name, since
    	// properties is null until then.
    	p.putAll(properties);
    	return p;
    }
    
    
    /**
     * {@inheritdoc}
     */
    @Override
	public int getWaitingRequests(){
    	return connectorManager.getWaitingRequests();
    }

    /** {@inheritdoc} */
    @Override
	public String getName() {
    	return name;
    }
    
    /** {@inheritdoc} */
    @Override
	public int getWindowSize() {
    	return window;
    }
    
    /** {@inheritdoc} */
    @Override
	public int getFilterType() {
    	// The Manager's filter may change at any time, so it is compared and recombined on each
    	// read.
    	if (responseManager != null && responseManager.getFilterType() != managerFilter) {
    	    managerFilter = responseManager.getFilterType();
            computeFilter();
    	}
    	return filter;
    }
    
    /** {@inheritdoc} */
    @Override
	public void setWindowSize(int window) {
    	this.window = window;
    }
    
    /** {@inheritdoc}*/
    @Override
	public void setFilterType(int filter) {
    	// Passing -1 removes this source from the combination.
    	setFilter = filter;
        computeFilter();
    }
    
    /** {@inheritdoc} */
    @Override
	public void finalize() {
        if (!closed) {
            this.close(30000);
        }
    }
    
    public TransportProtocol getTransportProtocol() {
    	return transportProtocol;
	}

	public ConnectorInternal getInternal() {
		return connectorManager;
	}

	public SendReceiveThread getRequestThread() {
		return requestThread;
	}

	public NotifThread getNotifThread() {
		return notifThread;
	}

    /**
     * Configure asynchronous service from specified configuration file.
     * 
     * @param fileName
     *            the configuration file name.
     */
    private void configure(String fileName, String appName) throws FileNotFoundException, IOException {

        // Replaced by a copy in initParameters anyway.
        properties = new Properties();
        InputStream in = new FileInputStream(new File(fileName));
        try {
            properties.load(in);
        } finally {
            // Closed even when load throws.
            in.close();
        }
        
        initParameters(properties, appName);
    }
    
    private void configure(Properties props, String appName) {
    	
    	initParameters(props, appName);
    }
    
    /**
     * Sources that are not -1 are ANDed together. For file 6, manager -1 and setFilterType 3, the
     * filter is 6 & 3 = 2. When all three are -1 it is -1.
     */
    private synchronized void computeFilter() {
	    if (cfgFileFilter == -1 && managerFilter == -1 && setFilter == -1) {
	        filter = -1; // no filtrering.
	    } else {
	        int theFilter = -1;
	        boolean set = false;
	        if (cfgFileFilter != -1) {
	            theFilter = cfgFileFilter;
	            set = true;
	        }
	        
	        if (managerFilter != -1) {
	            if (set) {
	                theFilter = (theFilter & managerFilter);
	            } else {
	                theFilter = managerFilter;
	                set = true;
	            }
	        }
	        
	        if (setFilter != -1) {
	            if (set) {
	                theFilter = (theFilter & setFilter);
	            } else {
	                theFilter = setFilter;
	                set = true;
	            }
	        }
	        filter = theFilter;
	    }
    }


    /**
     * Initialize parameters of the connector from specified configuration
     * Properties.
     * 
     * @param proper
     *            the configuration Properties.
     */
    private synchronized void initParameters(Properties proper, String appname) {
		String property;
		String protocol = "";
		
		// work on a copy of the given properties.
		properties = new Properties();
		properties.putAll(proper);
		
		name = appname;
		// e.g. "libmgs.a." for name "a".
		String connectorName = makePropertyPrefix(appname);
				
        try {
            property = properties.getProperty(connectorName + SID_PROPERTY);
            if (property == null) {
                String errorMessage = "Service id ("
                    + connectorName + SID_PROPERTY + ") not specified.";
                throw new MGSRuntimeException(errorMessage);
            }
            
            // A non-numeric sid throws NumberFormatException. The RuntimeException handler below
            // logs and rethrows it.
            property = property.trim(); 
            sid = Integer.parseInt(property);
            
            // For sid "12" this stores "libMGS/12". It is set before logger.init, which receives
            // these properties.
            properties.setProperty("appname", APP_NAME + "/"
                + property);

            logger.init(properties, connectorName);
            logger.info("Configuring " + appname + " Connector...");

            // Configuration fails when META-INF/LIBMGS.DATA cannot be read.
            if (LibMGSVersion.getVersion() == null) {
                throw new MGSRuntimeException("LibMGS version could not be found.");
            }
            
            logger.info("LibMGS " + LibMGSVersion.getVersion() + ".");

            // null when the key is absent; passed on as is.
            protocol = properties.getProperty(connectorName + PROTOCOL_PROPERTY);
            
            transportProtocol = TransportProtocolManager.get(protocol, connectorName, properties, this);

            
            // initialise the list of requests and responses.
                        
            // the parallel configuration properties are read.
            property = properties.getProperty(connectorName + THREADS_PROPERTY);
            if (property != null) {
                // A non-numeric value propagates to the RuntimeException handler below.
                managerThreads = Integer.parseInt(property.trim());
            }

            if (connectorManager == null) {
                // Created only once, so reconfiguring keeps the same queues and handlers. It sizes
                // its handler array from getManagerThreads(), read just above.
                connectorManager = new ConnectorInternal(this);
            }

            // Must follow the creation of connectorManager, since a session id is stored on it.
            updateManagersProperties(properties, connectorName);
            
            // start handler threads.
            if (requestThread == null || !requestThread.isAlive()) {
                requestThread = new SendReceiveThread(this);
                requestThread.setDaemon(true);
                requestThread.start();
            }

            if ((notifThread == null || !notifThread.isAlive())) {
                notifThread = new NotifThread(this);
                notifThread.setDaemon(true);
                notifThread.start();
            }

            logger.info("..." + appname + " configured");
         
        } catch (MGSTransportException e) {
            String errorMessage = e.getMessage();
            if  (!appname.equals(""))
            	errorMessage += " for " + appname + " Connector";
            logger.warning(errorMessage);
            throw e;
        } catch (RuntimeException e) {
            String errorMessage = "Incorrect configuration";
            if  (!appname.equals(""))
            	errorMessage += " for " + appname + " Connector";
            logger.warning(errorMessage + ":"+ e.getMessage());
            throw e;
            
        }        
    }
    
    /**
     * null or "" gives "libmgs."; "a" gives "libmgs.a.".
     */
    static String makePropertyPrefix(String appname) {
    	String connectorName = PROPERTY_PREFIX+".";
    	if (appname != null && !appname.equals("")) {
                connectorName = connectorName + appname + ".";
            }
        return connectorName;
    }
    

    private void updateManagersProperties(Properties props, String connectorName) {

		String property;
		String sessionId = getSessionId(connectorName, props);
		if (sessionId != null) {
			// A valid session id turns sessions on by writing "true" into the copied properties.
			connectorManager.setSessionId(sessionId);
			props.put(connectorName + SESSIONS_PROPERTY, "true");
		}
		
		if (props.getProperty(connectorName + SESSIONS_PROPERTY) != null) {
		    // Any value other than "true" (ignoring case) gives false.
		    activatedSession = Boolean.valueOf(props.getProperty(connectorName + SESSIONS_PROPERTY).trim()).booleanValue();
		} else activatedSession = false;
				
		property = props.getProperty(connectorName + WINDOW_PROPERTY);
        if (property != null) {
            window = Integer.parseInt(property.trim());
        }
        
        property = props.getProperty(connectorName + FILTER_PROPERTY);
        if (property != null) {
            // Triggers a recombination with the Manager and setFilterType sources.
            cfgFileFilter = Integer.parseInt(property.trim());
            computeFilter();
        }
    }

    /**
     * to have the id of session.
     * @param connectorName
     * @param props
     * @return the id's session, or null if missing or not numeric.
     */
    private String getSessionId(String connectorName, Properties props) {
        String id = null;
        if (props.getProperty(connectorName + SESSION_ID_PROPERTY) != null) {
            try {
                // Parsed only to validate. The trimmed string is kept, so "0042" stays "0042". An
                // invalid id is logged and null is returned.
                Long.parseLong(props.getProperty(connectorName + SESSION_ID_PROPERTY).trim());
                id = props.getProperty(connectorName + SESSION_ID_PROPERTY).trim();
            } catch (NumberFormatException e) {
                logger.warning("Set sessionId : cannot set invalid ID ("+props.getProperty(connectorName + SESSION_ID_PROPERTY).trim()+")");
            }
            return id;
        }
        return null;
    }

    
}
