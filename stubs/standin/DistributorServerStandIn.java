// Stand-in for Samsung's distributor certificate service (/apis/v1 and /apis/v3/distributors) on
// 127.0.0.1: it answers a device profile and a certificate signed by a fixed test CA. The CA key and
// certificate are read from stubs/standin/distributor-ca.{key,crt} relative to the working directory,
// or from the directory in the system property "standin.ca.dir".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public final class DistributorServerStandIn implements Closeable {
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    /** Path of every request received, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final X509CertificateHolder caCert;
    private final PrivateKey caKey;

    public DistributorServerStandIn() throws IOException {
        Path dir = Path.of(System.getProperty("standin.ca.dir", "stubs/standin"));
        caCert = (X509CertificateHolder) readPem(dir.resolve("distributor-ca.crt"));
        caKey = new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) readPem(dir.resolve("distributor-ca.key")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        try {
            if (!path.equals("/apis/v1/distributors") && !path.equals("/apis/v3/distributors")) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            Map<String, String> fields = readForm(exchange);
            String token = fields.get("access_token");
            // Any non-blank access_token is accepted here and never checked against a Samsung
            // account, unlike the real distributor service, which issues profiles and certificates
            // only for a valid account token.
            if (token == null || token.isBlank()) {
                send(exchange, 401, "text/plain", "access_token required");
                return;
            }
            PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new StringReader(fields.get("csr"))).readObject();
            Extensions extensions = csr.getRequestedExtensions();
            if (path.endsWith("/v1/distributors")) {
                String duid = "";
                for (GeneralName name : GeneralNames.fromExtensions(extensions, Extension.subjectAlternativeName).getNames()) {
                    String uri = name.getName().toString();
                    if (uri.startsWith("URN:tizen:deviceid=")) duid = uri.substring(19);
                }
                send(exchange, 200, "text/xml", "<profiles><profile platform=\"" + fields.get("platform")
                        + "\" privilege_level=\"" + fields.get("privilege_level") + "\" developer_type=\""
                        + fields.get("developer_type") + "\" user_id=\"" + fields.get("user_id")
                        + "\" duid=\"" + duid + "\"/></profiles>");
                return;
            }
            Instant now = Instant.now();
            X509v3CertificateBuilder builder = new X509v3CertificateBuilder(caCert.getSubject(),
                    new BigInteger(64, new SecureRandom()), Date.from(now.minus(1, ChronoUnit.DAYS)),
                    Date.from(now.plus(365, ChronoUnit.DAYS)), csr.getSubject(), csr.getSubjectPublicKeyInfo());
            builder.addExtension(extensions.getExtension(Extension.subjectAlternativeName));
            StringWriter pem = new StringWriter();
            try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
                writer.writeObject(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));
            }
            send(exchange, 200, "text/plain", pem.toString());
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    // Splits a multipart/form-data body into field name -> value (the csr file part included).
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (at < 0) return fields;
        for (String part : body.split(Pattern.quote("--" + type.substring(at + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (split < 0 || !name.find() || name.start() > split || !part.endsWith("\r\n")) continue;
            fields.put(name.group(1), part.substring(split + 4, part.length() - 2));
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Object readPem(Path file) throws IOException {
        try (PEMParser parser = new PEMParser(Files.newBufferedReader(file))) {
            return parser.readObject();
        }
    }
}
