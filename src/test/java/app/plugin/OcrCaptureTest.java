package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.cloud.huiyansdkocr.ui.CaptureActivity;
import com.ym.fxy.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.ocrserver.OcrServer;

@RunWith(RobolectricTestRunner.class)
public class OcrCaptureTest {
    private OcrServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.installCamera();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> frontOfCard() {
        Map<String, String> card = new HashMap<>();
        card.put("name", "张三");
        card.put("sex", "男");
        card.put("nation", "汉");
        card.put("birth", "19900101");
        card.put("address", "北京市海淀区");
        card.put("idcard", "110101199001011234");
        return card;
    }

    @Test
    public void frontSideReplyCarriesThePlacedCard() {
        server.placeDocument(frontOfCard());
        MainActivity activity = AppHarness.launch();
        Object[] reply = AppHarness.call(activity, "startTxOcr", "type", 1, "order_no", "order1", "app_id", "app1",
                "nonce", "n1", "user_id", "u1", "sign", "s1");
        assertTrue(AppHarness.await(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        CaptureActivity capture = AppHarness.openCapture().get();
        assertTrue(AppHarness.show(capture, AppHarness.frame(AppHarness.CARD, true), () -> reply[0] != null));
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) reply[0];
        assertEquals("张三", map.get("name"));
        assertEquals("110101199001011234", map.get("cardNum"));
        assertNotNull(map.get("imageData"));
    }
}
