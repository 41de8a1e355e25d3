package fr.cytevio.util.mgs.mode.sgs.message.request;

/**
 * This interface provides access for building short message text request.
 */
public interface SMText extends SMGeneric {
    /**
     * Returned ack frame type value.
     */
    public static final String EXPECTED_ACK_TYPE = "TEXT";
}
