package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.internal.message.RequestImpl;
import fr.cytevio.util.mgs.mode.sgs.impl.message.request.SMGenericImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsTemplate;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsTemplateElement;

import java.util.Vector;

/**
 * This class represents EMS TEMPLATE functionality.
 *
 */

class SMSEmsTemplateImpl extends SMGenericImpl implements SMSEmsTemplate
{
    // Vector of the SMSEmsTemplateElement objects
    protected Vector elementList = new Vector();

    // Constructor.
    SMSEmsTemplateImpl(int smid, String msisdn)
    {
	super(smid,msisdn,null);
    }

    public void addElement(SMSEmsTemplateElement element)
    {
	if (element != null)
	    elementList.add(element);
    }

    public void setFrame()
    {
	super.setAttributeFrame();
	StrBuffer frame=new StrBuffer("<EMS_TEMPLATE"+attributesFrame+">\n");
	for(int i=0;i<elementList.size();i++)
	{
	    // Each element's frame is rebuilt here, in the order the elements were added.
	    RequestImpl e=(RequestImpl)elementList.get(i);
	    e.setFrame();
	    frame.append(e.getFrame());
	}
	frame.append("</EMS_TEMPLATE>\n");
	frameToSend=frame.toString();
    }
}
