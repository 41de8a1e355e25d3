/*
 * Declares the contract of a MIME attachment: its name, content id and type, readable and addable
 * headers, a settable encoding and size, and its body as a buffered stream.
 */
package fr.cytevio.util.mgs.message;

import java.io.BufferedInputStream;
import java.util.Iterator;

/**
 * Special MIME Part that may contain headers.
 */

public interface Attachment {
    String getName();

    String getContentId();

    String getType();

    Iterator getHeaders();

    String getHeader(String headerName);

    String getCharEncoding();

    void setCharEncoding(String charEncoding);

    void addHeader(String headerName, String headerValue);

    void setSize(int size);

    int getSize();

    BufferedInputStream getContent();

    String toString();
}
