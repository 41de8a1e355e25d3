/*
 * Renders one grey-scale bitmap as an EMS_GREYSCALE_BITMAP element with its width, its height and
 * the msg converted by toXML, with whitespace preserved.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsGreyScaleBitmap;

/**
 * This class represents EMS Grey Scale Bitmap functionality.
 *
 */

class SMSEmsGreyScaleBitmapImpl extends SMSEmsBasePictureImpl implements
	SMSEmsGreyScaleBitmap
{

    // Constructor
    SMSEmsGreyScaleBitmapImpl(int smid, String msisdn,int width, int height,
		String msg)
    {
	super(smid,msisdn,width,height,msg);
    }

    // Constructor
    SMSEmsGreyScaleBitmapImpl(int width, int height,String msg)
    {
	// Unlike the five-argument form, this takes -1 and null for smid and msisdn and also sets the
	// notification level to -1.
	super(width,height,msg);
	setNotificationLevel(-1);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	frameToSend="<EMS_GREYSCALE_BITMAP"+attributesFrame+" WIDTH=\"" + width + "\""
		+ " HEIGHT=\"" + height + "\" xml:space=\"preserve\">"
		+ toXML(msg) +"</EMS_GREYSCALE_BITMAP>\n";
    }
}
