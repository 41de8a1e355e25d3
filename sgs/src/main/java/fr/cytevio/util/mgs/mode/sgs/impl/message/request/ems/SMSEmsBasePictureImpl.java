package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.SMGenericImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsBasePicture;

/**
 * This class represents basic functionalities of EMS PICTURE.
 *
 */

abstract class SMSEmsBasePictureImpl extends SMGenericImpl  implements
	SMSEmsBasePicture
{
    // Width of the image
    protected int width;

    // Height of the image
    protected int height;

    // Constructor.
    protected SMSEmsBasePictureImpl(int smid, String msisdn, int width,
				int height, String msg)
    {
	super(smid,msisdn,msg);
	this.width = width;
	this.height = height;
    }

    // Constructor.
    protected SMSEmsBasePictureImpl(int width, int height,String msg)
    {
	// This form has no smid and no msisdn of its own: -1 and null are passed on.
	super(-1,null,msg);
	this.width = width;
	this.height = height;
    }

    abstract public void setFrame();

    public String getFrame()
    {
	return super.getFrame();
    }

    // Get width of the image
    public int getWidth()
    {
	return width;
    }

    // Set width of the image
    public void setWidth(int w)
    {
	// The setters change only the fields; the frame text keeps the old size until setFrame is
	// called again, which the animations do for every picture.
	width = w;
    }

    // Get height of the image
    public int getHeight()
    {
	return height;
    }

    // Set height of the image.
    public void setHeight(int h)
    {
	height = h;
    }
}
