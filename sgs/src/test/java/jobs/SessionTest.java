/*
 * Checks the ID_SESSION on the root of a sent frame. It is either the id the gateway issued when
 * the connector's notification stream asked for a new session, or a numeric id set in the
 * properties, which is passed through unchanged.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;

import java.util.Properties;

import org.junit.Test;

/** Frames carry the session that the gateway issued, or the one configured. */
public class SessionTest extends GatewayTestSupport {

    private String sessionOfFrame() {
        // ID_SESSION sits on the document element of the frame, not on SM_TEXT itself.
        return awaitReceived("SM_TEXT", e -> true).getOwnerDocument().getDocumentElement().getAttribute("ID_SESSION");
    }

    @Test
    public void framesCarryTheIssuedSession() {
        Properties p = http();
        p.setProperty("libmgs.advanced.session", "true");
        connect(p, new Recorder());
        await("a session id", () -> !gateway.sessions().isEmpty());
        connector.submit(RequestFactory.createSMText(1, "0600000001", "in session"));
        // The first id the gateway issued, since this connector opened the only notification
        // stream.
        assertEquals(gateway.sessions().get(0), sessionOfFrame());
    }

    @Test
    public void numericSessionIdIsUsedAsGiven() {
        Properties p = http();
        p.setProperty("libmgs.advanced.sessionId", "4242");
        connect(p, new Recorder());
        connector.submit(RequestFactory.createSMText(1, "0600000001", "in session"));
        assertEquals("4242", sessionOfFrame());
    }
}
