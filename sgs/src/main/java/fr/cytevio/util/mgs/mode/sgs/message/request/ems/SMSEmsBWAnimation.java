/*
 * Template-placeable animation with an addPicture overload that takes SMSEmsBWPicture.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

public interface SMSEmsBWAnimation extends SMSEmsBaseAnimation, SMSEmsTemplateElement {
	
	public void addPicture(SMSEmsBWPicture picture);
}
