package app.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcelable;

import com.tencent.cloud.huiyansdkocr.ui.CaptureActivity;
import com.ym.fxy.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ocr.wbsdk.WbOcrManager;
import stubs.ocrserver.OcrServer;

/**
 * Runs the app as the host does: MainActivity under Robolectric, calls sent on the plug-in's
 * channel, the OCR server stand-in on loopback, and a camera that shows the frames a test holds up.
 */
final class AppHarness {
    /**
     * The size frame() builds for; both dimensions must match the preview the camera reports.
     */
    static final int PREVIEW_WIDTH = 640;
    static final int PREVIEW_HEIGHT = 480;
    /** Where the card sits in the camera frame: inside the ID card frame, filling most of it. */
    static final Rect CARD = new Rect(100, 80, 540, 400);

    private AppHarness() {
    }

    static OcrServer startServer() throws Exception {
        OcrServer server = new OcrServer().start();
        // The main and backup addresses both point to the same loopback server, so a switch to the
        // backup reaches it too.
        System.setProperty("ocr.server", server.baseUrl());
        System.setProperty("ocr.server.backup", server.baseUrl());
        return server;
    }

    /** The back camera of a phone held upright. */
    static void installCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Granted up front, so the capture screen opens the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends a call on com.test/name and returns the holder of its reply. */
    static Object[] call(MainActivity activity, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // An array, so the lambda can write into it. reply[0] stays null until an answer comes.
        Object[] reply = new Object[1];
        if (!activity.getFlutterEngine().getDartExecutor().send("com.test/name", method, arguments, result -> reply[0] = result)) {
            throw new AssertionError("no handler on com.test/name");
        }
        // Runs what was posted to the main looper, so a reply sent there is already in the holder.
        idle();
        return reply;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static boolean await(BooleanSupplier condition) {
        // Wall-clock deadline. The condition is checked before each wait, so one that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Sleeps first so background threads, such as HTTP calls, can answer, then runs what
            // they posted.
            sleep(20);
            idle();
        }
        return true;
    }

    /** What the SDK hands the caller's ResultCallback. */
    static final class Answer implements WbOcrManager.ResultCallback {
        volatile String code;
        volatile String msg;
        volatile Parcelable data;
        volatile boolean called;

        @Override
        public void onResult(String code, String msg, Parcelable data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
            called = true;
        }
    }

    /** Logs in for the type and starts OCR as a caller of the SDK does; returns the screen that opened. */
    static Activity startOcr(WbOcrManager.OcrType type, Answer answer) {
        // Login must finish before startOcr; a failed login throws with the outcome's code and
        // message.
        OcrLoginTest.Outcome outcome = new OcrLoginTest.Outcome();
        WbOcrManager.getInstance().init(RuntimeEnvironment.getApplication(), type,
                OcrLoginTest.input("order1", "app1", "1.0.0", "nonce1", "user1", "sign1"), outcome);
        if (!await(() -> outcome.success)) {
            throw new AssertionError("login failed: " + outcome.code + " " + outcome.message);
        }
        WbOcrManager.getInstance().startOcr(RuntimeEnvironment.getApplication(), answer);
        // startOcr only records the screen it asked for; the harness builds that screen from the
        // same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the capture screen that the parent started for a result, reads the frame, and returns the result to the parent. */
    static void captureForResult(Activity parent, byte[] frame) {
        ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, request.intent);
        // Set before setup, so getCallingActivity names the parent from the start.
        shadowOf(controller.get()).setCallingActivity(parent.getComponentName());
        CaptureActivity capture = controller.setup().get();
        // Frames are held up until the capture screen finishes on its own.
        show(capture, frame, capture::isFinishing);
        // The result goes back with the original request intent, so the parent sees the request
        // code of the side it asked for.
        shadowOf(parent).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** Opens the capture screen that the SDK started, as the system would. */
    static ActivityController<CaptureActivity> openCapture() {
        if (!await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null)) {
            throw new AssertionError("no screen was started");
        }
        return Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Holds the frame before the camera until the condition holds or ten seconds pass. */
    static boolean show(CaptureActivity capture, byte[] frame, BooleanSupplier until) {
        Camera camera = camera(capture);
        long end = System.currentTimeMillis() + 10_000;
        while (!until.getAsBoolean()) {
            // Stops early once the screen finishes; the last check tells whether the condition
            // held anyway.
            if (System.currentTimeMillis() > end || capture.isFinishing()) {
                return until.getAsBoolean();
            }
            // Handed to the preview callback as a real camera frame would be.
            shadowOf(camera).invokePreviewCallback(frame);
            sleep(40);
            idle();
        }
        return true;
    }

    static Camera camera(CaptureActivity capture) {
        try {
            // Found by name; renaming CaptureActivity's camera field breaks every test that uses
            // it.
            Field field = CaptureActivity.class.getDeclaredField("camera");
            field.setAccessible(true);
            return (Camera) field.get(capture);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An NV21 frame: a dark scene with the card in it, finely checkered (sharp) or plain (soft).
     */
    static byte[] frame(Rect card, boolean sharp) {
        // NV21 is a full-size Y plane, then interleaved V and U at a quarter size each: 640 by 480
        // gives 307200 plus 153600, or 460800 bytes.
        int size = PREVIEW_WIDTH * PREVIEW_HEIGHT;
        byte[] frame = new byte[size * 3 / 2];
        for (int y = 0; y < PREVIEW_HEIGHT; y++) {
            for (int x = 0; x < PREVIEW_WIDTH; x++) {
                int luma = 20;
                if (card != null && card.contains(x, y)) {
                    // Sharp cards alternate 200 and 255 between neighbours; soft cards are 200
                    // throughout against a background of 20.
                    luma = !sharp || (x + y) % 2 == 0 ? 200 : 255;
                }
                frame[y * PREVIEW_WIDTH + x] = (byte) luma;
            }
        }
        // 128 in the chroma bytes leaves every pixel grey, so only luma carries the scene.
        java.util.Arrays.fill(frame, size, frame.length, (byte) 128);
        return frame;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
