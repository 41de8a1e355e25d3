/*
 * Melody element for an EMS template, described by beat and volume as ints and by composer, name
 * and style as strings, each with a getter and setter.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric;

public interface SMSEmsIMelody extends SMGeneric, SMSEmsTemplateElement {

	public int getBeat();

	public void setBeat(int beat);

	public String getComposer();

	public void setComposer(String composer);

	public String getName();

	public void setName(String name);

	public String getStyle();

	public void setStyle(String style);

	public int getVolume();

	public void setVolume(int volume);

}
