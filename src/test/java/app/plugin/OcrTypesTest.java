/*
 * Checks each OCR type besides the ID front side against a local server that returns whatever
 * document is placed. Single-screen types go through read, which starts the type, shows a frame
 * until the shared Answer fires and returns its data. The two-side normal types instead feed two
 * captures to the screen they start and expect one combined result. The last test checks that the
 * guide screen needs consent before the camera opens.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.CheckBox;

import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.ResultOfBank;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.ResultOfDriverLicense;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.VehicleLicenseResult;
import com.tencent.cloud.huiyansdkocr.ui.CaptureActivity;
import com.tencent.cloud.huiyansdkocr.ui.OcrGuideActivity;
import com.ym.fxy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.kyc.check.OcrOptions;
import app.ocr.wbsdk.WbOcrManager;
import stubs.ocrserver.OcrServer;

@RunWith(RobolectricTestRunner.class)
public class OcrTypesTest {
    /**
     * One sharp card frame is built once and shared by every test that needs no special shape.
     */
    private static final byte[] CARD = AppHarness.frame(AppHarness.CARD, true);
    private OcrServer server;
    /**
     * One Answer per test instance; a test that reads twice must clear called between reads.
     */
    private final AppHarness.Answer answer = new AppHarness.Answer();

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.installCamera();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Arguments alternate key and value, for example place("a", "1", "b", "2") places {a=1, b=2}.
     * An odd count reads past the end of the array.
     */
    private void place(String... keysAndValues) {
        Map<String, String> document = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            document.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        server.placeDocument(document);
    }

    /** Starts the type, shows the frame to the camera screen that opens, and returns the result. */
    private Object read(WbOcrManager.OcrType type, byte[] frame) {
        CaptureActivity capture = (CaptureActivity) AppHarness.startOcr(type, answer);
        assertTrue(AppHarness.show(capture, frame, () -> answer.called));
        // Every read in this class expects code 0.
        assertEquals("0", answer.code);
        return answer.data;
    }

    @Test
    public void bankCard() {
        // Keeping images is what lets the bank result carry a photo source.
        OcrOptions.getInstance().setKeepImages(true);
        place("bankcardNo", "6222020200112233445", "bankcardName", "工商银行");
        ResultOfBank bank = (ResultOfBank) read(WbOcrManager.OcrType.WBOCRSDKTypeBankSide,
                AppHarness.frame(new Rect(180, 40, 410, 440), true));
        assertEquals("6222020200112233445", bank.bankcardNo);
        assertNotNull(bank.bankcardNoPhotoSrc);
    }

    @Test
    public void driverLicence() {
        place("address", "上海市浦东新区");
        assertEquals("上海市浦东新区", ((ResultOfDriverLicense) read(WbOcrManager.OcrType.WBOCRSDKTypeDriverLicenseSide, CARD)).address);
    }

    @Test
    public void vehicleLicenceFrontAndBackPages() {
        place("plateNo", "京A12345", "fileNumber", "110000123456");
        VehicleLicenseResult front = (VehicleLicenseResult) read(WbOcrManager.OcrType.WBOCRSDKTypeVehicleLicenseFrontSide, CARD);
        assertEquals("京A12345", front.plateNo);
        assertEquals("0", front.originalCode);
        // The front page fills only its own fields and code, so the back-page file number stays
        // null.
        assertNull(front.fileNumber);
        // Cleared so the second read waits for the back page's reply and not the front page's.
        answer.called = false;
        VehicleLicenseResult back = (VehicleLicenseResult) read(WbOcrManager.OcrType.WBOCRSDKTypeVehicleLicenseBackSide, CARD);
        assertEquals("110000123456", back.fileNumber);
        assertEquals("0", back.transcriptCode);
        assertNull(back.plateNo);
    }

    @Test
    public void idContinuousReadsBothSidesIntoOneResult() {
        place("name", "李四", "validDate", "20200101-20400101", "authority", "北京市公安局");
        EXIDCardResult card = (EXIDCardResult) read(WbOcrManager.OcrType.WBOCRSDKTypeContinus, CARD);
        // A continuous scan fills both sides into one result, with type 0 and a code of 0 for each
        // side.
        assertEquals(0, card.type);
        assertEquals("李四", card.name);
        assertEquals("北京市公安局", card.office);
        assertEquals("0", card.frontCode);
        assertEquals("0", card.backCode);
    }

    @Test
    public void idNormalGathersBothCapturesIntoTheSharedResult() {
        place("name", "王五", "validDate", "20200101-20400101");
        Activity edit = AppHarness.startOcr(WbOcrManager.OcrType.WBOCRSDKTypeNormal, answer);
        // Each capture supplies one side; both must come back before the Answer fires and the
        // screen finishes.
        AppHarness.captureForResult(edit, CARD);
        AppHarness.captureForResult(edit, CARD);
        assertTrue(answer.called);
        EXIDCardResult card = (EXIDCardResult) answer.data;
        assertEquals(0, card.type);
        assertEquals("王五", card.name);
        assertEquals("20200101-20400101", card.validDate);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void idNormalFailedSideEndsWithItsCode() {
        place("name", "王五");
        Activity edit = AppHarness.startOcr(WbOcrManager.OcrType.WBOCRSDKTypeNormal, answer);
        // The server stops after the screen starts, so the first side's upload fails. The Answer
        // gets 100101 and no data.
        server.stop();
        AppHarness.captureForResult(edit, CARD);
        assertEquals("100101", answer.code);
        assertNull(answer.data);
    }

    @Test
    public void vehicleNormalGathersBothPages() {
        place("plateNo", "沪B54321", "fileNumber", "310000654321");
        Activity vehicle = AppHarness.startOcr(WbOcrManager.OcrType.WBOCRSDKTypeVehicleLicenseNormal, answer);
        AppHarness.captureForResult(vehicle, CARD);
        AppHarness.captureForResult(vehicle, CARD);
        VehicleLicenseResult result = (VehicleLicenseResult) answer.data;
        assertEquals("沪B54321", result.plateNo);
        assertEquals("310000654321", result.fileNumber);
        assertEquals("0", result.originalCode);
        assertEquals("0", result.transcriptCode);
    }

    @Test
    public void guideAsksForConsentBeforeTheCapture() {
        // needAuth set to 1 puts the guide screen in front of the capture screen.
        server.setNeedAuth("1");
        Activity guide = AppHarness.startOcr(WbOcrManager.OcrType.WBOCRSDKTypeFrontSide, answer);
        assertEquals(OcrGuideActivity.class, guide.getClass());
        // Confirming before the box is ticked shows the consent tip and starts no screen.
        guide.findViewById(R.id.wb_guide_confirm).performClick();
        assertEquals(WbOcrManager.getInstance().getAuthTipText(), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((CheckBox) guide.findViewById(R.id.wb_guide_agree)).setChecked(true);
        guide.findViewById(R.id.wb_guide_confirm).performClick();
        CaptureActivity capture = AppHarness.openCapture().get();
        assertTrue(capture.isFrontSideMode());
    }
}
