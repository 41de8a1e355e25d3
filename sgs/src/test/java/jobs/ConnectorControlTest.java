/*
 * Drives the connector's lifecycle against the test gateway. With request handling off, submitted
 * requests stay queued. close(timeout) returns false when they cannot drain, close() sends them
 * once handling resumes, and destroy() drops them. After each of these, submit throws
 * MGSRuntimeException. Other tests check that disabling acks stops ACK frames, that
 * advanced.threads sets the number of ResponseHandler threads, and that the log options decide
 * what reaches a caller's Logger.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.cytevio.util.mgs.exception.MGSRuntimeException;
import fr.cytevio.util.mgs.log.Logger;
import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;
import fr.cytevio.util.mgs.mode.sgs.message.request.MultimediaMessage;
import fr.cytevio.util.mgs.mode.sgs.message.response.DeliveryReceipt;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Request handling, acks, close, destroy, handler threads and logging. */
public class ConnectorControlTest extends GatewayTestSupport {

    private void submitText(int smid) {
        connector.submit(RequestFactory.createSMText(smid, "0612345678", "control"));
    }

    /**
     * Only MGSRuntimeException with exactly this message passes. Any other exception escapes and
     * fails the test.
     */
    private void assertSubmitRefused() {
        try {
            submitText(99);
            fail("a closed connector took a request");
        } catch (MGSRuntimeException e) {
            assertEquals("This connector is closed.", e.getMessage());
        }
        connector = null;
    }

    @Test
    public void heldRequestsAreCountedAndCloseTimesOut() throws Exception {
        connect(http(), new Recorder());
        connector.setRequestHandling(false);
        submitText(1);
        // Even after the sleep, the request is still counted as waiting because handling stays
        // off.
        Thread.sleep(2500);
        assertEquals(1, connector.getWaitingRequests());
        // close(1000) returns false once 1000 ms pass with the queue not empty, and the gateway
        // has received no SM_TEXT.
        assertFalse(connector.close(1000));
        assertTrue(gateway.received("SM_TEXT").isEmpty());
        assertSubmitRefused();
    }

    @Test
    public void closeWaitsForQueuedRequests() {
        connect(http(), new Recorder());
        connector.setRequestHandling(false);
        submitText(2);
        // Re-enabling handling before close() lets it drain the queue: one SM_TEXT arrives and the
        // waiting count drops to 0.
        connector.setRequestHandling(true);
        connector.close();
        assertEquals(1, gateway.received("SM_TEXT").size());
        assertEquals(0, connector.getWaitingRequests());
        assertSubmitRefused();
    }

    @Test
    public void destroyStopsAtOnce() {
        connect(http(), new Recorder());
        connector.setRequestHandling(false);
        submitText(3);
        // destroy() returns without sending the queued request.
        connector.destroy();
        assertTrue(gateway.received("SM_TEXT").isEmpty());
        assertSubmitRefused();
    }

    @Test
    public void disabledAcksLeaveReceiptsUnacked() throws Exception {
        Recorder manager = new Recorder();
        connect(http(), manager);
        connector.setEnableAck(false);
        submitText(4);
        manager.await(DeliveryReceipt.class, r -> r.getSmid() == 4);
        // Waiting 3 s after the receipt gives a late ACK time to show up. None is expected once
        // setEnableAck(false) has been called.
        Thread.sleep(3000);
        assertTrue(gateway.received("ACK").isEmpty());
    }

    private static int handlerThreads() {
        return (int) Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("ResponseHandler")).count();
    }

    @Test
    public void advancedThreadsStartsThatManyHandlers() {
        // Threads are counted by name across the whole JVM. Handlers left over from earlier tests
        // must end first, or they would be added to the expected 3.
        await("earlier handlers to end", () -> handlerThreads() == 0);
        Properties p = http();
        p.setProperty("libmgs.advanced.threads", "3");
        connect(p, new Recorder());
        assertEquals(3, handlerThreads());
    }

    @Test
    public void callersLoggerGetsWhatTheLogOptionsName() {
        List<String> lines = new CopyOnWriteArrayList<>();
        Properties p = http();
        p.setProperty("libmgs.log.showXml", "true");
        p.setProperty("libmgs.log.showMultipartHeaders", "true");
        p.setProperty("libmgs.log.showMultipartContent", "true");
        Recorder manager = new Recorder();
        connect(p, manager);
        // The logger is replaced after connect, so the asserted lines come from the MMS exchange.
        connector.setLogger(new Logger() {
            public void log(int priority, String message) {
                lines.add(message);
            }
        });
        MultimediaMessage mms = RequestFactory.createMultimediaMessage(5, "0612345678");
        mms.addAttachment("a.bin", "application/octet-stream", new ByteArrayInputStream(new byte[] {(byte) 0xCA, (byte) 0xFE}));
        connector.submit(mms);
        manager.ack("MMS", 5);

        // showXml logs each sent and received document behind "Sending:" and "Receiving:"
        // prefixes. The two header options log the sid header and the attachment name. The content
        // option logs the attachment bytes 0xCA, 0xFE as the hex text "CAFE".
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Sending:\n<?xml") && l.contains("<MMS ")));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Receiving:\n<?xml") && l.contains("TYPE=\"MMS\"")));
        assertTrue(lines.contains("HEADER <X-libsms-sid: 12>"));
        assertTrue(lines.contains("AttachmentHeader: Name: a.bin"));
        assertTrue(lines.contains("CAFE"));
    }
}
