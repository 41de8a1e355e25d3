/*
 * Builds an MMS using the options MultimediaMessage offers and submits it over HTTP. Once its Ack
 * arrives, the test checks the MMS element's attributes and recipients, the CONTENT ids in order,
 * and the two MIME parts that travelled with the frame.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;
import fr.cytevio.util.mgs.mode.sgs.message.request.MultimediaMessage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;

import stubs.gateway.Gateway;

/** An MMS with recipients, options, attachments, a SMIL part and referred attachments. */
public class MmsTest extends GatewayTestSupport {

    @Test
    public void mmsPartsReachTheGateway() {
        Recorder manager = new Recorder();
        connect(http(), manager);
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xFF};
        String smil = "<smil><body><img src=\"logo.png\"/></body></smil>";

        // The number given here becomes the first TO recipient, ahead of those added with addTo.
        MultimediaMessage mms = RequestFactory.createMultimediaMessage(30, "0611111111");
        mms.addTo("0622222222");
        mms.addCc("0633333333");
        mms.setSubject("Été holidays");
        mms.setPriority("high");
        mms.setAllowAdaptations(false);
        mms.addAttachment("logo.png", "image/png", new ByteArrayInputStream(image));
        // The SMIL part is given its own content id, while an attachment's id is built from its
        // name.
        mms.setSmil("presentation.smil", "<pres>", new ByteArrayInputStream(smil.getBytes(StandardCharsets.ISO_8859_1)));
        // Referred attachments only add CONTENT entries: the id in angle brackets here, the URL
        // unchanged for referAttachmentUrl; neither travels as a MIME part.
        mms.referAttachment("stored1");
        mms.referAttachmentUrl("http://example.org/video.3gp");
        connector.submit(mms);

        // Waiting for the Ack first means the gateway has handled the frame before its elements
        // and parts are read.
        manager.ack("MMS", 30);
        Element element = awaitReceived("MMS", e -> true);
        assertEquals("Été holidays", element.getAttribute("SUBJECT"));
        assertEquals("high", element.getAttribute("PRIORITY"));
        assertEquals("false", element.getAttribute("ADAPTATION"));
        assertEquals("0611111111", attributes(element, "TO", "RECIPIENT").get(0));
        assertEquals("0622222222", attributes(element, "TO", "RECIPIENT").get(1));
        assertEquals("0633333333", attributes(element, "CC", "RECIPIENT").get(0));
        // Content ids follow the order of the calls above; the attachment's id is its file name in
        // angle brackets.
        assertEquals(List.of("<logo.png>", "<pres>", "<stored1>", "http://example.org/video.3gp"),
                attributes(element, "CONTENT", "ID"));

        // The first frame that came with MIME parts; only the image attachment and the SMIL were
        // sent as parts, hence two.
        List<Gateway.Part> parts = gateway.frames().stream().filter(f -> !f.parts.isEmpty()).findFirst().get().parts;
        assertEquals(2, parts.size());
        assertEquals("<logo.png>", parts.get(0).contentId);
        assertEquals("logo.png", parts.get(0).name);
        assertArrayEquals(image, parts.get(0).data);
        assertEquals("<pres>", parts.get(1).contentId);
        // Decoded with ISO-8859-1, the charset the SMIL was encoded with, so the text compares
        // unchanged.
        assertEquals(smil, new String(parts.get(1).data, StandardCharsets.ISO_8859_1));
    }

    /**
     * getElementsByTagName searches at any depth and returns document order, so the values come
     * back in the order the elements appear in the frame.
     */
    private static List<String> attributes(Element parent, String name, String attribute) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < parent.getElementsByTagName(name).getLength(); i++) {
            values.add(((Element) parent.getElementsByTagName(name).item(i)).getAttribute(attribute));
        }
        return values;
    }
}
