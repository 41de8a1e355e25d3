/*
 * Holds one incoming mobile-originated message as attributes read from a parsed frame, and caches
 * the acknowledgement text that the subclass defines. The constructor copies values from a map
 * keyed by the tag names declared here, turning the timestamp into a Date and the MO id into an
 * int, then asks the subclass for the ack frame. Getters expose the values, setters let callers
 * overwrite some of them later, and toString prints them. The connector is set separately and is
 * not serialized.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.response;

import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.mode.sgs.message.response.MO;
import fr.cytevio.util.mgs.mode.sgs.parser.SAXParser;

import java.util.Date;
import java.util.Map;

/**
 * Base class for MO responses. It exposes a simple api over the
 * attributes parsed from the sgs frame.
 */
abstract class MOImpl extends ResponseImpl implements MO {

    // xml TAGs
    public static final String	    XML_MSISDN        = "MSISDN";
    /**
     * The TIMESTAMP value is read twice: once parsed into the date field and once kept raw as the
     * initial ackTime.
     */
    public static final String	    XML_TIMESTAMP     = "TIMESTAMP";
    public static final String	    XML_PID           = "PID";
    public static final String	    XML_CODING        = "CODING";
    public static final String	    XML_CHANNEL       = "CHANNEL";
    public static final String	    XML_MOSN          = "MOSN";
    public static final String	    XML_MOID          = "MOID";
    public static final String	    XML_LABEL         = "LABEL";
    public static final String	    XML_KEYWORD       = "KEYWORD";
    public static final String	    XML_SESSION       = "SESSION";
    public static final String	    XML_RAW_KEYWORD   = "RAW_KEYWORD";
    public static final String	    XML_OPERATOR      = "OPERATOR";
    public static final String	    XML_XSER          = "XSER";
    public static final String	    XML_RECIPIENT     = "ADDR_RECIPIENT";
    public static final String	    XML_SESSION_ID    = "SESSION_ID";
    public static final String	    XML_TAC_CODE      = "TAC_CODE";
    public static final String	    XML_PUBLIC_NAME   = "PUBLIC_NAME";

    /**
     * msg is the message body passed to the constructor apart from the map; ackFrame is the cached
     * ack text; ackTime is the raw timestamp string used to build it.
     */
    protected String	    msisdn, pid, coding, msg, ackFrame, channel, mosn,
            ackTime;
    protected Date	    date;
    /**
     * Holds -1 when the frame carried no MOID, and toString then leaves it out.
     */
    protected int	    moid;
    protected String	    label = null;
    protected String	    keyword = null;
    protected String	    rawKeyword = null;
    /**
     * True when the SESSION tag was present, whatever its value.
     */
    protected boolean	    newSession = false;
    protected String	    operator = null;
    protected String	    xser = null;
    protected String	    recipient = null;
    protected String	    sessionId = null;
    protected String	    tacCode = null;
    protected String	    publicName = null;

    /**
     * Transient, so a deserialized instance has no connector until setConnector is called again.
     */
    protected transient ConnectorImpl connector = null;

    /**
     * The data map must not be null, and its values must be Strings because each is cast; any
     * absent key leaves the matching field null.
     */
    public MOImpl(String msg, Map data) {
	
	msisdn = (String) (data.get(XML_MSISDN));
	date = SAXParser.toDate((String) (data.get(XML_TIMESTAMP)));
	pid = (String) (data.get(XML_PID));
	coding = (String) (data.get(XML_CODING));
	// A present MOID must be a decimal integer: "42" gives 42, while a non-numeric value makes
	// parseInt throw NumberFormatException and the object is not built.
	moid = (data.get(XML_MOID) != null ? Integer
		.parseInt((String) (data.get(XML_MOID))) : -1);
	this.msg = msg;
	channel = (String) (data.get(XML_CHANNEL));
	ackTime = (String) (data.get(XML_TIMESTAMP));
	mosn = (String) (data.get(XML_MOSN));
	label = (String) (data.get(XML_LABEL));
	keyword = (String) (data.get(XML_KEYWORD));
	rawKeyword = (String) (data.get(XML_RAW_KEYWORD));
	// Only presence counts, so a SESSION key with an empty value still sets newSession to true.
	newSession = data.get(XML_SESSION) != null;
        operator = (String) (data.get(XML_OPERATOR));
        xser = (String) (data.get(XML_XSER));
        recipient = (String) (data.get(XML_RECIPIENT));
        sessionId = (String) (data.get(XML_SESSION_ID));
        tacCode = (String) (data.get(XML_TAC_CODE));
        publicName = (String) (data.get(XML_PUBLIC_NAME));
	// Must come last because the subclass builds the frame from msisdn and ackTime. It runs before
	// the subclass constructor body, so implementations may only use fields set above or static
	// constants.
	ackFrame = setAckFrame();
    }

    public String getChannel() {
	return channel;
    }

    public String getShortNumber() {
	return mosn;
    }

    public String getMsisdn() {
	return msisdn;
    }

    public String getAddressRecipient() {
        return recipient;
    }

    public String getSessionIdentifier() {
        return sessionId;
    }

    public Date getDate() {
	return date;
    }

    public String getPID() {
	return pid;
    }

    public String getDcs() {
	return coding;
    }

    public int getMOID() {
	return moid;
    }

    public void setMessage(String message) {
	msg = message;
    }

    public String getMessage() {
	return msg;
    }

    /**
     * Strips as many leading characters as the raw keyword has, judged by length and not by
     * content: rawKeyword "STOP" and msg "STOP now" give " now". With no raw keyword the whole
     * message is returned.
     */
    public String getMessageContent() {
        if (rawKeyword != null && msg != null)
            return msg.substring(rawKeyword.length());
        else
            return msg;
    }

    public String getLabel() {
	return label;
    }

    public String getKeyword() {
	return keyword;
    }

    public String getRawKeyword() {
        return rawKeyword;
    }

    public boolean isNewSession() {
	return newSession;
    }

    public String getOperator() {
        return operator;
    }
    public String getXser() {
        return xser;
    }

    public String getTacCode() {
        return tacCode;
    }

    public String getPublicName() {
        return publicName;
    }

    /**
     * msisdn, date and msg print as "NULL" when absent. Channel and shortNumber always print, and
     * may show "null". The other attributes appear only when set, moid only when it is not -1, and
     * newSession only when true.
     */
    public String toString() {
	StrBuffer buf = new StrBuffer();
	buf.append("(");
	buf.append(super.toString());
	buf.append(" msisdn: ");
	if (msisdn != null)
	    buf.append(msisdn);
	else
	    buf.append("NULL");
	buf.append(" date: ");
	if (date != null)
	    buf.append(date.toString());
	else
	    buf.append("NULL");
        if (xser != null) {
            buf.append(" xser: ");
            buf.append(xser);
        }
	buf.append(" msg: ");
	if (msg != null)
	    buf.append(msg);
	else
	    buf.append("NULL");
        if (pid != null) {
            buf.append(" pid: ");
            buf.append(pid);
        }
        if (coding != null) {
            buf.append(" dcs: ");
            buf.append(coding);
        }
        if (operator != null) {
            buf.append(" operator: ");
            buf.append(operator);
        }
	buf.append(" channel: ");
	buf.append(channel);
	buf.append(" shortNumber: ");
	buf.append(mosn);
        if (recipient != null) {
            buf.append(" recipient: ");
            buf.append(recipient);
        }
	if (moid != -1) {
	    buf.append(" moid: ");
	    buf.append(Integer.toString(moid));
	}
	if (label != null) {
	    buf.append(" label: ");
	    buf.append(label);
	}
	if (keyword != null) {
	    buf.append(" keyword: ");
	    buf.append(keyword);
	}
	if (rawKeyword != null) {
	    buf.append(" rawKeyword: ");
	    buf.append(rawKeyword);
	}
	if (newSession) {
	    buf.append(" newSession: ");
	    buf.append(new Boolean(newSession).toString());
	}
        if (sessionId != null) {
            buf.append(" sessionId: ");
            buf.append(sessionId);
        }
        if (tacCode != null) {
            buf.append(" tacCode: ");
            buf.append(tacCode);
        }
        if (publicName != null) {
            buf.append(" publicName: ");
            buf.append(publicName);
        }
	buf.append(")");
	return buf.toString();
    }

    public String getAckFrame() {
	return ackFrame;
    }

    public void setConnector(ConnectorImpl connector) {
	this.connector = connector;
    }

    /**
     * Rebuilds the cached frame, because setAckFrame reads ackTime. None of the other setters
     * refresh ackFrame.
     */
    public void setAckTime(String time) {
	ackTime = time;
	ackFrame = setAckFrame();
    }

    public void setKeyword(String key) {
	keyword = key;
    }

    /**
     * Changes how many leading characters getMessageContent removes. setKeyword has no such
     * effect.
     */
    public void setRawKeyword(String key) {
        rawKeyword = key;
    }

    public void setLabel(String label) {
	this.label = label;
    }

    public void setNewSession(boolean session) {
	newSession = session;
    }

    public void setMoShortNumber(String shortNumber) {
	mosn = shortNumber;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setXser(String xser) {
        this.xser = xser;
    }

    public void setAddressRecipient(String addr) {
        recipient = addr;
    }

    public void setSessionIdentifier(String id) {
        sessionId = id;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    /**
     * Returns the ack text for this message type. It is called from the constructor and again from
     * setAckTime.
     */
    abstract String setAckFrame();
}
