package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

/**
 * Define the elements permitted in an EMS template.
 */
public interface SMSEmsTemplateElement {
}
