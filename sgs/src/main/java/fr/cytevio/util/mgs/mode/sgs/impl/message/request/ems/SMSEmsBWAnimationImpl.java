/*
 * Builds the EMS_BW_ANIMATION element: each black-and-white picture in the shared list is rendered
 * again and placed, one per line, inside a tag sized by the first picture.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsBWAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsBWPicture;

/**
 * This class represents EMS B-W ANIMATION functionality
 *
 */

class SMSEmsBWAnimationImpl extends SMSEmsBaseAnimationImpl implements
	SMSEmsBWAnimation
{
    // Constructor.
    SMSEmsBWAnimationImpl(int smid, String msisdn,
		SMSEmsBWPictureImpl[] pictures)
    {
	super(smid,msisdn,pictures);
    }

    // Constructor with picture array.
    SMSEmsBWAnimationImpl(SMSEmsBWPictureImpl[] pictures)
    {
	super(-1,null,pictures);
	setNotificationLevel(-1);
    }

    public void setFrame()
    {
	super.setAttributeFrame();

	// The first picture sets the size, so 16 by 16 pictures give WIDTH="16" HEIGHT="16"; an empty
	// list makes get(0) throw.
	int w=((SMSEmsBWPictureImpl)pictureList.get(0)).getWidth();
	int h=((SMSEmsBWPictureImpl)pictureList.get(0)).getHeight();

	// Append pictures tag in frame
	StrBuffer frame=new StrBuffer();
	frame.append("<EMS_BW_ANIMATION "+attributesFrame+" WIDTH=\""+w+"\" HEIGHT=\""
		+h+"\">\n");
	for(int i=0;i<pictureList.size();i++)
	{
	    SMSEmsBWPictureImpl p=(SMSEmsBWPictureImpl)pictureList.get(i);
	    // Rendering again here picks up any width, height or msg changed since the constructor
	    // first called setFrame.
	    p.setFrame();
	    frame.append(p.getFrame()+"\n");
	}
	frame.append("</EMS_BW_ANIMATION>\n");
	frameToSend=frame.toString();
    }

    public void addPicture(SMSEmsBWPicture picture)
    {
	super.addPicture(picture);
    }
}
