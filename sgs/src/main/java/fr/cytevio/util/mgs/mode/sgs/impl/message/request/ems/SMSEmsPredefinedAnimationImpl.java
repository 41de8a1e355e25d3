/*
 * Builds a self-closing EMS_PREDEFINED_ANIMATION element whose only own attribute is NAME. No body
 * text is sent, so a null message is passed up.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.SMGenericImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsPredefinedAnimation;

/**
 * This class represents EMS PREDEFINED ANIMATION functionality.
 *
 */

class SMSEmsPredefinedAnimationImpl extends SMGenericImpl implements
	SMSEmsPredefinedAnimation
{
    // Name of the animation
    String name;

    // Constructor.
    SMSEmsPredefinedAnimationImpl(int smid, String msisdn, String name)
    {
	super(smid,msisdn,null);
	this.name = name;
    }

    // Constructor.
    SMSEmsPredefinedAnimationImpl(String name)
    {
	// Without a smid or MSISDN, the animation can be nested as an element of a template.
	super(-1,null,null);
	this.name = name;
	setNotificationLevel(-1);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	// The frame is built here, so a later setName takes effect only if setFrame runs again.
	addAttribute(attributesFrame, "NAME", name);
	frameToSend="<EMS_PREDEFINED_ANIMATION"+attributesFrame+"/>\n";
    }

    public String getName()
    {
	return name;
    }

    public void setName(String v)
    {
	name = v;
    }
}
