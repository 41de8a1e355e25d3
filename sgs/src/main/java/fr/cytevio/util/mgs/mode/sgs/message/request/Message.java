package fr.cytevio.util.mgs.mode.sgs.message.request;

import fr.cytevio.util.mgs.message.Request;

import java.util.Calendar;

/**
 * This interface provides access for message information.
 */
public interface Message extends Request {
    public String getDcs();

    public int getMoid();

    public String getChannel();

    public String getMoShortNumber();

    public BillingMode getBillingMode();

    public String getShortNumber();

    public String getPNMMode();

    public String getOperator();

    public int getNotificationLevel();

    public int getSMSClass();

    public String getPid();

    /**
     * An absolute validity comes from setValidity(Calendar); a relative one comes from
     * setValidity(d, h, m).
     */
    public Calendar getAbsoluteValidity();

    public int getRelativeValidity();

    public Calendar getDeferred();

    public String getNotificationReceipt();

    public String getSection();

    public void setSection(String s);

    public void setNotificationReceipt(String value);

    /**
     * Takes a value such as those in Dcs.
     */
    public void setDcs(String dcs);

    public void setMoid(int moid);

    public void setNotificationLevel(int level);

    public void setSMSClass(int sclass);

    public void setValidity(Calendar calendar);

    public void setValidity(int d, int h, int m);

    public void setDeferred(Calendar calendar);

    public void setChannel(String channel);

    public void setMoShortNumber(String shortNumber);

    /**
     * Takes one of the BillingMode constants.
     */
    public void setBillingMode(BillingMode mode);

    public void setPid(String pid);
  /**
   * Sets the short number used by the end user to send the MO.<br/>
   * In case of an IC message this field must be the same as the MO:
   * do not use a different short-number.<br/>
   * In case of an IS/OD the field contains the short-number to
   * which the message will be delivered to the end-user.
   * @param shortNumber the short number
   */
    public void setShortNumber(String shortNumber);

    /**
     * Takes PnmMode.RETRY or PnmMode.NO_RETRY.
     */
    public void setPNMMode(String stat);

    /**
     * Takes a value such as those in OperatorCode.
     */
    public void setOperator(String code);
}
