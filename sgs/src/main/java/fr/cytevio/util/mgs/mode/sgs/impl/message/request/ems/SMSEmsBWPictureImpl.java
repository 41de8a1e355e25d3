/*
 * Renders one black-and-white picture as an EMS_BW_PICTURE element that carries its width, its
 * height and the msg passed through toXML, with whitespace marked to be preserved.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsBWPicture;

/**
 * This class represents EMS B-W PICTURE functionality.
 *
 */

class SMSEmsBWPictureImpl extends SMSEmsBasePictureImpl implements
	SMSEmsBWPicture
{

    // Constructor
    SMSEmsBWPictureImpl(int smid, String msisdn, int width, int height,
			String msg)
    {
	super(smid,msisdn,width,height,msg);
    }

    // Constructor
    SMSEmsBWPictureImpl(int width, int height,String msg)
    {
	super(width,height,msg);
	setNotificationLevel(-1);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	// The result is stored in frameToSend, so later size or msg changes appear only after another
	// setFrame call.
	frameToSend="<EMS_BW_PICTURE"+attributesFrame+" WIDTH=\"" + width + "\""
		+ " HEIGHT=\"" + height + "\" xml:space=\"preserve\">"
		+ toXML(msg) +"</EMS_BW_PICTURE>\n";
    }
}
