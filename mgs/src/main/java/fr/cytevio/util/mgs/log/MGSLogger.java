package fr.cytevio.util.mgs.log;

import java.util.Properties;

/**
 * Wrapper for all kind of loggers
 */
public class MGSLogger implements Logger {
    /**
     * Stays null until init() finds a "file" log type or setLogger() is called. Until then every
     * logging method does nothing.
     */
    private Logger logger = null;

    /**
     * Inits the logger by instantiating the specific one (log via file).
     *
     * @param properties Properties
     * @param connectorName String
     */
    public void init(Properties properties, String connectorName) {
        // Connector name and key are joined with no separator, so the name must carry its own
        // trailing "." if one is wanted.
        String logType = properties.getProperty(connectorName + "log.type");
        
        // Matching ignores case and surrounding spaces. Any other value leaves the current logger
        // untouched rather than clearing it.
        if((logType != null) && (logType.toLowerCase().trim().equals("file"))){
          logger = new FileLogger(properties, connectorName);  
        }
    }

    /**
     * Logs the given message with DEBUG level.
     *
     * @param message to log
     */
    public void debug(String message) {
        if (logger != null) {
            logger.log(DEBUG, message);
        }
    }

    /**
     * Logs the given message with INFO level.
     *
     * @param message to log
     */
    public void info(String message) {
        if (logger != null) {
            logger.log(INFO, message);
        }
    }

    /**
     * Logs the given message with WARNING level.
     *
     * @param message to log
     */
    public void warning(String message) {
        if (logger != null) {
            logger.log(WARNING, message);
        }
    }

    /**
     * Logs the given message with ERROR level.
     *
     * @param message to log
     */
    public void error(String message) {
        if (logger != null) {
            logger.log(ERROR, message);
        }
    }

    /**
     * Logs the given message with ALERT level.
     *
     * @param message to log
     */
    public void alert(String message) {
        if (logger != null) {
            logger.log(ALERT, message);
        }
    }

    /**
     * Logs the given message with CRITICAL level.
     *
     * @param message to log
     */
    public void critical(String message) {
        if (logger != null) {
            logger.log(CRIT, message);
        }
    }

    /**
     * Logs the given message with EMERGENCY level.
     *
     * @param message to log
     */
    public void emergency(String message) {
        if (logger != null) {
            logger.log(EMERG, message);
        }
    }
    
    /**
     * Use the corresponding logger log method with given priority level.
     */
    public void log(int pri, String msg) {
        if (logger != null) {
            logger.log(pri, msg);
        }
    }

    /**
     * Sets the underlying logger.
     */
    public void setLogger(Logger logger) {
        // Replaces whatever init() installed. Passing null turns logging off.
        this.logger = logger;
    }
}
