/*
 * Builds a self-closing EMS_PREDEFINED_SOUND element that adds NAME to the shared attributes and
 * has no body. EmsTest checks that "chimes" reaches the gateway as NAME.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.SMGenericImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsPredefinedSound;

/**
 * This class represents EMS PREDEFINED SOUND functionality.
 *
 */

class SMSEmsPredefinedSoundImpl extends SMGenericImpl implements
	SMSEmsPredefinedSound
{
    // Name of the sound
    String name;

    // Constructor.
    SMSEmsPredefinedSoundImpl(int smid, String msisdn, String name)
    {
	super(smid,msisdn,null);
	this.name = name;
    }

    // Constructor.
    SMSEmsPredefinedSoundImpl(String name)
    {
	// A smid of -1 and a null MSISDN mark a sound meant to be nested inside a template.
	super(-1,null,null);
	this.name = name;
	setNotificationLevel(-1);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	addAttribute(attributesFrame, "NAME", name);
	frameToSend="<EMS_PREDEFINED_SOUND"+attributesFrame+"/>\n";
    }
}
