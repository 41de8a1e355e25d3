/*
 * Builds the SM_PUSH_SL request element, which carries only the ACTION and HREF attributes
 * gathered by SMPushWapImpl. setFrame must be called after setAction, because it stores the
 * rendered element in frameToSend as a snapshot.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.pushwap;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.mode.sgs.message.request.pushwap.SMPushSL;

class SMPushSLImpl extends SMPushWapImpl implements SMPushSL {

  private static final String XML_BEGIN = "<SM_PUSH_SL ";
  private static final String XML_END = "/>\n";

  SMPushSLImpl(int smid, String msisdn, String href) {
    super(smid, msisdn, null, href);
  }

  public String getAction() {
    return super.action;
  }

  public void setAction(String action) {
    super.action = action;
  }

  public String getHref() {
    return super.href;
  }

 /**
  * Unlike the SI variant, no attributes of its own follow the shared ones before XML_END.
  */
 public void setFrame() {
    super.setAttributeFrame();

    StrBuffer frame = new StrBuffer(SMPushSLImpl.XML_BEGIN);

    frame.append(attributesFrame.toString());
    frame.append(SMPushSLImpl.XML_END);

    frameToSend = frame.toString();
  }


}
