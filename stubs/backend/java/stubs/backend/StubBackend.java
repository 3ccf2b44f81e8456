/*
 * Stand-in for the app's backend (stubs/backend). One small HTTPS server on port 443 of this machine
 * answers every host the app calls: its own backend on api.sample-host.example and builder.example
 * (Manifast.php, Page.php, Demanddelivery.php, AppOwner.php, uploaded pictures and CMS pages) and the
 * outside hosts maps.googleapis.com (Directions) and ps.pndsn.com (PubNub publish), see OutsideHosts.
 * The hosts file beside this folder points those names here (-Djdk.net.hosts.file); the certificate
 * is made with keytool when the server starts. Every answer is computed from the state kept here,
 * which reset() loads from stubs/backend/data.
 */
package stubs.backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend {

    static final Gson GSON = new Gson();
    static final String[] HOSTS = {"localhost", "api.sample-host.example", "builder.example", "maps.googleapis.com", "ps.pndsn.com"};
    private static final Path DATA = Paths.get("stubs", "backend", "data");
    private static final Path KEYS = Paths.get("target", "stub-backend");
    private static final String KEY_PASSWORD = "changeit";
    private static StubBackend running;

    JsonObject pages;
    JsonObject apps;
    final List<JsonObject> drivers = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<Map<String, String>> contacts = new ArrayList<>();
    final List<Map<String, String>> published = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final DeliveryApi delivery = new DeliveryApi(this);

    private StubBackend() {
        reset();
    }

    /**
     * Starts the server once per JVM (later calls return the same one), on the address that the
     * hosts file gives the backend's name (127.0.0.1 in stubs/backend/hosts).
     */
    public static synchronized StubBackend start() {
        if (running != null) {
            return running;
        }
        try {
            StubBackend backend = new StubBackend();
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOSTS[1]), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls()));
            server.createContext("/", backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stub-backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            running = backend;
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in backend did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in backend on https://" + HOSTS[1] + ", trust store " + System.getProperty("javax.net.ssl.trustStore"));
        Thread.currentThread().join();
    }

    /** Loads the seed state again: drivers, orders, apps and page settings; drops messages and uploads. */
    public synchronized void reset() {
        pages = read("pages.json", JsonObject.class);
        apps = read("apps.json", JsonObject.class);
        drivers.clear();
        orders.clear();
        read("drivers.json", JsonArray.class).forEach(e -> drivers.add(e.getAsJsonObject()));
        read("orders.json", JsonArray.class).forEach(e -> orders.add(e.getAsJsonObject()));
        contacts.clear();
        published.clear();
        uploads.clear();
    }

    public synchronized String orderStatus(String orderId) {
        JsonObject order = order(orderId);
        return order == null ? null : str(order, "orderStatus");
    }

    public synchronized String paymentStatus(String orderId) {
        JsonObject order = order(orderId);
        return order == null ? null : str(order.getAsJsonObject("payment"), "status");
    }

    public synchronized int proofPhotoCount(String orderId) {
        JsonObject order = order(orderId);
        return order == null || !order.has("proofPhotos") ? 0 : order.getAsJsonArray("proofPhotos").size();
    }

    /** The stored fields of the driver with this email (lists as their size), or null if none is registered. */
    public synchronized Map<String, String> driver(String email) {
        JsonObject driver = driverByEmail(email);
        if (driver == null) {
            return null;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : driver.entrySet()) {
            JsonElement value = e.getValue();
            fields.put(e.getKey(), value.isJsonArray() ? String.valueOf(value.getAsJsonArray().size()) : text(value));
        }
        return fields;
    }

    public synchronized List<Map<String, String>> contactMessages() {
        return new ArrayList<>(contacts);
    }

    /** Each published PubNub message as channel, message (JSON text) and uuid. */
    public synchronized List<Map<String, String>> publishedMessages() {
        return new ArrayList<>(published);
    }

    /** The order as the data keys of an offer push message, or null if there is no such order. */
    public synchronized Map<String, String> offerPush(String orderId) {
        JsonObject order = order(orderId);
        return order == null ? null : delivery.push(order);
    }

    JsonObject order(String orderId) {
        return orders.stream().filter(o -> str(o, "orderId").equals(orderId)).findFirst().orElse(null);
    }

    JsonObject driverById(String id) {
        return id.isEmpty() ? null : drivers.stream().filter(d -> str(d, "deliveryBoyId").equals(id)).findFirst().orElse(null);
    }

    JsonObject driverByEmail(String email) {
        String wanted = email == null ? "" : email.trim();
        return drivers.stream().filter(d -> str(d, "email").equalsIgnoreCase(wanted)).findFirst().orElse(null);
    }

    JsonObject app(String appId) {
        for (JsonElement e : apps.getAsJsonArray("apps")) {
            if (str(e.getAsJsonObject(), "appId").equals(appId.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Keeps an uploaded file and gives the https URL it is served back at. */
    String saveUpload(String host, String name, byte[] data) {
        String file = "u" + (uploads.size() + 1) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(file, data);
        return "https://" + host + "/uploads/" + file;
    }

    static String text(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static String str(JsonObject object, String key) {
        return object == null ? "" : text(object.get(key));
    }

    static JsonObject reply(String status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            synchronized (this) {
                reply = route(exchange.getRequestURI().getPath(), req);
            }
        } catch (Exception e) {
            reply = Reply.json(500, reply("0", e.toString()).toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * Routing looks only at the path and never at the Host header, so every name in HOSTS answers
     * every route. For example, a request for /Page.php sent to maps.googleapis.com gets this
     * backend's page settings here, although the public Google host serves no such path.
     */
    private Reply route(String path, Req req) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith("/Manifast.php")) {
            return getApp(req);
        } else if (path.endsWith("/Page.php")) {
            return Reply.json(getPages(req));
        } else if (path.endsWith("/Demanddelivery.php")) {
            return Reply.json(delivery.call(req));
        } else if (path.endsWith("/AppOwner.php")) {
            return Reply.json(appOwner(req));
        } else if (path.equals("/maps/api/directions/json")) {
            return Reply.json(OutsideHosts.directions(req));
        } else if (path.startsWith("/publish/")) {
            return OutsideHosts.publish(this, req);
        } else if (path.startsWith("/uploads/") && uploads.containsKey(name)) {
            byte[] data = uploads.get(name);
            boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
            boolean pdf = data.length > 3 && data[0] == '%' && data[1] == 'P' && data[2] == 'D' && data[3] == 'F';
            return new Reply(200, png ? "image/png" : pdf ? "application/pdf" : "image/jpeg", data);
        } else if (path.startsWith("/cms/") && pages.getAsJsonObject("cmsPages").has(name)) {
            return new Reply(200, "text/html; charset=utf-8", str(pages.getAsJsonObject("cmsPages"), name).getBytes(UTF_8));
        }
        return Reply.json(404, reply("0", "Not found: " + path).toString());
    }

    /** Manifast.php getApp: the app's manifest, "null\n" when the caller has this version, or a failure. */
    private Reply getApp(Req req) {
        JsonObject app = app(req.get("appId"));
        if (app == null) {
            JsonObject failure = reply("failure", "No app with id " + req.get("appId"));
            return Reply.json(failure);
        }
        if (str(app, "version").equals(req.get("prevVersion").trim())) {
            return new Reply(200, "text/plain; charset=utf-8", "null\n".getBytes(UTF_8));
        }
        JsonObject manifest = apps.getAsJsonObject("manifest").deepCopy();
        JsonObject appData = manifest.getAsJsonObject("appData");
        appData.addProperty("appId", str(app, "appId"));
        appData.addProperty("appName", str(app, "appName"));
        appData.addProperty("version", str(app, "version"));
        appData.addProperty("plan", str(app, "appPlan"));
        manifest.getAsJsonArray("home").get(0).getAsJsonObject().addProperty("pageIdentifierBecon", str(app, "pageIdentifierBecon"));
        return Reply.json(manifest);
    }

    /** Page.php getPages: the page settings shared by all apps, without a status key. */
    private JsonObject getPages(Req req) {
        JsonObject app = app(req.get("appId"));
        if (app == null || !str(app, "pageIdentifierBecon").equals(req.get("pageIdentifire"))) {
            return reply("failure", "No page " + req.get("pageIdentifire") + " in app " + req.get("appId"));
        }
        JsonObject page = pages.getAsJsonObject("reply").deepCopy();
        JsonObject cms = new JsonObject();
        cms.addProperty("privacyAndPolicy", "https://" + req.host + "/cms/privacy");
        cms.addProperty("termsAndCondition", "https://" + req.host + "/cms/terms");
        page.add("cmsPageInfoDD", cms);
        return page;
    }

    /** AppOwner.php of the tester build: an owner's apps by email, and the install of one app. */
    private JsonObject appOwner(Req req) {
        JsonObject result = new JsonObject();
        if (!req.get("method").equals("userAppList") && !req.get("method").equals("userAppInstall")) {
            result.addProperty("status", "failure");
            result.addProperty("message", "Unknown method " + req.get("method"));
            return result;
        } else if (req.get("method").equals("userAppInstall")) {
            JsonObject app = app(req.get("appId"));
            result.addProperty("status", app == null ? "failure" : "success");
            result.addProperty("message", app == null ? "No app with id " + req.get("appId") : str(app, "appName") + " is ready to install");
            return result;
        }
        JsonObject owner = null;
        for (JsonElement e : apps.getAsJsonArray("owners")) {
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(req.get("email").trim())) {
                owner = e.getAsJsonObject();
            }
        }
        List<JsonObject> found = new ArrayList<>();
        if (owner != null) {
            for (JsonElement id : owner.getAsJsonArray("apps")) {
                JsonObject app = app(id.getAsString());
                if (req.get("appType").isEmpty() || str(app, "appType").equals(req.get("appType"))) {
                    found.add(app);
                }
            }
        }
        int from = Math.min(found.size(), Math.max(0, parseInt(req.get("listCount"))));
        JsonArray list = new JsonArray();
        for (JsonObject app : found.subList(from, found.size())) {
            JsonObject item = new JsonObject();
            for (String key : new String[] {"addedDate", "appIcon", "appId", "appName", "appPlan", "freeAppBuild", "resellerId"}) {
                item.addProperty(key, str(app, key));
            }
            list.add(item);
        }
        result.addProperty("status", "success");
        result.addProperty("message", owner == null ? "No owner with email " + req.get("email") : found.size() + " apps found");
        result.addProperty("total", found.size());
        result.add("list", list);
        return result;
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static <T> T read(String file, Class<T> type) {
        try (Reader reader = Files.newBufferedReader(DATA.resolve(file), UTF_8)) {
            return GSON.fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read seed " + DATA.resolve(file), e);
        }
    }

    /**
     * The server's TLS context. The key pair and a trust store holding its certificate (beside the
     * JDK's own authorities) are made with keytool, in the trust store's folder, when either file is
     * missing or they do not match;
     * the trust store is the one named by javax.net.ssl.trustStore, set here to target/stub-backend
     * (password "changeit") when unset.
     */
    private static SSLContext tls() throws Exception {
        if (System.getProperty("javax.net.ssl.trustStore", "").isEmpty()) {
            System.setProperty("javax.net.ssl.trustStore", KEYS.resolve("truststore.p12").toString());
        }
        if (System.getProperty("javax.net.ssl.trustStorePassword") == null) {
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        Path trust = Paths.get(System.getProperty("javax.net.ssl.trustStore"));
        String trustPassword = System.getProperty("javax.net.ssl.trustStorePassword");
        Path keys = trust.resolveSibling("keystore.p12");
        if (!Files.exists(keys) || !Files.exists(trust) || !certificate(keys, KEY_PASSWORD).equals(certificate(trust, trustPassword))) {
            Path cert = trust.resolveSibling("stub-backend.cer");
            Files.deleteIfExists(keys);
            Files.deleteIfExists(trust);
            if (trust.toAbsolutePath().getParent() != null) {
                Files.createDirectories(trust.toAbsolutePath().getParent());
            }
            StringBuilder names = new StringBuilder("SAN=");
            for (String host : HOSTS) {
                names.append(names.length() > 4 ? "," : "").append("dns:").append(host);
            }
            keytool("-genkeypair", "-alias", "stub-backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOSTS[1], "-ext", names.toString(), "-keystore", keys.toString(),
                    "-storetype", "PKCS12", "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD);
            keytool("-exportcert", "-alias", "stub-backend", "-keystore", keys.toString(), "-storepass", KEY_PASSWORD,
                    "-file", cert.toString());
            Path authorities = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
            if (Files.exists(authorities)) {
                keytool("-importkeystore", "-noprompt", "-srckeystore", authorities.toString(), "-srcstorepass", "changeit",
                        "-destkeystore", trust.toString(), "-deststoretype", "PKCS12", "-deststorepass", trustPassword);
            }
            keytool("-importcert", "-noprompt", "-alias", "stub-backend", "-file", cert.toString(), "-keystore", trust.toString(),
                    "-storetype", "PKCS12", "-storepass", trustPassword);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(load(keys, KEY_PASSWORD), KEY_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static KeyStore load(Path file, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            store.load(in, password.toCharArray());
        }
        return store;
    }

    /** The stand-in's certificate in this key or trust store, "" when it is missing or unreadable. */
    private static String certificate(Path file, String password) {
        try {
            return Base64.getEncoder().encodeToString(load(file, password).getCertificate("stub-backend").getEncoded());
        } catch (Exception e) {
            return "";
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + output);
        }
    }

    /** One request: its parameters from the query and a form, multipart or JSON body, and its file parts. */
    static final class Req {
        private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final String host;
        final String rawPath;

        Req(HttpExchange exchange) throws IOException {
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? HOSTS[1] : hostHeader.replaceFirst(":443$", "");
            rawPath = exchange.getRequestURI().getRawPath();
            form(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = BOUNDARY.matcher(type);
            String text = new String(body, UTF_8);
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary.find()) {
                multipart(body, boundary.group(1));
            } else if (type.toLowerCase(Locale.ROOT).contains("json") || text.trim().startsWith("{")) {
                JsonObject json = GSON.fromJson(text, JsonObject.class);
                if (json != null) {
                    json.entrySet().forEach(e -> params.put(e.getKey(), text(e.getValue())));
                }
            } else {
                form(text);
            }
        }

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        private void form(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                int next = indexOf(body, delimiter, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    return;
                }
                String head = new String(body, start, headEnd - start, UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attribute(head, "name");
                if (attribute(head, "filename") != null) {
                    files.put(name, data);
                } else if (name != null) {
                    params.put(name, new String(data, UTF_8));
                }
                at = next;
            }
        }

        private static String attribute(String head, String key) {
            Matcher matcher = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
            return matcher.find() ? matcher.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = from; i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** One answer: status code, content type and body. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, String text) {
            return new Reply(code, "application/json; charset=utf-8", text.getBytes(UTF_8));
        }

        static Reply json(JsonElement json) {
            return json(200, json.toString());
        }
    }
}
