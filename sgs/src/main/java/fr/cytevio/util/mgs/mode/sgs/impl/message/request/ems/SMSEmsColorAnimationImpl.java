/*
 * Builds the EMS_COLOR_ANIMATION element from the color bitmaps in the shared picture list, each
 * rendered again and written on its own line inside a tag sized by the first bitmap.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsColorAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsColorBitmap;

/**
 * This class represents EMS COLOR ANIMATION functionality
 *
 */

class SMSEmsColorAnimationImpl extends SMSEmsBaseAnimationImpl implements
	SMSEmsColorAnimation
{

    // Constructor.
    SMSEmsColorAnimationImpl(int smid, String msisdn,SMSEmsColorBitmapImpl[] bitmaps)
    {
	super(smid,msisdn,bitmaps);
    }

    // Constructor with param
    SMSEmsColorAnimationImpl(SMSEmsColorBitmapImpl[] bitmaps)
    {
	super(-1,null,bitmaps);
	setNotificationLevel(-1);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	// The list must hold at least one entry, and every entry must be an SMSEmsColorBitmapImpl, or
	// get(0) or the casts throw.
	int w=((SMSEmsColorBitmapImpl)pictureList.get(0)).getWidth();
	int h=((SMSEmsColorBitmapImpl)pictureList.get(0)).getHeight();
	StrBuffer frame=new StrBuffer("<EMS_COLOR_ANIMATION "+attributesFrame+" WIDTH=\""+w+"\" HEIGHT=\""
		+h+"\""+">"+"\n");

	for(int i=0;i<pictureList.size();i++)
	{
	    SMSEmsColorBitmapImpl p=(SMSEmsColorBitmapImpl)pictureList.get(i);
	    // Rendering again here makes later edits to a bitmap part of the output.
	    p.setFrame();
	    frame.append(p.getFrame()+"\n");
	}
	frame.append("</EMS_COLOR_ANIMATION>\n");
	frameToSend=frame.toString();
    }

    /**
     * The base addPicture ignores null.
     */
    public void addPicture(SMSEmsColorBitmap picture)
    {
	super.addPicture(picture);
    }
}
