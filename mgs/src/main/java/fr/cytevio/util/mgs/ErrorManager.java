package fr.cytevio.util.mgs;

/**
 * Class Observer interface.
 * The methods error and warning are invoked by the connector.
 */
public interface ErrorManager {

    /**
     * Error reported by the connector.
     * @param cause error code.
     * @param i additional error information.
     * @param message error message.
     */
    void error(int cause, int i, String message);

    /**
     * Warning made by the connector
     * @param message warning message
     */
    void warning(String message);
}
