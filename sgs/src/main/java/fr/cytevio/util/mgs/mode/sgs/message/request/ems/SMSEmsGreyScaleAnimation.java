/*
 * Animation usable in an EMS template; it adds no addPicture overload beyond
 * SMSEmsBaseAnimation's.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

public interface SMSEmsGreyScaleAnimation extends SMSEmsBaseAnimation, SMSEmsTemplateElement {

}
