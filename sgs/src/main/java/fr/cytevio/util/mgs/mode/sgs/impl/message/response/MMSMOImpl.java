/*
 * Represents an MMS mobile-originated message built from parsed attributes, adding subject, sender
 * visibility, adaptation, priority and class to what MOImpl holds. Attachments arrive in two ways:
 * addReferAttachment records only a content id, while addAttachment records the id and also
 * resolves the matching MimeBodyPart from a MimeDocument. toString reads the two lists together by
 * index. setAckFrame renders the MMS-MO acknowledgement from the msisdn and ack time held by
 * MOImpl.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.response;

import fr.cytevio.util.mgs.exception.MGSRuntimeException;
import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.internal.mimetools.MimeDocument;
import fr.cytevio.util.mgs.mode.sgs.message.response.MMSMO;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

public class MMSMOImpl extends MOImpl implements MMSMO {

  public static final String XML_CONTENT_ID = "CONTENT_ID";
  public static final String XML_SUBJECT = "SUBJECT";
  public static final String XML_SENDER_VISIBILITY = "SENDER_VISIBILITY";
  public static final String XML_ADAPTATION = "ADAPTATION";
  public static final String XML_PRIORITY = "PRIORITY";
  public static final String XML_CLASS = "MMS_CLASS";
  public static final String XML = "MMS_MO";
  public static final String XML_CONTENT = "CONTENT";
  
	  private static final long serialVersionUID = 1L;

  private static final String XML_BEGIN_FRAME = "<ACK TYPE=\"MMS-MO\" MSISDN=\"";
  private static final String XML_TIMESTAMP_FRAME = "\" TIMESTAMP=\"";
  private static final String XML_END_FRAME = "\" />";
  
  private static final String XML_ID = "ID";

  /**
   * These lists are read in parallel by index, so contentIds can grow longer than attachments,
   * because referenced-only ids add no part.
   */
  LinkedList contentIds = new LinkedList();
  LinkedList attachments = new LinkedList();
  String subject = null;
  Boolean allowVisibility = Boolean.TRUE;
  Boolean allowAdaptations = Boolean.TRUE;
  String priority = null;
  String messageClass = null;

  /**
   * None of the setParsed methods run here, so every field keeps its initializer default.
   */
  MMSMOImpl() {
    super("", new HashMap());
  }

  /**
   * Missing keys leave subject, priority and class null and both flags TRUE.
   */
  public MMSMOImpl(String msg, Map data) {
    super(msg, data);
    setParsedSubject(data);
    setParsedAllowVisibility(data);
    setParsedAllowAdaptation(data);
    setParsedPriority(data);
    setParsedMessageClass(data);
  }

  void setParsedMessageClass(Map data) {
    messageClass = (String) data.get(MMSMOImpl.XML_CLASS);
  }

  void setParsedPriority(Map data) {
    priority = (String) data.get(MMSMOImpl.XML_PRIORITY);
  }
  
  /**
   * Boolean.valueOf is true only for "true" in any letter case, so a value such as "yes" or "1"
   * turns adaptation off, while an absent attribute keeps it on.
   */
  void setParsedAllowAdaptation(Map data) {
    String adaptation = (String) data.get(MMSMOImpl.XML_ADAPTATION);
    if (adaptation != null) {
      allowAdaptations = Boolean.valueOf(adaptation);
    } else {
      allowAdaptations = Boolean.TRUE;
    }
  }

  /**
   * The same rule as for adaptation applies: only a case-insensitive "true" keeps visibility when
   * the attribute is present.
   */
  void setParsedAllowVisibility(Map data) {
    String visibility = (String) data.get(MMSMOImpl.XML_SENDER_VISIBILITY);
    if (visibility != null) {
      allowVisibility = Boolean.valueOf(visibility);
    } else {
      allowVisibility = Boolean.TRUE;
    }
  }

  void setParsedSubject(Map data) {
    this.subject = (String) data.get(MMSMOImpl.XML_SUBJECT);

  }

  public String toString() {

    StrBuffer buffer = new StrBuffer();

    buffer.append("(");
    buffer.append(super.toString());

    if (subject != null) {
      buffer.append(" subject: ");
      buffer.append(subject);
    }

    if (allowVisibility != null) {
      buffer.append(" allowVisibility: ");
      buffer.append(allowVisibility.toString());
    }

    if (allowAdaptations != null) {
      buffer.append(" allowAdaptation: ");
      buffer.append(allowAdaptations.toString());
    }

    if (priority != null) {
      buffer.append(" priority: ");
      buffer.append(priority);
    }

    if (messageClass != null) {
      buffer.append(" class: ");
      buffer.append(messageClass);
    }

    // Ids beyond the number of fetched parts print "not fetched". For example, two ids and one
    // part print a content type for the first and "not fetched" for the second.
    String[] cIds = getContentIds();
    MimeBodyPart[] bParts = getAttachments();
    for (int i = 0; i < cIds.length; i++) {
      buffer.append("(");
      buffer.append(" content-ID: \"" + cIds[i] + "\"");
      if (bParts.length <= i) {
        buffer.append(" Content: not fetched");
      } else {
        // getContentType can throw MessagingException; the error is reported inline so it does not
        // propagate out of toString.
        try {
          buffer.append(" content-Type: \"" + bParts[i].getContentType()
            + "\"");
        } catch (MessagingException e) {
          buffer.append(" Content: MIME parsing error");
        }
      }
      buffer.append(")\n");

    }

    buffer.append(")");
    return buffer.toString();
  }

  /**
   * Example: msisdn "m" and ack time "t" give <ACK TYPE="MMS-MO" MSISDN="m" TIMESTAMP="t" />.
   */
  String setAckFrame() {

    StringBuffer buffer = new StringBuffer();

    buffer.append(MMSMOImpl.XML_BEGIN_FRAME);
    buffer.append(super.msisdn);
    buffer.append(MMSMOImpl.XML_TIMESTAMP_FRAME);
    buffer.append(super.ackTime);
    buffer.append(MMSMOImpl.XML_END_FRAME);

    return buffer.toString();

  }

  /**
   * Falls back to true when the field is null, matching the default for a missing attribute.
   */
  public boolean getAllowAdaptations() {
    return (allowAdaptations != null) ? allowAdaptations.booleanValue() : true;
  }

  public void setAllowAdaptations(boolean allow) {
    allowAdaptations = new Boolean(allow);
  }

  public boolean getAllowSenderVisibility() {
    return (allowVisibility != null) ? allowVisibility.booleanValue() : true;
  }

  public void setAllowVisibility(boolean allow) {
    allowVisibility = new Boolean(allow);
  }

  public void setMessageClass(String messageClass) {
    this.messageClass = messageClass;
  }

  public String getMessageClass() {
    return messageClass;
  }


  public void setPriority(String priority){
    this.priority = priority;
  }

  public String getPriority(){
    return this.priority;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getSubject() {
    return subject;
  }


  /**
   * Records only the ID value from the map, with no part, so this entry shows as not fetched in
   * toString.
   */
  public void addReferAttachment(Map content) {

    contentIds.add(content.get(XML_ID));
  }

  /**
   * The id is added to contentIds before the part is looked up. When the part is missing, the id
   * stays recorded without a matching attachment and MGSRuntimeException is thrown. A
   * MessagingException from the lookup is likewise wrapped in MGSRuntimeException.
   */
  public void addAttachment(Map content, MimeDocument mimeDoc)
    throws MGSRuntimeException {
      
    try {

      addReferAttachment(content);
      String referId = (String) content.get(XML_ID);
      MimeBodyPart p = mimeDoc.getPart(referId);
      if (p == null) {
        throw new MGSRuntimeException("Refer part \"" + referId
           + "\"missing");
      }
      attachments.add(p);

    } catch (MessagingException e) {
      throw new MGSRuntimeException("Problem while parsing server reply : "
        + e.getMessage());
    }
  }

  /**
   * Copies the list into a new typed array on each call, so callers cannot change the stored list
   * through it. An empty list yields a zero-length array rather than null.
   */
  public MimeBodyPart[] getAttachments() {
    if (attachments.size() > 0) {

      Object[] attch = attachments.toArray();
      MimeBodyPart[] ret = new MimeBodyPart[attch.length];
      for (int i = 0; i < attch.length; i++) {
        ret[i] = (MimeBodyPart) attch[i];
      }
      return ret;

    } else {
      return new MimeBodyPart[0];
    }
  }

  /**
   * Follows the same copying rule as getAttachments, casting each stored id to String.
   */
  public String[] getContentIds() {
    if (contentIds.size() > 0) {

      Object[] cIds = contentIds.toArray();
      String[] ret = new String[cIds.length];
      for (int i = 0; i < cIds.length; i++) {
        ret[i] = (String) cIds[i];
      }
      return ret;

    } else {
      return new String[0];
    }
  }
  
}
