/*
 * Injects an SMS MO, then checks its fields at the Manager and the ACK back at the gateway. It
 * then replies to the MO and checks the reply's routing attributes, and makes sure a reply that
 * was only prepared is never sent.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMText;
import fr.cytevio.util.mgs.mode.sgs.message.response.SMMO;

import org.junit.Test;
import org.w3c.dom.Element;

/** An SMS MO reaches the Manager, is acked, and its reply goes back to the phone. */
public class SmsMoTest extends GatewayTestSupport {

    @Test
    public void moIsAckedAndReplied() {
        Recorder manager = new Recorder();
        connect(http(), manager);
        // The text holds a non-ASCII letter, checked below to come through unchanged.
        gateway.injectSmMo(SID, "0699887766", "30000", "HELLO café");

        SMMO mo = manager.await(SMMO.class, m -> m.getMsisdn().equals("0699887766"));
        assertEquals("HELLO café", mo.getMessage());
        assertEquals("30000", mo.getShortNumber());
        awaitReceived("ACK", e -> e.getAttribute("TYPE").equals("MO") && e.getAttribute("MSISDN").equals("0699887766"));

        // replyPrepare only builds the SMText addressed to the sender; nothing submits it, which
        // the last assertion checks.
        SMText prepared = mo.replyPrepare(41, "not sent");
        assertEquals("0699887766", prepared.getMsisdn());
        mo.reply(42, "Thanks");
        Element reply = awaitReceived("SM_TEXT", e -> e.getAttribute("SMID").equals("42"));
        assertEquals("0699887766", reply.getAttribute("MSISDN"));
        // The reply is routed back through the short number, MOID and channel the MO arrived with.
        assertEquals("30000", reply.getAttribute("MOSN"));
        assertEquals(Integer.toString(mo.getMOID()), reply.getAttribute("MOID"));
        assertEquals("SMS", reply.getAttribute("CHANNEL"));
        assertEquals("Thanks", reply.getTextContent());
        assertTrue(gateway.received("SM_TEXT").stream().noneMatch(e -> e.getAttribute("SMID").equals("41")));
    }
}
