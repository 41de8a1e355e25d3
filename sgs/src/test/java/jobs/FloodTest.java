/*
 * Drives SM_FLOOD, REQ_FLOOD, STATUS and DELETE requests through a connected connector. Each test
 * checks the Ack that reaches the Recorder and the elements the Gateway parsed from the frames.
 * Each test connects with the response filter switched off, submits, waits for the flood Ack, then
 * reads the SM_FLOOD elements of one FLOOD_ID in arrival order. Assertions on chunk positions
 * therefore rely on the chunks reaching the gateway in the order they were built.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import fr.cytevio.util.mgs.mode.sgs.Manager;
import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;
import fr.cytevio.util.mgs.mode.sgs.message.request.FloodRequest;
import fr.cytevio.util.mgs.mode.sgs.message.request.SMFlood;
import fr.cytevio.util.mgs.mode.sgs.message.response.Ack;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Element;

/** Floods from a map and from files, then flood, status and delete requests. */
public class FloodTest extends GatewayTestSupport {

    private Recorder connectWithoutResponses() {
        Recorder manager = new Recorder();
        connect(http(), manager);
        // Acks are written into each gateway reply whatever the FILTER, so the tests below can
        // still await them after the filter is switched off here, after connect.
        connector.setFilterType(Manager.FILTER_NONE);
        return manager;
    }

    /**
     * Collects the SM_FLOOD elements of one flood across all frames received, in the order the
     * Gateway received them; chunks of other flood ids are skipped.
     */
    private List<Element> floodElements(String id) {
        List<Element> found = new ArrayList<>();
        for (Element e : gateway.received("SM_FLOOD")) {
            if (e.getAttribute("FLOOD_ID").equals(id)) {
                found.add(e);
            }
        }
        return found;
    }

    @Test
    public void mapFloodIsSplitInChunksOfAThousand() {
        Recorder manager = connectWithoutResponses();
        Map<Integer, String> numbers = new HashMap<>();
        // Keys 1 to 2500 go in as the SMIDs, each with a distinct ten-digit number.
        for (int i = 1; i <= 2500; i++) {
            numbers.put(i, "06" + (10000000 + i));
        }
        connector.submit(RequestFactory.createSMFlood(77, "Sale today", numbers));

        // The gateway adds every NUM of the id to its list and acks only on the chunk carrying
        // TO_FOLLOW="no", so COUNT 2500 shows that no chunk was lost on the way.
        Ack ack = manager.await(Ack.class, a -> a.getType().equals(SMFlood.EXPECTED_ACK_TYPE));
        assertEquals(77, ack.getId());
        assertEquals(2500, ack.getCount());
        List<Element> parts = floodElements("77");
        // Five elements: the message first, then numbered chunks of 1000, 1000 and 500, then the
        // closing chunk.
        assertEquals(5, parts.size());
        assertEquals("Sale today", parts.get(0).getElementsByTagName("MESSAGE").item(0).getTextContent());
        assertEquals(1000, parts.get(1).getElementsByTagName("NUM").getLength());
        assertEquals(1000, parts.get(2).getElementsByTagName("NUM").getLength());
        assertEquals(500, parts.get(3).getElementsByTagName("NUM").getLength());
        assertEquals("no", parts.get(4).getAttribute("TO_FOLLOW"));
    }

    @Test
    public void fileFloodStartsAtTheFirstSmid() throws Exception {
        Recorder manager = connectWithoutResponses();
        File message = File.createTempFile("flood", ".txt");
        File numbers = File.createTempFile("flood", ".numbers");
        message.deleteOnExit();
        numbers.deleteOnExit();
        // Files.write ends each line with a separator; the MESSAGE checked below holds the two
        // lines joined by a single newline.
        Files.write(message.toPath(), List.of("Sale", "today"));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 1500; i++) {
            lines.add("07" + (10000000 + i));
        }
        Files.write(numbers.toPath(), lines);

        SMFlood flood = RequestFactory.createSMFlood(78, message.getPath(), numbers.getPath());
        flood.setFirstSmid(100);
        connector.submit(flood);

        assertEquals(1500, manager.await(Ack.class, a -> a.getType().equals("FLOOD")).getCount());
        List<Element> parts = floodElements("78");
        assertEquals("Sale\ntoday", parts.get(0).getElementsByTagName("MESSAGE").item(0).getTextContent());
        Element first = (Element) parts.get(1).getElementsByTagName("NUM").item(0);
        assertEquals("100", first.getAttribute("SMID"));
        assertEquals("0710000000", first.getAttribute("MSISDN"));
        assertEquals("101", ((Element) parts.get(1).getElementsByTagName("NUM").item(1)).getAttribute("SMID"));
        // The second numbered chunk starts at 1100 = 100 + 1000, which shows the first one held
        // exactly 1000 numbers and that SMIDs carry on across chunks.
        assertEquals("1100", ((Element) parts.get(2).getElementsByTagName("NUM").item(0)).getAttribute("SMID"));
    }

    @Test
    public void floodStatusAndDeleteRequestsAreAcked() {
        Recorder manager = connectWithoutResponses();
        Map<Integer, String> numbers = new HashMap<>();
        numbers.put(501, "0600000501");
        numbers.put(502, "0600000502");
        numbers.put(503, "0600000503");
        connector.submit(RequestFactory.createSMFlood(79, "three", numbers));
        // Waiting for the FLOOD ack makes sure the gateway holds flood 79 before the REQ_FLOOD
        // arrives; a flood id it does not know is acked with COUNT 0.
        manager.await(Ack.class, a -> a.getType().equals("FLOOD"));

        FloodRequest request = RequestFactory.createFloodRequest(79);
        request.addAction(FloodRequest.Action.COUNT);
        // The gateway matches a DELETE value against each number's SMID, not its MSISDN.
        request.addAction(FloodRequest.Action.DELETE, "502");
        request.addAction(FloodRequest.Action.QUOTA, "10");
        connector.submit(request);
        connector.submit(RequestFactory.createStatusRequest(501));
        connector.submit(RequestFactory.createDeleteRequest(503));

        // Three numbers less the one deleted by SMID 502 leave COUNT 2; the separate DELETE
        // request for 503 is only acked by the gateway and does not touch the flood.
        assertEquals(2, manager.await(Ack.class, a -> a.getType().equals(FloodRequest.EXPECTED_ACK_TYPE)).getCount());
        manager.ack("STATUS", 501);
        manager.ack("DELETE", 503);
        // The ACTION children keep the order in which they were added, so the QUOTA value is the
        // third one.
        Element actions = awaitReceived("REQ_FLOOD", e -> true);
        assertEquals(3, actions.getElementsByTagName("ACTION").getLength());
        assertEquals("10", ((Element) actions.getElementsByTagName("ACTION").item(2)).getAttribute("VALUE"));
    }
}
