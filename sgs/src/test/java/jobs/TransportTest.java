/*
 * Runs one SM_TEXT round trip over each transport: HTTPS and TCP chosen from the URL scheme, and
 * HTTP or HTTPS transports chosen through libmgs.protocol by short or fully qualified class name.
 * One test sends an MMS with a non-ASCII subject through a named HTTP transport. Another checks
 * that an HTTPS transport refuses a certificate whose name does not match the host.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;
import fr.cytevio.util.mgs.mode.sgs.message.request.MultimediaMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** HTTPS, TCP and transports named by class send and receive for real. */
public class TransportTest extends GatewayTestSupport {
    static final String PASSWORD = "changeit";
    /**
     * Shared by every test of the class and made once before them.
     */
    static File keystore;

    /** A keystore made with the JDK's keytool while the tests run; it serves both sides. */
    @BeforeClass
    public static void makeKeystore() throws Exception {
        keystore = new File(Files.createTempDirectory("libmgs").toFile(), "gateway.jks");
        keystore.deleteOnExit();
        // A key pair for CN=localhost, valid two days, made with the keytool of the running JDK
        // found through java.home; its output goes to the test's console.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-storetype", "JKS", "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        // A non-zero exit leaves no usable keystore and every HTTPS test would fail, so the class
        // stops here.
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
    }

    private Properties https() throws Exception {
        // Only the message URL moves to HTTPS; notifications stay on the plain HTTP server started
        // before each test.
        int httpsPort = gateway.startHttps(0, keystore.getPath(), PASSWORD);
        Properties p = http();
        // localhost, the name the certificate holds
        p.setProperty("libmgs.mgs.messageUrl", "https://localhost:" + httpsPort + "/cgi-bin/messages.cgi");
        // The client is given the same keystore the gateway serves from, which holds the
        // certificate it will be shown.
        p.setProperty("libmgs.https.keystore", keystore.getPath());
        p.setProperty("libmgs.https.passwd", PASSWORD);
        return p;
    }

    private void sendsAndIsAcked(Properties p) {
        Recorder manager = new Recorder();
        connect(p, manager);
        // The text names the libmgs.protocol value when one is set, otherwise "its URL".
        connector.submit(RequestFactory.createSMText(1, "0612345678", "over " + p.getProperty("libmgs.protocol", "its URL")));
        manager.ack("TEXT", 1);
    }

    @Test
    public void httpsFromTheUrlScheme() throws Exception {
        sendsAndIsAcked(https());
    }

    @Test
    public void tcpFromTheUrlScheme() throws Exception {
        sendsAndIsAcked(tcp());
    }

    @Test
    public void httpTransportNamedByClass() {
        Properties p = http();
        // Same plain HTTP URLs; only the transport class changes.
        p.setProperty("libmgs.protocol", "HTTPJK2JREX");
        sendsAndIsAcked(p);
    }

    @Test
    public void httpJk2SendsMultipartText() {
        Properties p = http();
        p.setProperty("libmgs.protocol", "HTTPJK2JREX");
        Recorder manager = new Recorder();
        connect(p, manager);
        MultimediaMessage mms = RequestFactory.createMultimediaMessage(2, "0611111111");
        mms.setSubject("Été");
        mms.addAttachment("a.bin", "application/octet-stream", new ByteArrayInputStream(new byte[] {1}));
        connector.submit(mms);
        manager.ack("MMS", 2);
        assertEquals("Été", awaitReceived("MMS", e -> true).getAttribute("SUBJECT"));
    }

    @Test
    public void httpsRefusesACertificateOfAnotherHost() throws Exception {
        Properties p = https();
        p.setProperty("libmgs.mgs.messageUrl", p.getProperty("libmgs.mgs.messageUrl").replace("localhost", "127.0.0.1"));
        p.setProperty("libmgs.protocol", "HTTPSJK2JRE3");
        connect(p, new Recorder());
        connector.submit(RequestFactory.createSMText(1, "0612345678", "not for 127.0.0.1"));
        // The failure arrives as a warning through the ErrorManager, whose text includes the
        // exception's name.
        await("the refused handshake", () -> warnings.stream().anyMatch(w -> w.contains("SSLHandshakeException")));
        // No SM_TEXT was received: the handshake failed before any frame reached the gateway.
        assertTrue(gateway.received("SM_TEXT").isEmpty());
    }

    @Test
    public void httpsJk3Jre3NamedByClass() throws Exception {
        Properties p = https();
        p.setProperty("libmgs.protocol", "HTTPSJK3JRE3");
        sendsAndIsAcked(p);
    }

    @Test
    public void httpsJk2Jre3NamedByClass() throws Exception {
        Properties p = https();
        // The protocol may also be given as a fully qualified class name.
        p.setProperty("libmgs.protocol", "fr.cytevio.util.mgs.transport.HTTPSJK2JRE3");
        sendsAndIsAcked(p);
    }
}
