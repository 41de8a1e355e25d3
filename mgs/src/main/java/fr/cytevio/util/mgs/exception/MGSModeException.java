package fr.cytevio.util.mgs.exception;

/**
 * libMGS user configuration setting exception.
 * 
 * libMGS detects an unknown mode or a problem in instanciating the mode.
 */
public class MGSModeException extends MGSRuntimeException {
    private static final long serialVersionUID = 1L;
    
    
    private static final String ERROR_MESSAGE = "Unknown mode or problem configuring: ";
    
    /**
     * MGSModeException with mode and reason.
     */
    public MGSModeException(String mode, String reason) {
        // With mode m and reason r the message reads "Unknown mode or problem configuring: m: r".
        super(ERROR_MESSAGE + mode + ": " + reason);
    }
}
