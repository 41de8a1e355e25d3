/*
 * Renders message text as an EMS_FORMATTED_TEXT element whose optional formatting attributes come
 * from the fields. An attribute is written only once its field has been set, so an untouched
 * object gives a bare tag around the toXML-converted msg.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.mode.sgs.impl.message.request.SMGenericImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsFormattedText;

/**
 * This class represents EMS FORMATTED TEXT functionality.
 *
 */

class SMSEmsFormattedTextImpl extends SMGenericImpl implements
	SMSEmsFormattedText
{
    // Alignement of the TEXT
    String alignement;

    // Font of the TEXT
    String font;

    // Enable bold on TEXT
    Boolean bold;

    // Enable italic on TEXT
    Boolean italic;

    // Enable underline on TEXT
    Boolean underlined;

    // Enable strikethrough on TEXT
    Boolean strikeThrough;

    // Constructor.
    SMSEmsFormattedTextImpl(int smid, String msisdn, String msg)
    {
	super(smid,msisdn,msg);
    }

    // Constructor.
    SMSEmsFormattedTextImpl(String msg)
    {
	super(-1,null,msg);
	setNotificationLevel(-1);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	StrBuffer frame=new StrBuffer("<EMS_FORMATTED_TEXT"+attributesFrame);

	// Attributes follow attributesFrame in a fixed order: ALIGNEMENT, FONT, BOLD, ITALIC,
	// UNDERLINED, STRIKETHROUGH. For example, alignement "center" with bold true gives
	// ALIGNEMENT="center" BOLD="on" before xml:space="preserve">.
	if (alignement != null)
	    frame.append(" ALIGNEMENT=\"" + alignement + "\"");

	if (font != null)
	    frame.append(" FONT=\"" + font + "\"");

	// A null Boolean leaves the attribute out, while false writes "off" rather than omitting it.
	if (bold != null)
	    frame.append((bold.booleanValue()) ? " BOLD=\"on\"" : " BOLD=\"off\"");

	if (italic != null)
	    frame.append((italic.booleanValue()) ? " ITALIC=\"on\"" : " ITALIC=\"off\"");

	if (underlined != null)
	    frame.append((underlined.booleanValue()) ? " UNDERLINED=\"on\"" : " UNDERLINED=\"off\"");

	if (strikeThrough != null)
	    frame.append((strikeThrough.booleanValue()) ? " STRIKETHROUGH=\"on\"" : " STRIKETHROUGH=\"off\"");

	frame.append(" xml:space=\"preserve\">"
		+ toXML(msg) +"</EMS_FORMATTED_TEXT>\n");

	frameToSend=frame.toString();
    }

    public String getFrame()
    {
	return super.getFrame();
    }

    public String getAlignement()
    {
	return alignement;
    }

    public void setAlignement(String v)
    {
	alignement = v;
    }

    public String getFont()
    {
	return font;
    }

    public void setFont(String v)
    {
	font = v;
    }

    /**
     * bold stays null until setBold is called, so calling this first throws NullPointerException
     * on unboxing; the other three flag getters behave the same way.
     */
    public boolean getBold()
    {
	return bold.booleanValue();
    }

    public void setBold(boolean v)
    {
	// Setting a flag, even to false, makes setFrame emit that attribute from then on, and no
	// method here returns it to null.
	bold = new Boolean(v);
    }

    public boolean getItalic()
    {
	return italic.booleanValue();
    }

    public void setItalic(boolean v)
    {
	italic = new Boolean(v);
    }

    public boolean getUnderlined()
    {
	return underlined.booleanValue();
    }

    public void setUnderlined(boolean v)
    {
	underlined = new Boolean(v);
    }

    public boolean getStrikeThrough()
    {
	return strikeThrough.booleanValue();
    }

    public void setStrikeThrough(boolean v)
    {
	strikeThrough = new Boolean(v);
    }
}
