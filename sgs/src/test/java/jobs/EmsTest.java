/*
 * Submits one message of each EMS kind that SMSEmsFactory makes, with smids 1 to 13. Each smid
 * must be acked with its element name as the ack type. It then reads several received frames to
 * check nesting and attributes. Pictures made without a smid become child elements of animations
 * and templates, and the melody shows that unset values are left out of the frame.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import fr.cytevio.util.mgs.message.Request;
import fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems.SMSEmsFactory;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsBWAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsColorAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsFormattedText;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsGreyScaleAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsIMelody;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsPicture;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsTemplate;

import org.junit.Test;
import org.w3c.dom.Element;

/** Every EMS message that SMSEmsFactory makes reaches the gateway and is acked. */
public class EmsTest extends GatewayTestSupport {
    private static final String TO = "0612345678";

    @Test
    public void everyEmsTypeIsAckedWithItsElementName() {
        Recorder manager = new Recorder();
        connect(http(), manager);

        // The submission order fixes each smid, and the types array below is written in the same
        // order.
        submit(SMSEmsFactory.createSMSEmsBWPicture(1, TO, 8, 8, "00FF"));
        submit(SMSEmsFactory.createSMSEmsPicture(2, TO, 16, 8, "A0A0"));
        submit(SMSEmsFactory.createSMSEmsColorBitmap(3, TO, 4, 4, "C0C0"));
        submit(SMSEmsFactory.createSMSEmsGreyScaleBitmap(4, TO, 4, 2, "0F0F"));
        // Pictures made from size and data alone carry no smid or MSISDN, so here they appear only
        // as two EMS_PICTURE children of the animation.
        SMSEmsAnimation animation = SMSEmsFactory.createSMSEmsAnimation(5, TO,
                new SMSEmsPicture[] {SMSEmsFactory.createSMSEmsPicture(16, 16, "01"), SMSEmsFactory.createSMSEmsPicture(16, 16, "02")});
        submit(animation);
        // A null array starts the animation empty, and addPicture then adds its one frame; the
        // factory name is used as it stands.
        SMSEmsBWAnimation bwAnimation = SMSEmsFactory.createISMSEmsBWAnimation(6, TO, null);
        bwAnimation.addPicture(SMSEmsFactory.createSMSEmsBWPicture(8, 8, "03"));
        submit(bwAnimation);
        SMSEmsColorAnimation colorAnimation = SMSEmsFactory.createSMSEmsColorAnimation(7, TO, null);
        colorAnimation.addPicture(SMSEmsFactory.createSMSEmsColorBitmap(4, 4, "04"));
        submit(colorAnimation);
        SMSEmsGreyScaleAnimation greyAnimation = SMSEmsFactory.createSMSEmsGreyScaleAnimation(8, TO, null);
        greyAnimation.addPicture(SMSEmsFactory.createSMSEmsGreyScaleBitmap(2, 2, "05"));
        submit(greyAnimation);
        SMSEmsFormattedText formatted = SMSEmsFactory.createSMSEmsFormattedText(9, TO, "bold");
        // setBold(true) reaches the gateway as BOLD="on".
        formatted.setBold(true);
        submit(formatted);
        SMSEmsIMelody melody = SMSEmsFactory.createSMSEmsIMelody(10, TO, "MELODY:c2d2e2");
        melody.setComposer("Anon");
        // Volume stays at -1, so the frame has no VOLUME attribute.
        melody.setBeat(120);
        submit(melody);
        submit(SMSEmsFactory.createSMSEmsPredefinedAnimation(11, TO, "smile"));
        submit(SMSEmsFactory.createSMSEmsPredefinedSound(12, TO, "chimes"));
        // When the template's frame is built, each added element rebuilds its own frame in the
        // order added and is nested inside EMS_TEMPLATE.
        SMSEmsTemplate template = SMSEmsFactory.createSMSEmsTemplate(13, TO);
        template.addElement(SMSEmsFactory.createSMSEmsClassicText("plain"));
        template.addElement(SMSEmsFactory.createSMSEmsFormattedText("italic"));
        template.addElement(SMSEmsFactory.createSMSEmsPicture(8, 8, "06"));
        submit(template);

        String[] types = {"EMS_BW_PICTURE", "EMS_PICTURE", "EMS_COLOR_BITMAP", "EMS_GREYSCALE_BITMAP", "EMS_ANIMATION",
            "EMS_BW_ANIMATION", "EMS_COLOR_ANIMATION", "EMS_GREYSCALE_ANIMATION", "EMS_FORMATTED_TEXT", "EMS_IMELODY",
            "EMS_PREDEFINED_ANIMATION", "EMS_PREDEFINED_SOUND", "EMS_TEMPLATE"};
        for (int i = 0; i < types.length; i++) {
            // Entry i is acked with smid i + 1, so "EMS_TEMPLATE" at index 12 expects smid 13.
            manager.ack(types[i], i + 1);
        }
        assertEquals(2, awaitReceived("EMS_ANIMATION", e -> true).getElementsByTagName("EMS_PICTURE").getLength());
        assertEquals("on", awaitReceived("EMS_FORMATTED_TEXT", e -> e.getAttribute("SMID").equals("9")).getAttribute("BOLD"));
        Element imelody = awaitReceived("EMS_IMELODY", e -> true);
        assertEquals("Anon", imelody.getAttribute("COMPOSER"));
        assertEquals("120", imelody.getAttribute("BEAT"));
        // A DOM getAttribute call returns "" for a missing attribute, which shows the unset volume
        // was left out.
        assertEquals("", imelody.getAttribute("VOLUME"));
        assertEquals("MELODY:c2d2e2", imelody.getTextContent());
        assertEquals("chimes", awaitReceived("EMS_PREDEFINED_SOUND", e -> true).getAttribute("NAME"));
        Element held = awaitReceived("EMS_TEMPLATE", e -> true);
        // The classic text keeps its string as element content inside the template.
        assertEquals("plain", ((Element) held.getElementsByTagName("EMS_CLASSIC_TEXT").item(0)).getTextContent());
        assertEquals(1, held.getElementsByTagName("EMS_FORMATTED_TEXT").getLength());
        assertEquals(1, held.getElementsByTagName("EMS_PICTURE").getLength());
    }

    private void submit(Request request) {
        connector.submit(request);
    }
}
