/*
 * STAND-IN for the PIM server, which cannot be had here. It is not part of the client.
 *
 * A small HTTPS server on localhost that answers the requests of the client's service proxies
 * and does their work: users and passwords, admin domains and the credentials of services come
 * from a JSON data file (see stubs/pim-data.json); roles, app instances, tokens and sessions are
 * kept in memory. Its certificate is self-signed and made with keytool at start.
 *
 * Start: java -cp target/appid-client.jar stubs/src/pimstub/PimServerStub.java PORT DATA_FILE
 */
package pimstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class PimServerStub {

    private static final String ROOT = "/ispim";
    private static final String COOKIE = "LtpaToken2";
    private static final byte[] CHALLENGE_KEY = new byte[16];
    private static final String STORE_PASSWORD = "changeit";
    /** Fingerprint fields that name the caller; the time and the other details may change. */
    private static final String[] FINGERPRINT_IDENTITY = { "userName", "hostName", "group", "binaryHash" };
    private static final Pattern ROLE_FILTER = Pattern.compile("\\(errolename=([^)]*)\\)");
    private static final ObjectMapper JSON = new ObjectMapper();
    private static File keystore;

    private int port;
    private final JsonNode data;
    private final Map<String, String> credentialIds = new LinkedHashMap<String, String>(); // id -> service
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>(); // cookie -> "user:x" or "instance:x"
    private final Map<String, JsonNode> roles = new ConcurrentHashMap<String, JsonNode>(); // href -> role
    private final Map<String, JsonNode> instances = new ConcurrentHashMap<String, JsonNode>(); // lower-case name -> attributes
    private final Map<String, Map<String, String>> requests = new ConcurrentHashMap<String, Map<String, String>>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>(); // token -> instance
    private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>(); // token -> instance
    private final Map<String, String> challenges = new ConcurrentHashMap<String, String>(); // osid -> secret
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });
    private HttpsServer server;

    /** An answer with an error status. */
    private static class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public PimServerStub(int port, File dataFile) throws IOException {
        this.port = port;
        this.data = JSON.readTree(dataFile);
        int n = 0;
        for (Iterator<String> services = data.path("services").getFieldNames(); services.hasNext();) {
            String service = services.next();
            for (int i = 0; i < data.path("services").path(service).size(); i++) {
                credentialIds.put("cred" + (++n), service + "\n" + i);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        PimServerStub stub = new PimServerStub(Integer.parseInt(args[0]), new File(args[1]));
        stub.start();
        System.out.println("PIM server stand-in listening on https://localhost:" + stub.getPort());
    }

    public synchronized void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext(ROOT, this::handle);
        server.start();
        port = getPort(); // a restart binds the same port
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A self-signed certificate for localhost, made once a process with keytool. */
    private static synchronized SSLContext sslContext() throws Exception {
        if (keystore == null) {
            File folder = Files.createTempDirectory("pimstub").toFile();
            keystore = new File(folder, "server.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "pim", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keystore.deleteOnExit();
            folder.deleteOnExit();
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = route(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(ROOT.length()));
        } catch (Failure f) {
            status = f.status;
            answer = error(f.status, f.getMessage());
        } catch (Exception e) {
            status = 400;
            answer = error(400, "Bad request: " + e);
        }
        byte[] body = (answer instanceof String ? (String) answer : JSON.writeValueAsString(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/html" : "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange exchange, String method, String path) throws Exception {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        if (method.equals("GET") && path.equals("/restlogin/login.jsp")) {
            return "<html><body>Log in</body></html>";
        } else if (method.equals("POST") && path.equals("/j_security_check")) {
            Map<String, String> login = form(new String(read(exchange), StandardCharsets.UTF_8));
            checkUser(login.get("j_username"), login.get("j_password"));
            startSession(exchange, "user:" + login.get("j_username"));
            return "<html><body>Logged in</body></html>";
        } else if (method.equals("GET") && path.matches("/rest/organizationcontainers/admindomains/?")) {
            principal(exchange, "user:");
            List<Object> domains = new ArrayList<Object>();
            for (JsonNode domain : data.path("adminDomains")) {
                domains.add(links("self", ROOT + "/rest/organizationcontainers/admindomains/" + domain.path("id").getTextValue(),
                        domain.path("name").getTextValue()));
            }
            return domains;
        } else if (method.equals("GET") && path.startsWith("/rest/organizationcontainers/admindomains/")) {
            principal(exchange, "user:");
            String id = parts[parts.length - 1];
            if (domain(id) == null) {
                throw new Failure(404, "Admin domain " + id + " does not exist.");
            }
            return map("_attributes", map("erglobalid", new String[] { id }, "erparentname", domain(id).path("name").getTextValue()));
        } else if (method.equals("GET") && path.equals("/rest/roles/orgroles")) {
            principal(exchange, "user:");
            Matcher filter = ROLE_FILTER.matcher(String.valueOf(query.get("filter")));
            String name = filter.find() ? filter.group(1) : null;
            List<JsonNode> found = new ArrayList<JsonNode>();
            for (JsonNode role : roles.values()) {
                if (role.path("_attributes").path("errolename").get(0).getTextValue().equalsIgnoreCase(name)) {
                    found.add(role);
                }
            }
            return found;
        } else if (method.equals("POST") && path.equals("/rest/roles")) {
            principal(exchange, "user:");
            return createRole(JSON.readTree(new String(read(exchange), StandardCharsets.UTF_8)).path("_attributes"));
        } else if (method.equals("POST") && path.equals("/rest/appinstances")) {
            principal(exchange, "user:");
            final JsonNode attributes = JSON.readTree(new String(read(exchange), StandardCharsets.UTF_8)).path("_attributes");
            final String id = UUID.randomUUID().toString();
            requests.put(id, map("status", "PENDING"));
            worker.schedule(() -> requests.put(id, createInstance(attributes)), 300, TimeUnit.MILLISECONDS);
            return links("request", ROOT + "/rest/requests/" + id, null);
        } else if (method.equals("GET") && path.startsWith("/rest/requests/")) {
            principal(exchange, "user:");
            Map<String, String> request = requests.get(parts[parts.length - 1]);
            if (request == null) {
                throw new Failure(404, "Request " + parts[parts.length - 1] + " does not exist.");
            }
            return request;
        } else if (method.equals("POST") && path.equals("/rest/oauthtokens/challenges")) {
            String osid = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString();
            challenges.put(osid, secret);
            return map("osid", osid, "challenge", encrypt(secret));
        } else if (method.equals("POST") && path.equals("/rest/oauthtokens")) {
            return grant(JSON.readTree(new String(read(exchange), StandardCharsets.UTF_8)));
        } else if (method.equals("GET") && path.equals("/rest/oauthtokens")) {
            String instance = accessTokens.get(String.valueOf(query.get("access_token")));
            if (instance == null) {
                throw new Failure(401, "The access token is not valid.");
            }
            startSession(exchange, "instance:" + instance);
            return map("app_instance_name", instance);
        } else if (method.equals("GET") && path.equals("/rest/credentialEntitlements")) {
            principal(exchange, "instance:");
            List<Object> entitlements = new ArrayList<Object>();
            for (Map.Entry<String, String> credential : credentialIds.entrySet()) {
                if (credential.getValue().startsWith(query.get("serviceURI") + "\n")) {
                    entitlements.add(map("id", credential.getKey(), "name", credential(credential.getKey()).path("user").getTextValue(),
                            "pool", false));
                }
            }
            return entitlements;
        } else if (method.equals("POST") && path.startsWith("/rest/credentialEntitlements/") && path.endsWith("/sessions")) {
            principal(exchange, "instance:");
            JsonNode credential = credential(parts[parts.length - 2]);
            if (credential == null) {
                throw new Failure(404, "Credential entitlement " + parts[parts.length - 2] + " does not exist.");
            }
            return map("userID", credential.path("user").getTextValue(), "password", credential.path("password").getTextValue());
        }
        throw new Failure(404, "No such resource: " + method + " " + path);
    }

    private Object createRole(JsonNode attributes) throws Failure {
        String name = attributes.path("errolename").getTextValue();
        for (JsonNode role : roles.values()) {
            if (role.path("_attributes").path("errolename").get(0).getTextValue().equalsIgnoreCase(name)) {
                throw new Failure(409, "Role " + name + " already exists.");
            }
        }
        if (domain(attributes.path("erparent_erglobalid").getTextValue()) == null) {
            throw new Failure(400, "The parent admin domain does not exist.");
        }
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Iterator<String> keys = attributes.getFieldNames(); keys.hasNext();) {
            String key = keys.next();
            values.put(key, new String[] { attributes.path(key).getTextValue() });
        }
        String href = ROOT + "/rest/roles/" + UUID.randomUUID();
        Map<String, Object> role = links("self", href, name);
        role.put("_attributes", values);
        roles.put(href, JSON.valueToTree(role));
        return role;
    }

    /** Processes an app instance creation request; the result is the request's new state. */
    private Map<String, String> createInstance(JsonNode attributes) {
        String name = attributes.path("erpappinstancename").getTextValue();
        String problem = null;
        if (name == null || instances.containsKey(name.toLowerCase())) {
            problem = "The app instance " + name + " already exists.";
        } else if (!roles.containsKey(String.valueOf(attributes.path("erroles").getTextValue()))) {
            problem = "The application role does not exist.";
        } else if (domain(attributes.path("erparent_erglobalid").getTextValue()) == null) {
            problem = "The admin domain does not exist.";
        } else {
            try {
                JSON.readTree(attributes.path("erpappinstancefingerprint").getTextValue());
                instances.put(name.toLowerCase(), attributes);
            } catch (Exception e) {
                problem = "The fingerprint is not valid.";
            }
        }
        return problem == null ? map("status", "SUCCESS") : map("status", "FAILED", "message", problem);
    }

    private Object grant(JsonNode request) throws Exception {
        String instance = request.path("app_instance_name").getTextValue();
        JsonNode registered = instance == null ? null : instances.get(instance.toLowerCase());
        if (registered == null) {
            throw new Failure(404, "The app instance " + instance + " does not exist.");
        }
        String refreshToken;
        if ("password".equals(request.path("grant_type").getTextValue())) {
            checkUser(request.path("registrant_username").getTextValue(), request.path("registrant_password").getTextValue());
            refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, instance.toLowerCase());
        } else if ("refresh_token".equals(request.path("grant_type").getTextValue())) {
            refreshToken = request.path("refresh_token").getTextValue();
            if (!instance.toLowerCase().equals(refreshTokens.get(String.valueOf(refreshToken)))) {
                throw new Failure(401, "The refresh token is not valid.");
            }
            String secret = challenges.remove(String.valueOf(request.path("osid").getTextValue()));
            String fingerprint = request.path("fingerprint").getTextValue();
            if (secret == null || fingerprint == null || !MessageDigest.isEqual(hmac(secret, fingerprint).getBytes(StandardCharsets.UTF_8),
                    String.valueOf(request.path("fingerprint_hash").getTextValue()).getBytes(StandardCharsets.UTF_8))) {
                throw new Failure(401, "The challenge was not answered.");
            }
            JsonNode presented = JSON.readTree(fingerprint);
            JsonNode expected = JSON.readTree(registered.path("erpappinstancefingerprint").getTextValue());
            for (String field : FINGERPRINT_IDENTITY) {
                if (!presented.path(field).equals(expected.path(field))) {
                    throw new Failure(403, "The fingerprint does not match the one registered for " + instance + ".");
                }
            }
        } else {
            throw new Failure(400, "Unsupported grant type.");
        }
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, instance.toLowerCase());
        return map("access_token", accessToken, "refresh_token", refreshToken, "token_type", "bearer");
    }

    private void checkUser(String user, String password) throws Failure {
        if (user == null || password == null || !password.equals(data.path("users").path(user).getTextValue())) {
            throw new Failure(401, "The user name or password is not correct.");
        }
    }

    private void startSession(HttpExchange exchange, String principal) {
        byte[] random = new byte[24];
        new SecureRandom().nextBytes(random);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        sessions.put(token, principal);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; Secure; HttpOnly");
    }

    /** The principal of the request's session, which must be of the given kind. */
    private String principal(HttpExchange exchange, String kind) throws Failure {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                String principal = pair.length == 2 && pair[0].equals(COOKIE) ? sessions.get(pair[1]) : null;
                if (principal != null && principal.startsWith(kind)) {
                    return principal;
                }
            }
        }
        throw new Failure(401, "Not logged in.");
    }

    private JsonNode domain(String id) {
        for (JsonNode domain : data.path("adminDomains")) {
            if (domain.path("id").getTextValue().equals(id)) {
                return domain;
            }
        }
        return null;
    }

    private JsonNode credential(String id) {
        String location = credentialIds.get(id);
        if (location == null) {
            return null;
        }
        String[] serviceAndIndex = location.split("\n");
        return data.path("services").path(serviceAndIndex[0]).get(Integer.parseInt(serviceAndIndex[1]));
    }

    private static Map<String, Object> links(String rel, String href, String title) {
        Map<String, String> link = map("href", href);
        if (title != null) {
            link.put("title", title);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("_links", map(rel, link));
        return result;
    }

    private static Map<String, Object> error(int status, String message) {
        return map("code", String.valueOf(status), "message", message);
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... keysAndValues) {
        Map<String, V> result = new LinkedHashMap<String, V>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return result;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                result.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        return result;
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String encrypt(String secret) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CHALLENGE_KEY, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(secret.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hmac(String secret, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
