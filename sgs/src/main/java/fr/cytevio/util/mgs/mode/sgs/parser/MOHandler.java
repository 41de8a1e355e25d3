package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.ResponseFifo;

import java.util.Map;

/**
 * Generic class for handling
 * <MO> tag
 */
abstract class MOHandler extends ResponseHandler {

	/**
	 * Passes the fifo through; each subclass decides when an MO counts as one response.
	 */
	MOHandler(final ResponseFifo list) {
		super(list);
	}

	/**
	 * Add the <MO> tag to the received message fifo.
	 * @param data The MO's message.
	 * @param options The MO's options.
	 */
	protected abstract boolean handle(final String data, final Map options);
}
