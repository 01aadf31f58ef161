// Stand-in for a Samsung Tizen TV (replaces the real TV, which tests cannot have): one TV per address,
// serving the REST API on <ip>:8001 (/api/v2/: name, model, DUID, Developer Mode, developer IP) and SDB on
// <ip>:26101 (the shell, capability, sysinfo and sync services: app list, launch, uninstall, push and
// install of a distributor-signed WGT), with every answer computed from its in-memory state (apps,
// launched ids, pushed files).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class FakeTv implements Closeable {
    public record App(String id, String name, String version, boolean removable) {}

    private static final int CNXN = code("CNXN"), OPEN = code("OPEN"), OKAY = code("OKAY"), CLSE = code("CLSE"), WRTE = code("WRTE");
    private static final String LINE = "\t-------------------------------------------------\n";
    private static final String RULE = "=================================================\n";
    private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
    private static final String WIDGETS = "http://www.w3.org/ns/widgets";
    private static final String TIZEN = "http://tizen.org/ns/widgets";

    private final String ip, name, model, developerIp, platformVersion, duid;
    private final boolean developerMode;
    private final Map<String, App> apps = new LinkedHashMap<>();
    private final List<String> launched = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, Integer> mtimes = new HashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private boolean dropConnections, storageFull;
    private HttpServer http;
    private ServerSocket sdb;
    private Thread acceptor;

    public FakeTv(String ip, String name, String model, boolean developerMode, String developerIp, String platformVersion, String duid) {
        this.ip = ip;
        this.name = name;
        this.model = model;
        this.developerMode = developerMode;
        this.developerIp = developerIp;
        this.platformVersion = platformVersion;
        this.duid = duid;
    }

    /** Adds (or replaces) an app of type "user". */
    public synchronized FakeTv addApp(String id, String name, String version, boolean removable) {
        apps.put(id, new App(id, name, version, removable));
        return this;
    }

    public synchronized List<App> apps() {
        return new ArrayList<>(apps.values());
    }

    public synchronized List<String> launched() {
        return new ArrayList<>(launched);
    }

    /** Files pushed over sync:, by remote path. */
    public synchronized Map<String, byte[]> files() {
        return new LinkedHashMap<>(files);
    }

    /** When on, the TV closes an SDB connection abruptly as soon as the client opens a stream. */
    public synchronized void setDropConnections(boolean drop) {
        dropConnections = drop;
    }

    /** When on, the TV answers every pushed file's DONE with FAIL, as a TV with no space left does. */
    public synchronized void setStorageFull(boolean full) {
        storageFull = full;
    }

    public FakeTv start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(ip, 8001), 0);
        http.createContext("/", this::serveHttp);
        http.start();
        sdb = new ServerSocket();
        sdb.bind(new InetSocketAddress(ip, 26101));
        acceptor = daemon(() -> {
            try {
                while (true) {
                    Socket socket = sdb.accept();
                    sockets.add(socket);
                    daemon(() -> serveSdb(socket));
                }
            } catch (IOException closed) {
            }
        });
        return this;
    }

    @Override
    public void close() throws IOException {
        if (http != null) http.stop(0);
        if (sdb != null) sdb.close();
        for (Socket socket : sockets) socket.close();
        // The listening port is free only once the accepting thread has left accept().
        try {
            if (acceptor != null) acceptor.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- REST ----

    private void serveHttp(HttpExchange exchange) throws IOException {
        byte[] body = new byte[0];
        int status = 404;
        if ("GET".equals(exchange.getRequestMethod()) && "/api/v2/".equals(exchange.getRequestURI().getPath())) {
            String id = q("uuid:" + duid);
            // The device block holds only name, model, OS, developer mode, developer IP, DUID and
            // type, fewer fields than a real TV reports there (a real one also gives, for example,
            // its own IP and Wi-Fi MAC).
            body = ("{\"id\":" + id + ",\"name\":" + q(name) + ",\"type\":\"Samsung SmartTV\",\"uri\":" + q("http://" + ip + ":8001/api/v2/")
                    + ",\"device\":{\"name\":" + q(name) + ",\"modelName\":" + q(model) + ",\"OS\":\"Tizen\",\"developerMode\":"
                    + q(developerMode ? "1" : "0") + ",\"developerIP\":" + q(developerIp) + ",\"duid\":" + id
                    + ",\"type\":\"Samsung SmartTV\"}}").getBytes(UTF_8);
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        // Every path other than GET /api/v2/ gets 404 with no body in this stub, whereas a real TV
        // also answers other REST paths, such as /api/v2/applications/<id>.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ---- SDB ----

    private void serveSdb(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            Map<Integer, Sync> syncs = new HashMap<>();
            int nextId = 1;
            while (true) {
                ByteBuffer header = ByteBuffer.wrap(in.readNBytes(24)).order(ByteOrder.LITTLE_ENDIAN);
                if (header.capacity() < 24) return;
                int command = header.getInt(), arg1 = header.getInt(), arg2 = header.getInt(), length = header.getInt(), sum = header.getInt();
                byte[] data = in.readNBytes(length);
                if (header.getInt() != ~command || data.length != length || checksum(data) != sum) return;
                if (command == CNXN) {
                    send(out, CNXN, 0x01000000, 4096, "device::\0".getBytes(UTF_8));
                } else if (command == OPEN) {
                    synchronized (this) {
                        if (dropConnections) return;
                    }
                    String service = new String(data, UTF_8).replace("\0", "");
                    byte[] reply = service.equals("sync:") ? new byte[0] : answer(service);
                    if (reply == null) {
                        send(out, CLSE, 0, arg1, new byte[0]);
                        continue;
                    }
                    int id = nextId++;
                    send(out, OKAY, id, arg1, new byte[0]);
                    if (service.equals("sync:")) {
                        syncs.put(id, new Sync());
                        continue;
                    }
                    for (int i = 0; i < reply.length; i += 4096) {
                        send(out, WRTE, id, arg1, Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 4096)));
                    }
                    send(out, CLSE, id, arg1, new byte[0]);
                } else if (command == WRTE) {
                    Sync sync = syncs.get(arg2);
                    // A sync stream takes one WRTE at a time: a client that sends the next before
                    // this one's OKAY ignores flow control, and the TV drops the connection.
                    if (sync != null && waitForMore(in)) return;
                    send(out, OKAY, arg2, arg1, new byte[0]);
                    if (sync != null && sync.feed(data, out, arg2, arg1)) {
                        syncs.remove(arg2);
                        send(out, CLSE, arg2, arg1, new byte[0]);
                    }
                }
                // OKAY and CLSE from the client need no answer.
            }
        } catch (IOException e) {
        } finally {
            sockets.remove(socket);
        }
    }

    /** Byte-stream parser for one sync: stream; requests may be split over WRTE packets. */
    private final class Sync {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private ByteArrayOutputStream file;
        private String path;

        /** Returns true once QUIT has been read. */
        boolean feed(byte[] data, OutputStream out, int remote, int local) throws IOException {
            pending.write(data);
            byte[] b = pending.toByteArray();
            int p = 0;
            try {
                while (b.length - p >= 8) {
                    String id = new String(b, p, 4, ISO_8859_1);
                    int n = le(b, p + 4);
                    boolean hasBody = id.equals("STAT") || id.equals("SEND") || id.equals("DATA");
                    if (hasBody && b.length - p - 8 < n) break;
                    byte[] body = hasBody ? Arrays.copyOfRange(b, p + 8, p + 8 + n) : new byte[0];
                    p += 8 + body.length;
                    switch (id) {
                        case "STAT" -> {
                            String statPath = new String(body, UTF_8);
                            byte[] content;
                            int mtime;
                            synchronized (FakeTv.this) {
                                content = files.get(statPath);
                                mtime = mtimes.getOrDefault(statPath, 0);
                            }
                            ByteBuffer reply = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).put("STAT".getBytes(ISO_8859_1));
                            // Every stored file reports mode 0100755 whatever was pushed, where a
                            // real device reports each file's actual mode; a path never pushed
                            // leaves mode, size and time zero.
                            if (content != null) reply.putInt(0100755).putInt(content.length).putInt(mtime);
                            send(out, WRTE, remote, local, reply.array());
                        }
                        case "SEND" -> {
                            String spec = new String(body, UTF_8);
                            path = spec.contains(",") ? spec.substring(0, spec.lastIndexOf(',')) : spec;
                            file = new ByteArrayOutputStream();
                        }
                        case "DATA" -> file.write(body);
                        case "DONE" -> {
                            byte[] reason = new byte[0];
                            synchronized (FakeTv.this) {
                                if (storageFull) {
                                    reason = "No space left on device".getBytes(UTF_8);
                                } else {
                                    files.put(path, file.toByteArray());
                                    mtimes.put(path, n);
                                }
                            }
                            send(out, WRTE, remote, local, ByteBuffer.allocate(8 + reason.length).order(ByteOrder.LITTLE_ENDIAN)
                                    .put((reason.length == 0 ? "OKAY" : "FAIL").getBytes(ISO_8859_1)).putInt(reason.length).put(reason).array());
                        }
                        case "QUIT" -> {
                            return true;
                        }
                        default -> throw new IOException("unknown sync request " + id);
                    }
                }
            } finally {
                pending.reset();
                pending.write(b, p, b.length - p);
            }
            return false;
        }
    }

    /** Output of a service other than sync:, or null to refuse it. */
    private synchronized byte[] answer(String service) {
        if (service.equals("capability:")) {
            return ("secure_protocol:disabled\nintershell_support:disabled\nfilesync_support:pushpull\nusbproto_support:disabled\n"
                    + "sockproto_support:enabled\nrootonoff_support:disabled\ncpu_arch:armv7\nsdk_toolpath:/home/owner/share/tmp/sdk_tools\n"
                    + "platform_version:" + platformVersion + "\nprofile_name:tv\nvendor_name:Samsung\nduid:" + duid + "\n").getBytes(UTF_8);
        }
        if (service.equals("sysinfo:")) {
            byte[] info = new byte[256];
            put(info, 0, model);
            put(info, 64, "Tizen");
            put(info, 192, platformVersion);
            return info;
        }
        if (!service.startsWith("shell:0 ")) return null;
        long start = System.currentTimeMillis();
        String[] w = service.substring(8).split(" ");
        String out = null;
        switch (w[0] + "/" + w.length) {
            case "getduid/1", "getduidgadget/1" -> out = duid + "\n";
            case "vd_applist/1" -> {
                StringBuilder sb = new StringBuilder();
                for (App app : apps.values()) {
                    sb.append(LINE).append("\tapp_tizen_id   = ").append(app.id()).append("\n\tapp_title      = ").append(app.name())
                            .append("\n\tapp_version    = ").append(app.version()).append("\n\tapp_type       = user\n\tapp_removable  = ")
                            .append(app.removable() ? 1 : 0).append('\n');
                }
                out = sb + LINE + "\tapps count : " + apps.size() + "\n" + wasTime(start);
            }
            case "applist/1" -> {
                StringBuilder sb = new StringBuilder("Application List for user 5001\nUser's Application \n Name \t AppID \n" + RULE);
                for (App app : apps.values()) sb.append('\'').append(app.name()).append("'\t'").append(app.id()).append("'\n");
                out = sb + RULE;
            }
            case "execute/2" -> {
                boolean known = apps.containsKey(w[1]);
                if (known) launched.add(w[1]);
                out = "launch app " + w[1] + (known ? " succeeded\n" : " failed: not installed\n");
            }
            case "vd_appuninstall/2" -> {
                App app = apps.get(w[1]);
                if (app != null && app.removable()) {
                    apps.remove(w[1]);
                    out = "app_id[" + w[1] + "] uninstall start\n app_id[" + w[1] + "] uninstall completed\n" + wasTime(start);
                } else {
                    out = "app_id[" + w[1] + "] uninstall failed[" + (app == null ? "not installed" : "not removable") + "]\n" + wasTime(start);
                }
            }
            case "vd_appinstall/3" -> {
                String reason;
                try {
                    byte[] wgt = files.get(w[2]);
                    App app = wgt == null ? null : readWgt(wgt);
                    reason = app == null ? "no file at " + w[2] : app.id().equals(w[1]) ? null : "config.xml has app id " + app.id();
                    if (reason == null) apps.put(app.id(), app);
                } catch (Exception e) {
                    reason = e.getMessage();
                }
                String prefix = "app_id[" + w[1] + "] install ";
                out = (reason == null ? prefix + "start\n" + prefix + "completed\n" : prefix + "failed[" + reason + "]\n")
                        + "spend time for pkgcmd is [" + (System.currentTimeMillis() - start) + "]ms\n";
            }
            default -> {
            }
        }
        return out == null ? null : out.getBytes(UTF_8);
    }

    private static String wasTime(long start) {
        return "spend time for wascmd is [" + (System.currentTimeMillis() - start) + "]ms\n";
    }

    /** Checks signature1.xml against the package and reads the app from config.xml; throws with the failure reason. */
    private static App readWgt(byte[] wgt) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(wgt))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) entries.put(entry.getName(), zip.readAllBytes());
            }
        }
        if (entries.isEmpty()) throw new IllegalArgumentException("not a wgt package");
        byte[] signature = entries.get("signature1.xml");
        if (signature == null) throw new IllegalArgumentException("signature1.xml missing");
        Set<String> signed = new HashSet<>();
        NodeList references = parse(signature).getElementsByTagNameNS(DSIG, "Reference");
        for (int i = 0; i < references.getLength(); i++) {
            Element reference = (Element) references.item(i);
            String uri = reference.getAttribute("URI");
            if (uri.equals("#prop")) continue;
            String path = URLDecoder.decode(uri, UTF_8);
            byte[] content = entries.get(path);
            Node digest = reference.getElementsByTagNameNS(DSIG, "DigestValue").item(0);
            // Only the SHA-512 digests listed in signature1.xml are compared against the package
            // entries. The SignatureValue and the distributor certificate chain are never
            // verified, whereas a real Tizen TV rejects a package whose signature or certificate
            // does not check out.
            if (content == null || digest == null || !digest.getTextContent().replaceAll("\\s", "")
                    .equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-512").digest(content)))) {
                throw new IllegalArgumentException("digest mismatch for " + path);
            }
            signed.add(path);
        }
        for (String entry : entries.keySet()) {
            if (!entry.equals("author-signature.xml") && !entry.matches("signature\\d+\\.xml") && !signed.contains(entry)) {
                throw new IllegalArgumentException("unsigned file " + entry);
            }
        }
        byte[] configBytes = entries.get("config.xml");
        if (configBytes == null) throw new IllegalArgumentException("config.xml missing");
        Document config = parse(configBytes);
        Element widget = config.getDocumentElement();
        Element app = (Element) config.getElementsByTagNameNS(TIZEN, "application").item(0);
        Node name = config.getElementsByTagNameNS(WIDGETS, "name").item(0);
        if (!WIDGETS.equals(widget.getNamespaceURI()) || app == null) throw new IllegalArgumentException("config.xml has no tizen:application");
        return new App(app.getAttribute("id"), name == null ? "" : name.getTextContent().trim(), widget.getAttribute("version"), true);
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    // ---- packets ----

    private static void send(OutputStream out, int command, int arg1, int arg2, byte[] data) throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        packet.putInt(command).putInt(arg1).putInt(arg2).putInt(data.length).putInt(checksum(data)).putInt(~command).put(data);
        out.write(packet.array());
        out.flush();
    }

    private static int code(String name) {
        return le(name.getBytes(ISO_8859_1), 0);
    }

    private static int le(byte[] b, int at) {
        return ByteBuffer.wrap(b, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** Whether more input arrives within 5 ms. */
    private static boolean waitForMore(DataInputStream in) throws IOException {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return in.available() > 0;
    }

    private static int checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) sum += b & 0xff;
        return sum;
    }

    private static void put(byte[] target, int at, String text) {
        byte[] bytes = text.getBytes(UTF_8);
        System.arraycopy(bytes, 0, target, at, Math.min(bytes.length, 64));
    }

    private static Thread daemon(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Starts the TVs given on the command line and runs until killed. One argument pair per TV:
     *   --tv ip=127.0.0.2,name=Living Room,model=UE55,devmode=1,devip=127.0.0.1,platform=6.5,duid=ABC123,apps=id1:Name1:1.0.0:1;id2:Name2:2.0:0
     * Fields are comma-separated key=value pairs (values must not contain ',' ';' or ':'); only ip is required
     * (defaults: name TV, model UE55, devmode 1, devip 127.0.0.1, platform 6.5, duid ABCDEF0123456, no apps).
     * apps is a ';'-separated list of id:name:version:removable(1|0).
     */
    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!args[i].equals("--tv")) throw new IllegalArgumentException("expected --tv, got " + args[i]);
            Map<String, String> f = new HashMap<>();
            for (String pair : args[i + 1].split(",")) f.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            FakeTv tv = new FakeTv(f.get("ip"), f.getOrDefault("name", "TV"), f.getOrDefault("model", "UE55"), !"0".equals(f.get("devmode")),
                    f.getOrDefault("devip", "127.0.0.1"), f.getOrDefault("platform", "6.5"), f.getOrDefault("duid", "ABCDEF0123456"));
            for (String app : f.getOrDefault("apps", "").split(";")) {
                String[] a = app.split(":");
                if (a.length == 4) tv.addApp(a[0], a[1], a[2], a[3].equals("1"));
            }
            tv.start();
            System.out.println("FakeTv '" + tv.name + "' on " + tv.ip + " (HTTP 8001, SDB 26101), " + tv.apps().size() + " apps");
        }
        Thread.currentThread().join();
    }
}
