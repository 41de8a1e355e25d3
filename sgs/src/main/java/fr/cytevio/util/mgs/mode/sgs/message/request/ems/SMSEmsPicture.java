package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

/**
 * The "Picture" element of the template.
 */
public interface SMSEmsPicture extends SMSEmsBasePicture, SMSEmsTemplateElement {

}
