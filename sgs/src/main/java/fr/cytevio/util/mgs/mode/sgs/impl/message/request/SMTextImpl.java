package fr.cytevio.util.mgs.mode.sgs.impl.message.request;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMText;

/**
 * Implementation of SMText message
 * @see fr.cytevio.util.mgs.mode.sgs.message.request.SMText
 */
class SMTextImpl extends SMGenericImpl implements SMText {
    private static final String XML_BEGIN_SM_TEXT = "<SM_TEXT ";
    private static final String XML_PRESERVE = " xml:space=\"preserve\">";
    private static final String XML_END_SM_TEXT = "</SM_TEXT>\n";
       
   /**
    * Constructor
    * @param smid the Session id
    * @param msisdn the destination msisdn
    * @param msg the Session message
    */
   SMTextImpl(int smid, String msisdn, String msg) {
      super (smid, msisdn, msg);
   }
   
   /**
    * Set the complete request String that will be send
    * Must be called after Xser is set
    */
   public void setFrame() {
      // Attributes are rebuilt from the current fields on each call. The message body goes through
      // toXML, and xml:space="preserve" keeps its whitespace.
      super.setAttributeFrame();
      frameToSend = XML_BEGIN_SM_TEXT + attributesFrame + XML_PRESERVE + toXML(msg) + XML_END_SM_TEXT;
   }
}
