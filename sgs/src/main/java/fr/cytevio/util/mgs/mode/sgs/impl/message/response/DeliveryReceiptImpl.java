/*
 * Represents a RESULT delivery receipt parsed from a map of attribute strings, and precomputes the
 * ACK frame sent back for it. The constructor reads every field, converting STATUS and CAUSE to
 * ints and TIMESTAMP to a Date, and builds ackFrame last from the id, the raw timestamp string and
 * the optional MSISDN. setAckTimestamp is the only setter that rebuilds the frame. The operator,
 * country code and retry count setters change only what the getters and toString report.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.response;

import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.mode.sgs.message.response.DeliveryReceipt;
import fr.cytevio.util.mgs.mode.sgs.parser.SAXParser;

import java.util.Date;
import java.util.Map;

public class DeliveryReceiptImpl extends ResponseImpl implements
		DeliveryReceipt {

	private static final long serialVersionUID = 1L;
	  public static final String XML = "RESULT";

	  public static final String XML_SMID = "SMID";
	  public static final String XML_STATUS = "STATUS";
	  public static final String XML_CAUSE = "CAUSE";
	  public static final String XML_TIMESTAMP = "TIMESTAMP";
	  public static final String XML_MESSAGE = "MESSAGE";

	  public static final String XML_MSISDN = "MSISDN";
	  public static final String XML_OPERATOR = "OPERATOR";
	  public static final String XML_COUNTRY_CODE = "COUNTRY_CODE";
	  public static final String XML_PNM_RETRY_COUNT = "PNM_RETRY_COUNT";

	  /**
	   * setAckFrame concatenates these fragments in order, and each later fragment closes the
	   * quote of the previous attribute.
	   */
	  private static final String XML_BEGIN_FRAME = "<ACK TYPE=\"RESULT\" SMID=\"";
	  private static final String XML_ACK_TIMESTAMP = "\" TIMESTAMP=\"";
	  private static final String XML_ACK_MSISDN = "\" MSISDN=\"";
	  private static final String XML_END_FRAME = "\"/>";

	  private int status;
	  private int cause;
	  private Date date;
	  private String message;
	  private String ackFrame;
	  private String ackTimestamp;
	  private String msisdn;
	  private String operator = null;
	  private String countryCode = null;
	  private String pnmRetryCount = null;

	  public DeliveryReceiptImpl(Map values) {

	    // The raw timestamp string is kept because the ack frame echoes it exactly as received,
	    // separately from the parsed date.
	    ackTimestamp = (String) values.get(DeliveryReceiptImpl.XML_TIMESTAMP);

	    if (values.get(DeliveryReceiptImpl.XML_SMID) != null) {
	      super.id = (String) values.get(DeliveryReceiptImpl.XML_SMID);
	    } else {
	      super.id = null;
	    }
	    // STATUS and CAUSE are required. If either is absent, parseInt receives null and throws
	    // NumberFormatException, so construction fails.
	    status = Integer.parseInt((String) values.get(DeliveryReceiptImpl.XML_STATUS));
	    cause = Integer.parseInt((String) values.get(DeliveryReceiptImpl.XML_CAUSE));
	    date = SAXParser.toDate(ackTimestamp);
	    message = (String) values.get(DeliveryReceiptImpl.XML_MESSAGE);

	    // Optional
	    msisdn = (String) values.get(DeliveryReceiptImpl.XML_MSISDN);
	    operator = (String) values.get(DeliveryReceiptImpl.XML_OPERATOR);
	    countryCode = (String) values.get(DeliveryReceiptImpl.XML_COUNTRY_CODE);
	    pnmRetryCount = (String) values.get(DeliveryReceiptImpl.XML_PNM_RETRY_COUNT);
	    // This must run after id and msisdn are assigned, since setAckFrame reads both; a frame
	    // built earlier would lack them.
	    ackFrame = setAckFrame();
	  }

	  public String getMsisdn() {
	    return msisdn;
	  }

	  public String getOperator() {
	    return operator;
	  }

	  public String getCountryCode() {
	    return countryCode;
	  }

	  /**
	   * The stored string is parsed on each call. An absent value yields 0, and a non-numeric
	   * value throws NumberFormatException.
	   */
	  public int getPNMRetryNumber() {
	    if (pnmRetryCount != null) {
	      return Integer.parseInt(pnmRetryCount);
	    } else {
	      return 0;
	    }
	  }
	  
	  public int getStatus() {
	    return status;
	  }

	  public int getCause() {
	    return cause;
	  }
	  
	  public String getMessage() {
	    return message;
	  }
	  
	  public Date getDate() {
	    return date;
	  }

	  /**
	   * Parses the value from getRawId as an int on every call, so an SMID that is not a decimal
	   * integer makes this throw NumberFormatException.
	   */
	  public int getSmid() {
		    return Integer.parseInt(super.getRawId());
	  }

	  public String getAckFrame() {
	    return ackFrame;
	  }

	/*========================================================
	 *                          Setters
	 *========================================================*/
		public void setOperator(String operator) {
			this.operator = operator;
		}

		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}

		public void setPNMRetryNumber(String pnmRetryNumber) {
			this.pnmRetryCount = pnmRetryNumber;
		}
	  
	    /**
	     * The ack frame embeds the timestamp, so it is rebuilt here; getDate keeps the parsed date.
	     */
	    public void setAckTimestamp(String timestamp){
	        this.ackTimestamp = timestamp;
	        ackFrame = setAckFrame();
	    }

	  /**
	   * Example: id "42", timestamp "T" and msisdn null give <ACK TYPE="RESULT" SMID="42"
	   * TIMESTAMP="T"/>. A non-null msisdn adds MSISDN="..." before the closing quote and slash.
	   */
	  private String setAckFrame() {
	    
	    StrBuffer buffer = new StrBuffer();

	    buffer.append(DeliveryReceiptImpl.XML_BEGIN_FRAME);
	    buffer.append(super.getRawId());

	    buffer.append(DeliveryReceiptImpl.XML_ACK_TIMESTAMP);
	    buffer.append(ackTimestamp);
	    
	    if (msisdn != null) {
	      buffer.append(DeliveryReceiptImpl.XML_ACK_MSISDN);
	      buffer.append(msisdn);
	    }
	    
	    buffer.append(DeliveryReceiptImpl.XML_END_FRAME);
	    
	    return buffer.toString();
	  }

	  /**
	   * Msisdn, operator, country code and retry count appear only when non-null, while date,
	   * status, cause and message are always included.
	   */
	  public String toString() {
	    
	    StrBuffer buffer = new StrBuffer();

	    buffer.append("(");
	    buffer.append(super.toString());

	    if (msisdn != null) {
	      buffer.append(" msisdn: ");
	      buffer.append(msisdn);
	    }

	    buffer.append(" date: ");
	    buffer.append(date.toString());

	    buffer.append(" status: ");
	    buffer.append(Integer.toString(status));

	    buffer.append(" cause: ");
	    buffer.append(Integer.toString(cause));

	    buffer.append(" msg: ");
	    buffer.append(message);

	    if (operator != null) {
	      buffer.append(" operator: ");
	      buffer.append(operator);
	    }

	    if (countryCode != null) {
	      buffer.append(" countryCode: ");
	      buffer.append(countryCode);
	    }

	    if (pnmRetryCount != null) {
	      buffer.append(" pnmRetryNumber: ");
	      buffer.append(pnmRetryCount);
	    }

	    buffer.append(")");
	    return buffer.toString();
	  }

}
