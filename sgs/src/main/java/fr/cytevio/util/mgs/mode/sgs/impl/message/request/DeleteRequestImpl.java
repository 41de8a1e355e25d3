package fr.cytevio.util.mgs.mode.sgs.impl.message.request;

import fr.cytevio.util.mgs.internal.message.RequestImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.DeleteRequest;

/**
 * This class is an implementation of {@link DeleteRequest}: contains the smid of the short message to remove.
 * This class is the default implementation and that's why the constructor is package protected. Instances are created with
 * {@link RequestFactory#createDeleteRequest(int) createDeleteRequest(int)}.
 * @see DeleteRequest
 * @see RequestFactory
 */
class DeleteRequestImpl extends RequestImpl implements DeleteRequest {
  
  /**
   * Written into the frame as given; no range check is made.
   */
  private int smid;
  
  /**
   * Creates a {@linkplain DeleteRequest delete request}.
   * @param smid The smid of message previously saved in the SGS platform.
   */
  DeleteRequestImpl(int smid) {
    this.smid = smid;
  }

  /**
   * Saves the smid of message previously saved in the SGS platform.
   * @param smid A short message id.
   */
  public void setSmid(int smid) {
    this.smid = smid;
  }

  /**
   * Returns the smid of message previously saved in the SGS platform.
   * @see #setSmid(int)
   */
  public int getSmid() {
    return smid;
  }

  /**
   * Built from the current smid on every call, so setSmid after creation is reflected. For
   * example, smid 42 gives <DELETE SMID="42" />.
   */
  public String getFrame() {
    return "<DELETE SMID=\""+smid+"\" />\n";
  }

  /**
   * Nothing to prepare, since getFrame builds the frame on demand.
   */
  public void setFrame() { }
}
