package fr.cytevio.util.mgs;

/**
 * Class Observer interface.
 * The methods error and warning are invoked by the connector.
 */
public interface ErrorManager {

    /**
     * Error reported by the connector.
     * @param cause error code.
     * @param type additional error information: the error type.
     * @param message error message.
     */
    void error(int cause, int type, String message);

    /**
     * Warning made by the connector
     * @param message warning message
     */
    void warning(String message);
}
