package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.SMGenericImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsBaseAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsBasePicture;

import java.util.Vector;

/**
 * This class represents basic functionalites of EMS animation.
 *
 */

abstract class SMSEmsBaseAnimationImpl extends SMGenericImpl implements
	SMSEmsBaseAnimation
{
    // Vector objects of SMSEmsPicture objects
    protected Vector pictureList = new Vector();

    // Constructor with parameters.
    protected SMSEmsBaseAnimationImpl(int smid, String msisdn,
		SMSEmsBasePicture[] pictures)
    {
	super(smid,msisdn,null);

	// A null array leaves the list empty; the subclass setFrame methods then fail until a picture
	// is added.
	if (pictures != null)
	{
	    // Each picture's frame is built before it is stored; a null element throws
	    // NullPointerException here, while addPicture simply skips null.
	    for (int i = 0; i < pictures.length; i++)
	    {
		((SMSEmsBasePictureImpl)pictures[i]).setFrame();
		pictureList.add(pictures[i]);
	    }
	}
    }

    // Methode to add other EMS pictures in ems animation message.
    public void addPicture(SMSEmsBasePicture picture)
    {
	if (picture != null)
	    pictureList.add(picture);
    }

    abstract public void setFrame();

    public String getFrame()
    {
	return super.getFrame();
    }
}
