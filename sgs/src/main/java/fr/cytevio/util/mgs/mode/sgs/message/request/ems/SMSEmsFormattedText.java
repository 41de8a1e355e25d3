/*
 * Text element for an EMS template that carries formatting: alignment and font as strings, and
 * bold, italic, underline and strike-through as boolean flags, each with a getter and setter.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric;

/**
 * Defines a formatted text element.
 */
public interface SMSEmsFormattedText extends SMGeneric, SMSEmsTemplateElement {

	/**
	 * Alignment is a plain String, so the type does not restrict which values are accepted.
	 */
	public String getAlignement();

	public void setAlignement(String alignement);

	public String getFont();

	public void setFont(String font);

	public boolean getBold();

	public void setBold(boolean bold);
	
	public boolean getItalic();

	public void setItalic(boolean italic);

	public boolean getUnderlined();

	public void setUnderlined(boolean underlined);

	public boolean getStrikeThrough();

	public void setStrikeThrough(boolean strikeThrough);

}
