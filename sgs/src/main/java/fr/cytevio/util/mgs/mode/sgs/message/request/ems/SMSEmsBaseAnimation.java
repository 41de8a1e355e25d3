package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric;

public interface SMSEmsBaseAnimation extends SMGeneric {

	/**
	 * @param picture A picture whose type corresponds to that of the animation
	 */
	public void addPicture(SMSEmsBasePicture picture);
}
