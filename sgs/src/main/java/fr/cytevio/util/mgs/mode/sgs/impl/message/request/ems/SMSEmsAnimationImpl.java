/*
 * Builds the EMS_ANIMATION element of an EMS request: the pictures held in the base class list are
 * rendered one by one and wrapped in a single tag whose size attributes come from the first
 * picture.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsPicture;

/**
 * This class represents EMS ANIMATION functionality
 *
 */

class SMSEmsAnimationImpl extends SMSEmsBaseAnimationImpl implements
	SMSEmsAnimation
{

    // Constructor with params.
    SMSEmsAnimationImpl(int smid, String msisdn,SMSEmsPicture[] pictures)
    {
	super(smid,msisdn,pictures);
    }

    // Constructor with picture array
    SMSEmsAnimationImpl(SMSEmsPicture[] pictures)
    {
	super(-1,null,pictures);
	setNotificationLevel(-1);
    }

    /**
     * The base class drops a null picture; any other must be an SMSEmsPictureImpl, or the cast in
     * setFrame fails.
     */
    public void addPicture(SMSEmsPicture picture)
    {
	super.addPicture(picture);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	// At least one picture is needed, because on an empty list Vector.get(0) throws.
	int w=((SMSEmsPictureImpl)pictureList.get(0)).getWidth();
	int h=((SMSEmsPictureImpl)pictureList.get(0)).getHeight();
	StrBuffer frame=new StrBuffer("<EMS_ANIMATION"+attributesFrame.toString()+" WIDTH=\""
	+Integer.toString(w)+"\" HEIGHT=\""+Integer.toString(h)+"\">\n");
	
	for(int i=0;i<pictureList.size();i++)
	{
	    SMSEmsPictureImpl p=(SMSEmsPictureImpl)pictureList.get(i);
	    p.setFrame();
	    frame.append(p.getFrame()+"\n");
	}
	frame.append("</EMS_ANIMATION>\n");
   	frameToSend=frame.toString();
    }

    public String getFrame()
    {
	return super.getFrame();
    }

}
