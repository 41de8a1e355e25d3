package fr.cytevio.util.mgs.mode.sgs.impl.message.request;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric;
import fr.cytevio.util.mgs.mode.sgs.message.request.SessionCommand;

/**
 * Abstract class grouping the common parts of SM requests
 * @see fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric
 */
public abstract class SMGenericImpl extends MessageImpl implements SMGeneric {
   private static final String XML_SMID = "SMID";
   private static final String XML_MSISDN = "MSISDN";
   private static final String XML_SESSION = "SESSION";
   private static final String XML_XSER = "XSER";
   /**
    * the Session id
    */
   protected int smid;
   /**
    * The destination msisdn
    */
   protected String msisdn = null;
   /**
    * The message to send
    */
   protected String msg = null;
   private SessionCommand session = null;
   private String xser;
   
   /**
    * Private, so every subclass must go through the constructor that sets smid, msisdn and msg.
    */
   private SMGenericImpl() {
      super();
   }
   
   /**
    * Constructor
    * @param smid the Session id
    * @param msisdn the destination msisdn
    * @param msg the Session message
    */   
   protected SMGenericImpl(int smid, String msisdn, String msg) {
      this.smid = smid;
      this.msisdn = msisdn;
      this.msg = msg;
   }
   
   /**
    * Get the message line
    * @return the message text
    */
   public String getMessage() {
      return msg;
   }
   
   /**
    * Get the smid of request
    * @return the smid
    */
   public int getSmid() {
      return smid;
   }
   
   /**
    * Get the concerning msisdn
    * @return the msisdn
    */
   public String getMsisdn() {
      return msisdn;
   }

   /**
    * Get the associated xser
    * @return the xser
    */
   public String getXser() {
      return xser;
   }

   /**
    * Set the xser string 
    * @param xser the xser
    */
   public void setXser(String xser) {
      this.xser = xser;
   }
   
   /**
    * Set the session command
    * @param command the command
    */
   public void setSession(SessionCommand command) {
      this.session = command;
   }
   
   /**
    * Get the session command
    * @return the command
    */
   public SessionCommand getSession() {
      return session;
   }
   
   /**
    * Written in the order SMID, MSISDN, XSER, then SESSION only when a session command is set.
    * xser and session are read now, so set them before a subclass's setFrame.
    */
   protected void setAttributeFrame() {
      super.setAttributeFrame();
      addAttribute(attributesFrame, XML_SMID, smid);
      addAttribute(attributesFrame, XML_MSISDN, msisdn);
      addAttribute(attributesFrame, XML_XSER, xser);
      if (session != null) {
         addAttribute(attributesFrame, XML_SESSION, session.toString());
      }
   }
   
   /**
    * Returns what the subclass's setFrame last built; field changes made after that do not show
    * until setFrame runs again.
    */
   public String getFrame() {
      return frameToSend;
   }   
}
