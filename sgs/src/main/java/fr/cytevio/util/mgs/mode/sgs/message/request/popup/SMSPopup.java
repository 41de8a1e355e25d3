package fr.cytevio.util.mgs.mode.sgs.message.request.popup;

public interface SMSPopup extends GenericPopup {

	public void addSetupCall(final String number);

	/**
	 * port and dcs are plain ints; the interface checks no range on them.
	 */
	public void addSendsm(
		final String number,
		final int port,
		final int dcs,
		final String message);

	public void addGetInput(
		final String label,
		final String type,
		final int width,
		final int length,
		final String priority,
		final String default_value,
		final String default_value_type,
		final String label_link,
		final String label_link_type);

	/**
	 * @return The item.
	 */
	public SelectItem createSelectItem(final String type, final String priority);

	/**
	 * Add a select item to the popup.
	 * @param item A SelectItem created with {@link #createSelectItem(String, String) createSelectItem(String, String)}.
	 */
	public void add(SelectItem item);

	public void addDisplayText(final String message);

	public void addPli();

	/**
	 * Interface fields, so implicitly static and final; these are the documented values for
	 * getPopupType and setPopupType.
	 */
	public String POPUP_TYPE_IOD = "iod";
	public String POPUP_TYPE_ML = "ml";

	/**
	 * @return The popup type, which can be POPUP_TYPE_IOD or POPUP_TYPE_ML.
	 */
	public String getPopupType();

	public void setPopupType(final String type);

}
