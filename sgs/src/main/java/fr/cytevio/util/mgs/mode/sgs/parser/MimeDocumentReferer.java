package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.mimetools.MimeDocument;

/**
 * This class is used to allow a reference to the current MimeDocument
 * to be passed down to a handler.
 * It's made necessary by the MO content which can be embedded in the MO.
 */
class MimeDocumentReferer {

	private MimeDocument mimeDoc;

	/**
	 * After reset the document reads as null, so MMSMOHandler.add falls back to refer attachments.
	 */
	void reset() {
		this.mimeDoc = null;
	}

	void setMimeDocument(final MimeDocument mimeDoc) {
		this.mimeDoc = mimeDoc;
	}

	/**
	 * @return The current MimeDocument, or null if none is set.
	 */
	MimeDocument getMimeDocument() {
		return this.mimeDoc;
	}
}
