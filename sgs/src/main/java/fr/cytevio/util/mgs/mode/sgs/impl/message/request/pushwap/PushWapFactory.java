package fr.cytevio.util.mgs.mode.sgs.impl.message.request.pushwap;

import fr.cytevio.util.mgs.mode.sgs.message.request.pushwap.SMPushSI;
import fr.cytevio.util.mgs.mode.sgs.message.request.pushwap.SMPushSL;

/**
 * Static factory only, so the private constructor blocks instances. Callers get package-private
 * implementations behind the public SMPushSI and SMPushSL interfaces.
 */
public final class PushWapFactory {

  private PushWapFactory() {
  }

  /** Creates instance of {@link fr.cytevio.util.mgs.mode.sgs.message.request.pushwap.SMPushSI SMPushSI} interface.
   * @param smid
   * @param msisdn
   * @param href
   * @return instance of {@link fr.cytevio.util.mgs.mode.sgs.message.request.pushwap.SMPushSI SMPushSI}
   */
  public static SMPushSI createSMPushSI(int smid, String msisdn, String href) {
    // The action starts as null. Callers set it through setAction before building the frame.
    return new SMPushSIImpl(smid, msisdn, href);
  }

  /** Creates instance of {@link fr.cytevio.util.mgs.mode.sgs.message.request.pushwap.SMPushSL SMPushSL} interface.
   * @param smid
   * @param msisdn
   * @param href
   * @return instance of {@link fr.cytevio.util.mgs.mode.sgs.message.request.pushwap.SMPushSL SMPushSL}
   */
  public static SMPushSL createSMPushSL(int smid, String msisdn, String href) {
    return new SMPushSLImpl(smid, msisdn, href);
  }
}
