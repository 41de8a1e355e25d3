package fr.cytevio.util.mgs.mode.sgs.impl.message.request;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMBin;

/**
 * This class is an implementation of {@link SMBin}.
 * @see SMBin
 * @see RequestFactory
 */
class SMBinImpl extends SMGenericImpl implements SMBin {

  /**
   * Creates a binary message.
   */
  SMBinImpl(int smid, String xser,String recipient, String data) { super(smid,recipient,data);setXser(xser); }

  /**
   * Builds the SM_BIN frame of the message into a String.
   */
  public void setFrame() {
    // Rebuilds the common attributes each time, so calling setFrame again gives the same frame
    // without repeated attributes.
    super.setAttributeFrame();
    frameToSend = "<SM_BIN"+attributesFrame+" xml:space=\"preserve\"";
    // The body goes through toXML before it is placed between the tags.
    frameToSend = frameToSend + ">" + toXML(msg) + "</SM_BIN>\n";
  }
}
