/*
 * Runs the ID-card scan end to end against a local OCR server that each test starts and stops,
 * with a camera installed before anything opens. Tests either go through the plug-in's startTxOcr
 * call and read the reply map, or start the front-side scan directly with an Answer and watch the
 * camera screen's tip text. A frame is shown to the capture screen until a condition holds. Server
 * state (the placed document, or a stopped server) and the clock decide which tip, code or result
 * comes out.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.tencent.cloud.huiyansdkocr.net.Param;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.ui.CaptureActivity;
import com.ym.fxy.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import app.kyc.check.OcrOptions;
import app.ocr.wbsdk.WbOcrManager;
import stubs.ocrserver.OcrServer;

@RunWith(RobolectricTestRunner.class)
public class OcrCaptureTest {
    /**
     * Each test gets a new server in setUp and stops it in tearDown; a test may also stop it early
     * to force network failures.
     */
    private OcrServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        // The camera is installed before any test opens the capture screen that reads preview
        // frames from it.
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

    /**
     * Runs with a no-op meanwhile step.
     */
    private static Map<String, Object> startTxOcr(int type) {
        return startTxOcr(type, activity -> { });
    }

    /** startTxOcr through the plug-in, with the card shown to the camera screen it opens once meanwhile has run. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> startTxOcr(int type, Consumer<MainActivity> meanwhile) {
        MainActivity activity = AppHarness.launch();
        Object[] reply = AppHarness.call(activity, "startTxOcr", "type", type, "order_no", "order1", "app_id", "app1",
                "nonce", "n1", "user_id", "u1", "sign", "s1");
        // The capture screen is opened by the call just made, so it can only be fetched after it.
        CaptureActivity capture = AppHarness.openCapture().get();
        // The meanwhile step runs after the screen is open but before any frame is shown. This
        // lets a test interleave another channel call or stop the server before the scan uploads.
        meanwhile.accept(activity);
        // show keeps feeding the frame until the reply array is filled and fails the assertion if
        // it never is.
        assertTrue(AppHarness.show(capture, AppHarness.frame(AppHarness.CARD, true), () -> reply[0] != null));
        return (Map<String, Object>) reply[0];
    }

    @Test
    public void frontSideReplyCarriesThePlacedCard() {
        server.placeDocument(frontOfCard());
        Map<String, Object> map = startTxOcr(1);
        assertEquals("张三", map.get("name"));
        assertEquals("110101199001011234", map.get("cardNum"));
        // The image is checked by file-name suffix, because only the crop file name for the side
        // is fixed.
        assertTrue(((String) map.get("imageData")).endsWith("front_crop.jpg"));
    }

    @Test
    public void backSideReplyCarriesTheEmblemSide() {
        Map<String, String> back = new HashMap<>();
        back.put("authority", "北京市公安局");
        back.put("validDate", "20200101-20400101");
        server.placeDocument(back);
        Map<String, Object> map = startTxOcr(2);
        assertEquals("北京市公安局", map.get("issue"));
        assertEquals("20200101-20400101", map.get("validDate"));
        assertTrue(((String) map.get("imageData")).endsWith("back_crop.jpg"));
    }

    @Test
    public void scanReplyReachesItsOwnCallAfterAnotherCall() {
        server.placeDocument(frontOfCard());
        // A second channel call made while the scan is open must not take the scan's reply; the
        // first call still gets the card name.
        Map<String, Object> map = startTxOcr(1, activity -> AppHarness.call(activity, "getChannel", "_channel", "huawei"));
        assertEquals("张三", map.get("name"));
    }

    @Test
    public void scanWithoutAResultRepliesItsCode() {
        server.placeDocument(frontOfCard());
        // Stopping the server after the screen opens makes the upload fail, and the reply carries
        // the network code and message instead of card fields.
        Map<String, Object> map = startTxOcr(1, activity -> server.stop());
        assertEquals("100101", map.get("code"));
        assertEquals("网络出小差啦", map.get("msg"));
    }

    /**
     * Starts the front-side scan outside the plug-in, so the outcome lands in the given Answer.
     */
    private static CaptureActivity startFront(AppHarness.Answer answer) {
        return (CaptureActivity) AppHarness.startOcr(WbOcrManager.OcrType.WBOCRSDKTypeFrontSide, answer);
    }

    @Test
    public void blurredFramesAndFramesWithoutACardUploadNothing() {
        server.placeDocument(frontOfCard());
        AppHarness.Answer answer = new AppHarness.Answer();
        CaptureActivity capture = startFront(answer);
        String blurTip = "请重新对准，避免模糊及反光";
        // The false flag yields the unsharp frame; the blur tip must appear without any upload.
        assertTrue(AppHarness.show(capture, AppHarness.frame(AppHarness.CARD, false), () -> blurTip.equals(capture.getMaskView().getTipInfo())));
        // The shadow clock moves two seconds before the next frame is judged, so the second tip is
        // checked after that interval has passed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        String noCardTip = "请将身份证人像面对齐边框，避免反光";
        assertTrue(AppHarness.show(capture, noise(), () -> noCardTip.equals(capture.getMaskView().getTipInfo())));
        // Neither frame reached the callback, and the screen is still open to keep scanning.
        assertFalse(answer.called);
        assertFalse(capture.isFinishing());
    }

    /** A sharp but dark scene: detail everywhere and no bright card. */
    private static byte[] noise() {
        // The frame keeps its full size. The loop rewrites only the first PREVIEW_WIDTH ×
        // PREVIEW_HEIGHT bytes with values 0 to 29, so that area is dark but full of detail. The
        // fixed seed 7 makes every run show the same pixels.
        byte[] frame = AppHarness.frame(null, true);
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < AppHarness.PREVIEW_WIDTH * AppHarness.PREVIEW_HEIGHT; i++) {
            frame[i] = (byte) random.nextInt(30);
        }
        return frame;
    }

    @Test
    public void cardTooSmallAsksToComeCloser() {
        server.placeDocument(frontOfCard());
        AppHarness.Answer answer = new AppHarness.Answer();
        CaptureActivity capture = startFront(answer);
        // A sharp card that fills only a 200 by 150 rectangle of the preview gets the come-closer
        // tip and is not uploaded.
        assertTrue(AppHarness.show(capture, AppHarness.frame(new Rect(200, 150, 400, 300), true),
                () -> "请靠近一点".equals(capture.getMaskView().getTipInfo())));
        assertFalse(answer.called);
    }

    @Test
    public void retryOneKeepsScanningWithTheServerMessage() {
        // No document is placed yet, so the server finds no card. The screen keeps scanning and
        // shows the server's message.
        AppHarness.Answer answer = new AppHarness.Answer();
        CaptureActivity capture = startFront(answer);
        byte[] card = AppHarness.frame(AppHarness.CARD, true);
        assertTrue(AppHarness.show(capture, card, () -> "未识别到证件，请将证件对准边框".equals(capture.getMaskView().getTipInfo())));
        assertFalse(answer.called);
        // Once a document is placed, the same frame succeeds on a later try within the same
        // screen, with code 0 and the card name.
        server.placeDocument(frontOfCard());
        assertTrue(AppHarness.show(capture, card, () -> answer.called));
        assertEquals("0", answer.code);
        assertEquals("张三", ((EXIDCardResult) answer.data).name);
    }

    @Test
    public void retryZeroEndsTheScreenThroughTheCallback() {
        server.placeDocument(frontOfCard());
        AppHarness.Answer answer = new AppHarness.Answer();
        CaptureActivity capture = startFront(answer);
        // The first capture already holds the token known to the server.
        Param.setCsrfToken("0123456789abcdef0123456789abcdef");
        // The token is copied when OCR starts; a capture started now carries the unknown token.
        WbOcrManager.getInstance().startOcr(RuntimeEnvironment.getApplication(), answer);
        // The capture fetched now belongs to the second start. Its refusal with 400104 goes to the
        // callback and the screen finishes.
        capture = AppHarness.openCapture().get();
        assertTrue(AppHarness.show(capture, AppHarness.frame(AppHarness.CARD, true), () -> answer.called));
        assertEquals("400104", answer.code);
        assertTrue(capture.isFinishing());
    }

    @Test
    public void cardWarningRejectsTheFrameWithItsMessage() {
        // With warnings rejected, a card whose multiWarning field is set is turned back with the
        // tip for a non-original card rather than answered.
        OcrOptions.getInstance().setRejectWarnings(true);
        Map<String, String> copy = frontOfCard();
        copy.put("multiWarning", "01000000");
        server.placeDocument(copy);
        AppHarness.Answer answer = new AppHarness.Answer();
        CaptureActivity capture = startFront(answer);
        assertTrue(AppHarness.show(capture, AppHarness.frame(AppHarness.CARD, true),
                () -> "身份验证未通过，请确保身份证为原件".equals(capture.getMaskView().getTipInfo())));
        assertFalse(answer.called);
    }

    @Test
    public void networkFailuresSpendTheRetryBudget() {
        server.placeDocument(frontOfCard());
        AppHarness.Answer answer = new AppHarness.Answer();
        CaptureActivity capture = startFront(answer);
        // With the server gone, each upload fails. Once the retries run out, the callback gets
        // 100101 and the tip shows the network message.
        server.stop();
        assertTrue(AppHarness.show(capture, AppHarness.frame(AppHarness.CARD, true), () -> answer.called));
        assertEquals("100101", answer.code);
        assertEquals("网络出小差啦", capture.getMaskView().getTipInfo());
    }
}
