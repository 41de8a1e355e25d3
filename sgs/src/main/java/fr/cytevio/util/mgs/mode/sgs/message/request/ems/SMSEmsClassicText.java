package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

public interface SMSEmsClassicText extends SMSEmsTemplateElement {

	/**
	 * @return The text content to add to the template. 
	 */
	public String getMsg();
}
