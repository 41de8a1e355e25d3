/*
 * Adapts a content type and an already opened input stream to the activation DataSource interface
 * so MIME parsing can read it, with no name and no output side.
 */
package fr.cytevio.util.mgs.internal.mimetools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class InputStreamDataSource implements DataSource {
	String contentType;
	InputStream io ;
	
	public InputStreamDataSource(String contentType, InputStream io) {
		this.contentType = contentType;
		this.io = io;
	}

	public String getContentType() {
		return contentType;
	}

	public InputStream getInputStream() throws IOException {
		
		// Returns the same stream object on every call, so bytes one reader consumes are gone for
		// the next.
		return io;
	}

	public String getName() {
		return null;
	}

	public OutputStream getOutputStream() throws IOException {
		return null;
	}
}
