package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.ResponseFifo;

import java.util.Map;

/**
 * A
 * <code>ResponseHandler</code> handles a
 * set of XML tags and their contents found in the XML
 * response.
 * <p/>All extended classes should implement the method
 * {@link #handle}, which adds the parsed response to
 * the response fifo list.
 *
 */
abstract class ResponseHandler {

	/** The response fifo list */
	protected ResponseFifo list;

	/**
	 * Constructor specifying a response fifo list where
	 * responses found by the parser should be added.
	 *
	 * @see ResponseFifo
	 */
	ResponseHandler(final ResponseFifo list) {
		// May be null for handlers that never add to a fifo, such as DocSAHandler, ErrorHandler
		// and MMSMOContentHandler.
		this.list = list;
	}

	/**
	 * Add a parsed response to the list.
	 * @param data Any message.
	 * @param options The message options.
	 * @return If true, one response was added.
	 */
	protected abstract boolean handle(
		final String data,
		final Map options);

}
