/*
 * Renders one color bitmap as an EMS_COLOR_BITMAP element holding its width, its height and the
 * msg converted by toXML, with whitespace preserved.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsColorBitmap;

/**
 * This class represents EMS Color Bitmap functionality.
 *
 */

class SMSEmsColorBitmapImpl extends SMSEmsBasePictureImpl implements
	SMSEmsColorBitmap
{

    // Constructor
    SMSEmsColorBitmapImpl(int smid, String msisdn,int width, int height,
		String msg)
    {
	super(smid,msisdn,width,height,msg);
    }

    // Constructor
    SMSEmsColorBitmapImpl(int width, int height,String msg)
    {
	super(width,height,msg);
	setNotificationLevel(-1);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	// With width 32 and height 16, the opening tag ends WIDTH="32" HEIGHT="16"
	// xml:space="preserve">, and the whole string is kept in frameToSend.
	frameToSend="<EMS_COLOR_BITMAP"+attributesFrame+" WIDTH=\"" + width + "\""
		+ " HEIGHT=\"" + height + "\" xml:space=\"preserve\">"
		+ toXML(msg)+"</EMS_COLOR_BITMAP>\n";
    }
}
