package fr.cytevio.util.mgs.internal.message;

import fr.cytevio.util.mgs.log.MGSLogger;
import fr.cytevio.util.mgs.message.Attachment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The <code>AttachmentImpl</code> describe client attachment component.<br>
 * 
 */
public class AttachmentImpl implements Attachment {
	private static final String SMIL_MIME_TYPE = "application/smil";
	private static final String TEXT_MIME_TYPE = "text/plain";
	private static final String TEXT_DEFAULT_ENCODING = "ISO-8859-1";
	private static final int MAX_RESET_SIZE = 2000000; /* 2Mb */
	private static final int BUFFER_SIZE = 1024;
	
	private String name;
	private String contentId;
	private String type;
	/**
	 * -1 means unknown; getSize then counts the bytes by reading the stream.
	 */
	private int size = -1;
	private BufferedInputStream content;
	private boolean preserveEncoding = false;
	private String encoding = null;
	private Map headers;
	
	/**
	 * Creates <code>AttachmentImpl</code>
	 * @param name the attachment name
	 * @param contentId the content ID
	 * @param type the attachment type
	 * @param content the file content
	 * @param preserveEncoding whether the set charset encoding is kept for smil and text attachments
	 */
	public AttachmentImpl(final String name, final String contentId, final String type, 
			InputStream content, final boolean preserveEncoding) {
		this.headers = new HashMap(0);
		this.preserveEncoding = preserveEncoding;
		this.name = name;
		this.contentId = contentId;
		this.type = type;
		this.content = new BufferedInputStream(content);
		// Reset rewinds to this mark only while at most MAX_RESET_SIZE (2,000,000) bytes have been
		// read since it. getSize and write depend on that rewind, so larger content can be
		// consumed once only.
		this.content.mark(MAX_RESET_SIZE);
	}
	
	/**
	 * Creates <code>AttachmentImpl</code>
	 * @param name the attachment name
	 * @param contentId the content ID
	 * @param type the attachment type
	 * @param content the file content
	 * 
	 */
	AttachmentImpl(final String name, final String contentId, final String type, final InputStream content) {
		this(name, contentId, type, content, false);
	}
	
	/** {@inheritDoc} */
	public String getName() {
		return name;
	}
	
	/** {@inheritDoc} */
	public String getContentId() {
		return contentId;
	}
	
	/** {@inheritDoc} */
	public String getType() {
		return type;
	}

	/** {@inheritDoc} */
	public Iterator getHeaders() {
		// Keys come in HashMap order, not insertion order.
		return headers.keySet().iterator();
	}

	/** {@inheritDoc} */
	public String getHeader(final String key) {
		return (String) headers.get(key);
	}
	
	/**
	 * Gets the charset encoding.
	 * @return ISO-8859-1 for smil (application/smil) and text/plain attachments unless the encoding is preserved, otherwise the encoding set
	 */
	public String getCharEncoding() {
		// The type is compared exactly, so "text/plain; charset=UTF-8" or "TEXT/PLAIN" keeps the
		// encoding that was set.
		if (!preserveEncoding && (SMIL_MIME_TYPE.equals(this.type) || TEXT_MIME_TYPE.equals(this.type))) {
			return TEXT_DEFAULT_ENCODING;
		} else {
			return encoding;	
		}
	}

	/**
	 * Sets the charset encoding
	 * @param encoding charset encoding
	 */
	public void setCharEncoding(final String encoding) {
		this.encoding = encoding;
	}
	
	/**
	 * Add a new header to the attachment header list.
	 * @param key String header key
	 * @param value String header value.
	 */
	public void addHeader(final String key, final String value) {
		// Adding an existing key replaces its value.
		this.headers.put(key, value);
	}
	
	/** 
	 * Sets the attachment size in bytes.
	 * @param size the attachment size
	 */
	public void setSize(int size) {
		this.size = size;
	}
	
	/** 
	 * Gets the attachment size in bytes.
	 * @return the attachment size
	 */
	public int getSize() {
		if (size >= 0) {
			return size;
		} else {
			int len = 0;
			byte[] buffer = new byte[BUFFER_SIZE];
			try {
				
				int bytesRead;
				while ((bytesRead = this.content.read(buffer, 0, BUFFER_SIZE)) != -1) {
					len += bytesRead;
				}
				// Cached so later calls skip the read.
				this.size = len;
				return len;
			} catch (IOException e) {
				// If reset succeeds, -1 is returned; if reset fails too, the return in finally
				// replaces it with the bytes counted so far.
				return -1;
			} finally {
				// When the stream cannot be rewound, the bytes read so far are reported
				try {
					this.content.reset();
				} catch (IOException e) {
					return len;
				}
			}
		}
	}
	
	/** {@inheritDoc} */
	public BufferedInputStream getContent() {
		return content;
	}
	
	/** {@inheritDoc} */
	public void write(OutputStream bos, MGSLogger logger) throws IOException {
		int bytesRead;
		final byte[] buffer = new byte[BUFFER_SIZE];
		try {
			while ((bytesRead = this.content.read(buffer, 0, BUFFER_SIZE)) != -1) {
				if (logger != null) {
					// Logs one dump line per chunk of up to 1024 bytes, that is, up to 2048 hex
					// characters.
					logger.info(hexaDump(buffer, bytesRead));
				}
				bos.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Rewinds so the content can be written or measured again. Past 2,000,000 bytes the
			// reset fails and its IOException leaves this method.
			this.content.reset();
		}
	}
	
	/** {@inheritDoc} */
	public void write(OutputStream bos) throws IOException {
		write(bos, null);
	}

	public String toString() {
		return "(name: " + name + " type: " + type + ")";
	}
	
	private String hexaDump(final byte[] b, final int bSize){
		final StringBuffer buffer = new StringBuffer();
		int sz = bSize;
		if (sz > b.length) sz = b.length;
		for (int i = 0; i<sz; i++) {
			// toHexString sign-extends negative bytes: -1 gives "FFFFFFFF", cut to "FF" below, and
			// 10 gives "A", padded to "0A".
			final String t = lfill(Integer.toHexString(b[i]).toUpperCase(Locale.US), '0', 2);
			if (t.length() > 2) {
				buffer.append(t.substring(t.length()-2));
			} else {
				buffer.append(t);
			}
		}
		return buffer.toString();
	}
	
	private static String lfill(final String s, final char c, final int n) {
		if (s.length()>=n) return s;
		final int remaining = n-s.length();
		final StringBuffer buffer = new StringBuffer(s);
		for (int i = 1; i<=remaining; i++) {
			buffer.insert(0, c);
		}
		return buffer.toString();
	}
}
