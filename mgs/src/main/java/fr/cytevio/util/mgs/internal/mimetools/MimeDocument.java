package fr.cytevio.util.mgs.internal.mimetools;

import fr.cytevio.util.mgs.exception.MGSRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;

/**
 * MIME Document representation (for multi-part content).
 */
public class MimeDocument {
	private static final String MULTIPART_TYPE = "multipart";
	private static final String CONTENT_TYPE_START = "start";
	private InputStreamDataSource iods;

	ContentType contentType;
	String xml;
	MimeMultipart mp;

	/**
	 * Leaves every field null and does not call build(). Callers must fill contentType, xml and mp
	 * before using the getters.
	 */
	MimeDocument() {
	}

	/**
	 * Create a MimeDocument.
	 * 
	 * @param contentType
	 *            Document MIME type
	 * @param is
	 *            content input stream
	 * @throws IOException
	 */
	public MimeDocument(String contentType, InputStream is) throws IOException {
		// Convenience form that wraps the raw stream so the content type travels with it as a
		// DataSource.
		this(new InputStreamDataSource(contentType, is));
	}

	/**
	 * Create a MimeDocument.
	 * 
	 * @param iods
	 *            wrapper of an input stream to delegate the content type
	 * @throws IOException
	 */
	public MimeDocument(InputStreamDataSource iods) throws IOException {
		this.iods = iods;

		build();
	}

	/**
	 * Builds the MimeDocument.
	 * 
	 * @throws MGSRuntimeException
	 *             When the content type can't be parsed or the multipart is invalid
	 * @throws IOException
	 *             When the content can't be read
	 */
	void build() throws IOException {
		// ParseException is a subclass of MessagingException, so its catch must stay before the
		// MessagingException one. IOException is rethrown unchanged, while the other two become
		// MGSRuntimeException carrying only the message text.
		try {
			// Parsed first because isMultipart() and parseMultipart() both read contentType.
			contentType = new ContentType(iods.getContentType());
			if (isMultipart()) {
				parseMultipart(iods);
			} else {
				xml = read(iods.getInputStream());
			}
		} catch (ParseException pe) {
			throw new MGSRuntimeException("Received contentType parsing failed : " + pe.getMessage());
		} catch (IOException ioe) {
			throw ioe;
		} catch (MessagingException me) {
			throw new MGSRuntimeException("Invalid multipart received : " + me.getMessage());
		}
	}

	/**
	 * Checks if it is a multi-part content.
	 * 
	 * @return boolean value
	 */
	public boolean isMultipart() {
		// Compares only the primary type, exactly as the parser returns it. Any "multipart/..."
		// subtype takes the multipart path.
		return MULTIPART_TYPE.equals(contentType.getPrimaryType());
	}

	/**
	 * Gets the xml content.
	 * 
	 * @return xml content
	 */
	public String getXmlPart() {
		return xml;
	}

	/**
	 * Gets a particular part in the mimeDocument.
	 * 
	 * @param cid
	 *            part content id
	 * @return the matching part
	 * @throws MessagingException
	 */
	public MimeBodyPart getPart(String cid) throws MessagingException {
		// Only meaningful for multipart documents: mp stays null when the content was read as
		// plain XML.
		return (MimeBodyPart) mp.getBodyPart(cid);
	}

	void parseMultipart(DataSource ds) throws MessagingException, IOException {
		String startId;
		BodyPart xmlPart;

		// MimeMultipart pulls the whole body through ds.getInputStream(), which is the single
		// stream held by the data source.
		mp = new MimeMultipart(ds);
		// The "start" parameter names the root part. Without it there is no way to tell which part
		// carries the XML.
		startId = contentType.getParameter(CONTENT_TYPE_START);
		if (startId == null) {
			throw new MGSRuntimeException(
					"Invalid received multipart : no contentType.start");
		}
		// Looks the part up by Content-ID and gets null when no part matches, which is handled
		// just below.
		xmlPart = mp.getBodyPart(startId);
		if (xmlPart == null) {
			throw new MGSRuntimeException(
					"Invalid received multipart : XML element missing");
		}
		xml = read(xmlPart.getInputStream());
	}

	/**
	 * Decodes as ISO-8859-1, the encoding of the gateway's documents, one character per read
	 * call. An empty stream yields "".
	 */
	public static String read(InputStream is) throws IOException {

		BufferedReader br = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
		StringBuffer sb = new StringBuffer();
		char[] c = new char[1];

		while (br.read(c) >= 0) {
			sb.append(c);
		}
		// Closing the reader also closes the stream passed in, so it cannot be read again
		// afterwards.
		br.close();

		return sb.toString();
	}
}
