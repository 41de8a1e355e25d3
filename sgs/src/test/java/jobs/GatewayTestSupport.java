/*
 * Gives each test a fresh Gateway on free ports and a connector built by ConnectorFactory from
 * Properties. The connector is wired to a Recorder and to an ErrorManager that copies errors and
 * warnings into lists. Tests build Properties with http() or tcp(), call connect, then poll with
 * await, awaitReceived or Recorder.await until results show up, since the connector and the
 * gateway work on their own threads. After each test the connector is destroyed before the gateway
 * stops.
 */
package jobs;

import static org.junit.Assert.fail;

import fr.cytevio.util.mgs.Connector;
import fr.cytevio.util.mgs.ConnectorFactory;
import fr.cytevio.util.mgs.ErrorManager;
import fr.cytevio.util.mgs.mode.sgs.Manager;
import fr.cytevio.util.mgs.mode.sgs.message.response.Ack;
import fr.cytevio.util.mgs.mode.sgs.message.response.DeliveryReceipt;
import fr.cytevio.util.mgs.mode.sgs.message.response.MMSMO;
import fr.cytevio.util.mgs.mode.sgs.message.response.SMMO;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.w3c.dom.Element;

import stubs.gateway.Gateway;

/**
 * Runs the gateway stand-in in-process on a free port, and connectors made by ConnectorFactory
 * the way a caller makes them. The test classes live outside the mode packages, as a caller's
 * Manager does, so that the Manager's overrides set the FILTER.
 */
public abstract class GatewayTestSupport {
    /**
     * Service id put into every connector's properties and used for injections and stream counts
     * at the gateway.
     */
    static final int SID = 12;

    Gateway gateway;
    int port;
    Connector connector;
    /**
     * Filled from connector threads while the test thread polls them, hence copy-on-write lists;
     * error entries read "cause/type/message".
     */
    final List<String> errors = new CopyOnWriteArrayList<>();
    final List<String> warnings = new CopyOnWriteArrayList<>();

    @Before
    public void startGateway() throws Exception {
        gateway = new Gateway(new PrintStream(OutputStream.nullOutputStream()));
        // Port 0 lets the gateway pick a free port, which http() then writes into the URLs.
        port = gateway.startHttp(0);
    }

    @After
    public void stopAll() {
        // Null when a test failed or ended before reaching connect.
        if (connector != null) {
            connector.destroy();
        }
        gateway.stop();
    }

    Properties http() {
        Properties p = new Properties();
        p.setProperty("libmgs.sid", Integer.toString(SID));
        // Messages and notifications use two separate paths on the same HTTP server.
        p.setProperty("libmgs.mgs.messageUrl", "http://127.0.0.1:" + port + "/cgi-bin/messages.cgi");
        p.setProperty("libmgs.mgs.notifUrl", "http://127.0.0.1:" + port + "/cgi-bin/notifications.cgi");
        return p;
    }

    /** Settings for the gateway's TCP channels, which this starts. */
    Properties tcp() throws Exception {
        // Each call starts a new pair of TCP servers on free ports; the SID set by http() is kept.
        int[] ports = gateway.startTcp(0, 0);
        Properties p = http();
        p.setProperty("libmgs.mgs.messageUrl", "tcp://127.0.0.1:" + ports[0]);
        p.setProperty("libmgs.mgs.notifUrl", "tcp://127.0.0.1:" + ports[1]);
        return p;
    }

    Connector connect(Properties p, Manager manager) {
        connector = ConnectorFactory.create(p);
        connector.setResponseManager(manager);
        connector.setErrorManager(new ErrorManager() {
            public void error(int cause, int type, String message) {
                errors.add(cause + "/" + type + "/" + message);
            }

            public void warning(String message) {
                warnings.add(message);
            }
        });
        connector.configure();
        // Waiting until the gateway counts an open stream for SID means a notification written by
        // an injection right after connect has a stream to reach.
        await("the notification stream", () -> gateway.notificationStreams(SID) > 0);
        return connector;
    }

    /**
     * Polls every 50 ms for up to 30 seconds and fails the test, naming what it waited for, on
     * timeout; an interrupt becomes an AssertionError so the test stops instead of looping.
     */
    static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first element of that name that the gateway received and that matches. */
    Element awaitReceived(String name, Predicate<Element> match) {
        // One-slot array because the lambda cannot assign a local; it holds the first match of the
        // poll that succeeded.
        Element[] found = new Element[1];
        // Each poll rescans every frame received so far, so an element that arrived before this
        // call is found as well.
        await(name + " at the gateway", () -> {
            for (Element e : gateway.received(name)) {
                if (match.test(e)) {
                    found[0] = e;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A Manager that keeps every response it is given and answers them with answer. */
    static class Recorder extends Manager {
        final List<Object> got = new CopyOnWriteArrayList<>();
        /**
         * Volatile because connector threads read it; the value is returned from each manage
         * method that answers a receipt or an MO.
         */
        volatile boolean answer = true;

        public void manage(Ack ack) {
            got.add(ack);
        }

        public boolean manage(DeliveryReceipt receipt) {
            got.add(receipt);
            return answer;
        }

        public boolean manage(SMMO mo) {
            got.add(mo);
            return answer;
        }

        public boolean manage(MMSMO mo) {
            got.add(mo);
            return answer;
        }

        <T> T await(Class<T> type, Predicate<T> match) {
            // Scans every response kept so far and returns the first of that class that matches;
            // nothing is removed, so two awaits with the same match return the same object.
            Object[] found = new Object[1];
            GatewayTestSupport.await(type.getSimpleName() + " at the Manager", () -> {
                for (Object o : got) {
                    if (type.isInstance(o) && match.test(type.cast(o))) {
                        found[0] = o;
                        return true;
                    }
                }
                return false;
            });
            return type.cast(found[0]);
        }

        /**
         * Waits for the Ack of that TYPE and id, failing after the await timeout.
         */
        Ack ack(String type, int id) {
            return await(Ack.class, a -> a.getType().equals(type) && a.getId() == id);
        }
    }
}
