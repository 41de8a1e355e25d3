/*
 * Follows delivery receipts from an SM_TEXT to the Manager. When the Manager answers true, the
 * connector sends an ACK of type RESULT carrying the smid and MSISDN. When it answers false, the
 * fail-safe warning is reported instead. The last test builds a receipt from an attribute map and
 * checks that setAckTimestamp changes the TIMESTAMP of the ack frame.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;
import fr.cytevio.util.mgs.mode.sgs.impl.message.response.DeliveryReceiptImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.SMText;
import fr.cytevio.util.mgs.mode.sgs.message.response.DeliveryReceipt;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Delivery receipts reach the Manager, and its answer acks them or starts fail-safe mode. */
public class DeliveryReceiptTest extends GatewayTestSupport {

    @Test
    public void receiptReachesTheManagerAndIsAcked() {
        Recorder manager = new Recorder();
        connect(http(), manager);
        SMText sms = RequestFactory.createSMText(21, "0611223344", "receipt please");
        sms.setNotificationLevel(3);
        connector.submit(sms);

        DeliveryReceipt receipt = manager.await(DeliveryReceipt.class, r -> r.getSmid() == 21);
        // For this delivered message the gateway reports status 0 and cause 0.
        assertEquals(0, receipt.getStatus());
        assertEquals(0, receipt.getCause());
        assertEquals("0611223344", receipt.getMsisdn());
        assertNotNull(receipt.getDate());
        // The ACK echoes the receipt's smid 21 and MSISDN back to the gateway.
        awaitReceived("ACK", e -> e.getAttribute("TYPE").equals("RESULT") && e.getAttribute("SMID").equals("21")
                && e.getAttribute("MSISDN").equals("0611223344"));
    }

    @Test
    public void refusedReceiptReportsFailSafeMode() {
        Recorder manager = new Recorder();
        manager.answer = false;
        connect(http(), manager);
        connector.submit(RequestFactory.createSMText(22, "0611223344", "receipt please"));

        manager.await(DeliveryReceipt.class, r -> r.getSmid() == 22);
        // This warning appears when the Manager answers false, because the receipt then cannot be
        // acked.
        await("the fail-safe warning", () -> warnings.contains("Switching to fail-safe mode: a MGS response was not acked."));
    }

    @Test
    public void newAckTimestampReachesTheAckFrame() {
        Map values = new HashMap();
        values.put("SMID", "5");
        values.put("STATUS", "0");
        values.put("CAUSE", "0");
        values.put("TIMESTAMP", "010130101010");
        DeliveryReceiptImpl receipt = new DeliveryReceiptImpl(values);
        // The ack frame takes the new timestamp, not the receipt's own TIMESTAMP. STATUS and CAUSE
        // are left out, so only SMID and TIMESTAMP remain.
        receipt.setAckTimestamp("020230202020");
        assertEquals("<ACK TYPE=\"RESULT\" SMID=\"5\" TIMESTAMP=\"020230202020\"/>", receipt.getAckFrame());
    }
}
