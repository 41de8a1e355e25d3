/*
 * Turns the data of an SM_MO element into a mobile-originated message and queues it on the shared
 * response list.
 */
package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.ResponseFifo;
import fr.cytevio.util.mgs.mode.sgs.impl.message.response.SMMOImpl;

import java.util.Map;

class SMMOHandler extends MOHandler {

    ConnectorImpl mgsConnector;
    SMMOHandler(ResponseFifo list, ConnectorImpl mgsConnector) {
        super(list);
        this.mgsConnector = mgsConnector;
    }

    /**
     * Each call queues one message bound to the connector and always reports success.
     */
    protected boolean handle(String data, Map options) {
        SMMOImpl mo = new SMMOImpl(data, options);
        mo.setConnector(mgsConnector);
        list.add(mo);
        return true;
    }
}
