package fr.cytevio.util.mgs.mode.sgs.message.response;

import fr.cytevio.util.mgs.message.Response;

import java.util.Date;

/**
 * Defines a mobile originated message.
 */

public interface MO extends Response {

	/**
	 *  @return The transport channel tag (SMS, MMS or EMAIL)
	 */
	public String getChannel();

	/**
	 * @return The shortnumber for the MO.
	 */
	public String getShortNumber();

	/**
	 * @return  The msisdn, in international format.
	 */
	public String getMsisdn();

	/**
	 * @return The address of the recipient.
	 */
	public String getAddressRecipient();

	/**
	 * @return If the mobile operator send this value you can retrieve the MO session reference.
	 */
	public String getSessionIdentifier();

	/**
	 * @return The MO sent date.
	 */
	public Date getDate();

	/**
	 * @return The mo's pid.
	 */
	public String getPID();
	
	/**
	 * @return The mo's data coding scheme.
	 */
	public String getDcs();

	/**
	 * @return The MO Id.
	 */
	public int getMOID();

	/**
	 * Return the content message, this content can start by the MO keyword which will then be accessible with method getKeyword, e.g if your shortnumber is 3xxx56 and your keyword is kw and the message sent by the mobile user is kw foo bar, your message is foo bar.
	 * @return The Message content.
	 */
	public String getMessage();

	/**
	 * Return the full content message.
	 * @return The full content message.
	 */
	public String getMessageContent();

	/**
	 * @return The MO label in uppercase normalized UCS2.
	 */
	public String getLabel();

	/**
	 * @return Returns the MO keyword.
	 */
	public String getKeyword();

	/**
	 * Return the MO keyword in its original form.
	 * @return The MO keyword in its original form.
	 */
	public String getRawKeyword();

	/**
	 * @return True if this receivedSM is the first of the Session
	 */
	public boolean isNewSession();

	/**
	 * @return The MO operator.
	 */
	public String getOperator();

	/**
	 * @return The MO xser
	 */
	public String getXser();

	/**
	 * Warning this information is returned only if the HLR database is configured in MGS option.
	 * @return The MO tac code
	 */
	public String getTacCode();

	/**
	 * Warning this information is returned only if the HLR database is configured in MGS option.
	 * @return The MO publicName => used to display operator name
	 */
	public String getPublicName();

	/**
	 * @return String representation of this MO.
	 */
	public String toString();
}
