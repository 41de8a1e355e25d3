package fr.cytevio.util.mgs.internal;

import java.io.Serializable;

/**
 * Interface implemented by internal MGS responses Response : This interface
 * lets specific implementation access functional Acking facility.
 */
public interface InternalResponse extends Serializable {

    /**
     * The ack frame.
     * 
     * @return a String containing the ack frame associated to the message that
     *         this instance wraps. This string is ready to be sent as-is. <br>
     *         If this instance wraps a message that doesn't need to be
     *         functionnaly acked, then this method returns null.
     */
    String getAckFrame();

   /**
     * Acknowledged.
     * 
     * @return <code>true</code> if this instance wraps a message that
     *         needs to be functionnally acked.
     */

    boolean hasToBeAcknowledged();
}
