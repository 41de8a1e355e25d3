/*
 * Represents a text MO (tag SM_MO) and lets the caller answer it. Both reply forms build a text
 * request addressed to the sender's msisdn and copy the MO's short number, MO id and channel onto
 * it. reply submits that request through the connector, while replyPrepare only returns it. The
 * ack frame is an ACK element of type MO that carries the msisdn and the ack time.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.response;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;
import fr.cytevio.util.mgs.mode.sgs.message.request.SMText;
import fr.cytevio.util.mgs.mode.sgs.message.response.SMMO;

import java.util.Map;

public class SMMOImpl extends MOImpl implements SMMO {

  public static final String XML = "SM_MO";
  private static final long serialVersionUID = 1L;

  private static final String XML_BEGIN_FRAME = "<ACK TYPE=\"MO\" MSISDN=\"";

  private static final String XML_TIMESTAMP_FRAME = "\" TIMESTAMP=\"";

  private static final String XML_END_FRAME = "\" />";

  public SMMOImpl(final String msg, final Map data) {
    super(msg, data);
  }

  /**
   * Needs setConnector to have been called first, since the request is submitted through that
   * connector.
   */
  @Override
  public void reply(final int smid, final String text) {
    final SMText smsText = RequestFactory.createSMText(smid, super.msisdn, text);
    smsText.setMoShortNumber(super.mosn);
    smsText.setMoid(super.moid);
    smsText.setChannel(super.channel);
    super.connector.submit(smsText);
  }

  /**
   * Same request as reply, but returned unsent so the caller can adjust it before submitting.
   */
  @Override
  public SMText replyPrepare(final int smid, final String text) {
    final SMText smsText = RequestFactory.createSMText(smid, super.msisdn, text);
    smsText.setMoShortNumber(super.mosn);
    smsText.setMoid(super.moid);
    smsText.setChannel(super.channel);
    return smsText;
  }

  public String toString() {
    final StrBuffer txt = new StrBuffer();
    txt.append("(");
    txt.append(super.toString());
    txt.append(")");
    return txt.toString();
  }

  /**
   * With msisdn "M" and ackTime "T" this gives <ACK TYPE="MO" MSISDN="M" TIMESTAMP="T" />; a null
   * value is concatenated as "null".
   */
  String setAckFrame() {
    // populate a string ack to avoid creation at each call
    return XML_BEGIN_FRAME + super.msisdn + XML_TIMESTAMP_FRAME + super.ackTime + XML_END_FRAME;
  }
}
