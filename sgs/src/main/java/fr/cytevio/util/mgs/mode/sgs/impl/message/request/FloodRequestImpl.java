package fr.cytevio.util.mgs.mode.sgs.impl.message.request;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.internal.message.RequestImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.FloodRequest;

/**
 * This class is an implementation of {@link FloodRequest}: contains the floodId of the flood and an optional list of actions.
 * This class is the default implementation and that's why the constructor is package protected. Instances are created with
 * {@link RequestFactory#createFloodRequest(int) createFloodRequest(int)}.
 *
 * @see FloodRequest
 * @see RequestFactory
 */
class FloodRequestImpl extends RequestImpl implements FloodRequest {

  private int floodId;
  /**
   * Holds one ACTION line per addAction call, in call order. Actions can only be added, never
   * removed.
   */
  private StrBuffer attributesFrame = new StrBuffer();

  /**
   * Creates a {@linkplain FloodRequest flood request}.
   */
  FloodRequestImpl(int floodId) {
    this.floodId = floodId;
  }

  /**
   * Adds a flood action with data.
   * @param a A flood action type.
   * @param value The associated value of the action.
   */
  public void addAction(String a, String value) {
    // Type and value are inserted as given.
    attributesFrame.append("\t<ACTION TYPE=\"");
    attributesFrame.append(a);
    attributesFrame.append("\" VALUE=\"");
    attributesFrame.append(value);
    attributesFrame.append("\"/>\n");
  }

  /**
   * Adds a flood action.
   * @param a A flood action type.
   */
  public void addAction(String a) {
    attributesFrame.append("\t<ACTION TYPE=\"");
    attributesFrame.append(a);
    attributesFrame.append("\"/>\n");
  }

  /**
   * Sets the floodId.
   * @param floodId The flood id.
   */
  public void setFloodId(int floodId) {
    this.floodId = floodId;
  }

  /**
   * Get the floodId.
   * @see #setFloodId(int)
   */
  public int getFloodId() {
    return floodId;
  }

  /**
   * Wraps the accumulated actions; with no actions the element holds only the opening and closing
   * lines.
   */
  public String getFrame() {
    return "<REQ_FLOOD FLOOD_ID=\""+floodId+"\">\n"+
      attributesFrame.toString()+
      "</REQ_FLOOD>\n";
  }

  public void setFrame() { }
}
