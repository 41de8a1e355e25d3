/*
 * Injects an MMS MO with two parts into the Gateway and checks what the Manager gets. Over HTTP
 * that is the subject, the content ids and the attachment bytes; over TCP it is the content ids
 * with no attachments.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fr.cytevio.util.mgs.mode.sgs.message.response.MMSMO;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import stubs.gateway.Gateway;

/** MMS MOs with their parts over HTTP, and their ids alone over TCP. */
public class MmsMoTest extends GatewayTestSupport {
    private static final byte[] IMAGE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    private static List<Gateway.Part> parts() {
        // Parts go in without a content id; the gateway numbers them <part1>, <part2> from a
        // counter that starts again with each test's new Gateway.
        return List.of(new Gateway.Part(null, "photo.jpg", "image/jpeg", IMAGE),
                new Gateway.Part(null, "note.txt", "text/plain", "Wish you were here".getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void attachmentsArriveOverHttp() throws Exception {
        Recorder manager = new Recorder();
        connect(http(), manager);
        gateway.injectMmsMo(SID, "0644444444", "Holidays", parts());

        MMSMO mo = manager.await(MMSMO.class, m -> true);
        assertEquals("Holidays", mo.getSubject());
        assertArrayEquals(new String[] {"<part1>", "<part2>"}, mo.getContentIds());
        assertEquals(2, mo.getAttachments().length);
        // Equal byte for byte to what was injected, read back through the attachment's stream.
        assertArrayEquals(IMAGE, mo.getAttachments()[0].getInputStream().readAllBytes());
        assertEquals("Wish you were here", new String(mo.getAttachments()[1].getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
        // The connector acks the MO to the gateway with TYPE MMS-MO and the sender's number.
        awaitReceived("ACK", e -> e.getAttribute("TYPE").equals("MMS-MO") && e.getAttribute("MSISDN").equals("0644444444"));
    }

    @Test
    public void referModeOverTcpGivesTheIds() throws Exception {
        Recorder manager = new Recorder();
        connect(tcp(), manager);
        gateway.injectMmsMo(SID, "0644444444", "Holidays", parts());

        MMSMO mo = manager.await(MMSMO.class, m -> true);
        assertArrayEquals(new String[] {"<part1>", "<part2>"}, mo.getContentIds());
        // Over this channel the Manager gets the content ids but no attachment data.
        assertEquals(0, mo.getAttachments().length);
    }
}
