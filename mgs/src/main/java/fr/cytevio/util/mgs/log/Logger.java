package fr.cytevio.util.mgs.log;

/**
 * Interface for loggers
 */
public interface Logger {
    /**
     * FileLogger maps any other value to the DEBUG label.
     */
    static final int EMERG = 0;
    static final int ALERT = 1;
    static final int CRIT = 2;
    static final int ERROR = 3;
    static final int WARNING = 4;
    static final int INFO = 6;
    static final int DEBUG = 7;
    
    /**
     * Log the given message with the given priority.
     *
     * @param priority priority of the message
     * @param message  message to log
     */
    void log(int priority, String message);
}
