/*
 * Sends one text SMS and prints whatever comes back. It builds a connector from a properties file,
 * gives it a response manager and an error manager that both write to standard output, and only
 * then calls configure(). It submits the request after configuration, sleeps for the requested
 * number of seconds so acks, receipts and SMS MOs can arrive, and then closes the connector.
 */
package example;

import fr.cytevio.util.mgs.Connector;
import fr.cytevio.util.mgs.ConnectorFactory;
import fr.cytevio.util.mgs.ErrorManager;
import fr.cytevio.util.mgs.mode.sgs.Manager;
import fr.cytevio.util.mgs.mode.sgs.impl.message.request.RequestFactory;
import fr.cytevio.util.mgs.mode.sgs.message.response.Ack;
import fr.cytevio.util.mgs.mode.sgs.message.response.DeliveryReceipt;
import fr.cytevio.util.mgs.mode.sgs.message.response.SMMO;

/**
 * Sends one SMS through a connector configured from example.properties, prints what comes back
 * and answers each SMS MO, for a number of seconds.
 *
 * usage: SendSms MSISDN SECONDS [PROPERTIES_FILE]
 */
public class SendSms {

    public static void main(String[] args) throws Exception {
        // The MSISDN and the duration are both required, and the properties path is optional.
        if (args.length < 2) {
            System.out.println("usage: SendSms MSISDN SECONDS [PROPERTIES_FILE]");
            return;
        }
        // A third argument replaces the default file name "example.properties".
        Connector connector = ConnectorFactory.create(args.length > 2 ? args[2] : "example.properties");
        connector.setResponseManager(new PrintingManager());
        connector.setErrorManager(new ErrorManager() {
            public void error(int cause, int type, String message) {
                System.out.println("error: cause " + cause + ", " + type + ": " + message);
            }

            public void warning(String message) {
                System.out.println("warning: " + message);
            }
        });
        connector.configure();

        connector.submit(RequestFactory.createSMText(1, args[0], "Hello from libMGS"));
        // The argument counts seconds, so "30" sleeps 30000 ms. A value that is not a number
        // throws NumberFormatException before close() is reached.
        Thread.sleep(Long.parseLong(args[1]) * 1000);
        connector.close();
    }

    /** Prints the acks, receipts and MOs, and answers each SMS MO. */
    static class PrintingManager extends Manager {
        /**
         * Each answered MO takes the next smid: the first reply uses 100 and the second uses 101.
         */
        private int nextSmid = 100;

        public void manage(Ack ack) {
            System.out.println("ack: " + ack.getType() + " " + ack.getId());
        }

        public boolean manage(DeliveryReceipt receipt) {
            System.out.println("delivery receipt: smid " + receipt.getSmid() + ", status " + receipt.getStatus()
                    + ", cause " + receipt.getCause() + ", msisdn " + receipt.getMsisdn() + ", " + receipt.getDate());
            // Answering true lets the receipt be acked. DeliveryReceiptTest shows that answering
            // false instead produces the fail-safe warning.
            return true;
        }

        public boolean manage(SMMO mo) {
            System.out.println("SMS MO from " + mo.getMsisdn() + " to " + mo.getShortNumber() + ": " + mo.getMessage());
            mo.reply(nextSmid++, "Received: " + mo.getMessage());
            return true;
        }
    }
}
