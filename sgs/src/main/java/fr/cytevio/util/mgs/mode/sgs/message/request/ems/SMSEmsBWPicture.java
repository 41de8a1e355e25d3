/*
 * Black-and-white picture with a width and height that can go into an EMS template.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

public interface SMSEmsBWPicture extends SMSEmsBasePicture, SMSEmsTemplateElement {

}
