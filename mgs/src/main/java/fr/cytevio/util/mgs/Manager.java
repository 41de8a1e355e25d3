package fr.cytevio.util.mgs;

import fr.cytevio.util.mgs.message.Response;

/**
 * Class Observer interface.
 * 
 * Implementations of the interface must redefine the method manage to process MGS
 * messages.
 */
public interface Manager {
    /** All responses are filtered. **/
    int FILTER_NONE = 0;
    /** Values of cfg file or java.**/
    int FILTER_DEFAULT = -1;

    /**
     * Executes actions on a response according to functional configuration. This
     * method is invoked by libMGS when a response is received.
     * 
     * @return true or false whether the response is positively acknowledged.
     * @param response
     *            the response to process.
     */

    boolean manage(Response response);
    /**
     * user can add the filter to fix the type of response to receive.
     * @return the filter.
     */
    int getFilterType();


}
