package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.ResponseFifo;
import fr.cytevio.util.mgs.internal.mimetools.MimeDocument;
import fr.cytevio.util.mgs.mode.sgs.impl.message.response.MMSMOImpl;

import java.util.Map;

/**
 * Handles
 * <MO> tag for MMS
 */
class MMSMOHandler extends MOHandler {

	MMSMOImpl mo = null;
	
	/** The connector handed to the parsed MOs */
	ConnectorImpl mgsConnector;
	
	/** Reference to the mimeDocument */
	MimeDocumentReferer mimeDocumentReferer;

	MMSMOHandler(
			final ResponseFifo list,
			final ConnectorImpl mgsConnector,
			final MimeDocumentReferer mimeDocumentReferer) {
		super(list);
		this.mgsConnector = mgsConnector;
		this.mimeDocumentReferer = mimeDocumentReferer;
	}

	/**
	 * Called on the opening tag to create the MO, then on the closing
	 * tag to complete it and add it to the fifo.
	 */
	protected boolean handle(final String data, final Map options) {
		// One instance serves both the opening and closing MO tag: null data means an opening tag,
		// which starts a new MO even when a failed parse left the last one unfinished.
		if (data == null) {
			this.mo = new MMSMOImpl(data, options);
			return false;
		} else {
			this.mo.setMessage(data);
			this.mo.setConnector(mgsConnector);
			this.list.add(mo);
			this.mo = null;
			// Only the closing tag returns true, so each MO is counted once.
			return true;
		}
	}

	/**
	 * Called for each CONTENT tag inside an MO; a multipart document gives full attachments,
	 * otherwise refer attachments.
	 */
	void add(Map content) {
		MimeDocument mimeDocument;

		mimeDocument = mimeDocumentReferer.getMimeDocument();
		if (mimeDocument != null && mimeDocument.isMultipart()) // For the multipart mode.
			this.mo.addAttachment(content, mimeDocument);
		else { // If it can't be multipart, then the content has to be refer mode.
			this.mo.addReferAttachment(content);
		}
	}
}
