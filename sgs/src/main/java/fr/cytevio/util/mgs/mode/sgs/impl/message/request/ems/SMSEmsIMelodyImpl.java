package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.SMGenericImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsIMelody;

/**
 * This class represents EMS IMELODY functionality.
 *
 */

class SMSEmsIMelodyImpl extends SMGenericImpl implements
	SMSEmsIMelody
{
    // Beat of the melody (-1 while unset)
    int beat = -1;

    // Composer of the melody
    String composer;

    // Name of the melody
    String name;

    // Style of the melody
    String style;

    // Volume of the melody (-1 while unset)
    int volume = -1;

    // Constructor.
    SMSEmsIMelodyImpl(int smid, String msisdn, String msg)
    {
	super(smid,msisdn,msg);
    }

    // Constructor.
    SMSEmsIMelodyImpl(String msg)
    {
	super(-1,null,msg);
	setNotificationLevel(-1);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	// Unset values (-1 or null) are left out of the frame.
	addAttribute(attributesFrame, "BEAT", beat);
	addAttribute(attributesFrame, "COMPOSER", composer);
	addAttribute(attributesFrame, "NAME", name);
	addAttribute(attributesFrame, "STYLE", style);
	addAttribute(attributesFrame, "VOLUME", volume);
	frameToSend="<EMS_IMELODY"+attributesFrame+" xml:space=\"preserve\">"
		+ toXML(msg) +"</EMS_IMELODY>\n";
    }

    public int getBeat()
    {
	return beat;
    }

    public void setBeat(int v)
    {
	beat = v;
    }

    public String getComposer()
    {
	return composer;
    }

    public void setComposer(String v)
    {
	composer = v;
    }

    public String getName()
    {
	return name;
    }

    public void setName(String v)
    {
	name = v;
    }

    public String getStyle()
    {
	return style;
    }

    public void setStyle(String v)
    {
	style = v;
    }

    public int getVolume()
    {
	return volume;
    }

    public void setVolume(int v)
    {
	volume = v;
    }
}
