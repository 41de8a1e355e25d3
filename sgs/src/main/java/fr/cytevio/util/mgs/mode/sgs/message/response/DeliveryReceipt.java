/*
 * Read-only delivery receipt response: it holds the recipient msisdn, operator, country code,
 * retry number, status and cause codes, message, date and smid.
 */
package fr.cytevio.util.mgs.mode.sgs.message.response;

import fr.cytevio.util.mgs.message.Response;

import java.util.Date;

public interface DeliveryReceipt extends Response {

	public String getMsisdn();

	public String getOperator();

	public String getCountryCode();

	public int getPNMRetryNumber();

	public int getStatus();

	public int getCause();

	public String getMessage();

	public Date getDate();

	public int getSmid();

	public String toString();

	/**
	 * Status codes for getStatus. The values skip 7, 8, 10 and 11, so they cannot be treated as a
	 * contiguous range.
	 */
	public interface Status   {

		public int SENT = 0;

		public int ERROR = 1;

		public int LOST = 2;

		public int DELETE = 3;

		public int UNKNOWN = 4;

		public int IN_PROGRESS = 5;

		public int TEMPORARY_ERROR = 6;

		public int NACK_OPERATOR = 9;

		public int REFUSED = 12;
	}
}
