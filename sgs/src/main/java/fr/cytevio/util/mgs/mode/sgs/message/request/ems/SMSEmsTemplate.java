package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric;

/**
 * A template holding the pictures, sounds and texts of an EMS message.
 */
public interface SMSEmsTemplate extends SMGeneric {

	/**
	 * Accepts any SMSEmsTemplateElement, the marker shared by every element type allowed here.
	 */
	public void addElement(SMSEmsTemplateElement element);
}
