package jobs;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;

import org.junit.Test;

/** An ERROR from the gateway reaches the ErrorManager, which also hears of fail-safe mode. */
public class GatewayErrorTest extends GatewayTestSupport {

    @Test
    public void errorReachesTheErrorManager() {
        connect(http(), new Recorder());
        gateway.injectError(SID, 7, 3, "quota exceeded");
        connector.submit(RequestFactory.createSMText(1, "0600000001", "after the error"));

        await("the error", () -> errors.contains("7/3/quota exceeded"));
        await("the fail-safe warning", () -> warnings.contains("Switching to fail-safe mode: an error message was received."));
    }
}
