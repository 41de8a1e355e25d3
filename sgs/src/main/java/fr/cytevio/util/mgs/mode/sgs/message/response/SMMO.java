package fr.cytevio.util.mgs.mode.sgs.message.response;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMText;

/**
 * Defines a MO message
 */
public interface SMMO extends MO {

	/**
	 * Unlike replyPrepare, returns nothing; type and message are passed in the same way.
	 */
	public void reply(final int type, final String message);

	/**
	 * @return Returns the replied version of this MO which could then be sent.
	 */
	public SMText replyPrepare(final int type, final String message);

	/**
	 * @return String representation of the message. Useful for debug.
	 */
	public String toString();
}
