/*
 * Submits a binary SMS and two WAP pushes through the test gateway. It checks the attributes and
 * text the gateway parsed from each frame, then expects acks of type BIN for smid 5 and PUSH for
 * smids 6 and 8.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;
import fr.cytevio.util.mgs.mode.sgs.impl.message.request.pushwap.PushWapFactory;
import fr.cytevio.util.mgs.mode.sgs.message.request.pushwap.SMPushSI;
import fr.cytevio.util.mgs.mode.sgs.message.request.pushwap.SMPushSL;

import org.junit.Test;
import org.w3c.dom.Element;

/** Binary SMS and WAP pushes reach the gateway and are acked. */
public class BinaryAndPushTest extends GatewayTestSupport {

    @Test
    public void binarySmsIsAckedBin() {
        Recorder manager = new Recorder();
        connect(http(), manager);
        connector.submit(RequestFactory.createSMBin(5, "0605040003", "0612345678", "48656C6C6F"));

        Element bin = awaitReceived("SM_BIN", e -> e.getAttribute("SMID").equals("5"));
        // The user data header arrives unchanged as the XSER attribute, and the payload arrives as
        // the element text.
        assertEquals("0605040003", bin.getAttribute("XSER"));
        assertEquals("48656C6C6F", bin.getTextContent());
        manager.ack("BIN", 5);
    }

    @Test
    public void pushSiAndSlAreAckedPush() {
        Recorder manager = new Recorder();
        connect(http(), manager);
        SMPushSI si = PushWapFactory.createSMPushSI(6, "0612345678", "http://example.org/si?a=1&b=2");
        si.setAction("signal-high");
        // The ampersands in the title and the URL query must be escaped in the frame. The
        // gateway's parsed values match the originals only if that escaping round-trips.
        si.setTitle("News & more");
        si.setSiId("si-6");
        connector.submit(si);
        SMPushSL sl = PushWapFactory.createSMPushSL(8, "0612345678", "http://example.org/sl");
        sl.setAction("execute-low");
        connector.submit(sl);

        Element pushSi = awaitReceived("SM_PUSH_SI", e -> e.getAttribute("SMID").equals("6"));
        assertEquals("http://example.org/si?a=1&b=2", pushSi.getAttribute("HREF"));
        assertEquals("signal-high", pushSi.getAttribute("ACTION"));
        assertEquals("News & more", pushSi.getAttribute("TITLE"));
        assertEquals("si-6", pushSi.getAttribute("SI_ID"));
        // The SL push carries only ACTION here. SI and SL frames use different element names but
        // share the PUSH ack type.
        assertEquals("execute-low", awaitReceived("SM_PUSH_SL", e -> true).getAttribute("ACTION"));
        manager.ack("PUSH", 6);
        manager.ack("PUSH", 8);
    }
}
