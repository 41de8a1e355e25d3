package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.ResponseFifo;
import fr.cytevio.util.mgs.mode.sgs.impl.message.response.DeliveryReceiptImpl;

import java.util.Map;

class ResultHandler
	extends ResponseHandler {

	ResultHandler(final ResponseFifo list) {
		super(list);
	}

	/**
	 * Adds a DR to the response fifo list.
	 *
	 * @see ResponseFifo
	 */
	protected boolean handle(final String data, final Map options) {
		this.list.add(new DeliveryReceiptImpl(options));
		// Returns true, so each delivery receipt is counted in responseNumber, unlike acks.
		return true;
	}
}
