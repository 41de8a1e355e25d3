/*
 * Parses the XML part of a received MIME document with one reused SAX parser and hands each
 * element to the response handlers registered under its element name. The constructor builds both
 * handler maps, the parser and a single Handler. parse() logs the XML, copies the bytes read into
 * a shared buffer and exposes the MIME document to handlers while parsing. When parsing fails, it
 * puts the connector into its not-well-formed mode.
 */
package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.ConnectorInternal;
import fr.cytevio.util.mgs.internal.ResponseFifo;
import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.internal.mimetools.MimeDocument;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class SAXParser {

    /**
     * SimpleDateFormat is not thread-safe, so the shared formatter is locked; the result is ten
     * digits: day, month, two-digit year, hour and minute.
     */
    public static String toTimestamp(Calendar cal) {
        synchronized (REQUEST_FORMATER) {
            return REQUEST_FORMATER.format(cal.getTime());
        }
    }

    /**
     * Parses a twelve-digit day-month-year-hour-minute-second stamp; a null, empty or unparsable
     * string falls through to the current time instead of throwing.
     */
    public static Date toDate(String times) {
        if (times != null && !times.equals("")) {
            try {
                synchronized (RESPONSE_FORMATER) {
                    return RESPONSE_FORMATER.parse(times);
                }
            } catch (Exception exc) {
            }
        }

        GregorianCalendar now = new GregorianCalendar();

        return new Date(now.getTime().getTime());
    }
    /**
     * Handlers keyed by element name and given to Handler; MMS_MO is in both maps as the same
     * instance, while SM_MO is only in the end map.
     */
    final HashMap endResponseHandlers = new HashMap(4, 1);
    final HashMap startResponseHandlers = new HashMap(7, 1);
    /**
     * Holds the raw XML text read during the latest parse; it is cleared at the start of each
     * parse call.
     */
    final StrBuffer document = new StrBuffer();
    ConnectorImpl mgsConnector;

    // Use the default (non-validating) parser
    private final SAXParserFactory spfact;
    private javax.xml.parsers.SAXParser parser;
    private Handler handler;
    private MimeDocumentReferer mimeDocumentReferer;
    /**
     * Defaults to true; getProperties may turn it off so that only a placeholder line is logged.
     */
    private boolean logXml;
    private static final String LOG_XML = "log.showXml";
    private static final SimpleDateFormat REQUEST_FORMATER = new SimpleDateFormat("ddMMyyHHmm");
    private static final SimpleDateFormat RESPONSE_FORMATER = new SimpleDateFormat("ddMMyyHHmmss");
    private static final String DOC_SA_XML = "DOC_SA";
    private static final String ERROR_XML = "ERROR";
    private static final String LOG_RECEIVING = "Receiving:\n";
    private static final String LOG_RECEIVING_DISABLED = "Receiving: [... XML REPLY ...]";

    public SAXParser(ConnectorImpl connector, ResponseFifo responseList) {
        mimeDocumentReferer = new MimeDocumentReferer();
        spfact = SAXParserFactory.newInstance();
        mgsConnector = connector;
        logXml = true;
        // Runs after logXml is set to true so that a configured value overrides the default.
        getProperties(mgsConnector);
        startResponseHandlers.put(DOC_SA_XML, new DocSAHandler(mgsConnector));
        startResponseHandlers.put("ACK",
                new AckHandler(responseList));
        startResponseHandlers.put(ERROR_XML, new ErrorHandler(mgsConnector));
        startResponseHandlers.put("RESULT",
                new ResultHandler(responseList));
        SMMOHandler smmoHandler = new SMMOHandler(responseList,mgsConnector);
        endResponseHandlers.put("SM_MO",
                smmoHandler);
        MMSMOHandler mmsmoHandler = new MMSMOHandler(responseList,mgsConnector,mimeDocumentReferer);
        startResponseHandlers.put("MMS_MO",
                mmsmoHandler);
        // The CONTENT handler wraps the MMS_MO handler so content elements can reach the message
        // being built.
        startResponseHandlers.put("CONTENT",
                new MMSMOContentHandler(mmsmoHandler));
         endResponseHandlers.put("MMS_MO",
                mmsmoHandler);
        try {
            // Do not resolve external entities or DTDs
            spfact.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spfact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spfact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser = spfact.newSAXParser();
            spfact.setValidating(false);
            spfact.setNamespaceAware(false);
            // One Handler and its Response are reused for every parse; parseSAX resets their
            // counters first.
            handler = new Handler(new Response(), startResponseHandlers, endResponseHandlers);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns the number of responses counted by the handler, or 0 when the document has no XML
     * part.
     */
    public int parse(MimeDocument input) {
        int nbElts = 0;
        // Cleared even when no XML part follows, so document never keeps text from an earlier
        // call.
        document.resetLength();

        // On parse qu'avec une partie xml : On retourne 0
        if (input.getXmlPart() == null) {
            return 0;
        }

        // Log
        if (mgsConnector.getLogger() != null) {
            if (logXml) {
                mgsConnector.getLogger().info(LOG_RECEIVING + input.getXmlPart());
            } else {
                mgsConnector.getLogger().info(LOG_RECEIVING_DISABLED);
            }
        }

        // Parsing; the bytes read are also copied into document. The text goes back to the
        // ISO-8859-1 bytes it was read from, the encoding the parser is given below.
        InputSource source = new InputSource(new ByteArrayInputStream(input.getXmlPart().getBytes(StandardCharsets.ISO_8859_1)) {
            public int read(byte[] b, int off, int len) {
                int nb = super.read(b, off, len);
                if (nb > 0) {
                    document.append(new String(b, off, nb, StandardCharsets.ISO_8859_1));
                }
                return nb;
            }
        });
        // The referer exposes the MIME document to handlers only during parsing and is reset
        // afterwards, so later calls do not see it.
        mimeDocumentReferer.setMimeDocument(input);
        source.setEncoding("ISO-8859-1");
        nbElts = parseSAX(source);
        mimeDocumentReferer.reset();

        if (handler.response.status != 0) {
            if (mgsConnector.getLogger() != null) {
                mgsConnector.getLogger().error("Parsing problem: " + handler.response.errorBuffer.toString());
            }
            // A failed parse switches the connector into its not-well-formed fail-safe mode.
            mgsConnector.getInternal().failSafeMode = ConnectorInternal.NOT_WELL_FORMED;
        }
        return nbElts;
    }

    private void getProperties(ConnectorImpl mgsconnector) {
        Properties properties = mgsconnector.getProperties();
        String connectorName;
        // For the name "a" the key becomes "libmgs.a.log.showXml"; an empty name gives
        // "libmgs.log.showXml".
        connectorName = "libmgs." + ("".equals(mgsconnector.getName()) ? "" : mgsconnector.getName() + ".");

        String property = properties.getProperty(connectorName + LOG_XML);
        if (property != null) {
            // Only "true", in any letter case, enables logging; any other value disables it.
            logXml = Boolean.valueOf(property.trim()).booleanValue();
        }
    }

    private int parseSAX(InputSource input) {
        try {
            // Effectuer la lecture
            handler.response.responseNumber = 0;
            handler.response.status = 0;
            handler.response.errorBuffer.resetLength();
            parser.parse(input, handler);
        } catch (Exception e) {
            // Any parse exception, not only malformed XML, is recorded as NOT WELL-FORMED with
            // status -1; the response count reached before the failure is still returned.
            handler.response.errorBuffer.append("NOT WELL-FORMED");
            handler.response.status = -1;
        }
        return handler.response.responseNumber;
    }
}
