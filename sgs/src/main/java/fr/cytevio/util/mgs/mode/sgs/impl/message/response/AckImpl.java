/*
 * Represents an ACK response built from a map of parsed attribute strings, keeping an id, a type
 * and an optional count. Because it is itself an acknowledgement, it provides no ack frame and
 * reports that it needs none.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.response;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.mode.sgs.message.response.Ack;

import java.util.Map;

public class AckImpl extends ResponseImpl implements Ack {

	private static final long serialVersionUID = 1L;

public static final String XML = "ACK";

  public static final String XML_SMID = "SMID";
  public static final String XML_TYPE = "TYPE";
  public static final String XML_FLOOD_ID = "FLOOD_ID";
  public static final String XML_COUNT = "COUNT";

  private String type;
  private int count;

  /**
   * The id comes from SMID when present, otherwise from FLOOD_ID, otherwise it is null. Example:
   * {FLOOD_ID:"7", TYPE:"X"} gives id "7", type "X" and count -1.
   */
  public AckImpl(Map values) {

    // The SMID takes precedence over the flood id
    if (values.get(AckImpl.XML_SMID) != null) {
      super.id = (String) values.get(AckImpl.XML_SMID);
    } else if (values.get(AckImpl.XML_FLOOD_ID) != null) {
      super.id = (String) values.get(AckImpl.XML_FLOOD_ID);
    } else {
      super.id = null;
    }
    type = (String) values.get(AckImpl.XML_TYPE);
    if (values.get(AckImpl.XML_COUNT) != null) {
      // A non-numeric COUNT makes parseInt throw NumberFormatException. The value -1 marks an
      // absent count, and toString then leaves it out.
      count = Integer.parseInt((String) values.get(AckImpl.XML_COUNT));
    } else {
      count = -1;
    }
  }

  /**
   * Parses the value from getRawId as an int on every call.
   */
  public int getId() {
    return Integer.parseInt(super.getRawId());
  }

  public String getType() {
    return type;
  }

  public int getCount() { 
    return count;
  }

  public String getAckFrame() {
    return null;
  }

  public boolean hasToBeAcknowledged() {
    return false;
  }

  public String toString() {
    StrBuffer buffer = new StrBuffer();

    buffer.append("(");
    buffer.append(super.toString());

    buffer.append(" type: ");
    buffer.append(type);

    if (count != -1) {
      buffer.append(" count: ");
      buffer.append(Integer.toString(count));
    }

    buffer.append(")");
    return buffer.toString();
  }
}
