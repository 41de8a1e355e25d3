/*
 * SI push request for WAP: action, created, expires, siId and title are settable strings, while
 * href can only be read through this interface.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request.pushwap;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric;

public interface SMPushSI extends SMGeneric {

	/**
	 * Ack type expected for this request; SMPushSL uses the same "PUSH" value.
	 */
	public String EXPECTED_ACK_TYPE = "PUSH";

	public String getAction();

	public void setAction(String action);

	public String getCreated();

	public void setCreated(String created);

	public String getExpires();

	public void setExpires(String expires);

	public String getHref();

	public String getSiId();

	public void setSiId(String siId);

	public String getTitle();

	public void setTitle(String title);

	/**
	 * These are fixed strings only: setAction takes any String, so the type does not enforce these
	 * values.
	 */
	public String SIGNAL_NONE = "signal-none";
	public String SIGNAL_LOW = "signal-low";
	public String SIGNAL_MEDIUM = "signal-medium";
	public String SIGNAL_HIGH = "signal-high";
	public String DELETE = "delete";
}
