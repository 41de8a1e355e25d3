/*
 * Passes a tag's attributes to MMSMOHandler, which attaches them to its current MO, so it only
 * works between the MO opening and closing tags.
 */
package fr.cytevio.util.mgs.mode.sgs.parser;

import java.util.Map;

/**
 * Handles
 * <CONTENT> tag
 */
class MMSMOContentHandler extends ResponseHandler {

	private MMSMOHandler mmsmoHandler;

	MMSMOContentHandler(final MMSMOHandler handler) {
		super(null);
		this.mmsmoHandler = handler;
	}

	protected boolean handle(final String data, final Map options) {
		this.mmsmoHandler.add(options);
		return false;
	}
}
