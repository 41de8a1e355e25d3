package fr.cytevio.util.mgs.mode.sgs.message.request;

import fr.cytevio.util.mgs.message.Request;

/**
 * This interface provides access for building message status request.
 */
public interface StatusRequest extends Request {
    /**
     * Returned ack frame type value.
     */
    public static final String EXPECTED_ACK_TYPE = "STATUS";

    /**
     * smid selects the message whose status is asked; the answer arrives as an ACK of type STATUS.
     */
    public void setSmid(int smid);

    public int getSmid();
}
