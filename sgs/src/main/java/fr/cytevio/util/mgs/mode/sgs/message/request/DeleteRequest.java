package fr.cytevio.util.mgs.mode.sgs.message.request;

import fr.cytevio.util.mgs.message.Request;

/**
 * This interface provides access for building message delete request.
 */
public interface DeleteRequest extends Request {
    /**
     * Returned ack frame type value.
     */
    public static final String EXPECTED_ACK_TYPE = "DELETE";

    /**
     * smid selects the message the delete applies to; the answer arrives as an ACK of type DELETE.
     */
    public void setSmid(int smid);

    public int getSmid();
}
