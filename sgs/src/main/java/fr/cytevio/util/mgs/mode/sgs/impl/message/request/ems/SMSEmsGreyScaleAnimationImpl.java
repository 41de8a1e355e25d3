/*
 * Builds the EMS_GREYSCALE_ANIMATION element by rendering each grey-scale bitmap in the shared
 * list again and nesting the results, one per line, in a tag sized by the first bitmap.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsGreyScaleAnimation;

/**
 * This class represents EMS Grey Scale Animation functionality
 *
 */

class SMSEmsGreyScaleAnimationImpl extends SMSEmsBaseAnimationImpl implements
	SMSEmsGreyScaleAnimation
{

    // Constructor
    SMSEmsGreyScaleAnimationImpl(int smid, String msisdn,SMSEmsGreyScaleBitmapImpl[] bitmaps)
    {
	super(smid,msisdn,bitmaps);
    }

    // Constructor
    SMSEmsGreyScaleAnimationImpl(SMSEmsGreyScaleBitmapImpl[] bitmaps)
    {
	super(-1,null,bitmaps);
	setNotificationLevel(-1);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	// The base addPicture accepts any picture, but this cast needs every entry to be an
	// SMSEmsGreyScaleBitmapImpl, and an empty list makes get(0) throw.
	int w=((SMSEmsGreyScaleBitmapImpl)pictureList.get(0)).getWidth();
	int h=((SMSEmsGreyScaleBitmapImpl)pictureList.get(0)).getHeight();
	StrBuffer frame=new StrBuffer("<EMS_GREYSCALE_ANIMATION "+attributesFrame+" WIDTH=\""+w+"\" HEIGHT=\""
		+h+"\"" + ">"+"\n");

	for(int i=0;i<pictureList.size();i++)
	{
	    SMSEmsGreyScaleBitmapImpl p=(SMSEmsGreyScaleBitmapImpl)pictureList.get(i);
	    // Rendering again here includes changes made since construction.
	    p.setFrame();
	    frame.append(p.getFrame()+"\n");
	}
	frame.append("</EMS_GREYSCALE_ANIMATION>\n");
	frameToSend=frame.toString();
    }
}
