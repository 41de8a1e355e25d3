/*
 * Holds the ACTION and HREF values common to both WAP push requests and adds them to the shared
 * attributesFrame, after the generic attributes built by SMGenericImpl.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.pushwap;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.SMGenericImpl;

abstract class SMPushWapImpl extends SMGenericImpl {

  private static final String XML_ACTION = "ACTION";
  private static final String XML_HREF = "HREF";

  protected String action;
  protected String href;

  protected SMPushWapImpl(int smid, String msisdn, String action, String href) {
    super(smid, msisdn, null);
    this.href = href;
    this.action = action;
  }  

  /**
   * The superclass step runs first so that ACTION and HREF follow the generic attributes;
   * subclasses call this before appending anything of their own.
   */
  protected void setAttributeFrame() {
    super.setAttributeFrame();
    addAttribute(attributesFrame, XML_ACTION, action);
    addAttribute(attributesFrame, XML_HREF, href);
  }
}
