/*
 * Common base for responses: it holds an id, prints it as "(id: ...)", and by default reports that
 * a response must be acknowledged.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.response;

import fr.cytevio.util.mgs.internal.InternalResponse;

import java.io.Serializable;

public abstract class ResponseImpl implements Serializable,
	InternalResponse {
    protected String id;

    protected String getRawId() {
	return id;
    }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	buf.append("(id: ");
	buf.append(id);
	buf.append(")");
	return buf.toString();
    }

    public boolean hasToBeAcknowledged() {
	return true;
    }

}
