/*
 * Read-only acknowledgement response that exposes an id, a type and a count.
 */
package fr.cytevio.util.mgs.mode.sgs.message.response;

import fr.cytevio.util.mgs.message.Response;

public interface Ack extends Response {

	public int getId();

	public String getType();

	public int getCount();

	public String toString();

}
