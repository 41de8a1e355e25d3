/*
 * Width and height getter and setter pairs that the picture interfaces inherit on top of
 * SMGeneric.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric;

public interface SMSEmsBasePicture extends SMGeneric {

	public int getWidth();

	public void setWidth(int width);

	public int getHeight();

	public void setHeight(int height);
}
