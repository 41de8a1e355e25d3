package fr.cytevio.util.mgs.mode.sgs.message.response;

import javax.mail.internet.MimeBodyPart;

/**
 * Define a mobile originated MMS.
 */
public interface MMSMO extends MO {

	/**
	 * @return A string representation of this MMSMO.
	 */
	public String toString();

	/**
	 *  return true if this MMSMO content can be adapted, false otherwise.
	 */
	public boolean getAllowAdaptations();

	/**
	 *  return true if the content is displayed to its recipient with the identity of its sender visible, false otherwise.
	 */
	public boolean getAllowSenderVisibility();

	/**
	 * @return The mms's messageClass
	 */
	public String getMessageClass();

	/**
	 * @return The mms's priority
	 */
	public String getPriority();

	/**
	 * @return The mms's subject
	 */
	public String getSubject();

	/**
	 * @return An array of the MMSMO attachments.
	 */
	public MimeBodyPart[] getAttachments();

	/**
	 * @return An array of content-id of the mmsmo attachments, so that they can be identified.
	 */
	public String[] getContentIds();
}
