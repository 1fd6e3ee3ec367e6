/*
 * Sends startTxFace through a launched MainActivity with a fixed set of login fields and checks
 * the loginFailed reply. A non-empty face id is refused with code 11002, and an empty face id gets
 * 11000.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;

import com.ym.fxy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {

    @SuppressWarnings("unchecked")
    private static Map<String, Object> startTxFace(String faceId) {
        MainActivity activity = AppHarness.launch();
        // The harness takes the arguments as alternating key and value. It fills a reply array
        // whose element zero is the map the call answered; only face_id differs between the two
        // tests.
        return (Map<String, Object>) AppHarness.call(activity, "startTxFace", "token", "t", "face_id", faceId,
                "order_no", "o1", "app_id", "a1", "nonce", "n1", "user_id", "u1", "sign", "s1", "license", "L-123")[0];
    }

    @Test
    public void licenceIsAlwaysRefused() {
        Map<String, Object> reply = startTxFace("face-1");
        assertEquals("loginFailed", reply.get("result"));
        assertEquals("11002", reply.get("code"));
    }

    @Test
    public void emptyFaceIdIsAParamsError() {
        Map<String, Object> reply = startTxFace("");
        assertEquals("loginFailed", reply.get("result"));
        assertEquals("11000", reply.get("code"));
    }
}
