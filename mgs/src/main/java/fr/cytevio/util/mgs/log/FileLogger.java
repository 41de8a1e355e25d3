/*
 * Appends timestamped, level-tagged lines to the file named by the connector's log path property.
 * The constructor opens that file once in append mode and keeps the stream for every later call.
 * Each log call maps the priority to a tag, formats "date appname: [LEVEL] message" and writes it,
 * falling back to standard error when no stream is held.
 */
package fr.cytevio.util.mgs.log;

import fr.cytevio.util.mgs.exception.MGSRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class FileLogger implements Logger {
    private Properties properties;
    private File fileLog;
    private FileOutputStream fos;
    private String appname;

    /**
     * Creates a file logger based on connector properties.
     * 
     * @param properties {@link Properties}
     * Properties Map
     * @param connectorName String
     * @throws MGSRuntimeException in case of file or arguments problem.
     */
    public FileLogger(Properties properties, String connectorName) {
        this.properties = properties;
        // The connector name is prefixed with no separator, so "smsc." gives the key
        // "smsc.log.file.path".
        String logFilePathProp = connectorName + "log.file.path";
        if (!properties.containsKey(logFilePathProp)) {
            throw new MGSRuntimeException("File logger could not be created: " + logFilePathProp + " property is not set");
        }

        String filePath = properties.getProperty(logFilePathProp).trim();
        // When appname is unset, string concatenation prints "null" in every line.
        appname = properties.getProperty("appname");

        try {
            fileLog = new File(filePath);
            // Passing true appends to an existing file instead of truncating it.
            fos = new FileOutputStream(filePath, true);
        } catch (IOException ioe) {
            throw new MGSRuntimeException("File logger could not be created: "
                    + ioe.getMessage());
        }
    }

    /**
     * Logs the given message with the given priority.
     *
     * @param priority priority of log.
     * @param message  message to log.
     */
    public void log(int priority, String message) {
        String level = "";

        switch (priority) {
        case EMERG:
            level = "[EMERG] ";
            break;
        case ALERT:
            level = "[ALERT] ";
            break;
        case CRIT:
            level = "[CRIT] ";
            break;
        case ERROR:
            level = "[ERROR] ";
            break;
        case WARNING:
            level = "[WARNING] ";
            break;
        case INFO:
            level = "[INFO] ";
            break;
        case DEBUG:
            level = "[DEBUG] ";
            break;
        // Priorities matching no level constant, such as 5 (between WARNING 4 and INFO 6), are
        // tagged as DEBUG.
        default:
            level = "[DEBUG] ";
            break;
        }

        try {
            String log = getDate() + " " + appname + ": " + level + message + "\n";

            if (fos != null) {
                // getBytes uses the platform default charset.
                fos.write(log.getBytes());
            } else {
                System.err.println(log);
            }
        } catch (IOException ioe) {
            // Write failures are reported on standard error and never reach the caller.
            System.err.println(ioe.getMessage());
        }
    }
    
    private String getDate(){
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; the day
        // is unpadded and hours run 0 to 23.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy HH:mm:ss");
        return sdf.format(new Date());
    }
}
