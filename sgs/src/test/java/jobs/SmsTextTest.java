/*
 * Submits one SM_TEXT with validity, deferral, billing mode, PNM and operator set. It checks how
 * each option is written as an attribute and that the text's XML-special characters survive.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;
import fr.cytevio.util.mgs.mode.sgs.message.request.BillingMode;
import fr.cytevio.util.mgs.mode.sgs.message.request.SMText;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.w3c.dom.Element;

/** An SM_TEXT with options reaches the gateway, and its Ack reaches the Manager. */
public class SmsTextTest extends GatewayTestSupport {

    @Test
    public void smsTextWithOptionsIsAcked() {
        Recorder manager = new Recorder();
        connect(http(), manager);

        SMText sms = RequestFactory.createSMText(7, "0612345678", "Hello <you> & café");
        // Validity is days, hours and minutes, written as total minutes with a plus sign: 1 × 1440
        // + 2 × 60 + 30 = 1590.
        sms.setValidity(1, 2, 30);
        // DEFERRED is day, month, two-digit year, hour, minute; calendar month 0 is January, so
        // the month field reads 01.
        sms.setDeferred(new GregorianCalendar(2030, 0, 5, 14, 7));
        sms.setBillingMode(BillingMode.FREE_HELP);
        sms.setPNMMode("1");
        sms.setOperator("20801");
        connector.submit(sms);

        Element text = awaitReceived("SM_TEXT", e -> e.getAttribute("SMID").equals("7"));
        assertEquals("0612345678", text.getAttribute("MSISDN"));
        // The angle brackets and ampersand are escaped in the frame; getTextContent gives them
        // back unescaped.
        assertEquals("Hello <you> & café", text.getTextContent());
        assertEquals("+1590", text.getAttribute("VALIDITY"));
        assertEquals("0501301407", text.getAttribute("DEFERRED"));
        assertEquals("FREE_HELP", text.getAttribute("BILLING_MODE"));
        assertEquals("1", text.getAttribute("PNM"));
        assertEquals("20801", text.getAttribute("OPERATOR"));
        // The Ack is awaited last, after the frame was already checked from the gateway's side.
        manager.ack("TEXT", 7);
    }
}
