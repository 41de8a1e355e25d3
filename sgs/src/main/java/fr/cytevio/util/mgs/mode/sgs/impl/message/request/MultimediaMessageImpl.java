package fr.cytevio.util.mgs.mode.sgs.impl.message.request;

import fr.cytevio.util.mgs.message.Attachment;
import fr.cytevio.util.mgs.mode.sgs.message.request.MultimediaMessage;

import java.io.InputStream;
import java.util.List;

/**
 * This class is a MMS container with all properties of the MMS message like attachments.
 * This class is the default implementation and that's why the constructor is package protected. Instances are created with
 * {@link RequestFactory#createMultimediaMessage(int) createMultimediaMessage(int)} and
 * {@link RequestFactory#createMultimediaMessage(int,String) createMultimediaMessage(int,String)}.
 * <br />Params {@link #setId(int) smid}, {@link #setAllowAdaptations(boolean) adaptations}, {@link #setAllowSenderVisibility(boolean) visibility},
 * {@link #setSubject(String) subject} are optionals.
 */
class MultimediaMessageImpl extends MessageImpl implements MultimediaMessage {

  private static final String XML_BEGIN = "<MMS ";
  private static final String XML_PRESERVE = " xml:space=\"preserve\">\n";
  private static final String XML_END = "</MMS>\n";

  private static final String XML_SMID = "SMID";
  private static final String XML_SUBJECT = "SUBJECT";
  private static final String XML_ADAPTATION = "ADAPTATION";
  private static final String XML_SENDER_VISIBILITY = "SENDER_VISIBILITY";
  private static final String XML_PRIORITY = "PRIORITY";
  private static final String XML_MESSAGE_CLASS = "MMS_CLASS";

  private int smid;
  /**
   * Null means never set: the attribute is left out of the frame and the getter reports true.
   */
  private Boolean allowAdaptations;
  private Boolean allowVisibility;
  private String priority;
  private String messageClass;
  private String subject;
  private Attachment smil;

  /**
   * Creates a Multimedia message with a specific id.
   */
  MultimediaMessageImpl(int id) {
    // An id of -1 makes setFrame produce no MMS element.
    this.smid = id;
  }
  
  /**
   * Creates a Multimedia message with a specific id and a first recipient.
   */
  MultimediaMessageImpl(int id,String recipient) {
    // The recipient becomes the first To address.
    this.smid = id;
    addTo(recipient);
  }
  
  /**
   * Associate an optional multimedia message id with the message.
   * @see #getId()
   */
  public void setId(int id) {
    smid = id;
  }

  /**
   * Get the id associate to the message.
   * @see #setId(int)
   */
  public int getId() {
    return smid;
  }

  /**
   * Get the adaptation attribute: meaning the MMS can be modified by the MMSC (if true). Defaults to true when not set.
   * @see #setAllowAdaptations
   */
  public boolean getAllowAdaptations() {
    // Reports true when never set, although then no ADAPTATION attribute is sent.
    return allowAdaptations != null ? allowAdaptations.booleanValue() : true;
  }

  /**
   * Sets the adaptation attribute for the multimedia message.
   * If not used, the attribute is not sent.
   * @param b True for allowed.
   * @see #getAllowAdaptations
   */
  public void setAllowAdaptations(boolean b) {
    allowAdaptations = new Boolean(b);
  }

  /**
   * Sets the sender visibility for the MMS.
   * @see #getAllowSenderVisibility
   */
  public void setAllowSenderVisibility(boolean b) {
    allowVisibility = new Boolean(b);
  }

  /**
   * Returns the sender visibility.
   * @see #setAllowSenderVisibility
   */
  public boolean getAllowSenderVisibility() {
    // Reports true when never set, although then no SENDER_VISIBILITY attribute is sent.
    return allowVisibility != null ? allowVisibility.booleanValue() : true;
  }
  
  /**
   * Set the subject of MMS.
   * @see #getSubject()
   */
  public void setSubject(String s) {
    this.subject = s;
  }

  /**
   * Get the subject of MMS.
   * @see #setSubject(String)
   */
  public String getSubject() {
    return subject;
  }

  /**
   * Sets the message priority.
   * @param priority Priority value.
   * @see #getPriority
   */
  public void setPriority(String priority) {
    this.priority = priority;
  }

  /**
   * Returns the message priority
   * @see #setPriority
   */
  public String getPriority() {
    return priority;
  }

  /**
   * Sets the message class.
   * @param messageClass Message class value.
   * @see #getMessageClass
   */
  public void setMessageClass(String messageClass) {
    this.messageClass = messageClass;
  }

  /**
   * Returns the message class info.
   * @see #setMessageClass
   */
  public String getMessageClass() {
    return messageClass;
  }

  public void referAttachment(String contentId) {
    // The content id is wrapped in angle brackets; for example "img1" is referred to as "<img1>".
    super.addAttachment(null,"<"+contentId+">",null,null);
  }
  
  public void referAttachmentUrl(String url) {
    // The URL is passed unchanged, without angle brackets.
    super.addAttachment(null,url,null,null);
  }  
   
  public Attachment addAttachment(String name, String mimetype, InputStream in) {
    // The name also serves as content id, wrapped in brackets; for example "logo.png" gets
    // "<logo.png>".
    return super.addAttachment(name,"<"+name+">",mimetype,in);
  }

  public List getAttachmentList() {
    return super.getAttachmentList();
  }

  public Attachment getSmil() {
    return smil;
  }
  
  /**
   * Wraps the content id in brackets. The SMIL part is kept separately and also added to the
   * attachment list.
   */
  public void setSmil(String content_id, InputStream in) {
    smil = create(null,"<"+content_id+">","application/smil",in);
    super.addAttachment(smil);
  }
    
  /**
   * Unlike the two-argument form, the content id is used exactly as given.
   */
  public void setSmil(String name, String content_id, InputStream in) {
    smil = create(name,content_id,"application/smil",in);
    super.addAttachment(smil);
  }
 
  public void addTo(String recipient) {
    super.addTo(recipient);
  }
  
  public String [] getTo() {
    return super.getTo();
  }

  public void addCc(String recipient) {
    super.addCc(recipient);
  }
  
  public String [] getCc() {
    return super.getCc();
  }  
  
  public String getFrame() {
    return super.frameToSend;
  }
  
  public void setFrame() {
    // With an id of -1 the frame is a single newline and no attributes are built.
    if(smid == -1) {
      super.frameToSend = "\n";
    } else {
      // Common attributes come first; the MMS-specific ones below are appended to the same buffer
      // after they are reset and written.
      super.setAttributeFrame();
      addAttribute(attributesFrame, XML_SMID, smid);
      addAttribute(attributesFrame, XML_SUBJECT, subject);
      addAttribute(attributesFrame, XML_PRIORITY, priority);
      addAttribute(attributesFrame, XML_MESSAGE_CLASS, messageClass);
      if (allowAdaptations  != null) addAttribute(attributesFrame, XML_ADAPTATION, allowAdaptations.toString());
      if (allowVisibility  != null) addAttribute(attributesFrame, XML_SENDER_VISIBILITY, allowVisibility.toString());
      // The preserve attribute also closes the opening MMS tag, so the common and MMS attributes
      // must be appended before it.
      super.frameToSend = new StringBuffer()
        .append(XML_BEGIN)
        .append(attributesFrame)
        .append(XML_PRESERVE)
        .append(super.getReferer())
        .append(XML_END)
        .toString();
    }    
  }
}
