/*
 * Handles an error tag from a parsed response by first marking the connector's internal state as
 * having received an error message. If an error manager is set, it then reads the message, error
 * code and type from the tag's attributes and passes them to that manager. Any runtime failure is
 * logged as a warning when a logger exists.
 */
package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.ConnectorInternal;

import java.util.Map;

class ErrorHandler extends ResponseHandler {

	ConnectorImpl mgsConnector;

	ErrorHandler(final ConnectorImpl mgsConnector) {
		super(null);
		this.mgsConnector = mgsConnector;
	}

	protected boolean handle(final String data, final Map options) {
		// Set before the error-manager check, so it applies even when no error manager is set.
		mgsConnector.getInternal().failSafeMode = ConnectorInternal.ERROR_MESSAGE_RECEIVED;
		if (mgsConnector.getErrorManager() != null) {
			try {
				String message;
				int error, type;
				// MESSAGE takes precedence over mess, and CAUSE over error; type has one name
				// only; a missing number defaults to 0.
				message = (String) options.get(XML_ERROR_MESSAGE);
				if (message == null)
					message = (String) options.get(XML_ERROR_MESSAGE_OLD_IMPL);
				if (options.get(XML_ERROR_CAUSE) != null) {
					// A non-numeric value such as "abc" makes parseInt throw
					// NumberFormatException, so the error manager is not called for this tag.
					error = Integer.parseInt((String) options.get(XML_ERROR_CAUSE));
				} else if (options.get(XML_ERROR_OLD_IMPL) != null) {
					error = Integer.parseInt((String) options.get(XML_ERROR_OLD_IMPL));
				} else
					error = 0;
				if (options.get(XML_ERROR_TYPE_OLD_IMPL) != null) {
					type = Integer.parseInt((String) options.get(XML_ERROR_TYPE_OLD_IMPL));
				} else
					type = 0;
				mgsConnector.getErrorManager().error(error, type, message);
			} catch (RuntimeException e) {
				if (mgsConnector.getLogger() != null)
					mgsConnector.getLogger().warning("Pb while handling error on ErrorManager: " + e.getMessage());
			}
		}
		// Returning false means an error tag is never counted as a response.
		return false;
	}
	
	private static final String XML_ERROR_TYPE_OLD_IMPL =
		"type";
	private static final String XML_ERROR_MESSAGE_OLD_IMPL =
		"mess";

	private static final String XML_ERROR_OLD_IMPL =
		"error";
	private static final String XML_ERROR_MESSAGE =
		"MESSAGE";
	private static final String XML_ERROR_CAUSE =
		"CAUSE";

}
