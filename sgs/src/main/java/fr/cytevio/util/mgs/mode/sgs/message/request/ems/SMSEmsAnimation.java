/*
 * Animation usable as an EMS template element, with an addPicture overload for SMSEmsPicture.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

public interface SMSEmsAnimation extends SMSEmsBaseAnimation, SMSEmsTemplateElement {
	
	public void addPicture(SMSEmsPicture picture);
}
