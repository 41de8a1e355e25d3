package fr.cytevio.util.mgs.exception;

/**
 * libMGS recoverable exception that triggers Failsafe management.
 * 
 * libMGS detects a recoverable problem in the transport protocol.
 */
public class MGSTransportRecoverableException extends MGSRuntimeException {
    private static final long serialVersionUID = 1L;
    
    private static final String ERROR_MESSAGE = "Connection error : ";
    
    private Exception trigger = null;
    private boolean dataNotSent = false;

    /**
     * MGSTransportRecoverableException relying on Exception;
     */
    public MGSTransportRecoverableException(Exception e, boolean dataNotSent, String reason) {
        // The cause is kept only in trigger and is not passed to super, so getCause() is null.
        super(ERROR_MESSAGE + reason);
        trigger = e;
        this.dataNotSent = dataNotSent;
    }
    
    public Exception getTriggeringException() {
        // With no cause given this exception itself is returned, so the result is never null.
        if (trigger != null) return trigger;
        return this;
    }

    /**
     * Flag supplied by the thrower telling whether the data was left unsent.
     */
    public boolean dataHasNotBeenSent() {
        return dataNotSent;
    }
}
