/*
 * Builds the EMS_PICTURE frame. The shared attributes come first, then WIDTH and HEIGHT, then the
 * escaped picture data as element text.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsPicture;

/**
 * This class represents EMS PICTURE functionality.
 *
 */

class SMSEmsPictureImpl extends SMSEmsBasePictureImpl implements
	SMSEmsPicture
{

    // Constructor
    SMSEmsPictureImpl(int smid, String msisdn, int width, int height,
			String msg)
    {
	super(smid,msisdn,width,height,msg);
    }

    // Constructor
    SMSEmsPictureImpl(int width, int height,String msg)
    {
	super(width,height,msg);
	// This form has no smid or MSISDN and is used for pictures nested inside animations and
	// templates.
	setNotificationLevel(-1);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	frameToSend="<EMS_PICTURE"+attributesFrame+" WIDTH=\"" + width + "\""
		+ " HEIGHT=\"" + height + "\" xml:space=\"preserve\">"
		+ toXML(msg) +"</EMS_PICTURE>\n";
    }
}
