package fr.cytevio.util.mgs.mode.sgs.message.request;

/**
 * This interface provide available attribute values for request pnmmode 
 * attribute.
 */
public interface PnmMode {
    /**
     * In the event of failure, the gateway retries the delivery of the
     * short message.
     */
    public static final String RETRY = "1";
    /**
     * In the event of failure, the gateway does not retry the delivery.
     */
    public static final String NO_RETRY = "0";
}
