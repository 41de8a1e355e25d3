/*
 * Declares a multimedia message request on top of the common message settings. It adds To and Cc
 * recipients, flags for adaptations and sender visibility, subject, priority and message class as
 * strings, attachments given by name, by URL or by stream with a MIME type, and a SMIL part. The
 * ack frame of type "MMS" is the one matched to this request.
 */
package fr.cytevio.util.mgs.mode.sgs.message.request;

import fr.cytevio.util.mgs.message.Attachment;

import java.io.InputStream;
import java.util.List;

/**
 * This interface provides access for building message multimedia message request.
 */
public interface MultimediaMessage extends Message {
    /**
     * The label for returned ack frame type.
     */
    public static final String EXPECTED_ACK_TYPE = "MMS";

    public void setId(int id);

    public int getId();

    /**
     * Recipients are added one at a time and read back together as an array through getTo; Cc
     * works the same way.
     */
    public void addTo(String fas);

    public String[] getTo();

    public void addCc(String fas);

    public String[] getCc();

    public void setAllowAdaptations(boolean boo);

    public boolean getAllowAdaptations();

    public void setAllowSenderVisibility(boolean boo);

    public boolean getAllowSenderVisibility();

    public void setSubject(String sub);

    public String getSubject();

    public void setPriority(String pri);

    public String getPriority();

    public void setMessageClass(String mes);

    public String getMessageClass();

    public void referAttachment(String name);

    public void referAttachmentUrl(String url);

    public Attachment addAttachment(String name, String mime,
	    InputStream input);

    public List getAttachmentList();

    public Attachment getSmil();

    public void setSmil(String name, InputStream stream);

    public void setSmil(String name, String url, InputStream stream);
}
