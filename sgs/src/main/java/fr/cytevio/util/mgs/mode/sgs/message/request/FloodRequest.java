package fr.cytevio.util.mgs.mode.sgs.message.request;

import fr.cytevio.util.mgs.message.Request;

/**
 * This interface provides access for building flood status request.
 */
public interface FloodRequest extends Request {
    /**
     * Returned ack frame type value.
     */
    public static final String EXPECTED_ACK_TYPE = "REQ_FLOOD";

    /**
     * Values for the action argument of addAction; the two-argument form also passes a numid with
     * the action.
     */
    public static interface Action {
	public static final String DELETE = "DELETE";

	public static final String COUNT = "COUNT";

	public static final String QUOTA = "QUOTA";
    }

    public void addAction(String action);

    public void addAction(String action, String numid);

    public void setFloodId(int num);

    public int getFloodId();
}
