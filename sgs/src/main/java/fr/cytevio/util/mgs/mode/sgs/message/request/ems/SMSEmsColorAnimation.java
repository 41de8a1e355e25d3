/*
 * Template-placeable animation with an addPicture overload that takes SMSEmsColorBitmap.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

public interface SMSEmsColorAnimation extends SMSEmsBaseAnimation, SMSEmsTemplateElement {
	
	public void addPicture(SMSEmsColorBitmap picture);
}
