package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.StrBuffer;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class Handler extends DefaultHandler {

	Response response;
	Map startResponseHandlers;
	Map endResponseHandlers;

	/**
	 * Sized for MAX_ATTRIBUTES with load factor 1 so that many entries fit without rehashing.
	 */
	private HashMap options = new HashMap(ParserConstants.MAX_ATTRIBUTES, 1.f);
	private StrBuffer message = new StrBuffer();

	Handler(
			final Response response,
			final Map startResponseHandlers,
			final Map endResponseHandlers) {
		this.response = response;
		this.startResponseHandlers = startResponseHandlers;
		this.endResponseHandlers = endResponseHandlers;
	}

	/**
	 * Handles a parsing error.
	 * @param exc The error exception thrown by the parser.
	 */
	public void error(final SAXParseException exc) {
		response.errorBuffer.append(
			"Error: " + exc.getMessage() + '\n');
		// A status of -1 marks the response as failed; warnings leave the status unchanged.
		response.status = -1;
	}

	/**
	 * Handles a parsing warning.
	 * @param exc The warning exception thrown by the parser.
	 */
	public void warning(final SAXParseException exc) {
		response.errorBuffer.append(
			"Warning:" + exc.getMessage() + '\n');
	}

	/**
	 * Handles character data.
	 * @param ch Buffer with characters read by the parser.
	 * @param start Start index where data should be read from the buffer.
	 * @param length Number of characters to read from the buffer.
	 */
	public void characters(
			final char[] ch,
			final int start,
			final int length) {
		message.append(
			new String(ch, start, length));
	}

	/**
	 * Handles an opening tag.
	 * @param uri It's never used.
	 * @param localName It's never used.
	 * @param qualifiedName The tag's name, used to find its handler.
	 * @param attributes The tag's attribute list.
	 */
	public void startElement(
			final String uri,
			final String localName,
			final String qualifiedName,
			final Attributes attributes) {
		ResponseHandler resphandler;
		// A new map, not a cleared one, so a map already handed to a handler is never changed by
		// later tags.
		options = new HashMap(attributes.getLength(), 1.f);
		for (int i = 0; i < attributes.getLength(); i++) {
			options.put(attributes.getQName(i), attributes.getValue(i));
		}
		// Text seen before a child tag is dropped; only text after the last opening tag reaches
		// endElement.
		message.resetLength();
		resphandler = (ResponseHandler) 
			startResponseHandlers.get(qualifiedName);
		// Start handlers always get null data; a true return counts one response.
		if ( resphandler != null &&
				resphandler.handle(null, options)    )
			response.responseNumber++;
	}

	/**
	 * Handles a closing tag.
	 * @param uri It's never used.
	 * @param localName It's never used.
	 * @param qualifiedName The tag's name, used to find its handler.
	 */
	public void endElement(
			final String uri,
			final String localName,
			final String qualifiedName) {
		ResponseHandler resphandler;
		resphandler = (ResponseHandler)
			endResponseHandlers.get(qualifiedName);
		// options still holds the attributes of the most recently opened tag, which for an element
		// with children are the last child's.
		if (resphandler != null && resphandler.handle(message.toString(), options)) response.responseNumber++;
		// Cleared so text after this closing tag is not joined to the next closing tag's data.
		message.resetLength();
	}
}
