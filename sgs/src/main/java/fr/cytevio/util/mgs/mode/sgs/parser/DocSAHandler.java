/*
 * Handler that turns the request thread's MTC mode on when the tag has an MTC attribute and off
 * when it does not.
 */
package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.ConnectorImpl;

import java.util.Map;

class DocSAHandler
	extends ResponseHandler {

	ConnectorImpl mgsConnector;

	DocSAHandler(final ConnectorImpl mgsConnector) {
		// No fifo is passed because this handler queues no response.
		super(null);
		this.mgsConnector = mgsConnector;
	}

	protected boolean handle(final String data, final Map options) {
		if (options.get(MTC_XML) != null)
			mgsConnector.getRequestThread().setMtc(true);
		else
			mgsConnector.getRequestThread().setMtc(false);
		return false;
	}
	
	private static final String MTC_XML = "MTC";
}
