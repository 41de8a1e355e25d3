package fr.cytevio.util.mgs.mode.sgs;

import fr.cytevio.util.mgs.internal.ManagerTools;
import fr.cytevio.util.mgs.message.Response;
import fr.cytevio.util.mgs.mode.sgs.impl.message.response.AckImpl;
import fr.cytevio.util.mgs.mode.sgs.impl.message.response.DeliveryReceiptImpl;
import fr.cytevio.util.mgs.mode.sgs.impl.message.response.MMSMOImpl;
import fr.cytevio.util.mgs.mode.sgs.impl.message.response.SMMOImpl;
import fr.cytevio.util.mgs.mode.sgs.message.response.Ack;
import fr.cytevio.util.mgs.mode.sgs.message.response.DeliveryReceipt;
import fr.cytevio.util.mgs.mode.sgs.message.response.MMSMO;
import fr.cytevio.util.mgs.mode.sgs.message.response.SMMO;

/**
 * This class must be extended by any class receiving notifications of responses.
 * Several different incoming events can be received by the library. The manage method is used to inform the developer when an event has been received.
 * To filter events, this implementation uses a dynamic call to the {@link fr.cytevio.util.mgs.internal.ManagerTools ManagerTools}.<br/>
 * <br />The valid manage prototypes are:
 * <ul><li/>public boolean manage({@link fr.cytevio.util.mgs.mode.sgs.message.response.SMMO SMMO}) { return true; }
 * <li/>public boolean manage({@link fr.cytevio.util.mgs.mode.sgs.message.response.MMSMO MMSMO}) { return true; }
 * <li/>public boolean manage({@link fr.cytevio.util.mgs.mode.sgs.message.response.DeliveryReceipt DeliveryReceipt}) { return true; }
 * <li/>public void manage({@link fr.cytevio.util.mgs.mode.sgs.message.response.Ack Ack}) { }
 * </ul>
 */
public abstract class Manager implements fr.cytevio.util.mgs.Manager {

  public final static int FILTER_NONE = 0x0;
  public final static int FILTER_DEFAULT = 0xFFFFFFFF;
  public final static int FILTER_SMS_MO = 0x1;
  public final static int FILTER_DELIVERY_RECEIPT = 0x2;
  public final static int FILTER_MMS_MO = 0x8;

  /**
   * Overridden by the developer to receive MO SMS.
   * @param msg The MO SMS.
   * @return If this method returns true, the returned response will be success. Else the ack of MO SMS will be an error.
   */
  public boolean manage(SMMO msg) { return false; }

  /**
   * Overridden by the developer to receive MO MMS from mobiles.
   * @param msg The MO MMS.
   * @return If this method returns true, the returned response will be success. Else the ack of MO MMS will be an error.
   */
  public boolean manage(MMSMO msg) { return false; }

  /**
   * Overridden by the developer to receive delivery receipts of requested messages.
   * @see fr.cytevio.util.mgs.mode.sgs.message.request.Message#setNotificationLevel(int)
   * @param deliveryReceipt The delivery receipt.
   * @return If this method returns true, the returned response will be success. Else the ack of delivery receipt will be an error.
   */
  public boolean manage(DeliveryReceipt deliveryReceipt) { return false; }

  /**
   * Overridden by the developer to know whether a request has successfully arrived or not.
   * @param request The ack.
   */
  public void manage(Ack request) { }

  /**
   * Called when an event is received. Dispatches to the matching manage overload (see prototypes of manage in the description of this class).
   * @param resp The response to be handled by the developer.
   */
  public final boolean manage(Response resp) {
    // Checked against the implementation classes, then cast to the public interfaces so the
    // subclass's overload is the one called.
    if (resp instanceof SMMOImpl) return manage((SMMO)resp);
    if (resp instanceof MMSMOImpl) return manage((MMSMO)resp);
    if (resp instanceof DeliveryReceiptImpl) return manage((DeliveryReceipt)resp);
    // An Ack has no result of its own, so it always counts as handled.
    if (resp instanceof AckImpl) {
      manage((Ack)resp);
      return true;
    }
    // Any other response type is reported as handled without calling the developer.
    return true;
  }

  /**
   * Used to know which events can be received by the application, from the manage overloads implemented by the subclass.
   */
  public final int getFilterType() {
    // Only the receipt, SMS MO and MMS MO overloads set a bit; implementing manage(Ack) adds
    // nothing to the filter. For example, a subclass overriding manage(SMMO) and
    // manage(DeliveryReceipt) returns 0x1 | 0x2 = 0x3.
    int ret = 0;
    if (ManagerTools.hasImplementedMethod(this, "manage", new Class[] { DeliveryReceipt.class }) ) ret |= FILTER_DELIVERY_RECEIPT;
    if (ManagerTools.hasImplementedMethod(this, "manage", new Class[] { SMMO.class }) )            ret |= FILTER_SMS_MO;
    if (ManagerTools.hasImplementedMethod(this, "manage", new Class[] { MMSMO.class }) )           ret |= FILTER_MMS_MO;
    return ret;
  }
}
