/*
 * Parser handler that builds an AckImpl from a tag's attributes and queues it on the response
 * fifo.
 */
package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.ResponseFifo;
import fr.cytevio.util.mgs.mode.sgs.impl.message.response.AckImpl;

import java.util.Map;

/**
 * Handle
 * <ACK> tag
 */
class AckHandler
	extends ResponseHandler {

	AckHandler(final ResponseFifo list) {
		super(list);
	}

	protected boolean handle(final String data, final Map options) {
		this.list.add(new AckImpl(options));
		// Returning false means Handler does not add acks to responseNumber.
		return false;
	}
}
