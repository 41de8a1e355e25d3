/*
 * SL push request for WAP: the action is settable, href can only be read, and three string
 * constants sit alongside EXPECTED_ACK_TYPE.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request.pushwap;

import fr.cytevio.util.mgs.mode.sgs.message.request.SMGeneric;

public interface SMPushSL extends SMGeneric {

	/**
	 * Same "PUSH" value that SMPushSI expects.
	 */
	public String EXPECTED_ACK_TYPE = "PUSH";

	public String getAction();

	public void setAction(String action);

	public String getHref();

	public String EXECUTE_LOW = "execute-low";
	public String EXECUTE_HIGH = "execute-high";
	public String CACHE = "cache";
}
