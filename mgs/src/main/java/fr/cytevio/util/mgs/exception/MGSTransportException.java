package fr.cytevio.util.mgs.exception;

/**
 * libMGS user configuration setting exception.
 * 
 * libMGS detects an unknown transport protocol or a problem in instanciating the protocol.
 */
public class MGSTransportException extends MGSRuntimeException {
    private static final long serialVersionUID = 1L;
    
    private static final String ERROR_MESSAGE = "Unknown protocol transport or problem configuring: ";
    
    /**
     * MGSTransportException with protocol and reason.
     */
    public MGSTransportException(String protocol, String reason) {
        // Message reads "Unknown protocol transport or problem configuring: p: r". ConnectorImpl
        // appends the connector name when it is not empty.
        super(ERROR_MESSAGE + protocol + ": " + reason);
    }
}
