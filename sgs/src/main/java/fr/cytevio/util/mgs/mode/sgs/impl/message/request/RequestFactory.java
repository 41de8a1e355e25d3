package fr.cytevio.util.mgs.mode.sgs.impl.message.request;

import fr.cytevio.util.mgs.mode.sgs.message.request.DeleteRequest;
import fr.cytevio.util.mgs.mode.sgs.message.request.FloodRequest;
import fr.cytevio.util.mgs.mode.sgs.message.request.MultimediaMessage;
import fr.cytevio.util.mgs.mode.sgs.message.request.SMBin;
import fr.cytevio.util.mgs.mode.sgs.message.request.SMFlood;
import fr.cytevio.util.mgs.mode.sgs.message.request.SMText;
import fr.cytevio.util.mgs.mode.sgs.message.request.StatusRequest;

import java.io.IOException;
import java.util.Map;

/**
 * Creation point for the request types; the implementation classes are package-private, so code
 * outside this package builds them only through these methods.
 */
public final class RequestFactory {
  
  /**
   * Only static factory methods are used; no instance is ever created.
   */
  private RequestFactory() { }
  
  /**
   * Creates a {@link DeleteRequest DeleteRequest} to delete a previously sent message.
   * @param smid The smid of the message to delete.
   * @return A delete request.
   */
  public static DeleteRequest createDeleteRequest(int smid) { return new DeleteRequestImpl(smid); }
  
  /**
   * Creates a FloodRequest request, from a provided flood id.
   * @param floodId The flood Id.
   * @return A flood request.
   */
  public static FloodRequest createFloodRequest(int floodId) { return new FloodRequestImpl(floodId); }
  
  /**
   * Creates a Multimedia message with a specific id.
   * @param id The id associate to the message.
   * @see MultimediaMessage#setId(int)
   * @see MultimediaMessage
   */
  public static MultimediaMessage createMultimediaMessage(int id) { return new MultimediaMessageImpl(id); }

  /**
   * Same as {@link #createMultimediaMessage(int) createMultimediaMessage(int)} but also adds a recipient.
   *
   * @see MultimediaMessage#addTo(String)
   */
  public static MultimediaMessage createMultimediaMessage(int id,String recipient) {
    // Each call returns a new, independent message.
    return new MultimediaMessageImpl(id, recipient);
  }  
 
  /**
   * Creates a SM_BIN message, that is a short message whose body is sent in binary form.
   * @param smid The smid of the message.
   * @param xser The xser attribute of the message.
   * @param recipient MSISDN of the recipient.
   * @param data The body information of your message.
   * @return An SM_BIN request.
   * @see SMBin
   */
  public static SMBin createSMBin(int smid, String xser, String recipient, String data) { return new SMBinImpl(smid, xser, recipient, data); }
  
  /**
   * Creates a SM_FLOOD request.
   * @param floodId The flood id.
   * @param smsText The text body of the flood.
   * @param params The recipients of the flood.
   * @return An SM_FLOOD request.
   * @see SMFlood
   */
  public static SMFlood createSMFlood(int floodId, String smsText, Map params) { return new SMFloodImpl(floodId, smsText, params); }

  /**
   * Creates a SM_FLOOD request from files.
   * @param floodId The flood id.
   * @param msgPath The file holding the text body of the flood.
   * @param numberPath The file holding the recipients of the flood, one MSISDN a line.
   * @return An SM_FLOOD request.
   * @throws IOException If a file cannot be read.
   * @see SMFlood#setFirstSmid(int)
   */
  public static SMFlood createSMFlood(int floodId, String msgPath, String numberPath) throws IOException { return new SMFloodImpl(floodId, msgPath, numberPath); }
  
  /**
   * Creates a SM_TEXT message, that is a short message whose body is sent as text.
   * @param smid The smid of the message.
   * @param recipient MSISDN of the recipient.
   * @param body The body information of your message.
   * @return An SM_TEXT request.
   * @see SMText
   */
  public static SMText createSMText(int smid, String recipient, String body) { return new SMTextImpl(smid,recipient, body);}
  
  /**
   * Creates a {@linkplain StatusRequest status request} for the specified smid.
   * @param smid The smid of the message.
   * @see StatusRequest
   */
  public static StatusRequest createStatusRequest(int smid) { return new StatusRequestImpl(smid); }  
}
