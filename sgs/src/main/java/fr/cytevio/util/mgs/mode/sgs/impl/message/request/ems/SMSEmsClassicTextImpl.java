/*
 * Renders plain message text as an EMS_CLASSIC_TEXT element, with its content passed through toXML
 * and whitespace preserved.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.impl.message.request.SMGenericImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsClassicText;

/**
 * This class represents EMS Classic TEXT functionality.
 *
 */

class SMSEmsClassicTextImpl extends SMGenericImpl implements
	SMSEmsClassicText
{
    // Constructor.
    SMSEmsClassicTextImpl(String msg)
    {
	// Takes -1 and null for smid and msisdn, so only msg comes from the caller.
	super(-1,null,msg);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	frameToSend="<EMS_CLASSIC_TEXT xml:space=\"preserve\">" + toXML(msg)
		+"</EMS_CLASSIC_TEXT>\n";
    }

    public String getFrame()
    {
	return super.getFrame();
    }

    public String getMsg()
    {
	return msg;
    }

    public void setMsg(String v)
    {
	// A new msg reaches frameToSend only when setFrame is called again.
	msg = v;
    }
}
