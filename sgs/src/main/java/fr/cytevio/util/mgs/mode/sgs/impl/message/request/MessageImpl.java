/*
 * Holds the delivery options that SMS and MMS requests share, as plain fields with accessors. A
 * subclass's setFrame calls setAttributeFrame to write these fields into attributesFrame, appends
 * its own attributes, and stores the finished XML in frameToSend, which getFrame returns. Each new
 * instance takes its notification level from a static default.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.internal.message.RequestImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.BillingMode;
import fr.cytevio.util.mgs.mode.sgs.message.request.Message;
import fr.cytevio.util.mgs.mode.sgs.parser.SAXParser;

import java.util.Calendar;

/**
 * This class implements all properties and functions that are common to SMS and MMS messages, or for which MMS
 * and SMS mode handles the same way.
 */
abstract class MessageImpl extends RequestImpl implements Message {
  private static final String XML_NOTIF = "NOTIF";
  private static final String XML_CLASS = "CLASS";
  private static final String XML_PID = "PID";
  private static final String XML_VALIDITY = "VALIDITY";
  private static final String XML_DEFERRED = "DEFERRED";
  private static final String XML_REPLACE_SN = "REPLACE_SN";
  private static final String XML_CHANNEL = "CHANNEL";
  private static final String XML_MOSN = "MOSN";
  private static final String XML_PNM = "PNM";
  private static final String XML_OPERATOR = "OPERATOR";
  private static final String XML_BILLING_MODE = "BILLING_MODE";
  private static final String XML_MOID = "MOID";
  private static final String XML_DCS = "DCS";
  private static final String XML_MSISDN_NOTIF = "MSISDN_NOTIF";
  private static final String XML_SECTION = "SECTION";

  /**
   * Static and shared by all messages. It is read only by the notif initializer at construction,
   * so changing it affects messages created afterwards and leaves existing ones unchanged.
   */
  private static int defaultNotificationLevel = 10;

  /**
   * A value of -1 leaves the NOTIF attribute out of the frame; see setAttributeFrame.
   */
  protected int notif = defaultNotificationLevel;
  protected int smsClass = -1;
  /**
   * validity (absolute date) and relative (a "+minutes" string) are exclusive: each setValidity
   * overload clears the other field.
   */
  protected Calendar validity = null;
  protected String relative = null;
  protected String pid = null;
  protected String replaceSN = null;
  protected Calendar deferred = null;
  protected String channel = null;
  protected int moid = -1;
  protected String mosn = null;
  protected String pnm = null;
  protected String operator = null;
  protected String dcs = null;
  protected String notificationMsisdn = null;
  protected String section = null;

  /**
   * One buffer is reused for every build. setAttributeFrame empties it first, so rebuilding the
   * frame does not duplicate attributes.
   */
  protected final StrBuffer attributesFrame = new StrBuffer();
  /**
   * Stays empty until a subclass's setFrame assigns the built XML.
   */
  protected String frameToSend = "";

  private BillingMode billingMode = null;
  
  /**
   * this constructor must not be used by the application !
   */
  protected MessageImpl() { }
  
  /**
   * {@inheritDoc}
   */
  public String getDcs() { return dcs; }
  
  /**
   * {@inheritDoc}
   */
  public int getMoid() { return moid; }
  
  /**
   * {@inheritDoc}
   */
  public String getChannel() { return channel; }

  /**
   * {@inheritDoc}
   */
  public String getMoShortNumber() { return mosn; }

  /**
   * {@inheritDoc}
   */
  public BillingMode getBillingMode() { return billingMode; }

  /**
   * {@inheritDoc}
   */
  public String getShortNumber() { return replaceSN; }

  /**
   * {@inheritDoc}
   */
  public String getPNMMode() { return pnm; }

  /**
   * {@inheritDoc}
   */
  public String getOperator() { return operator; }

  /**
   * {@inheritDoc}
   */
  public int getNotificationLevel() { return notif; }

  /**
   * {@inheritDoc}
   */
  public int getSMSClass() { return smsClass; }

  /**
   * {@inheritDoc}
   */
  public String getPid() { return pid; }

  /**
   * {@inheritDoc}
   */
  public Calendar getAbsoluteValidity() { return validity; }

  /**
   * {@inheritDoc}
   */
  public int getRelativeValidity() {
    // relative is stored with a leading plus, such as "+90". Integer.parseInt accepts that sign,
    // so the result is 90. With no relative validity, or after an absolute one is set, the result
    // is 0.
    return relative==null ? 0 :Integer.parseInt(relative);
  }

  /**
   * {@inheritDoc}
   */
  public Calendar getDeferred() { return deferred; }

  /**
   * {@inheritDoc}
   */
  public String getNotificationReceipt() {
    return notificationMsisdn;
  }

  /**
   * {@inheritDoc}
   */
  public String getSection() {
    return section;
  }  
  
  /**
   * {@inheritDoc}
   */
  public void setSection(String section) {
    this.section = section;
  }  
  
  /**
   * {@inheritDoc}
   */
  public void setNotificationReceipt(String msisdn) {
    notificationMsisdn = msisdn;
  }

  /**
   * {@inheritDoc}
   */
  public void setDcs(String dcs) {
    this.dcs = dcs;
  }
  
  /**
   * {@inheritDoc}
   */
  public void setMoid(int moid) {
    this.moid = moid;
  }

  /**
   * {@inheritDoc}
   */
  public void setNotificationLevel(int level) {
    notif = level;
  }

  /**
   * {@inheritDoc}
   */
  public void setSMSClass(int smsClass) {
    this.smsClass = smsClass;
  }

  /**
   * {@inheritDoc}
   */
  public void setValidity(Calendar date) {
    validity = date;
    relative = null;
  }

  /**
   * {@inheritDoc}
   */
  public void setValidity(int days, int hours, int minutes) {
    // Clearing the absolute date here keeps the two validity forms exclusive.
    validity = null;
    // Converts the period to total minutes. For example, 1 day 2 hours 30 minutes gives
    // (1*24+2)*60+30 = 1590, stored as "+1590".
    relative = new StringBuffer()
      .append("+")
      .append(Integer.toString((days*24+hours)*60+minutes))
      .toString();
  }

  /**
   * {@inheritDoc}
   */
  public void setDeferred(Calendar date) {
    deferred = date;
  }

  /**
   * {@inheritDoc}
   */
  public void setChannel(String channel) {
    this.channel = channel;
  }

  /**
   * {@inheritDoc}
   */
  public void setMoShortNumber(String s) {
    mosn = s;
  }

  /**
   * {@inheritDoc}
   */
  public void setBillingMode(BillingMode mode) {
    this.billingMode = mode;
  }

  /**
   * {@inheritDoc}
   */
  public void setPid(String v) {
    this.pid = v;
  }

  /**
   * {@inheritDoc}
   */
  public void setShortNumber(String shortNumber) {
    replaceSN = shortNumber;
  }

  /**
   * {@inheritDoc}
   */
  public void setPNMMode(String pnm) {
    this.pnm = pnm;
  }

  /**
   * {@inheritDoc}
   */
  public void setOperator(String operator) {
    this.operator = operator;
  }

  /**
   * Sets the notification level used by newly created messages.
   */
  public static void setDefaultNotificationLevel(int level) {
    // Existing messages keep the level they copied when they were created.
    defaultNotificationLevel = level;
  }

  /**
   * Returns the notification level used by newly created messages.
   */
  public static int getDefaultNotificationLevel() {
    return defaultNotificationLevel;
  }
  
  /**
   * This function has the goal of preparing the frame to be sent by building message attributes.
   */
  protected void setAttributeFrame() {
    // Must be called before a subclass appends its own attributes, because this reset would
    // discard them.
    attributesFrame.resetLength();
    // Unlike notif, smsClass and moid are passed to addAttribute below with no -1 check here.
    if (notif!=-1)          addAttribute(attributesFrame, XML_NOTIF, notif);
    addAttribute(attributesFrame, XML_CLASS, smsClass);
    addAttribute(attributesFrame, XML_PID, pid);
    // Through the setters only one of validity and relative is non-null, so only one of these two
    // lines supplies a VALIDITY value. Absolute dates are formatted by SAXParser.toTimestamp.
    if (validity != null)   addAttribute(attributesFrame, XML_VALIDITY, SAXParser.toTimestamp(validity));
    addAttribute(attributesFrame, XML_VALIDITY, relative);
    if (deferred != null)   addAttribute(attributesFrame, XML_DEFERRED, SAXParser.toTimestamp(deferred));
    addAttribute(attributesFrame, XML_REPLACE_SN, replaceSN);
    addAttribute(attributesFrame, XML_CHANNEL, channel);
    addAttribute(attributesFrame, XML_MOSN, mosn);
    addAttribute(attributesFrame, XML_PNM, pnm);
    addAttribute(attributesFrame, XML_OPERATOR, operator);
    // The billing mode is written in the form its toString produces.
    if(billingMode != null) addAttribute(attributesFrame, XML_BILLING_MODE, billingMode.toString());
    addAttribute(attributesFrame, XML_MOID, moid);
    addAttribute(attributesFrame, XML_DCS, dcs);
    addAttribute(attributesFrame, XML_MSISDN_NOTIF, notificationMsisdn);
    addAttribute(attributesFrame, XML_SECTION, section);
  }

  /**
   * Returns the frame built for this message.
   */
  public String getFrame() {
    // The frame is not rebuilt here. After changing fields, call the subclass's setFrame again, or
    // this returns the old frame, or an empty string if none was built.
    return frameToSend;
  }
}
