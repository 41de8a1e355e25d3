/*
 * Checks that configuration mistakes are reported by configure(), not by ConnectorFactory.create.
 * configure() throws a RuntimeException whose message names the faulty setting. Each test starts
 * from a minimal set (service id 12 and two HTTP URLs), breaks one setting, and compares the exact
 * message. The settings come from a stored file or from in-memory Properties, for the default
 * connector or a named one. The last test also checks that file logging records the startup line
 * and the warning.
 */
package fr.cytevio.util.mgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * Configuration errors, reported through ConnectorFactory.create(...).configure() with the
 * library's own messages.
 */
public class ConnectorConfigurationTest {

    /**
     * The prefix lets one base serve both the default connector ("libmgs.") and a connector named
     * "a" ("libmgs.a.").
     */
    private static Properties base(String prefix) {
        Properties p = new Properties();
        p.setProperty(prefix + "sid", "12");
        p.setProperty(prefix + "mgs.messageUrl", "http://127.0.0.1:1/messages");
        p.setProperty(prefix + "mgs.notifUrl", "http://127.0.0.1:1/notifications");
        return p;
    }

    /**
     * Returns the message of the exception. fail() throws when configure() succeeds, so the final
     * return is never reached.
     */
    private static String configureError(Connector connector) {
        try {
            connector.configure();
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        fail("configure() accepted the settings");
        return null;
    }

    @Test
    public void missingSidIsRefusedFromAFile() throws Exception {
        Properties p = base("libmgs.");
        p.remove("libmgs.sid");
        File file = File.createTempFile("libmgs", ".properties");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        p.store(out, null);
        out.close();
        // The message quotes the full key "libmgs.sid", so a file is read with the default prefix.
        assertEquals("Service id (libmgs.sid) not specified.",
                configureError(ConnectorFactory.create(file.getPath())));
    }

    @Test
    public void missingMessageUrlIsRefusedForANamedConnector() {
        Properties p = base("libmgs.a.");
        p.remove("libmgs.a.mgs.messageUrl");
        // The message names the unprefixed key "mgs.messageUrl", and the transport is shown as
        // NONE because no protocol was set.
        assertEquals("Unknown protocol transport or problem configuring: NONE: Missing mgs.messageUrl property",
                configureError(ConnectorFactory.create(p, "a")));
    }

    @Test
    public void unsupportedUrlSchemeIsRefused() {
        Properties p = base("libmgs.");
        p.setProperty("libmgs.mgs.messageUrl", "ftp://127.0.0.1/messages");
        assertEquals("Unknown protocol transport or problem configuring: NONE: ftp://127.0.0.1/messages : unsupported protocol",
                configureError(ConnectorFactory.create(p)));
    }

    @Test
    public void unknownProtocolClassIsRefused() {
        Properties p = base("libmgs.");
        p.setProperty("libmgs.protocol", "NoSuchTransport");
        // The protocol value is upper-cased and looked up as a class in the transport package, so
        // "NoSuchTransport" becomes NOSUCHTRANSPORT.
        assertEquals("Unknown protocol transport or problem configuring: NoSuchTransport: Class not found fr.cytevio.util.mgs.transport.NOSUCHTRANSPORT",
                configureError(ConnectorFactory.create(p)));
    }

    @Test
    public void unknownModeIsRefused() {
        Properties p = base("libmgs.");
        p.setProperty("libmgs.mode", "nosuchmode");
        assertEquals("Unknown mode or problem configuring: nosuchmode: nosuchmode",
                configureError(ConnectorFactory.create(p)));
    }

    @Test
    public void fileLogTypeWritesTheLogFile() throws Exception {
        File log = File.createTempFile("libmgs", ".log");
        log.deleteOnExit();
        Properties p = base("libmgs.");
        p.setProperty("libmgs.log.type", "file");
        p.setProperty("libmgs.log.file.path", log.getPath());
        // The unknown mode makes configure() fail after the log file is opened. The file therefore
        // holds both the INFO line and the WARNING, each tagged with service id 12.
        p.setProperty("libmgs.mode", "nosuchmode");
        configureError(ConnectorFactory.create(p));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("libMGS/12: [INFO] LibMGS 1.0.0."));
        assertTrue(text, text.contains("libMGS/12: [WARNING] Incorrect configuration:Unknown mode or problem configuring: nosuchmode"));
    }
}
