package fr.cytevio.util.mgs.internal;

import fr.cytevio.util.mgs.internal.message.RequestImpl;
import fr.cytevio.util.mgs.internal.mimetools.MimeDocument;
import fr.cytevio.util.mgs.message.Request;
import fr.cytevio.util.mgs.message.Response;

import java.util.LinkedList;

/**
 * MGS server communication facility.
 * <p>
 * This internal class defines all useful services of an MGS connector. This service is split into 3 threads.
 * <ul>
 *   <li> The manager receives all data from the server and do the user function with the data.
 *   <li> The request thread sends all request.
 *   <li> The notif thread is used to receive server asynchronous response as monitoring informations.
 * </ul>
 *   
 */
public class ConnectorInternal {

    /**
     * Values stored in failSafeMode. Entries 1 to 3 of FAIL_SAFE_MESSAGE line up with these codes,
     * and entry 0 is the common prefix.
     */
    public static final int NOT_ACKED_RESPONSE = 1;
    public static final int NOT_WELL_FORMED = 2;
    public static final int ERROR_MESSAGE_RECEIVED = 3;

    static final String[] FAIL_SAFE_MESSAGE = { "Switching to fail-safe mode: ",
        "a MGS response was not acked.", "invalid data received.", "an error message was received." };
    
    /** when no request available. */
    private static final String XML_EMPTY_FRAME = "";

    /** line separator appended to ack frames. */
    private static final String XML_RETURN = "\n";

    /** time to wait for a new request. */
    private static final int TIMEOUT_FOR_SENDING = 2000;

    /** MAX FRAME LENGTH. */
    private static final int MAX_FRAME_LENGTH = 50000;



    /** non-zero if failsafe mode on. */
    public int failSafeMode = 0;

    ConnectorImpl mgsConnector;
    Mode mode = null;
    boolean closed = false;

    private String sessionId = null;
    
    private ResponseHandler[] handlers = null; // the threads handlers.
    private RequestFifo requestList = new RequestFifo();  
    private ResponseFifo responseList = new ResponseFifo();
    private ResponseFifo managerList = new ResponseFifo();

    /**
     * Constructor of the mgs ConnectorImpl.
     * 
     * @param mgsConnector
     *            the mgs ConnectorImpl parent.
     */
    public ConnectorInternal(ConnectorImpl mgsConnector) {

        this.mgsConnector = mgsConnector;
        // The handler count is fixed here from getManagerThreads(). Each ResponseHandler starts
        // its thread in its constructor and blocks on responseList. With 0 threads nothing drains
        // responseList.
        handlers = new ResponseHandler[mgsConnector.getManagerThreads()];
        for (int i=0; i<mgsConnector.getManagerThreads(); i++)
            handlers[i] = new ResponseHandler(this, responseList, managerList);
        // Created last. It is given responseList, the queue the handlers consume.
        mode = ModeManager.create(mgsConnector, responseList);
    }

    /**
     * The result mnager invoke this method to get data from the connector.
     * 
     * @param doc
     *            the mime to analyse.
     */
    int parseResult(MimeDocument doc) {
        if (doc == null)
            return 0;
        return mode.parse(doc); // return the number of responses in one result.
    }


    /**
     * 
     * Enables or disables the confirmation mechanism.
     */
    public void setEnableAck(boolean ack) {
        if (mgsConnector.getRequestThread() != null)
            mgsConnector.getRequestThread().setEnableAck(ack);
    }



    /**
     * Passes the new timestamp flag to the request thread and wakes up threads waiting for requests.
     */
    public void setNewTimestamp(boolean b) {

        if (mgsConnector.getRequestThread() != null) {
		mgsConnector.getRequestThread().setNewTimestamp(b);
        }
        // Also wakes threads in waitIdlTime when the queue is empty.
        requestList.wakeUpEveryBody();
    }

    /**
     * Wait until the idle time has elapsed
     * or until a new request has been queued.
     */
    void waitIdlTime() {
        try {
            requestList.waitIdlTime();
        } catch (InterruptedException e) {
            // wait clears the interrupt status when it throws, and it is not restored here, so
            // callers see a normal return.
            return;
        }
    }
    
    boolean isClosed() {
        return closed;
    }

    
    Object[] getFrame() {

        return requestList.get();
    }

    /**
     * Add the specified Request to this connector, at the end of the FIFO.
     * @param request the request to add.
     */
    public void addRequest(Request request) {
        requestList.add(request);
    }

    public int getWaitingRequests() {
        // Unsent requests, responses awaiting a handler, and frames awaiting sending. close()
        // waits on this total.
        return requestList.size() + responseList.size() + managerList.size();
    }
    
    public void destroy() {
        // Must run only once: handlers is set to null at the end.
        for (int i=0; i<handlers.length; i++){
            handlers[i].interrupt();
            handlers[i] = null;
        }
        if (mode != null) {
            mode.destroy();
            mode = null;
        }
        handlers = null;
        closed = true;
	}
    
    /** Return the next response in the user response manager queue. */
    String getNextResponse() throws InterruptedException {
        return (String) managerList.get();
    }

    /**
     * This consumer fetches one-by-one the responses to be processed by the external responseManager
     * and queues the resulting ack frames.
     */
    private static class ResponseHandler extends Thread  {
        ResponseFifo in; // responses to handle 
        ResponseFifo out; // responses generated 

        private final ConnectorInternal owner;

        public ResponseHandler(ConnectorInternal internal, ResponseFifo in, ResponseFifo out) {
            super("ResponseHandler");
            owner = internal;
            this.in = in;
            this.out = out;
            setDaemon(true);
            start();
        }

        public void run() {
            
            while (!Thread.interrupted()) {
                try {
                    // wait until some data is available...
                    InternalResponse response = (InternalResponse)in.get();
                    String managed = "";
                    // ...then process it
                    try {
                        // An exception from the user Manager does not end the thread. failSafeMode
                        // is set and the empty frame in managed is still queued.
                        managed = manage(response);
                    } catch(RuntimeException re) {
                        re.printStackTrace();
                        owner.failSafeMode = NOT_ACKED_RESPONSE;
                        
                        // notify listeners
                        if (owner.mgsConnector.getLogger() != null) {
                            owner.mgsConnector.getLogger().warning("Exception raised by the manager");
                        }

                        // notify listeners
                        if (owner.mgsConnector.getErrorManager() != null) {
                            try {
                                owner.mgsConnector.getErrorManager().warning("Exception raised by the manager");
                            } catch(RuntimeException ee) {
                                if (owner.mgsConnector.getLogger() != null) {
                                    owner.mgsConnector.getLogger().warning("Pb while handling warning on ErrorManager: "+ee.getMessage());
                                }
                            
                            }
                        }
                    }
                    // collect last ack frame and send it to the transport thread
                    if (managed != null) {
                        // null means no ack is needed. An empty string is still queued.
                        out.add(managed);
                    }
                } catch(InterruptedException e) {
                    // InterruptedException cleared the interrupt status, so it is set again to
                    // leave the loop.
                    interrupt();
                } 
            }
            
            if (owner.mgsConnector.getLogger() != null) {
                owner.mgsConnector.getLogger().info("Manager thread ends");
            }

            
        }

        protected String manage(InternalResponse response) {
            // With no Manager set, toAck stays false, so any response needing an ack switches to
            // fail-safe.
            boolean toAck = false;
            // if host has a responseManager, post response, and analyse returned value.
            // Note: it posts a Response, not an InternalResponse implementation.     
            if (owner.mgsConnector.getResponseManager() != null) {
                toAck = owner.mgsConnector.getResponseManager().manage((Response)response);
                
            }
            // nothing to send back if the response doesn't need to be acknowledged.
            if (!response.hasToBeAcknowledged()) {
                return null;
            }
            //if response has to be ack and it's ok, get the ack message
            if (toAck) {
                String ackFrame = response.getAckFrame();
                if (ackFrame != null) {
                        return ackFrame + XML_RETURN;
                    }
            }
            
            // otherwise, start the fail safe mode.
            owner.failSafeMode = NOT_ACKED_RESPONSE;
            // An empty frame is still queued so that the out queue receives an entry.
            return XML_EMPTY_FRAME;
        }
    }


    /**
     * Requests waiting to be sent to the server.
     */
    private class RequestFifo {
        
        /**
         * Untyped list guarded by this object's monitor, as is requestToSend.
         */
        private LinkedList data = new LinkedList();
        private final StrBuffer requestToSend = new StrBuffer();
        
        public synchronized int size() {
            return data.size();
        }
        
        public synchronized void add(Object o) {
            data.add(o);
            notifyAll();
        }

        public synchronized void wakeUpEveryBody()  {
            notifyAll();
        }
        
        public synchronized void waitIdlTime() throws InterruptedException {
                if (data.size() == 0) {
                		// Returns after at most 2 s, or earlier on add or wakeUpEveryBody. It does
                		// not wait when requests are queued.
                		wait(TIMEOUT_FOR_SENDING);
                }
        }
        /**
         * 
         * @return  array containing xml frame to send to server (joint all available frames into one).
         */
        public synchronized Object[] get() {
        	// Index 0 holds the merged XML text and index 1 the attachments of every merged
        	// request. An empty queue gives "" and an empty list.
        	Object[] frame = new Object[2]; // content, attachment list
        	
        	
            frame[0] = XML_EMPTY_FRAME; //the xml frame
            frame[1] = new LinkedList(); //the attachment list
            
            if (data.size() == 0){
                return frame;
            }
            
                
            requestToSend.resetLength();
            RequestImpl request = null;
            // At least one request is always taken, and the length is checked only after
            // appending. So a frame can exceed the limit: 30000 plus 30000 chars go out together
            // as 60000.
            do {
                request = (RequestImpl) data.removeFirst();
                requestToSend.append(request.getFrame());
                ((LinkedList)frame[1]).addAll(request.getAttachmentList());
            } while (!(requestToSend.length > MAX_FRAME_LENGTH)
                 && !(data.size() == 0));
            
            frame[0] = requestToSend.toString(); 
            
            return frame;
        }
    }



	/**
	 * @return the sessionId
	 */
	synchronized String getSessionId() {
		return sessionId;
	}



	/**
	 * @param sessionId the sessionId to set
	 */
	synchronized void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
}
