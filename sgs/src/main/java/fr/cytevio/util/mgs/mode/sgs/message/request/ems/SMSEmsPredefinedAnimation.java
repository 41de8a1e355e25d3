package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric;

/**
 * The "Predefined Animation" element of the template. 
 */
public interface SMSEmsPredefinedAnimation extends SMGeneric, SMSEmsTemplateElement {

	/**
	 * The animation is chosen by name; no list of valid names is declared here.
	 */
	public String getName();

	public void setName(String name);

}
