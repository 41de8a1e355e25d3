/*
 * Predefined sound element for an EMS template; it declares no members beyond SMGeneric.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric;

public interface SMSEmsPredefinedSound extends SMGeneric, SMSEmsTemplateElement {

}
