/*
 * Stand-in written for this project for the OCR vendor's cloud server, which cannot be had here.
 * It serves, on 127.0.0.1 at an ephemeral port, the calls the SDK makes: GET cdn/config, the
 * encrypted SSO login (idap/ssoLoginEn) and the four encrypted upload endpoints. It really
 * RSA-decrypts the client's AES key, AES-decrypts/encrypts the bodies, validates the query and
 * the csrfToken it issued. It cannot read text from images: an upload is answered with the text
 * fields of the document the test harness "placed before the camera", or with a not-found error.
 */
package stubs.ocrserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OcrServer {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String LOGIN = "/idap/ssoLoginEn";
    private static final List<String> LOGIN_FIELDS =
            List.of("app_id", "version", "nonce", "user_id", "sign", "Tag_orderNo");
    private static final List<String> UPLOADS =
            List.of("ocrapp", "bankcardocrapp", "driverlicenseocrapp", "vehiclelicenseocrapp");

    private final Map<String, String> cdnConfig = new ConcurrentHashMap<>();
    /** csrfToken -> [appId, orderNo] it was issued for. */
    private final Map<String, List<String>> tokens = new ConcurrentHashMap<>();
    private volatile String needAuth = "0";
    private volatile Map<String, String> document;
    private HttpServer server;
    private volatile int port = -1;

    public OcrServer() {
        cdnConfig.put("captureTimeout", "5000");
        cdnConfig.put("captureFlag", "1");
    }

    public synchronized OcrServer start() throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        HttpServer s = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ocr-stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", this::handle);
        s.start();
        server = s;
        port = s.getAddress().getPort();
        return this;
    }

    public String baseUrl() {
        if (port < 0) {
            throw new IllegalStateException("not started");
        }
        return "http://127.0.0.1:" + port + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public void setNeedAuth(String needAuth) {
        this.needAuth = needAuth;
    }

    public void putCdnConfig(String key, String value) {
        cdnConfig.put(key, value);
    }

    public void placeDocument(Map<String, String> fields) {
        document = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
    }

    public static String decryptKey(String encryptKey) {
        return OcrCrypto.decryptKey(encryptKey);
    }

    public static String aesEncrypt(String plain, String key) {
        return OcrCrypto.aesEncrypt(plain, key);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            boolean post = ex.getRequestMethod().equals("POST");
            if (ex.getRequestMethod().equals("GET") && path.equals("/cdn/config")) {
                send(ex, 200, GSON.toJson(cdnConfig));
            } else if (post && path.equals(LOGIN)) {
                handleEncrypted(ex, null);
            } else if (post && parts.length == 3 && UPLOADS.contains(parts[1])
                    && parts[2].equals("uploadEn")) {
                handleEncrypted(ex, parts[1]);
            } else {
                send(ex, 404, null);
            }
        }
    }

    /** The encrypted envelope shared by login (endpoint == null) and the uploads. */
    private void handleEncrypted(HttpExchange ex, String endpoint) throws IOException {
        JsonObject body;
        Map<String, String> query = new HashMap<>();
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            body = JsonParser.parseString(text).getAsJsonObject();
            String raw = ex.getRequestURI().getRawQuery();
            // The client does not URL-encode its values, so a literal '+' is kept as '+'.
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        } catch (RuntimeException e) {
            send(ex, 400, null);
            return;
        }
        String aesKey;
        try {
            aesKey = OcrCrypto.decryptKey(str(body, "encryptKey"));
        } catch (RuntimeException e) {
            send(ex, 200, envelope("400101", "encryptKey invalid", ""));
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(OcrCrypto.aesDecrypt(str(body, "encryptBody"), aesKey))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            send(ex, 400, null);
            return;
        }
        Map<String, String> result = endpoint == null ? login(query) : upload(endpoint, request);
        send(ex, 200, envelope("0", "success", OcrCrypto.aesEncrypt(GSON.toJson(result), aesKey)));
    }

    private Map<String, String> login(Map<String, String> query) {
        for (String field : LOGIN_FIELDS) {
            if (isEmpty(query.get(field))) {
                return result("400102", field + " is empty");
            }
        }
        String appId = query.get("app_id");
        String tag = query.get("Tag_orderNo");
        if (!tag.startsWith(appId) || tag.length() == appId.length()) {
            return result("400102", "Tag_orderNo is empty");
        }
        String token = randomHex(16);
        tokens.put(token, List.of(appId, tag.substring(appId.length())));
        return result("0", "success", "csrfToken", token, "bizSeqNo", randomHex(12),
                "needAuth", needAuth);
    }

    private Map<String, String> upload(String endpoint, JsonObject req) {
        String orderNo = str(req, "orderNo");
        String token = str(req, "csrfToken");
        List<String> owner = token == null ? null : tokens.get(token);
        if (owner == null || !owner.equals(Arrays.asList(str(req, "appId"), orderNo))) {
            return result("400104", "csrfToken invalid", "retry", "0");
        }
        Map<String, String> doc = document;
        if (doc == null) {
            return result("400201", "未识别到证件，请将证件对准边框", "retry", "1");
        }
        Map<String, String> r = new LinkedHashMap<>(doc);
        r.putAll(result("0", "success", "ocrId", UUID.randomUUID().toString().replace("-", "")));
        r.put("orderNo", orderNo);
        String image = Objects.requireNonNullElse(str(req, "image"), "");
        String side = str(req, "side");
        switch (endpoint) {
            case "ocrapp" -> {
                if (isEmpty(r.get("multiWarning"))) {
                    r.put("multiWarning", "00000000");
                }
                r.put("1".equals(side) ? "frontCrop" : "backCrop", image);
            }
            case "bankcardocrapp" -> r.put("bankcardNoPhoto", image);
            case "vehiclelicenseocrapp" -> r.put("vehicleLicenseSide", side);
            default -> { }  // driverlicenseocrapp: the document's fields only
        }
        return r;
    }

    private static Map<String, String> result(String code, String msg, String... more) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        for (int i = 0; i + 1 < more.length; i += 2) {
            r.put(more[i], more[i + 1]);
        }
        return r;
    }

    private static String envelope(String code, String msg, String enMsg) {
        return GSON.toJson(result(code, msg, "enMsg", enMsg));
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
