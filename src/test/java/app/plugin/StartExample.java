/*
 * Sets up the device and a server holding both sides of one ID card, then replays each requested
 * call on the app's method channel in turn. Arguments from the call text are added on top of the
 * sample fields for startTxOcr. The process waits for the reply and shows the card to the camera
 * when a scan opens. Each call gets one printed line.
 */
package app.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.cloud.huiyansdkocr.ui.CaptureActivity;
import com.ym.fxy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import stubs.ocrserver.OcrServer;

/**
 * The start example (not a test): launches MainActivity under Robolectric with the stand-ins,
 * sends the channel calls named in -Dcalls and prints each reply with what the call changed (the
 * latest toast, PluginConfig, the screen it started). A call is name[:key=value,...]; startTxOcr
 * gets sample login fields and a placed ID card, and the camera is shown that card. The phone has
 * an ANDROID_ID and an IMEI, and the app may read the phone state.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        OcrServer server = AppHarness.startServer();
        AppHarness.installCamera();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Map<String, String> card = new HashMap<>();
        card.put("name", "张三");
        card.put("sex", "男");
        card.put("nation", "汉");
        card.put("birth", "19900101");
        card.put("address", "北京市海淀区");
        card.put("idcard", "110101199001011234");
        card.put("validDate", "20200101-20400101");
        card.put("authority", "北京市公安局");
        server.placeDocument(card);
        MainActivity activity = AppHarness.launch();
        // With no calls property set, only getIMEI runs; several calls are separated by
        // whitespace.
        for (String call : System.getProperty("calls", "getIMEI").trim().split("\\s+")) {
            // The limit of 2 keeps any later colons inside the argument text.
            String[] parts = call.split(":", 2);
            Map<String, Object> arguments = new HashMap<>();
            if (parts[0].equals("startTxOcr")) {
                arguments.put("type", 1);
                // The order number is built from the current time, so each startTxOcr in one run
                // sends a different one.
                arguments.put("order_no", "order" + System.currentTimeMillis());
                arguments.put("app_id", "app1");
                arguments.put("nonce", "nonce1");
                arguments.put("user_id", "user1");
                arguments.put("sign", "sign1");
            }
            if (parts.length > 1) {
                for (String pair : parts[1].split(",")) {
                    String[] kv = pair.split("=", 2);
                    // Values made only of digits, with an optional minus, become Integers; for
                    // example type=2 sends 2 and name=a=b sends "a=b". Arguments given here
                    // replace the startTxOcr sample values.
                    arguments.put(kv[0], kv[1].matches("-?\\d+") ? (Object) Integer.valueOf(kv[1]) : kv[1]);
                }
            }
            Object[] reply = new Object[1];
            // Clearing toasts first means the printed toast belongs to this call or is null.
            ShadowToast.reset();
            // The call goes straight onto the channel the plug-in listens on, and the callback
            // stores the reply for the print below.
            activity.getFlutterEngine().getDartExecutor().send("com.test/name", parts[0], arguments, result -> reply[0] = result);
            AppHarness.idle();
            Intent started;
            if (parts[0].equals("startTxOcr")) {
                // For a scan, the screen reported is the capture screen. show then waits until the
                // reply arrives.
                CaptureActivity capture = AppHarness.openCapture().get();
                started = capture.getIntent();
                AppHarness.show(capture, AppHarness.frame(AppHarness.CARD, true), () -> reply[0] != null);
            } else {
                started = shadowOf(app).getNextStartedActivity();
            }
            String screen = null;
            if (started != null) {
                // The package is stripped from the class name, so a.b.CaptureActivity prints as
                // CaptureActivity, followed by each intent extra as key=value.
                screen = started.getComponent().getClassName().replaceAll(".*\\.", "");
                for (String key : started.getExtras() == null ? Set.<String>of() : started.getExtras().keySet()) {
                    screen += " " + key + "=" + started.getExtras().get(key);
                }
            }
            System.out.println(call + " -> " + reply[0] + " | toast=" + ShadowToast.getTextOfLatestToast()
                    + " channel=" + PluginConfig.channel + " agreeState=" + PluginConfig.agreeState + " screen=" + screen);
        }
        server.stop();
    }
}
