/*
 * Builds the SM_PUSH_SI request element. SMPushWapImpl supplies the shared ACTION and HREF
 * attributes, and the four optional attributes held here are appended after them. Callers set
 * values through the setters, then call setFrame, which renders everything into frameToSend as one
 * self-closing element. The stored frame is a snapshot, so setters called after setFrame have no
 * effect on it until setFrame runs again.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.pushwap;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.mode.sgs.message.request.pushwap.SMPushSI;

class SMPushSIImpl extends SMPushWapImpl implements SMPushSI {

  private static final String XML_BEGIN = "<SM_PUSH_SI ";
  private static final String XML_END = "/>\n";

  private static final String XML_EXPIRES = " SI_EXPIRES=\"";
  private static final String XML_CREATED = " CREATED=\"";
  private static final String XML_ID = " SI_ID=\"";
  private static final String XML_TITLE = " TITLE=\"";
  private static final String XML_END_QUOTE = "\"";

  private String expires = null;
  private String created = null;
  private String siId = null;
  private String title = null;

  /**
   * Action starts as null, because the base class receives null here; it is filled only through
   * setAction.
   */
  SMPushSIImpl(int smid, String msisdn, String href) {
    super(smid, msisdn, null, href);
  }

  public String getAction() {
    return super.action;
  }

  public void setAction(String action) {
    super.action = action;
  }

  public String getCreated() {
    return created;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  public String getExpires() {
    return expires;
  }

  public void setExpires(String expires) {
    this.expires = expires;
  }

  public String getHref() {
    return super.href;
  }

  public String getSiId() {
    return siId;
  }

  public void setSiId(String siId) {
    this.siId = siId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * The base step must run first so that attributesFrame already holds the common attributes
   * before the private ones are appended after them.
   */
  public void setFrame() {
    super.setAttributeFrame();

    StrBuffer frame = new StrBuffer(SMPushSIImpl.XML_BEGIN);

    frame.append(attributesFrame.toString());
    frame.append(getPrivateAttributes());
    frame.append(SMPushSIImpl.XML_END);

    frameToSend = frame.toString();
  }

  /**
   * Each attribute is emitted only when it is non-null, in the fixed order EXPIRES, CREATED,
   * SI_ID, TITLE. Each literal begins with a space, so the attributes concatenate directly. Only
   * the title passes through toXML; the other three values are inserted as given. Example: expires
   * "E" with the others null gives ` SI_EXPIRES="E"`.
   */
  private String getPrivateAttributes() {

    StringBuffer attributes = new StringBuffer();

    if (expires != null) {
      attributes.append(SMPushSIImpl.XML_EXPIRES).append(expires)
             .append(SMPushSIImpl.XML_END_QUOTE);
    }

    if (created != null) {
      attributes.append(SMPushSIImpl.XML_CREATED)
             .append(created)
             .append(SMPushSIImpl.XML_END_QUOTE);
    }
    if (siId != null) {
      attributes.append(SMPushSIImpl.XML_ID)
             .append(siId)
             .append(SMPushSIImpl.XML_END_QUOTE);
    }

    if (title != null) {
      attributes.append(SMPushSIImpl.XML_TITLE)
         .append(toXML(title))
         .append(SMPushSIImpl.XML_END_QUOTE);
    }
    return attributes.toString();
  }
}
