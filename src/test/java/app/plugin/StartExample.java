package app.plugin;

import com.tencent.cloud.huiyansdkocr.ui.CaptureActivity;
import com.ym.fxy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.ocrserver.OcrServer;

/**
 * The start example (not a test): launches MainActivity under Robolectric with the stand-ins,
 * sends the channel calls named in -Dcalls and prints each reply. A call is
 * name[:key=value,...]; startTxOcr gets sample login fields and a placed ID card, and the camera
 * is shown that card.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        OcrServer server = AppHarness.startServer();
        AppHarness.installCamera();
        Map<String, String> card = new HashMap<>();
        card.put("name", "张三");
        card.put("sex", "男");
        card.put("idcard", "110101199001011234");
        card.put("validDate", "20200101-20400101");
        card.put("authority", "北京市公安局");
        server.placeDocument(card);
        MainActivity activity = AppHarness.launch();
        for (String call : System.getProperty("calls", "getIMEI").trim().split("\\s+")) {
            String[] parts = call.split(":", 2);
            Map<String, Object> arguments = new HashMap<>();
            if (parts[0].equals("startTxOcr")) {
                arguments.put("type", 1);
                arguments.put("order_no", "order" + System.currentTimeMillis());
                arguments.put("app_id", "app1");
                arguments.put("nonce", "nonce1");
                arguments.put("user_id", "user1");
                arguments.put("sign", "sign1");
            }
            if (parts.length > 1) {
                for (String pair : parts[1].split(",")) {
                    String[] kv = pair.split("=", 2);
                    arguments.put(kv[0], kv[1].matches("-?\\d+") ? (Object) Integer.valueOf(kv[1]) : kv[1]);
                }
            }
            Object[] reply = new Object[1];
            activity.getEngine().j().send("com.test/name", parts[0], arguments, result -> reply[0] = result);
            AppHarness.idle();
            if (parts[0].equals("startTxOcr")) {
                CaptureActivity capture = AppHarness.openCapture().get();
                AppHarness.show(capture, AppHarness.frame(AppHarness.CARD, true), () -> reply[0] != null);
            }
            System.out.println(call + " -> " + reply[0]);
        }
        server.stop();
    }
}
