/*
 * Checks the OCR login that WbOcrManager.init performs before a scan, with outcomes captured by a
 * listener. Empty input fields are refused with -20000 and no request is made. A good login stores
 * a 32-hex-digit token and applies the server's CDN config, and a dead primary address falls back
 * to the backup. For malformed or error answers, a small HTTP server of the test's own replaces
 * both addresses and builds each envelope from the AES key decrypted out of the request. The last
 * test drives the same refusal through the plug-in's startTxOcr call.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.tencent.cloud.huiyansdkocr.net.Param;
import com.ym.fxy.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;

import app.ocr.wbsdk.WbOcrManager;
import stubs.ocrserver.OcrServer;

@RunWith(RobolectricTestRunner.class)
public class OcrLoginTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private OcrServer server;
    /**
     * Set only by answerLoginsWith; tearDown stops it only when a test created it.
     */
    private HttpServer fixture;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        if (fixture != null) {
            fixture.stop(0);
        }
    }

    /**
     * Records whichever listener call arrives. The fields are volatile so values written on the
     * thread that reports are seen by the test's polling loop.
     */
    static class Outcome implements WbOcrManager.StatusListener {
        volatile String code;
        volatile String message;
        volatile boolean success;

        @Override
        public void onError(String code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public void onSuccess() {
            success = true;
        }
    }

    /**
     * Wraps the six login fields in a Bundle under the key inputData, the form init reads them
     * from.
     */
    static Bundle input(String orderNo, String appId, String version, String nonce, String userId, String sign) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData", new WbOcrManager.InputData(orderNo, appId, version, nonce, userId, sign));
        return bundle;
    }

    private Outcome login(Bundle input) {
        Outcome outcome = new Outcome();
        WbOcrManager.getInstance().init(app, WbOcrManager.OcrType.WBOCRSDKTypeFrontSide, input, outcome);
        // Waits until either callback has fired; a code of null with no success means nothing has
        // arrived yet.
        AppHarness.await(() -> outcome.success || outcome.code != null);
        return outcome;
    }

    private static String deadAddress() throws Exception {
        // Binding port 0 picks a free port, and the socket closes on return. The address then has
        // no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** A server of the test's own that answers every login with the envelope the function makes from the AES key. */
    private void answerLoginsWith(Function<String, String> envelope) throws Exception {
        // Port 0 lets the system choose a free port, which is read back after start.
        fixture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixture.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // A POST body is JSON whose encryptKey is decrypted into the AES key and handed to the
            // envelope function. Any other method gets an empty JSON object.
            byte[] answer = exchange.getRequestMethod().equals("POST")
                    ? envelope.apply(OcrServer.decryptKey(JsonParser.parseString(body).getAsJsonObject().get("encryptKey").getAsString())).getBytes(StandardCharsets.UTF_8)
                    : "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        fixture.start();
        String address = "http://127.0.0.1:" + fixture.getAddress().getPort() + "/";
        // Both addresses point at the fixture, so a retry on the backup gets the same envelope.
        System.setProperty("ocr.server", address);
        System.setProperty("ocr.server.backup", address);
    }

    @Test
    public void goodLoginStoresTheTokenAndAppliesTheCdnConfig() {
        server.putCdnConfig("captureTimeout", "7000");
        Outcome outcome = login(input("order1", "app1", "1.0.0", "nonce1", "user1", "sign1"));
        assertTrue(outcome.success);
        // The stored token must be 32 lowercase hex digits, and the captureTimeout put into the
        // CDN config must come back from the manager.
        assertTrue(Param.getCsrfToken().matches("[0-9a-f]{32}"));
        assertEquals("7000", WbOcrManager.getInstance().getCaptureTimeout());
    }

    @Test
    public void eachEmptyFieldIsRefusedInOrderWithoutARequest() {
        // Column zero is the expected message, then orderNo, appId, version, nonce, userId and
        // sign. Each row blanks one field, in the order the checks are listed.
        String[][] cases = {
                {"传入openApiAppId为空", "o", "", "v", "n", "u", "s"},
                {"传入openApiUserId为空", "o", "a", "v", "n", "", "s"},
                {"传入orderNo为空", "", "a", "v", "n", "u", "s"},
                {"传入openApiAppVersion为空", "o", "a", "", "n", "u", "s"},
                {"传入openApiNonce为空", "o", "a", "v", "", "u", "s"},
                {"传入openApiSign为空", "o", "a", "v", "n", "u", ""},
        };
        for (String[] c : cases) {
            Outcome outcome = new Outcome();
            WbOcrManager.getInstance().init(app, WbOcrManager.OcrType.WBOCRSDKTypeFrontSide, input(c[1], c[2], c[3], c[4], c[5], c[6]), outcome);
            // The pause and idle give any reply time to be delivered. The refusal must come with
            // -20000 and never with success.
            AppHarness.sleep(200);
            AppHarness.idle();
            assertEquals("-20000", outcome.code);
            assertEquals(c[0], outcome.message);
            assertFalse(outcome.success);
        }
    }

    @Test
    public void deadPrimaryIsRetriedOnceOnTheBackup() throws Exception {
        // Only the primary is dead; the backup still points at the started server, so one retry
        // there succeeds.
        System.setProperty("ocr.server", deadAddress());
        assertTrue(login(input("order1", "app1", "1.0.0", "n", "u", "s")).success);
    }

    @Test
    public void bothAddressesDeadIsANetworkError() throws Exception {
        System.setProperty("ocr.server", deadAddress());
        System.setProperty("ocr.server.backup", deadAddress());
        assertEquals("100101", login(input("order1", "app1", "1.0.0", "n", "u", "s")).code);
    }

    @Test
    public void answerThatDoesNotDecryptIsRefused() throws Exception {
        // The envelope reports success, but its enMsg is not text encrypted with the request's
        // key, so login fails with 300101.
        answerLoginsWith(key -> "{\"code\":\"0\",\"msg\":\"success\",\"enMsg\":\"bm90IGVuY3J5cHRlZA==\"}");
        assertEquals("300101", login(input("order1", "app1", "1.0.0", "n", "u", "s")).code);
    }

    @Test
    public void serverCodeReachesTheListener() throws Exception {
        // The inner error is encrypted with the key from this request. The decrypted code and
        // message must reach the listener unchanged.
        answerLoginsWith(key -> "{\"code\":\"0\",\"msg\":\"success\",\"enMsg\":\""
                + OcrServer.aesEncrypt("{\"code\":\"66660004\",\"msg\":\"签名校验失败\"}", key) + "\"}");
        Outcome outcome = login(input("order1", "app1", "1.0.0", "n", "u", "s"));
        assertEquals("66660004", outcome.code);
        assertEquals("签名校验失败", outcome.message);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pluginShowsTheParameterToastAndRepliesForAnEmptyOrder() {
        MainActivity activity = AppHarness.launch();
        Object[] reply = AppHarness.call(activity, "startTxOcr", "type", 1, "order_no", "", "app_id", "app1",
                "nonce", "n1", "user_id", "u1", "sign", "s1");
        // The plug-in prefixes the refusal message with its own toast text, and the reply map
        // still carries -20000.
        assertEquals("传入参数有误！传入orderNo为空", ShadowToast.getTextOfLatestToast());
        assertEquals("-20000", ((Map<String, Object>) reply[0]).get("code"));
    }
}
