package fr.cytevio.util.mgs.mode.sgs.message.request.popup;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric;

/**
 * Define the generic interface of a popup.
 */
public interface GenericPopup extends SMGeneric {

	/**
	 * Shared by SMSPopup and SMSPopupBin; the play tone is a free-form string.
	 */
	public String getPlayTone();

	public void setPlayTone(String playTone);

	public int getKeyNumber();

	public void setKeyNumber(int keyNumber);
}
