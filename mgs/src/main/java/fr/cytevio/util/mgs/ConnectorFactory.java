package fr.cytevio.util.mgs;

import fr.cytevio.util.mgs.internal.ConnectorImpl;

import java.util.Properties;

/**
 * Connector factory.
 * The method 'create' returns a connector instance.
 * The returned connector is not configured yet and has no running thread.
 *
 * @see fr.cytevio.util.mgs.Connector
 *
 */
public final class ConnectorFactory {
    /**
     * Only static factory methods; no instances.
     */
    private ConnectorFactory() {
    }

    /**
     * Creates a connector configured to use the given file
     * object as a configuration file.
     * 
     * @param fileName
     *            the name of the configuration file.
     * @return a connector configured with the given file name.
     */
    public static Connector create(String fileName) {

        // An empty name means keys are read under the bare prefix, e.g. "libmgs.sid". The file is
        // not read here; configure() loads it.
        return new ConnectorImpl(fileName, "");
    }

    
    /** Creates a connector configured to use the given configuration file.
     *  The key of each property must be prefixed by the connector name followed by '.'.
     *  The prefix has a common beginning 'libmgs.'.
     */
    public static Connector create(String fileName, String connectorName) {

        // With connector name "a", the service id key becomes "libmgs.a.sid".
        return new ConnectorImpl(fileName, connectorName);
    }
    
    /**
     * Creates a connector configured with given properties.
     * The key of each property must be prefixed by 'libmgs.'.
     */
    public static Connector create(Properties properties) {
        // The given Properties are copied only when configure() runs, so changes made before that
        // are seen.
        return new ConnectorImpl(properties, "");
    }

    /** Creates a connector configured with given properties.
     *  The key of each property must be prefixed by the connector name followed by '.'.
     *  The prefix has a common beginning 'libmgs.'.
     */
    public static Connector create(Properties properties, String connectorName) {
        return new ConnectorImpl(properties, connectorName);
    }

}
