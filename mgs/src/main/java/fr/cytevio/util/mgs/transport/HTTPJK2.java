/*
 * Sends MGS documents to a server over HTTP and reads notifications back. send builds either a
 * plain text/xml POST or a multipart POST (the XML document first, then one part per attachment)
 * and adds the version and sid headers. It then goes either through one HttpClient reused across
 * calls (keep-alive) or through a fresh HttpConnection built for that call. read issues a GET on
 * the notification URL over a new connection each time, with automatic retry switched off. HTTP
 * statuses and exceptions are mapped onto MGSTransportRecoverableException, MGSRuntimeException or
 * rethrown, and subclasses supply the connector, the parameters and the connection factory.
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
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MethodRetryHandler;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.Part;

/**
 * Keeps connection state in instance fields, so one instance is meant to serve a single
 * connector's calls; the three hooks declared near the end must return configured objects before
 * send or read is called.
 */
public abstract class HTTPJK2 extends TransportProtocol {

    /**
     * Replaced on every non-keep-alive send; the previous connection is closed first in
     * initMessageHttpConnection.
     */
    private HttpConnection messageConnection = null;
    /**
     * Replaced on every read and closed by disconnect; read leaves it open, so the stream it
     * returns stays tied to it until the next read or disconnect.
     */
    private HttpConnection notifConnection = null;
    /**
     * Built lazily on the first keep-alive send and reused afterwards, so its proxy and timeout
     * settings are fixed at that moment.
     */
    private HttpClient messageHttpClient = null;


    protected HTTPJK2() {
        super();
    }


    /**
     * @param data
     * @param attachmentList
     * @return stream de réponse
     * @throws UnknownHostException
     * @throws IOException
     * @throws MGSTransportRecoverableException
     */
    public InputStreamDataSource send(final String data, final List attachmentList) throws UnknownHostException, IOException, MGSTransportRecoverableException {
        HttpMethod post;

        // An empty list gives a single text/xml body, and one or more attachments switch to
        // multipart. A null list throws NullPointerException here.
        if (attachmentList.size() == 0) {
            post = makeSinglePartPost(data);
        } else {
            post = makeMultiPartPost(data, attachmentList);
        }
        // Set after the method is built, so both the single-part and the multipart request carry
        // the same two headers.
        post.setRequestHeader("X-libsms-version", LibMGSVersion.getVersion());
        post.setRequestHeader("X-libsms-sid", getHttpParameters().getSid());

        if (getHttpParameters().isKeepAlive()) {
            if (getConnector().getLogger() != null) {
                getConnector().getLogger().debug("HTTP send keep-alive...");
            }
            // Headers are dumped only on the keep-alive path; the non-keep-alive path never logs
            // them.
            if (getHttpParameters().isLogAttachmentHeaders()) {
                dumpHeaders(post);
            }
            return sendKeepAlive(post);
        }
        if (getConnector().getLogger() != null) {
            getConnector().getLogger().debug("HTTP send no keep-alive...");
        }
        return sendNoKeepAlive(post);
    }


    /**
     * Logs each request header at info level as HEADER <name: value>. It does nothing without a
     * logger or headers.
     */
    private void dumpHeaders(final HttpMethod post) {
        final Header[] headers = post.getRequestHeaders();
        if (headers == null || getConnector().getLogger() == null) {
            return;
        }
        for (int i = 0; i < headers.length; i++) {
            getConnector().getLogger().info("HEADER <" + headers[i].getName() + ": " + headers[i].getValue() + ">");
        }
    }


    /**
     * @param data
     * @return PostMethod
     */
    private HttpMethod makeSinglePartPost(final String data) {
        // Only the file part of the message URL (path plus any query) goes into the request line;
        // host and port come from the connection or client.
        final PostMethod post = new PostMethod(getHttpParameters().getMessageURL().getFile());
        post.setRequestHeader("Content-Type", "text/xml");
        // Same id as the XML part of a multipart request, so the server finds the document under
        // doc_mgs in both forms.
        post.setRequestHeader("Content-Id", "doc_mgs");
        post.setRequestBody(data);
        return post;
    }


    /**
     * @param data
     * @param attachmentList
     * @return MultipartPostMethod
     * @throws IOException
     */
    private HttpMethod makeMultiPartPost(final String data, final List attachmentList) throws IOException {
        final MultipartPostMethod post = new MultipartPostMethod(getHttpParameters().getMessageURL().getFile());

        // The XML goes first, then the attachments in list order. Every element must be an
        // AttachmentImpl, or the cast below throws ClassCastException.
        post.addPart(new XMLPartJK2(this, data));
        final Iterator iterator = attachmentList.iterator();
        while (iterator.hasNext()) {
            final AttachmentImpl attachment = (AttachmentImpl) iterator.next();
            post.addPart(new PartJK2(this, attachment));
        }
        return post;
    }


    /**
     * Envoi sans keep-alive, sur une nouvelle connexion.
     *
     * @param post
     * @return stream de réponse
     * @throws IOException
     * @throws MGSTransportRecoverableException
     */
    private InputStreamDataSource sendNoKeepAlive(final HttpMethod post) throws IOException, MGSTransportRecoverableException {
        try {
            // A new connection is built on every call, after closing the previous one, so nothing
            // is reused between sends.
            initMessageHttpConnection();

            if (!messageConnection.isOpen()) {
                messageConnection.open();
            }
            // A new empty HttpState per request, so no cookies or credentials carry over between
            // sends.
            final int httpCode = post.execute(new HttpState(), messageConnection);

            // Only 200 and 202 count as success. The body stream is returned still bound to
            // messageConnection, which stays open until the next send replaces it.
            if (httpCode == HttpStatus.SC_OK || httpCode == HttpStatus.SC_ACCEPTED) {
                return new InputStreamDataSource(getContentType(post), post.getResponseBodyAsStream());
            }

            if (getConnector().getLogger() != null) {
                getConnector().getLogger().warning("HTTP connection failed with code " + httpCode + " (" + post.getStatusText() + ")");
            }
            // Statuses 400 to 407 and 503 become recoverable errors flagged false; any other
            // status, for example 302 or a 500 status line, becomes MGSRuntimeException.
            if ((httpCode >= 400 && httpCode <= 407) || httpCode == 503) {
                throw new MGSTransportRecoverableException(null, false, "HTTP ERROR[" + httpCode + "]");
            }
            throw new MGSRuntimeException("HTTP ERROR[" + httpCode + "]");
        } catch (final AuthenticationException hre) {
            // These handlers run in the order written, ahead of the generic IOException one, which
            // decides whether a failure is flagged false (HTTP-level) or true (network-level).
            throw new MGSTransportRecoverableException(hre, false, "HTTP ERROR[" + hre.getReasonCode() + "]");
        } catch (final HttpRecoverableException hre) {
            // code 500 : l'exception est transmise telle quelle à l'appelant
            if (hre.getReasonCode() == 500) {
                throw hre;
            }
            // Any reason code other than 500 is wrapped and flagged false, like an error status.
            throw new MGSTransportRecoverableException(hre, false, "HTTP ERROR[" + hre.getReasonCode() + "]");
        } catch (final UnknownHostException hhe) {
            // Failures to reach the server are flagged true: an unknown host, a refused connection
            // or no route to the host.
            throw new MGSTransportRecoverableException(hhe, true, "Unknown host: " + hhe.getMessage());
        } catch (final ConnectException ce) {
            throw new MGSTransportRecoverableException(ce, true, ce.getClass().getName() + " : " + ce.getMessage());
        } catch (final NoRouteToHostException nrthe) {
            throw new MGSTransportRecoverableException(nrthe, true, nrthe.getClass().getName() + " : " + nrthe.getMessage());
        } catch (final InterruptedIOException iioe) {
            // Interrupted I/O, which includes socket read timeouts (SocketTimeoutException), is
            // rethrown unwrapped so the caller sees the timeout itself.
            throw iioe;
        } catch (final IOException ioe) {
            // Any other I/O failure while sending or reading the reply is wrapped and flagged
            // true.
            throw new MGSTransportRecoverableException(ioe, true, ioe.getClass().getName() + " : " + ioe.getMessage());
        } catch (final RuntimeException e) {
            // Unchecked failures are only reported here, optionally with a stack trace, and are
            // then rethrown unchanged.
            if (getHttpParameters().isPrintStackTrace()) {
                e.printStackTrace();
            }
            if (getConnector().getLogger() != null) {
                getConnector().getLogger().error("Could not send request:" + e.getMessage());
            }
            throw e;
        }
    }


    /**
     * Envoi en conservant la connection ouverte.
     *
     * @param post
     * @return stream de réponse
     * @throws IOException
     * @throws MGSTransportRecoverableException
     */
    private InputStreamDataSource sendKeepAlive(final HttpMethod post) throws IOException, MGSTransportRecoverableException {
        try {
            initMessageHttpClient();

            // The client opens and reuses its own connection, so there is no explicit open or
            // HttpState here, unlike sendNoKeepAlive.
            final int httpCode = messageHttpClient.executeMethod(post);
            if (httpCode == HttpStatus.SC_OK || httpCode == HttpStatus.SC_ACCEPTED) {
                return new InputStreamDataSource(getContentType(post), post.getResponseBodyAsStream());
            }

            if (getConnector().getLogger() != null) {
                getConnector().getLogger().warning("HTTP connexion failed with code " + httpCode + " (" + post.getStatusText() + ")");
            }
            // The error reply is not handed back, so its connection is released here.
            post.releaseConnection();
            // Same mapping as the non-keep-alive path: 400 to 407 and 503 give a recoverable error
            // flagged false, and other statuses give MGSRuntimeException.
            if ((httpCode >= 400 && httpCode <= 407) || httpCode == 503) {
                throw new MGSTransportRecoverableException(null, false, "HTTP ERROR[" + httpCode + "]");
            }
            throw new MGSRuntimeException("HTTP ERROR[" + httpCode + "]");

        } catch (final AuthenticationException hre) {
            // Exception mapping matches sendNoKeepAlive case by case, including the unwrapped
            // rethrow for reason code 500 and for interrupted I/O.
            throw new MGSTransportRecoverableException(hre, false, "HTTP ERROR[" + hre.getReasonCode() + "]");
        } catch (final HttpRecoverableException hre) {
            // code 500 : l'exception est transmise telle quelle à l'appelant
            if (hre.getReasonCode() == 500) {
                throw hre;
            }
            throw new MGSTransportRecoverableException(hre, false, "HTTP ERROR[" + hre.getReasonCode() + "]");
        } catch (final UnknownHostException hhe) {
            throw new MGSTransportRecoverableException(hhe, true, "Unknown host: " + hhe.getMessage());
        } catch (final ConnectException ce) {
            throw new MGSTransportRecoverableException(ce, true, ce.getClass().getName() + " : " + ce.getMessage());
        } catch (final NoRouteToHostException nrthe) {
            throw new MGSTransportRecoverableException(nrthe, true, nrthe.getClass().getName() + " : " + nrthe.getMessage());
        } catch (final InterruptedIOException iioe) {
            throw iioe;
        } catch (final IOException ioe) {
            throw new MGSTransportRecoverableException(ioe, true, ioe.getClass().getName() + " : " + ioe.getMessage());
        } catch (final RuntimeException e) {
            if (getHttpParameters().isPrintStackTrace()) {
                e.printStackTrace();
            }
            if (getConnector().getLogger() != null) {
                getConnector().getLogger().error("Could not send request:" + e.getMessage());
            }
            throw e;
        }
    }


    /**
     * @return le Content-Type
     */
    private String getContentType(final HttpMethod m) {
        // Tries three spellings of the header name in turn and falls back to text/xml when the
        // reply carries none of them.
        Header h = m.getResponseHeader("Content-Type");
        if (h == null) {
            h = m.getResponseHeader("Content-type");
        }
        if (h == null) {
            h = m.getResponseHeader("content-type");
        }
        if (h != null) {
            return h.getValue();
        }
        return "text/xml";
    }


    /**
     * Lecture d'une notification.
     *
     * @param sessionId
     * @return flux de réponse
     * @throws UnknownHostException
     * @throws IOException
     */
    public InputStream read(final String sessionId) throws UnknownHostException, IOException {
        try {
            // Each read closes the previous notification connection before creating a new one,
            // with fresh proxy and timeout settings.
            initNotifHttpConnection();

            String sessionRequest;

            // With sessions active, a null id asks for a new session (&session=new); otherwise the
            // id is appended, so id abc gives &session=abc. With sessions off, nothing is added.
            if (getHttpParameters().isActivatedSessions()) {
                if (sessionId == null) {
                    sessionRequest = "&session=new";
                } else {
                    sessionRequest = "&session=" + sessionId;
                }
            } else {
                sessionRequest = "";
            }
            // on fait une requete GET
            final GetMethod method = new GetMethod(getHttpParameters().getNotifURL().toExternalForm() + getHttpParameters().getNotifRequest() + sessionRequest);
            // aucune relance automatique de la requête
            method.setMethodRetryHandler(NoHttpRetryHandler.get());
            // Only the version header is sent on reads; unlike send, no sid header is added.
            method.setRequestHeader("X-libsms-version", LibMGSVersion.getVersion());

            if (!notifConnection.isOpen()) {
                notifConnection.open();
            }
            // Runs on a new empty HttpState, so no state carries over from earlier reads.
            final int statusCode = method.execute(new HttpState(), notifConnection);

            // On 200 or 202 the raw body stream is returned, still bound to notifConnection.
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_ACCEPTED) {
                return method.getResponseBodyAsStream();
            }

            if (getConnector().getLogger() != null) {
                getConnector().getLogger().error("HTTP read failed with code " + statusCode + " (" + method.getStatusText() + ")");
            }
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_ACCEPTED) {
                return method.getResponseBodyAsStream();
            }
            if (getConnector().getLogger() != null) {
                getConnector().getLogger().warning("HTTP connexion failed with code " + statusCode + " (" + method.getStatusText() + ")");
            }
            // Statuses 400 to 407 and 503 give a recoverable error flagged false; any other
            // failing status gives MGSRuntimeException.
            if ((statusCode >= 400 && statusCode <= 407) || statusCode == 503) {
                throw new MGSTransportRecoverableException(null, false, "HTTP ERROR[" + statusCode + "]");
            }
            throw new MGSRuntimeException("HTTP ERROR[" + statusCode + "]");
        } catch (final HttpRecoverableException e) {
            throw new MGSTransportRecoverableException(e, true, "HTTP ERROR[" + e.getClass().getName() + " : " + e.getMessage() + "]");
        } catch (final RuntimeException e) {
            if (getHttpParameters().isPrintStackTrace()) {
                e.printStackTrace();
            }
            if (getConnector().getLogger() != null) {
                getConnector().getLogger().error("Could not send request:" + e.getMessage());
            }
            throw e;
        }
    }


    /**
     * Closes only the notification connection. The message connection and the keep-alive client
     * are left as they are.
     */
    public void disconnect() {
        if (notifConnection != null) {
            notifConnection.close();
        }
    }


    /**
     * @return connector
     */
    abstract ConnectorImpl getConnector();


    /**
     * @return ConfigHttpParameters
     */
    abstract ConfigHttpParameters getHttpParameters();


    /**
     * @return HTTPJK2.ConnectionsFactory
     */
    abstract ConnectionsFactory getConnectionsFactory();


    /**
     * Créé une Connection HTTP pour le message POST
     *
     * @throws SocketException
     */
    private void initMessageHttpConnection() throws SocketException {
        // Closing first keeps at most one message connection open per instance.
        if (messageConnection != null) {
            messageConnection.close();
        }
        messageConnection = getConnectionsFactory().createMessageHttpConnection();

        // paramétrage des accès
        if (getHttpParameters().getProxyHost() != null) {
            messageConnection.setProxyHost(getHttpParameters().getProxyHost());
            // A proxy port of -1 is not passed on, so the connection keeps its own default proxy
            // port.
            if (getHttpParameters().getProxyPort() != -1) {
                messageConnection.setProxyPort(getHttpParameters().getProxyPort());
            }
        }
        // Message sends use fixed limits: 20000 ms to connect and 60000 ms for each socket read.
        messageConnection.setConnectionTimeout(20000);
        messageConnection.setSoTimeout(60000);
    }


    /**
     * Créé un HttpClient
     */
    private void initMessageHttpClient() {
        // Only the first keep-alive send creates and configures the client; later calls return at
        // once.
        if (messageHttpClient == null) {
            messageHttpClient = getConnectionsFactory().createMessageHttpClient();
            // paramétrage des accès
            if (getHttpParameters().getProxyHost() != null) {
                // Unlike the per-connection setup, the proxy port is passed even when it is -1.
                messageHttpClient.getHostConfiguration().setProxy(getHttpParameters().getProxyHost(), getHttpParameters().getProxyPort());
            }
            // Same 20 s connect and 60 s read limits as the non-keep-alive path.
            messageHttpClient.setConnectionTimeout(20000);
            messageHttpClient.setTimeout(60000);
        }
        return;
    }


    /**
     * Créé une Connection HTTP pour le message NOTIFY
     *
     * @throws SocketException
     */
    private void initNotifHttpConnection() throws SocketException {
        // Same close-then-replace rule as the message connection, applied to notifications.
        if (notifConnection != null) {
            notifConnection.close();
        }
        notifConnection = getConnectionsFactory().createNotifHttpConnection();

        // paramétrage des accès
        if (getHttpParameters().getProxyHost() != null) {
            notifConnection.setProxyHost(getHttpParameters().getProxyHost());
            if (getHttpParameters().getProxyPort() != -1) {
                notifConnection.setProxyPort(getHttpParameters().getProxyPort());
            }
        }
        // The connect timeout is fixed at 20 s, as on the message path.
        notifConnection.setConnectionTimeout(20000);
        // timeout de lecture issu de la configuration
        notifConnection.setSoTimeout(getHttpParameters().getNotifTimeout());
    }


    /**
     * Classe de sérialisation d'une partie contenant un document XML.
     */
    private static class XMLPartJK2 extends Part {

        /**
         * Held as a String and encoded only when written or measured.
         */
        private String data;
        /**
         * The owning transport, used to reach the logger and the logging flags.
         */
        private final HTTPJK2 http;


        XMLPartJK2(final HTTPJK2 originalHTTP, final String xmlData) {
            http = originalHTTP;
            data = xmlData;
        }


        /**
         * {@inheritDoc}
         *
         * @see org.apache.commons.httpclient.methods.multipart.Part#sendDispositionHeader(java.io.OutputStream)
         */
        protected void sendDispositionHeader(final OutputStream out) throws IOException {
            // Writes a Content-Id header in place of the usual Content-Disposition, so the XML
            // part is named doc_mgs with no filename.
            out.write("Content-Id: doc_mgs".getBytes());
        }


        /**
         * The data is an in-memory string, so the part can be written again if the request is
         * resent.
         */
        public boolean isRepeatable() {
            return true;
        }


        /**
         * With a null charset, the part's Content-Type header carries no charset parameter.
         */
        public String getCharSet() {
            return null;
        }


        public String getContentType() {
            return "text/xml";
        }


        /**
         * Logging depends on the flags: either flag logs the name and type lines, and only the
         * content flag logs the XML itself.
         */
        public void sendData(final OutputStream out) throws IOException {
            if (http.getConnector().getLogger() != null) {
                if (http.getHttpParameters().isLogAttachmentContent() || http.getHttpParameters().isLogAttachmentHeaders()) {
                    http.getConnector().getLogger().info("AttachmentHeader: Name: " + getName());
                    http.getConnector().getLogger().info(
                            "AttachmentHeader: Content-type: " + (getContentType() == null ? "" : getContentType()) + "; " + "charset=\"" + (getCharSet() == null ? "" : getCharSet()) + "\"");
                }
                if (http.getHttpParameters().isLogAttachmentContent()) {
                    http.getConnector().getLogger().info(data);
                }
            }

            // Characters outside ISO-8859-1 are replaced by '?' during encoding, so such text does
            // not reach the server unchanged.
            out.write(data.getBytes("ISO-8859-1"));
        }


        public String getName() {
            return "doc_mgs";
        }


        public String getTransferEncoding() {
            return null;
        }


        /**
         * The count must equal what sendData writes, because Part totals these lengths for the
         * request's Content-Length. For example, "é" counts as one byte here, although UTF-8 would
         * need two.
         */
        public long lengthOfData() throws IOException {
            // byte count as written by sendData
            return data.getBytes("ISO-8859-1").length;
        }
    }

    /**
     * Classe de sérialisation d'un attachment.
     */
    private static class PartJK2 extends Part {

        /**
         * The attachment supplies the name, type, charset, id, size and bytes of this part.
         */
        private AttachmentImpl attachment;
        /**
         * When true, the part writes no Content-Disposition, Content-Id or Content-Location header
         * and reports no type or charset.
         */
        private boolean isMultipart;
        private final HTTPJK2 http;


        PartJK2(final HTTPJK2 originalHTTP, final AttachmentImpl param) {
            http = originalHTTP;
            attachment = param;
            final String type = attachment.getType();
            isMultipart = false;
            // The type must be longer than multipart/ itself: multipart/mixed sets the flag, while
            // a bare multipart/ or a null type does not.
            if (type != null && type.length() > "multipart/".length() && type.startsWith("multipart/")) {
                isMultipart = true;
            }
        }


        /**
         * {@inheritDoc}
         *
         * @see org.apache.commons.httpclient.methods.multipart.Part#sendDispositionHeader(java.io.OutputStream)
         */
        protected void sendDispositionHeader(final OutputStream out) throws IOException {
            // Dans le cas d'un multipart, on n'envoie pas l'entête!
            if (!isMultipart) {
                // The attachment name becomes the filename, written between quotes as it stands.
                out.write(("Content-Disposition: attachment; filename=\"" + getName() + "\"").getBytes());
            }
        }


        /**
         * {@inheritDoc}
         *
         * @see org.apache.commons.httpclient.methods.multipart.Part#sendEndOfHeader(java.io.OutputStream)
         */
        protected void sendEndOfHeader(final OutputStream out) throws IOException {
            // Dans le cas d'un multipart, on n'envoie pas l'entête!
            if (!isMultipart) {
                // The first CRLF ends the previous header line. Content-Id and Content-Location
                // each end with their own CRLF, and the last CRLF is the blank line before the
                // body. For a multipart attachment none of this is written.
                out.write(CRLF_BYTES);
                out.write(("Content-Id: " + attachment.getContentId() + "\r\n").getBytes());
                out.write(("Content-Location: " + getName() + "\r\n").getBytes());
                out.write(CRLF_BYTES);
            }
        }


        public boolean isRepeatable() {
            return true;
        }


        /**
         * Returns null for a nested multipart, so no charset is reported for it.
         */
        public String getCharSet() {
            if (!isMultipart) {
                return attachment.getCharEncoding();
            }
            return null;
        }


        /**
         * Returns null for a nested multipart, so the part gets no Content-Type header of its own.
         */
        public String getContentType() {
            if (!isMultipart) {
                return attachment.getType();
            }
            return null;
        }


        public void sendData(final OutputStream out) throws IOException {
            if (http.getConnector().getLogger() != null) {
                if (http.getHttpParameters().isLogAttachmentContent() || http.getHttpParameters().isLogAttachmentHeaders()) {
                    http.getConnector().getLogger().info("AttachmentHeader: Name: " + getName());
                    http.getConnector().getLogger().info(
                            "AttachmentHeader: Content-type: " + (getContentType() == null ? "" : getContentType()) + "; " + "charset=\"" + (getCharSet() == null ? "" : getCharSet()) + "\"");
                }
            }
            // With content logging on, the attachment gets the logger while it writes; otherwise
            // it writes only to the stream.
            if (http.getHttpParameters().isLogAttachmentContent()) {
                attachment.write(out, http.getConnector().getLogger());
            } else {
                attachment.write(out);
            }
        }


        public String getName() {
            return attachment.getName();
        }


        public String getTransferEncoding() {
            return null;
        }


        /**
         * The size is logged whenever a logger exists. A size of -1 means it could not be read,
         * and it becomes an IOException because the total request length must be known before
         * sending.
         */
        public long lengthOfData() throws IOException {
            final int len = attachment.getSize();
            if (http.getConnector().getLogger() != null) {
                http.getConnector().getLogger().info("part size:" + len);
            }
            if (len == -1) {
                throw new IOException("Cannot read attachment size.");
            }
            return len;
        }
    }

    /**
     * Impl de MethodRetryHandler n'autorisant aucun retry.
     */
    private static final class NoHttpRetryHandler implements MethodRetryHandler {

        /**
         * A single shared instance is enough because the handler holds no state.
         */
        private static NoHttpRetryHandler handler = new NoHttpRetryHandler();


        static NoHttpRetryHandler get() {
            return handler;
        }


        /**
         * Always refuses, so a failed notification GET is never executed again automatically; the
         * failure goes straight to read's handlers.
         */
        public boolean retryMethod(final HttpMethod method, final HttpConnection cnx, final HttpRecoverableException exc, final int retriesCount, final boolean requestSent) {
            return false;
        }
    }

    /**
     * Interface pour une factory de connexions.
     */
    static interface ConnectionsFactory {

        /**
         * Called on every non-keep-alive send, after the previous connection has been closed, so
         * it must return a new connection each time.
         */
        HttpConnection createMessageHttpConnection();


        /**
         * Called once per transport, on the first keep-alive send.
         */
        HttpClient createMessageHttpClient();


        /**
         * Called on every read, after the previous notification connection has been closed.
         */
        HttpConnection createNotifHttpConnection();
    }
}
