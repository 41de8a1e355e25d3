package fr.cytevio.util.mgs.internal;

import fr.cytevio.util.mgs.internal.mimetools.MimeDocument;

/**
*
*  Root Class for all Mode Class (in fr.cytevio.util.mgs.mode.* packages).
*  <br>
*  A MGS mode explain how to send notifications, and how to help manager
*  data mapping.
*
*/
public abstract class Mode {
    /**
     * Constructor.
     */
    protected Mode() {
        //noop
    }

    /**
     * Factory method.
     *
     * @param connector
     *               The current MGS Connector
     * @param responseFifo
     *               The list of responses for sending responses.
     * @return
     *               The created mode
     */
    protected abstract Mode create(ConnectorImpl connector, ResponseFifo responseFifo);

    /**
     * Method for parsing a document.
     *
     * @param document
     *               Document to parse.
     * @return
     *               Parse result
     */
    protected abstract int parse(MimeDocument document);

    /**
     * Mode Name.
     *
     * @return
     *               Mode name.
     */
    protected abstract String getName();

    /**
     * Mode Version.
     *
     * @return
     *               Mode technical version.
     */
    protected abstract String getVersion();

    /**
     * Mode destructor.
     */
    protected abstract void destroy();

}
