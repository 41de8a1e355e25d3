package fr.cytevio.util.mgs.internal.message;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.message.Attachment;
import fr.cytevio.util.mgs.message.Request;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
* The <code>RequestImpl</code> can be used to build a&nbsp;
* Request that will be sent through the MGS Service.<br>
* 
*/
public abstract class RequestImpl implements Request {
	protected static final String XML_AMP = "&amp;";
	protected static final String XML_LT = "&lt;";
	protected static final String XML_GT = "&gt;";
	protected static final String XML_QUOT = "&quot;";
	protected static final String XML_APOS = "&apos;";
	protected static final String XML_ZERO = "0";
	protected static final String XML_SPACE = " ";
	protected static final String XML_EQUAL = "=\"";
	protected static final String XML_QUOTES = "\"";
	protected static final String XML_PLUS = "+";
	private static final String XML_BEGIN_CONTENT = "\n\t<CONTENT ID=\"";
	private static final String XML_END_REFERER = "\"/>\n";
	private static final String XML_TO = "\n\t<TO RECIPIENT=\"";
	private static final String XML_CC = "\n\t<CC RECIPIENT=\"";
	
	/**
	 * toXML clears and refills this one buffer on every call, so calls on one instance must not
	 * overlap.
	 */
	private final StrBuffer xmlContainer = new StrBuffer();
	/**
	 * Holds the TO, CC and CONTENT elements in call order; getReferer returns all of them.
	 */
	private final StrBuffer referer = new StrBuffer();
	private final LinkedList /* Attachment */ attachmentList = new LinkedList();
	private LinkedList toRecipients;
	private LinkedList ccRecipients;
	
	/** {@inheritDoc} */
	public abstract String getFrame();
	
	/** {@inheritDoc} */
	public abstract void setFrame();
	
	/** {@inheritDoc} */
	public List getAttachmentList() {
		return attachmentList;
	}
	
	/**
	 * Gets the referer XML.
	 * @return the referer XML as string
	 */
	protected String getReferer() {
		return referer.toString();
	}
	
	/**
	 * Creates an attachment.
	 * @param name the attachment name
	 * @param contentId the content ID
	 * @param mimeType the attachment type
	 * @param content the attachment content (the file content)
	 * @return the <code>Attachment</code> as constructed
	 */
	protected Attachment create(final String name, final String contentId, 
			final String mimeType, final InputStream content) {
		return new AttachmentImpl(name, contentId, mimeType, content);
	}
	
	/**
	 * Add an attachment to this request.
	 * @param attachment the attachment you want to add 
	 */
	protected void addAttachment(final Attachment attachment) {
		// The given attachment is not stored. A new one is rebuilt from its name, id, type and
		// stream, so headers, size and encoding set on it are dropped.
		addAttachment(attachment.getName(), attachment.getContentId(),
				attachment.getType(), attachment.getContent());
	}
	
	/**
	 * Adds a "to" recipient field to this request which can be used in request processing.
	 * @param recipient the "to" receiver field. 
	 */
	protected void addTo(String recipient) {
		// Created on first use, and getTo returns an empty array until then. Each recipient also
		// goes into the referer XML.
		if (toRecipients == null) {
			toRecipients = new LinkedList();
		}
		toRecipients.add(recipient);
		addRecipient(XML_TO, recipient);
	}
	
	/**
	 * Gets the "to" recipient list of this request as array.
	 * @return String[] the "to" recipient as array 
	 */
	protected String[] getTo() {
		if (toRecipients != null) {
			// Returns a new array on each call, so changes to it do not reach the list.
			Object[] list = toRecipients.toArray();
			String[] ret = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				ret[i] = (String) list[i];
			}
			return ret;
		}
		return new String[0];
	}
	
	/**
	 * Adds a "cc" recipient field to this request which can be used in request processing.
	 * @param recipient the "cc" receiver field. 
	 */	
	protected void addCc(String recipient) {
		if (ccRecipients == null) {
			ccRecipients = new LinkedList();
		}
		ccRecipients.add(recipient);
		addRecipient(XML_CC, recipient);
	}
	
	/**
	 * Gets the "cc" recipient list of this request as array.
	 * @return String[] the "cc" recipient as array
	 */
	protected String[] getCc() {
		if (ccRecipients != null) {
			Object[] list = ccRecipients.toArray();
			String[] ret = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				ret[i] = (String) list[i];
			}
			return ret;
		}
		return new String[0];
	}
	
	private void addRecipient(final String type, final String recipient) {
		referer.append(type);
		referer.append(toXML(recipient));
		referer.append(XML_END_REFERER);
	}
	
	protected Attachment addAttachment(final String name, final String contentId,
			final String mimeType, final InputStream content) {
		// The CONTENT reference is written even when content is null and no attachment is kept,
		// and a null contentId gives ID="". For example, "a&b" becomes <CONTENT ID="a&amp;b"/>.
		referer.append(XML_BEGIN_CONTENT);
		referer.append(contentId != null ? toXML(contentId) : "");
		referer.append(XML_END_REFERER);
		if (content != null) {
			final Attachment attch = new AttachmentImpl(name, contentId, mimeType, content);
			attachmentList.add(attch);
			return attch;
		} else {
			return null;
		}
	}
	
	protected void addAttribute(final StrBuffer buffer, final String name, final int value) {
		// -1 means absent and writes nothing. The value 5 for "SIZE" appends SIZE="5" with a
		// leading space.
		if (value != -1) {
			buffer.append(XML_SPACE);
			buffer.append(name);
			buffer.append(XML_EQUAL);
			buffer.append(Integer.toString(value));
			buffer.append(XML_QUOTES);
		}
	}
	
	protected void addAttribute(final StrBuffer buffer, final String name, final String value) {
		// null writes nothing; any other value is escaped by toXML.
		if (value != null) {
			buffer.append(XML_SPACE);
			buffer.append(name);
			buffer.append(XML_EQUAL);
			buffer.append(toXML(value));
			buffer.append(XML_QUOTES);
		}
	}
	
	protected String toXML(final String str) {
		// null passes through as null.
		if (str == null) {
			return null;
		}
		final char[] buffer = new char[str.length()];
		str.getChars(0, str.length(), buffer, 0);
		xmlContainer.resetLength();
		for (int i=0; i < buffer.length; i++) {
			if (Character.isISOControl(buffer[i])) {
				switch (buffer[i]) {
				case 0x09:
				case 0x0a:
				case 0x0d:
				case 0x20: xmlContainer.append(buffer[i]);
				break;
				default:
					xmlContainer.append(' ');
				}
			} else {
				// Quotes are escaped because the result goes inside double-quoted attributes; '<'
				// gives "&lt;".
				switch (buffer[i]) {
				case '"': xmlContainer.append(XML_QUOT);
				break;
				case '<': xmlContainer.append(XML_LT);
				break;
				case '>': xmlContainer.append(XML_GT);
				break;
				case '&': xmlContainer.append(XML_AMP);
				break;
				case '\'': xmlContainer.append(XML_APOS);
				break;
				default:
					xmlContainer.append(buffer[i]);
				}
			}
		}
		return xmlContainer.toString();
	}
	
	
	
}
