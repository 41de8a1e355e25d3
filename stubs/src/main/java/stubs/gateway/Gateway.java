/*
 * Stand-in for the message gateway (MGS), which nobody here can have: a small working replacement
 * that speaks the gateway's protocol as the library's connector and SGS mode speak it. Every
 * reply is computed from the frames it received and what was injected into it.
 */
package stubs.gateway;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The gateway's state: pending responses, floods, errors and notification streams per sid, and
 * the computation of each reply. The channels (HttpChannel, TcpChannel) only carry bytes to it.
 */
public class Gateway {

    /** Response kinds, as the FILTER bits name them. */
    static final int SM_MO = 1, RESULT = 2, MMS_MO = 8;

    /** A MIME part: an attachment received with a frame, or one sent with an MMS MO. */
    public static final class Part {
        public final String contentId, name, type;
        public final byte[] data;

        public Part(String contentId, String name, String type, byte[] data) {
            this.contentId = contentId;
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    /** A frame as received: its text, its parsed root (null when not well-formed), its parts. */
    public static final class Frame {
        public final String xml;
        public final Element root;
        public final List<Part> parts;

        Frame(String xml, Element root, List<Part> parts) {
            this.xml = xml;
            this.root = root;
            this.parts = parts;
        }
    }

    /** A reply document, ready for a channel. */
    static final class Reply {
        final String contentType;
        final byte[] body;

        Reply(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Writes notification lines to one open stream; false once the stream is broken. */
    private interface Notifier {
        boolean line(String line);
    }

    private static final class Pending {
        final int kind;
        final String xml, key;
        final List<Part> parts;
        boolean sent;

        Pending(int kind, String xml, String key, List<Part> parts) {
            this.kind = kind;
            this.xml = xml;
            this.key = key;
            this.parts = parts;
        }
    }

    private static final class Flood {
        final String notif;
        final List<String[]> numbers = new ArrayList<>();

        Flood(String notif) {
            this.notif = notif;
        }
    }

    private static final class SidState {
        final List<Pending> pending = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        final Map<String, Flood> floods = new HashMap<>();
        final List<Notifier> notifiers = new ArrayList<>();
    }

    private final Map<Integer, SidState> sids = new HashMap<>();
    private final List<Frame> frames = new CopyOnWriteArrayList<>();
    private final List<String> replies = new CopyOnWriteArrayList<>();
    private final List<String> sessions = new CopyOnWriteArrayList<>();
    private final PrintStream log;
    final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "gateway-stub");
        t.setDaemon(true);
        return t;
    });
    private final List<AutoCloseable> servers = new ArrayList<>();
    private long nextSession = 1000;
    private int nextMoid = 1;
    private int nextPart = 1;

    public Gateway(PrintStream log) {
        this.log = log;
    }

    /** Starts the HTTP message and notification channel; 0 takes a free port. Returns the port. */
    public int startHttp(int port) throws IOException {
        return HttpChannel.start(this, port, null, null);
    }

    /** Starts the HTTPS message channel with a JKS keystore; 0 takes a free port. */
    public int startHttps(int port, String keystore, String password) throws IOException {
        return HttpChannel.start(this, port, keystore, password);
    }

    /** Starts the TCP message and notification channels; returns both ports. */
    public int[] startTcp(int messagePort, int notifPort) throws IOException {
        return TcpChannel.start(this, messagePort, notifPort);
    }

    synchronized void started(AutoCloseable server) {
        servers.add(server);
    }

    public void stop() {
        synchronized (this) {
            for (AutoCloseable server : servers) {
                try {
                    server.close();
                } catch (Exception e) {
                    // already closed
                }
            }
            servers.clear();
        }
        pool.shutdownNow();
    }

    /** Every frame received, in order. */
    public List<Frame> frames() {
        return frames;
    }

    /** Every reply document sent, in order. */
    public List<String> replies() {
        return replies;
    }

    /** The session ids issued. */
    public List<String> sessions() {
        return sessions;
    }

    /** How many notification streams of the sid are open (as far as the last line showed). */
    public synchronized int notificationStreams(int sid) {
        return state(sid).notifiers.size();
    }

    /** Every element of that name in the frames received, at any depth. */
    public List<Element> received(String name) {
        List<Element> found = new ArrayList<>();
        for (Frame frame : frames) {
            if (frame.root != null) {
                NodeList list = frame.root.getElementsByTagName(name);
                for (int i = 0; i < list.getLength(); i++) {
                    found.add((Element) list.item(i));
                }
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- injection

    /** An SMS from a phone to the short number, for the service sid. */
    public synchronized void injectSmMo(int sid, String msisdn, String shortNumber, String text) {
        String now = now();
        SidState s = state(sid);
        s.pending.add(new Pending(SM_MO, "<SM_MO MSISDN=\"" + esc(msisdn) + "\" TIMESTAMP=\"" + now + "\" MOSN=\""
                + esc(shortNumber) + "\" MOID=\"" + (nextMoid++) + "\" CHANNEL=\"SMS\">" + esc(text) + "</SM_MO>\n",
                "MO|" + msisdn + "|" + now, null));
        notifyStreams(s);
    }

    /** An MMS from a phone, with its attachments, for the service sid. */
    public synchronized void injectMmsMo(int sid, String msisdn, String subject, List<Part> attachments) {
        String now = now();
        StringBuilder xml = new StringBuilder("<MMS_MO MSISDN=\"" + esc(msisdn) + "\" TIMESTAMP=\"" + now
                + "\" SUBJECT=\"" + esc(subject) + "\">\n");
        List<Part> parts = new ArrayList<>();
        for (Part a : attachments) {
            Part p = new Part("<part" + (nextPart++) + ">", a.name, a.type, a.data);
            parts.add(p);
            xml.append("<CONTENT ID=\"").append(esc(p.contentId)).append("\"/>\n");
        }
        xml.append("</MMS_MO>\n");
        SidState s = state(sid);
        s.pending.add(new Pending(MMS_MO, xml.toString(), "MMS-MO|" + msisdn + "|" + now, parts));
        notifyStreams(s);
    }

    /** An ERROR for the sid, sent with the next reply. */
    public synchronized void injectError(int sid, int cause, int type, String message) {
        state(sid).errors.add(error(cause, type, message));
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Serves a notification stream until it breaks or the gateway stops. session is null (no
     * sessions), "new" (a new session id, written first as SESSION_ID) or an id that is kept.
     */
    void notificationStream(int sid, String session, OutputStream out) {
        CountDownLatch broken = new CountDownLatch(1);
        openNotification(sid, session, line -> {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return true;
            } catch (IOException e) {
                broken.countDown();
                return false;
            }
        });
        try {
            broken.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized void openNotification(int sid, String session, Notifier notifier) {
        log.println("notification stream opened for sid " + sid + (session == null ? "" : " session " + session));
        if ("new".equals(session)) {
            String id = Long.toString(nextSession++);
            sessions.add(id);
            notifier.line("SESSION_ID=" + id);
        }
        state(sid).notifiers.add(notifier);
    }

    private void notifyStreams(SidState s) {
        String line = now();
        for (Iterator<Notifier> it = s.notifiers.iterator(); it.hasNext();) {
            if (!it.next().line(line)) {
                it.remove();
            }
        }
    }

    // ---------------------------------------------------------------- frames and replies

    /** Computes the reply to a frame; parts may be sent back only when multipart is true. */
    Reply handle(String xml, List<Part> parts, boolean multipart) {
        log.println("<<< frame received:\n" + xml);
        Element root = parse(xml);
        StringBuilder body = new StringBuilder();
        List<Part> outParts = new ArrayList<>();
        boolean mtc = false;
        synchronized (this) {
            frames.add(new Frame(xml, root, parts));
            if (root == null || !"DOC_SPG".equals(root.getTagName())) {
                body.append(error(1, 0, "frame is not well-formed"));
            } else {
                SidState s = state(number(root.getAttribute("SID"), -1));
                boolean queued = false;
                for (Element e : children(root)) {
                    queued |= request(s, e, body);
                }
                for (String e : s.errors) {
                    body.append(e);
                }
                s.errors.clear();
                int filter = number(root.getAttribute("FILTER"), -1);
                int window = number(root.getAttribute("WINDOW"), Integer.MAX_VALUE);
                int sent = 0;
                for (Pending p : s.pending) {
                    if (p.sent || (filter & p.kind) == 0) {
                        continue;
                    }
                    if (sent == window) {
                        mtc = true;
                        break;
                    }
                    p.sent = true;
                    sent++;
                    body.append(p.xml);
                    if (p.parts != null) {
                        outParts.addAll(p.parts);
                    }
                }
                if (queued) {
                    notifyStreams(s);
                }
            }
        }
        String doc = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<DOC_SA" + (mtc ? " MTC=\"1\"" : "") + ">\n"
                + body + "</DOC_SA>\n";
        replies.add(doc);
        log.println(">>> reply sent:\n" + doc);
        if (!multipart || outParts.isEmpty()) {
            return new Reply("text/xml; charset=ISO-8859-1", doc.getBytes(StandardCharsets.ISO_8859_1));
        }
        return multipartReply(doc, outParts);
    }

    /** Answers one request or ack of a frame; true when a response was queued. */
    private boolean request(SidState s, Element e, StringBuilder out) {
        String name = e.getTagName();
        String smid = e.getAttribute("SMID");
        switch (name) {
        case "SM_TEXT":
        case "SM_BIN":
            out.append(ack(name.substring(3), "SMID", smid, null));
            return receipt(s, e.getAttribute("NOTIF"), smid, e.getAttribute("MSISDN"));
        case "SM_PUSH_SI":
        case "SM_PUSH_SL":
            out.append(ack("PUSH", "SMID", smid, null));
            return receipt(s, e.getAttribute("NOTIF"), smid, e.getAttribute("MSISDN"));
        case "MMS":
            out.append(ack("MMS", "SMID", smid, null));
            List<Element> to = children(e, "TO");
            return receipt(s, e.getAttribute("NOTIF"), smid, to.isEmpty() ? "" : to.get(0).getAttribute("RECIPIENT"));
        case "SM_FLOOD":
            return flood(s, e, out);
        case "REQ_FLOOD":
            Flood f = s.floods.get(e.getAttribute("FLOOD_ID"));
            for (Element action : children(e, "ACTION")) {
                if (f != null && "DELETE".equals(action.getAttribute("TYPE"))) {
                    f.numbers.removeIf(n -> n[0].equals(action.getAttribute("VALUE")));
                }
            }
            out.append(ack("REQ_FLOOD", "FLOOD_ID", e.getAttribute("FLOOD_ID"), f == null ? 0 : f.numbers.size()));
            return false;
        case "STATUS":
        case "DELETE":
            out.append(ack(name, "SMID", smid, null));
            return false;
        case "ACK":
            String type = e.getAttribute("TYPE");
            String key = type + "|" + ("RESULT".equals(type) ? smid : e.getAttribute("MSISDN")) + "|"
                    + e.getAttribute("TIMESTAMP");
            for (Iterator<Pending> it = s.pending.iterator(); it.hasNext();) {
                Pending p = it.next();
                if (p.sent && p.key.equals(key)) {
                    it.remove();
                    break;
                }
            }
            return false;
        default:
            if (name.startsWith("EMS_")) {
                out.append(ack(name, "SMID", smid, null));
                return receipt(s, e.getAttribute("NOTIF"), smid, e.getAttribute("MSISDN"));
            }
            return false;
        }
    }

    private boolean flood(SidState s, Element e, StringBuilder out) {
        String id = e.getAttribute("FLOOD_ID");
        Flood f = s.floods.get(id);
        if (!children(e, "MESSAGE").isEmpty() || f == null) {
            f = new Flood(e.getAttribute("NOTIF"));
            s.floods.put(id, f);
        }
        boolean queued = false;
        for (Element num : children(e, "NUM")) {
            f.numbers.add(new String[] {num.getAttribute("SMID"), num.getAttribute("MSISDN")});
            queued |= receipt(s, f.notif, num.getAttribute("SMID"), num.getAttribute("MSISDN"));
        }
        if ("no".equals(e.getAttribute("TO_FOLLOW"))) {
            out.append(ack("FLOOD", "FLOOD_ID", id, f.numbers.size()));
        }
        return queued;
    }

    /** Queues a delivery receipt when NOTIF is present and not "0". */
    private boolean receipt(SidState s, String notif, String smid, String msisdn) {
        if (notif == null || notif.isEmpty() || "0".equals(notif)) {
            return false;
        }
        String now = now();
        s.pending.add(new Pending(RESULT, "<RESULT SMID=\"" + esc(smid) + "\" STATUS=\"0\" CAUSE=\"0\" TIMESTAMP=\"" + now
                + "\" MSISDN=\"" + esc(msisdn) + "\"/>\n", "RESULT|" + smid + "|" + now, null));
        return true;
    }

    private static String ack(String type, String idName, String id, Integer count) {
        return "<ACK TYPE=\"" + esc(type) + "\" " + idName + "=\"" + esc(id) + "\""
                + (count == null ? "" : " COUNT=\"" + count + "\"") + "/>\n";
    }

    private static String error(int cause, int type, String message) {
        return "<ERROR CAUSE=\"" + cause + "\" type=\"" + type + "\" MESSAGE=\"" + esc(message) + "\"/>\n";
    }

    /** multipart/related: the XML part first (named by start), then the parts the MOs refer to. */
    private static Reply multipartReply(String doc, List<Part> parts) {
        try {
            MimeMultipart mp = new MimeMultipart("related");
            MimeBodyPart xml = new MimeBodyPart();
            xml.setDataHandler(new DataHandler(new ByteArrayDataSource(doc.getBytes(StandardCharsets.ISO_8859_1), "text/xml")));
            xml.setHeader("Content-ID", "<doc_sa>");
            mp.addBodyPart(xml);
            for (Part p : parts) {
                MimeBodyPart bp = new MimeBodyPart();
                bp.setDataHandler(new DataHandler(new ByteArrayDataSource(p.data, p.type)));
                bp.setHeader("Content-ID", p.contentId);
                if (p.name != null) {
                    bp.setFileName(p.name);
                }
                mp.addBodyPart(bp);
            }
            MimeMessage holder = new MimeMessage((javax.mail.Session) null);
            holder.setContent(mp);
            holder.saveChanges();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            mp.writeTo(body);
            String type = MimeUtility.unfold(mp.getContentType()) + "; start=\"<doc_sa>\"";
            return new Reply(type, body.toByteArray());
        } catch (MessagingException | IOException e) {
            throw new IllegalStateException("multipart reply: " + e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private SidState state(int sid) {
        return sids.computeIfAbsent(sid, k -> new SidState());
    }

    private static Element parse(String xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Element> children(Element e) {
        return children(e, null);
    }

    private static List<Element> children(Element e, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static int number(String value, int absent) {
        try {
            return value == null || value.isEmpty() ? absent : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return absent;
        }
    }

    static String now() {
        return new SimpleDateFormat("ddMMyyHHmmss").format(new Date());
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- command line

    /**
     * Options: --http PORT, --https PORT --keystore FILE --password PASS, --tcp PORT, --tcp-notif
     * PORT. Then one command a line on standard input:
     * <pre>
     * mo SID MSISDN SHORT_NUMBER TEXT...
     * mmsmo SID MSISDN SUBJECT FILE...
     * error SID CAUSE TYPE MESSAGE...
     * quit
     * </pre>
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        Gateway gateway = new Gateway(System.out);
        if (opts.containsKey("--http")) {
            System.out.println("HTTP on port " + gateway.startHttp(Integer.parseInt(opts.get("--http"))));
        }
        if (opts.containsKey("--https")) {
            System.out.println("HTTPS on port " + gateway.startHttps(Integer.parseInt(opts.get("--https")),
                    opts.get("--keystore"), opts.get("--password")));
        }
        if (opts.containsKey("--tcp")) {
            int[] ports = gateway.startTcp(Integer.parseInt(opts.get("--tcp")),
                    Integer.parseInt(opts.getOrDefault("--tcp-notif", "30299")));
            System.out.println("TCP on ports " + ports[0] + " (messages) and " + ports[1] + " (notifications)");
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 5);
            try {
                if (w[0].equals("quit")) {
                    break;
                } else if (w[0].equals("mo") && w.length == 5) {
                    gateway.injectSmMo(Integer.parseInt(w[1]), w[2], w[3], w[4]);
                } else if (w[0].equals("mmsmo") && w.length == 5) {
                    List<Part> parts = new ArrayList<>();
                    for (String file : w[4].split("\\s+")) {
                        Path path = Paths.get(file);
                        String type = Files.probeContentType(path);
                        parts.add(new Part(null, path.getFileName().toString(),
                                type == null ? "application/octet-stream" : type, Files.readAllBytes(path)));
                    }
                    gateway.injectMmsMo(Integer.parseInt(w[1]), w[2], w[3], parts);
                } else if (w[0].equals("error") && w.length == 5) {
                    gateway.injectError(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), w[4]);
                } else if (!w[0].isEmpty()) {
                    System.out.println("commands: mo SID MSISDN SHORT_NUMBER TEXT | mmsmo SID MSISDN SUBJECT FILE... "
                            + "| error SID CAUSE TYPE MESSAGE | quit");
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("command failed: " + e);
            }
        }
        if (line == null) {
            Thread.currentThread().join();
        }
        gateway.stop();
    }
}
