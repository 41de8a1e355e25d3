/*
 * Sends MGS traffic over HTTP with Commons HttpClient 3, using one client for posting messages and
 * another for polling notifications. send builds a POST to the message URL, either as a single
 * ISO-8859-1 XML body or as a multipart body of the XML followed by the attachments, and returns
 * the reply as an InputStreamDataSource. read issues a GET to the notification URL under
 * notifMethodLock, first releasing the previous notification request, and disconnect aborts the
 * outstanding one. Both clients are created on first use through the subclass's
 * ConnectionsFactory, and both kinds of request have automatic retries turned off.
 */
package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.LibMGSVersion;
import fr.cytevio.util.mgs.exception.MGSRuntimeException;
import fr.cytevio.util.mgs.exception.MGSTransportRecoverableException;
import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.TransportProtocol;
import fr.cytevio.util.mgs.internal.message.AttachmentImpl;
import fr.cytevio.util.mgs.internal.mimetools.InputStreamDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

public abstract class HTTPJK3 extends TransportProtocol {
	/**
	 * Created lazily by initNotifHttpClient and then reused for every notification poll.
	 */
	private HttpClient notifHttpClient = null;
	/**
	 * Created lazily by initMessageHttpClient and then reused for every message post.
	 */
	private HttpClient messageHttpClient = null;
	
	/**
	 * Guards notifMethod, so that read, which replaces it, and disconnect, which aborts it, never
	 * act on it at the same time.
	 */
	private Object notifMethodLock = new Object();
	/**
	 * The last notification GET that was executed; its connection stays open so the caller can
	 * read the body that read returned.
	 */
	private HttpMethod notifMethod = null;
	
	protected HTTPJK3() {
		super();
	}


	public InputStreamDataSource send(String data, List attachmentList) throws UnknownHostException, IOException, MGSTransportRecoverableException {
		// Only the path and query of the message URL go into the request line; host, port and
		// scheme come from the client's host configuration set by the factory.
		PostMethod post = new PostMethod(getHttpParameters().getMessageURL().getFile());
		post.setRequestHeader("X-libsms-version", LibMGSVersion.getVersion());
		post.setRequestHeader("X-libsms-sid", getHttpParameters().getSid());
		// attachmentList must not be null; an empty list gives a plain text/xml body, while two
		// attachments give three multipart parts.
		if (attachmentList.size() == 0) {
			post.setRequestEntity(makeSinglePartEntity(data));
		} else {
			post.setRequestEntity(makeMultiPartEntity(data, attachmentList, post.getParams()));
		}
		// The shared handler refuses every retry, so a failed post is reported to the caller
		// instead of being sent again.
		post.getParams().setParameter("http.method.retry-handler", NoHttpRetryHandler.get());		
		// Keep-alive is chosen through the protocol version: HTTP/1.1 keeps connections persistent
		// by default, and HTTP/1.0 closes them after each exchange.
		if (getHttpParameters().isKeepAlive()) { 
			if (getConnector().getLogger() != null) {
				getConnector().getLogger().debug("HTTP send keep alive...");
			}
			post.getParams().setVersion(HttpVersion.HTTP_1_1);
		} else {
			if (getConnector().getLogger() != null) {
				getConnector().getLogger().debug("HTTP send no keep alive...");
			}
			post.getParams().setVersion(HttpVersion.HTTP_1_0);
		}
		if (getHttpParameters().isLogAttachmentHeaders()) {
			dumpHeaders(post);
		}
		return send(post);
	}
	
	/**
	 * Returns the reply's Content-Type value, or text/xml when the header is absent, so a reply
	 * with no type is still handled as XML.
	 */
	private String getContentType(HttpMethod m) {
		Header h = m.getResponseHeader("Content-Type");
		if (h == null) {
			h = m.getResponseHeader("Content-type");
		}
		if (h == null) {
			h = m.getResponseHeader("content-type");
		}
		if (h != null) {
			return h.getValue();
		} else {
			return "text/xml";
		}
	}
	
	/**
	 * Logs the request headers. Does nothing when there are none or there is no logger.
	 */
	private void dumpHeaders(PostMethod post) {
		Header headers[] = post.getRequestHeaders();
		if (headers == null || getConnector().getLogger() == null) {
			return;
		}
		for (int i = 0 ; i < headers.length; i++) {
			getConnector().getLogger().info("HEADER <" + headers[i].getName() + ": " + headers[i].getValue() + ">");
		}
	}

	
	private RequestEntity makeSinglePartEntity(String data) throws IOException {
		return new StringRequestEntity(data, "text/xml", "ISO-8859-1");
	}

	
	/**
	 * Slot 0 always holds the XML document, and the attachments follow in list order; for example,
	 * two attachments fill parts[1] and parts[2] of a three-slot array. Every element must be an
	 * AttachmentImpl, or the cast fails.
	 */
	private RequestEntity makeMultiPartEntity(String data, List attachmentList, HttpMethodParams methParams) {
	    int len = attachmentList.size();
		Part[] parts = new Part[len+1];
		Iterator iterator = attachmentList.iterator();
		int partId = 0;
		parts[partId++] = new XMLPartJK3(this, data);
		while (iterator.hasNext()) {
			AttachmentImpl attachment = (AttachmentImpl)iterator.next();
			parts[partId++] = new PartJK3(this, attachment);
		}
		return new MultipartRequestEntity(parts, methParams);
	}
	
	/**
	 * Runs the post on the message client. Status 200 or 202 hands back the body; any other status
	 * releases the connection and throws. For example, 404 or 503 gives a recoverable exception
	 * with a false flag, and 500 gives an MGSRuntimeException.
	 */
	private InputStreamDataSource send(PostMethod post) throws UnknownHostException, IOException {
		try {
			initMessageHttpClient();
			int httpCode = messageHttpClient.executeMethod(post);
			if (httpCode!=HttpStatus.SC_OK && httpCode!=HttpStatus.SC_ACCEPTED) {
				if (getConnector().getLogger() != null) {
					getConnector().getLogger().error("HTTP read failed with code " + httpCode + " (" + post.getStatusText() + ")");
				}
			}
			if (httpCode!=HttpStatus.SC_OK && httpCode!=HttpStatus.SC_ACCEPTED) {
				if (getConnector().getLogger() != null) {
					getConnector().getLogger().warning("HTTP connexion failed with code " + httpCode + " (" + post.getStatusText() + ")");
				}
				// The error reply is not handed back, so its connection is released here.
				post.releaseConnection();
				if ((httpCode>=400 && httpCode<=407) || httpCode == 503) {
					throw new MGSTransportRecoverableException(null, false, "HTTP ERROR[" + httpCode + "]");
				} else {
					throw new MGSRuntimeException("HTTP ERROR[" + httpCode + "]");
				}
			}

			// The connection is not released on success, because the returned data source reads
			// the body directly from it.
			return new InputStreamDataSource(getContentType(post), post.getResponseBodyAsStream());
			
		} catch (AuthenticationException hre) {
		    throw new MGSTransportRecoverableException(hre, false, hre.getMessage());
		} catch (HttpException he) {
			throw he;
		} catch (UnknownHostException hhe) {
			// Host lookup, refused-connection and no-route failures become recoverable exceptions
			// with a true flag, unlike HTTP status and authentication failures, which pass false.
			throw new MGSTransportRecoverableException(hhe, true, "Unknown host: " + hhe.getMessage());
		} catch (ConnectException ce) {
			throw new MGSTransportRecoverableException(ce, true, ce.getClass().getName() + " : " + ce.getMessage());
		} catch (NoRouteToHostException nrthe) {
		    throw new MGSTransportRecoverableException(nrthe, true,	nrthe.getClass().getName() + " : " + nrthe.getMessage());
      } catch (InterruptedIOException iioe) {
			throw iioe;
		} catch (IOException ioe) {
			throw ioe;
		} catch (RuntimeException e) {
			if (getHttpParameters().isPrintStackTrace())
				e.printStackTrace();
			if (getConnector().getLogger() != null) {
				getConnector().getLogger().error("Could not send request:" +e.getMessage());
			}
			throw e;
		}
	}
	
	/**
	 * sessionId is used only when sessions are enabled; null asks the server for a new session
	 * with "&session=new". The returned stream belongs to notifMethod and is released by the next
	 * read or aborted by disconnect, so the caller must finish reading it before polling again.
	 */
	public InputStream read(String sessionId) throws UnknownHostException, IOException {
		InputStream si;
		try {
			synchronized (notifMethodLock) {
				if (notifMethod!=null) {
					// Frees the connection held by the previous poll before a new request reuses
					// the notification client.
					notifMethod.releaseConnection();
				}
				notifMethod=null;
				// initNotifHttpClient takes notifMethodLock again; Java monitors are reentrant, so
				// this does not block the thread that already holds it.
				initNotifHttpClient();
				GetMethod method;
				String sessionRequest;
				if (getHttpParameters().isActivatedSessions()) {
					if (sessionId==null) {
						sessionRequest = "&session=new";
					} else {
						sessionRequest = "&session=" + sessionId;
					}
				} else {
					sessionRequest = "";
				}
				// The URL is built by plain string concatenation: notification URL, then the
				// configured request text, then the session suffix, so the request text must
				// already contain the query start that "&session=" extends.
				method = new GetMethod(getHttpParameters().getNotifURL().toExternalForm() + getHttpParameters().getNotifRequest() + sessionRequest);
				method.setRequestHeader("X-libsms-version", LibMGSVersion.getVersion());
				// Notification polls always use HTTP/1.0, whatever the keep-alive setting is.
				method.getParams().setVersion(HttpVersion.HTTP_1_0);
				method.getParams().setParameter("http.method.retry-handler", NoHttpRetryHandler.get());
				int statusCode = notifHttpClient.executeMethod(method);
				// Stored before the status is checked, so even a failed request is released by the
				// next read or aborted by disconnect.
				notifMethod = method;
				if (statusCode!=HttpStatus.SC_OK && statusCode!=HttpStatus.SC_ACCEPTED) {
					if (getConnector().getLogger() != null) {
						getConnector().getLogger().error("HTTP read failed with code " + statusCode + " (" + method.getStatusText() + ")");
					}
					if ((statusCode>=400 && statusCode<=407) || statusCode == 503) {
						throw new MGSTransportRecoverableException(null, false, "HTTP ERROR[" + statusCode + "]");
					} else {
						throw new MGSRuntimeException("HTTP ERROR[" + statusCode + "]");
					}
				}
				si = method.getResponseBodyAsStream();
			}
		} catch (RuntimeException e) {
			if (getHttpParameters().isPrintStackTrace()) {
				e.printStackTrace();
			}
			if (getConnector().getLogger() != null) {
				getConnector().getLogger().error("Could not send request:" +e.getMessage());
			}
			throw e;
		}
		return si;
	}
	
	
	/**
	 * Only the notification request is aborted; the message client and its connections are left as
	 * they are.
	 */
	public void disconnect() {
	    disconnectNotif();
	}

	   
  /**
   * Waits for notifMethodLock, so it cannot abort while another thread holds the lock inside read.
   */
  private void disconnectNotif() {
    synchronized (notifMethodLock) {
        if (notifMethod!=null) {
            notifMethod.abort();
        }
    }
}

	
	abstract ConnectionsFactory getConnectionsFactory();
	
	
	abstract ConnectorImpl getConnector();

	
	abstract ConfigHttpParameters getHttpParameters();

	
	/**
	 * Runs only on the first send: it applies the proxy when one is configured, waits at most 20 s
	 * for a pooled connection and allows 60 s of socket silence.
	 */
	private void initMessageHttpClient() {
		if (messageHttpClient == null) {
			messageHttpClient = getConnectionsFactory().createMessageHttpClient();
			if (getHttpParameters().getProxyHost() != null) {
			    messageHttpClient.getHostConfiguration().setProxy(getHttpParameters().getProxyHost(), getHttpParameters().getProxyPort());
			}
			messageHttpClient.getParams().setConnectionManagerTimeout(20000);
			messageHttpClient.getParams().setSoTimeout(60000);
		}
	}
	
	
	/**
	 * Same setup as the message client, except that the socket timeout comes from the configured
	 * notification timeout.
	 */
	private void initNotifHttpClient() {
			disconnectNotif();
			if (notifHttpClient == null) {
				notifHttpClient = getConnectionsFactory().createNotifHttpClient();
				if (getHttpParameters().getProxyHost() != null) {
				    notifHttpClient.getHostConfiguration().setProxy(getHttpParameters().getProxyHost(), getHttpParameters().getProxyPort());
				}
				notifHttpClient.getParams().setConnectionManagerTimeout(20000);
				notifHttpClient.getParams().setSoTimeout(getHttpParameters().getNotifTimeout());
			}
	}
	
	
	
	/**
	 * The first part of a multipart post, which carries the XML document itself.
	 */
	private static class XMLPartJK3 extends Part {
		private String data;
		private final HTTPJK3 owner;
		
		XMLPartJK3(HTTPJK3 owner, String data) {
		    this.owner = owner;
		    this.data = data;
		}

		public boolean isRepeatable() {
		    return true;
		}

		public String getCharSet() {
			return null;
		}

		public String getContentType() {
			return "text/xml";
		}

		/**
		 * Writes a Content-Id header in place of the usual Content-Disposition, using the platform
		 * default charset for the header bytes.
		 */
		protected void sendDispositionHeader(OutputStream out) throws IOException {   
		    out.write("Content-Id: doc_mgs".getBytes());
		}		
		
		public void sendData(OutputStream out) throws IOException {
			// Headers are logged when either logging flag is on, and the content only when content
			// logging is on.
			if (owner.getConnector().getLogger() != null && (owner.getHttpParameters().isLogAttachmentContent() || owner.getHttpParameters().isLogAttachmentHeaders())) {
				// entete de la partie
				owner.getConnector().getLogger().info("AttachmentHeader: Name: " + getName());
				owner.getConnector().getLogger().info("AttachmentHeader: Content-type: " + (getContentType()==null?"":getContentType()) + "; " + "charset=\"" + (getCharSet()==null?"":getCharSet())+"\"");			    
			}
			if (owner.getHttpParameters().isLogAttachmentContent() && owner.getConnector().getLogger() != null) {
				owner.getConnector().getLogger().info(data);
			}
    		// Uses ISO-8859-1, the encoding the frame declares; no charset is declared because
    		// getCharSet returns null.
    		out.write(data.getBytes("ISO-8859-1"));
		}

		public String getName() {
			return "doc_mgs";
		}

		public String getTransferEncoding() {
			return null;
		}
	
		/**
		 * Must equal the byte count that sendData writes, because the multipart entity uses it to
		 * compute the request's Content-Length.
		 */
		public long lengthOfData() throws IOException {
				// byte count as written by sendData
				return data.getBytes("ISO-8859-1").length;
		}
	}

	
	/**
	 * Streams one attachment as a multipart part. A type that starts with "multipart/" and has
	 * more after it, such as "multipart/related", marks the attachment as nested. A nested part
	 * writes no Content-Type, charset, disposition or end-of-header lines of its own, while a type
	 * of exactly "multipart/" is treated as a plain part.
	 */
	private static class PartJK3 extends Part {
		private AttachmentImpl attachment;
		private boolean isMultipart;
		private final HTTPJK3 owner;
		
		PartJK3(HTTPJK3 owner, AttachmentImpl attachment) {
			this.owner = owner;
			this.attachment = attachment;
			String type = attachment.getType();
			isMultipart = false;
			if (type != null && type.length() > "multipart/".length() && type.startsWith("multipart/")) {
				isMultipart = true;
			}
		}

		public boolean isRepeatable() {
		    return true;
		}
   
		public String getCharSet() {
		    if (!isMultipart) {
		        return attachment.getCharEncoding();
		    } else {
		        return null;
		    }
		}

		public String getContentType() {
		    if (!isMultipart) {
		        return attachment.getType();
		    } else {
		        return null;
		    }
		}
	
		public void sendData(OutputStream out) throws IOException {
			if (owner.getConnector().getLogger() != null && (owner.getHttpParameters().isLogAttachmentContent() || owner.getHttpParameters().isLogAttachmentHeaders())) {
				// entete de la partie
				owner.getConnector().getLogger().info("AttachmentHeader: Name: " + getName());
				owner.getConnector().getLogger().info("AttachmentHeader: Content-type: " + (getContentType()==null?"":getContentType()) + "; " + "charset=\"" + (getCharSet()==null?"":getCharSet())+"\"");			    
			}
			// contenu de la partie
			if (owner.getHttpParameters().isLogAttachmentContent()) {
    			attachment.write(out, owner.getConnector().getLogger());
			} else {
    			attachment.write(out);
			}
		}

	    protected void sendDispositionHeader(OutputStream out) throws IOException {
	        if (!isMultipart) {
	        	out.write(("Content-Disposition: attachment; filename=\"" + getName() + "\"").getBytes());
	        }
	    }
	    
	    /**
	     * For a plain part, the base header terminator is replaced by CRLF, then the Content-Id
	     * and Content-Location lines, then a blank-line CRLF. A nested part writes nothing here.
	     */
	    protected void sendEndOfHeader(OutputStream out) throws IOException {
	        if (!isMultipart) {
    		    out.write(CRLF_BYTES);
	    		out.write((		
	    				"Content-Id: " + attachment.getContentId() + "\r\n" +
		    			"Content-Location: " + getName() + "\r\n").getBytes());
    			out.write(CRLF_BYTES);
	        }
	    }
	    
		public String getName() {
			return attachment.getName();
		}
	
		public String getTransferEncoding() {
			return null;
		}

		/**
		 * A size of -1 means the attachment cannot report its length, and this is turned into an
		 * IOException because the multipart entity needs every length to compute Content-Length.
		 */
		public long lengthOfData() throws IOException {
	    	int len = attachment.getSize();
	    	if (owner.getConnector().getLogger() != null) {
	    		owner.getConnector().getLogger().info("part size:" + len);
	    	}
	        if (len == -1) {
	            throw new IOException("Cannot read attachment size.");
		     }
	        return len;
		}
	}	
	
	/**
	 * A single stateless instance is shared by every request; retryMethod returns false for any
	 * request, error and attempt count.
	 */
	private static final class NoHttpRetryHandler implements HttpMethodRetryHandler {
	    private static NoHttpRetryHandler handler = new NoHttpRetryHandler();

	    static NoHttpRetryHandler get() {
	    	return handler;
	    }
	    
	    public boolean retryMethod(HttpMethod meth, IOException exc, int count) {
	        return false;
	    }
	}
	
	/**
	 * Supplies the two HttpClient instances; implementations set the target host on each client,
	 * and HTTPJK3 then adds proxy and timeout settings.
	 */
	interface ConnectionsFactory {    	
		HttpClient createMessageHttpClient();
		HttpClient createNotifHttpClient();
	}
}
