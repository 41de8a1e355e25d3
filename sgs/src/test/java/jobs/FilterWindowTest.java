/*
 * Checks the FILTER and WINDOW attributes on frames sent to the gateway, and what the gateway then
 * sends back. A Manager that overrides only manage(SMMO) leads to FILTER 1 and no RESULT replies.
 * advanced.filter sets the starting type and setFilterType replaces it. advanced.window 1 limits
 * each reply to one SM_MO.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.cytevio.util.mgs.mode.sgs.Manager;
import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;
import fr.cytevio.util.mgs.mode.sgs.message.response.SMMO;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** The FILTER and WINDOW that frames carry, and what the gateway then holds back. */
public class FilterWindowTest extends GatewayTestSupport {

    @Test
    public void managerOverridesSetTheFilterAndReceiptsAreHeldBack() {
        List<SMMO> mos = new CopyOnWriteArrayList<>();
        // Only manage(SMMO) is overridden. With this Manager the first frame carries FILTER="1",
        // and no receipt reaches the Manager.
        connect(http(), new Manager() {
            public boolean manage(SMMO mo) {
                mos.add(mo);
                return true;
            }
        });
        connector.submit(RequestFactory.createSMText(3, "0600000001", "with a receipt"));
        awaitReceived("SM_TEXT", e -> true);
        gateway.injectSmMo(SID, "0600000002", "30000", "mo");

        await("the SMS MO", () -> mos.size() == 1);
        assertEquals("1", gateway.frames().get(0).root.getAttribute("FILTER"));
        // SM_TEXT 3 was sent, yet no reply carries a RESULT.
        assertTrue(gateway.replies().stream().noneMatch(r -> r.contains("<RESULT")));
    }

    @Test
    public void advancedFilterAndSetFilterTypeCombineWithTheManager() {
        Properties p = http();
        p.setProperty("libmgs.advanced.filter", "3");
        connect(p, new Recorder());
        // advanced.filter=3 is read at configuration, and setFilterType(2) then replaces it for
        // later frames.
        assertEquals(3, connector.getFilterType());
        connector.setFilterType(2);
        assertEquals(2, connector.getFilterType());
        connector.submit(RequestFactory.createSMText(4, "0600000001", "filtered"));
        // FILTER sits on the document root of the frame holding SM_TEXT 4, not on the SM_TEXT
        // element itself.
        assertEquals("2", awaitReceived("SM_TEXT", e -> true).getOwnerDocument().getDocumentElement().getAttribute("FILTER"));
    }

    @Test
    public void windowLimitsTheResponsesOfAReply() {
        Properties p = http();
        p.setProperty("libmgs.advanced.window", "1");
        Recorder manager = new Recorder();
        connect(p, manager);
        for (int i = 0; i < 3; i++) {
            // All three MOs are queued at the gateway before the connector asks for them, so the
            // window decides how many come back per reply.
            gateway.injectSmMo(SID, "061000000" + i, "30000", "mo " + i);
        }

        for (int i = 0; i < 3; i++) {
            String msisdn = "061000000" + i;
            manager.await(SMMO.class, m -> m.getMsisdn().equals(msisdn));
        }
        assertEquals("1", gateway.frames().get(0).root.getAttribute("WINDOW"));
        assertTrue(gateway.replies().stream().anyMatch(r -> r.contains("MTC=\"1\"")));
        // Splitting on "<SM_MO" gives at most two pieces, so no reply holds more than one SM_MO.
        assertTrue(gateway.replies().stream().allMatch(r -> r.split("<SM_MO").length <= 2));
    }
}
