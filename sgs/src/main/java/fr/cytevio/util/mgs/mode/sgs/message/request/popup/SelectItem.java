package fr.cytevio.util.mgs.mode.sgs.message.request.popup;

/**
 * Refers to a select item with a set of options of which the user can select only one. 
 * ( e.g. radio button or dropdown )
 */
public interface SelectItem  {
	
	/**
	 * Adds one option; type and priority follow the same form as createSelectItem's parameters.
	 */
	public void addItem(final String type, final String priority);

}
