/*
 * Runs card OCR on camera preview frames. Each frame passes a one-frame gate and is checked on the
 * handler thread by the native image refiner for blur, card edges and card size. After two good
 * frames in a row, the frame is saved as a JPEG and uploaded with a freshly generated key. The
 * constructor turns the manager's OCR type into sideMode, which picks one of four upload paths: ID
 * card, bank card, driver license or vehicle license. Each upload callback either delivers a
 * result through OcrResultCallback or calls onServerFailure, which reopens the gate or ends the
 * flow. setHandler must run before frames arrive.
 */
package ocr.preview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.cloud.huiyansdkocr.net.GetBankCardResultEn;
import com.tencent.cloud.huiyansdkocr.net.GetDriverLicenseResultEn;
import com.tencent.cloud.huiyansdkocr.net.GetIDCardResultEn;
import com.tencent.cloud.huiyansdkocr.net.GetVehicleLicenseResultEn;
import com.tencent.cloud.huiyansdkocr.net.Result;
import com.tencent.cloud.huiyansdkocr.net.VehicleLicenseNetResult;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.ResultOfBank;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.ResultOfDriverLicense;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.VehicleLicenseResult;
import com.tencent.cloud.huiyansdkocr.ui.component.PreviewMaskView;
import com.tencent.youtu.sdk.ocr.imagerefiner.jni.ImageRefinerNative;

import app.kyc.check.BankCardFramer;
import app.kyc.check.EventReporter;
import app.kyc.check.JsonDecryptor;
import app.kyc.check.KeyGenerator;
import app.kyc.check.NetworkUtils;
import app.kyc.check.OcrOptions;
import app.ocr.wbsdk.WbOcrManager;

import callback.OcrResultCallback;
import config.CoreConfig;
import ui.UiTaskRunner;
import net.HttpRequest;
import net.IdCardHttpCallback;
import log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PreviewOcrCapture implements Camera.PreviewCallback {
    private static final String TAG = PreviewOcrCapture.class.getSimpleName();
    static {
        // Runs once, when the class is first initialized, so the library is loaded before any
        // instance can reach the ImageRefinerNative calls in detectFrame.
        System.loadLibrary("YTImageRefiner");
    }
    /**
     * Worker handler that runs detectFrame and schedules the tip reset. It stays null until
     * setHandler, and until then the post in onPreviewFrame throws.
     */
    private Handler handler;
    private Context context;
    /**
     * Singleton for this context that supplies screen size, preview size and the framing rects.
     */
    private BankCardFramer rectProvider;
    /**
     * Minimum blur score a frame must reach to be checked for edges. initPreview takes it from the
     * ID-card or the bank-card settings.
     */
    private float blurThreshold;
    /**
     * Minimum ratio of detected card area to the zero-offset framing area before a frame counts as
     * good.
     */
    private float sizePercentThreshold;
    /**
     * Number of consecutive failures of one kind that raises that kind's tip. Tips fire only when
     * a counter equals this value, so each streak shows its tip once.
     */
    private int warnTriggerCount;
    /**
     * These three streak counters are each cleared when their own check passes.
     */
    private int blurFrameCount;
    private int edgeMissCount;
    private int sizeSmallCount;
    private double blurValue;
    private Point screenSize;
    /**
     * Preview size from rectProvider, set in setHandler. compressYuvToFile encodes frames with
     * these dimensions.
     */
    private Point previewSize;
    /**
     * JPEG of the latest front-side frame. The bank-card and driver-license paths also use it for
     * their only side.
     */
    private File faceSideFile;
    /**
     * JPEG of the latest back-side frame. It is only created outside the bank-card flow, so it is
     * null there.
     */
    private File nationSideFile;
    private int[] pointsBuffer;
    private File frontCropFile;
    private File backCropFile;
    private File bankCardFile;
    /**
     * Starts true so the first frame after the warm-up window is accepted. The gate rules are
     * described in onPreviewFrame.
     */
    private volatile boolean readyForFrame;
    /**
     * Frames checked since start, since the last side switch or since the last server failure. It
     * is used in logs and in the request event.
     */
    private volatile int frameIndex;
    private boolean preDetectStarted;
    private long preDetectStartMs;
    private long detectStartTimeMs;
    /**
     * Framing rect with zero offset. Its area is the denominator of the size ratio, while
     * previewCaptureRect, built with an offset, is what gets cropped.
     */
    private Rect screenRect;
    /**
     * Frames checked since the last PreDetectSucceed event. It is reported as that event's count
     * and then zeroed.
     */
    private volatile int detectCountSinceReport;
    private boolean isFrontSide;
    private PreviewMaskView previewMaskView;
    private String sideType;
    /**
     * 0 is ID card, 1 bank card, 2 driver license and 3 vehicle license, as mapped in the
     * constructor. detectFrame dispatches on it.
     */
    private int sideMode;
    private double framingArea;
    private Point[] detectedPoints;
    /**
     * Crop region passed to the native converter. It is computed on the first frame that has a
     * scan rect and then kept for the life of this object.
     */
    private Rect previewCaptureRect;
    /**
     * Marks the first preview callback so previewStartTimeMs is stamped once. The warm-up skip and
     * the total-time logs rely on that stamp.
     */
    private volatile boolean firstFrame;
    private long previewStartTimeMs;
    /**
     * Delay after which a shown tip may be replaced by another.
     */
    private int multiWarningDelayMs;
    /**
     * Sum of ID sides recognized: the front adds 1 and the back adds 2. In continuous mode, 3
     * means both sides are done.
     */
    private short sidesDone;
    /**
     * Consecutive frames that passed blur, edge and size checks. It reaches 2 before an upload
     * starts.
     */
    private volatile int continuousDetectCount;
    /**
     * Result shared by both sides in continuous mode. It is created lazily on the first successful
     * side.
     */
    private EXIDCardResult cachedResult;
    private OcrResultCallback callback;
    private long uploadStartTimeMs;
    private long responseTimeMs;
    /**
     * Network-failure retries left. It is replaced from the capture flag on the first checked
     * frame and decremented after each retried failure.
     */
    private volatile long uploadRetry;
    private long uploadCount;
    /**
     * Set by the HTTP callbacks between onStart and onFinish, and read through isUploading.
     */
    private volatile boolean uploading;
    private boolean isBankCard;
    /**
     * True while a new tip may be shown. It is cleared when a tip is shown and set back by
     * resetMultiWarningTask after multiWarningDelayMs.
     */
    private volatile boolean multiWarningReset;
    /**
     * Posted on handler by showTipInfo. It reopens the tip throttle once the delay has passed.
     */
    Runnable resetMultiWarningTask = new Runnable() {
        @Override
        public void run() {
            Logger.d(PreviewOcrCapture.TAG, "updatePreviewMaskView multiWarnings reset flag=false ");
            PreviewOcrCapture.this.multiWarningReset = true;
        }
    };

    /**
     * Sets defaults, maps the OCR type to sideMode, and then calls initPreview, which depends on
     * context and callback already being assigned.
     */
    public PreviewOcrCapture(Context context, OcrResultCallback ocrResultCallback, boolean isBankCard) {
        this.uploadCount = 0L;
        this.framingArea = 0.0d;
        this.previewCaptureRect = null;
        this.frameIndex = 0;
        this.detectCountSinceReport = 0;
        this.pointsBuffer = new int[8];
        this.preDetectStarted = false;
        this.readyForFrame = true;
        this.firstFrame = true;
        this.sidesDone = 0;
        this.uploadRetry = 1L;
        this.uploading = false;
        this.multiWarningReset = true;
        this.context = context;
        this.callback = ocrResultCallback;
        this.isBankCard = isBankCard;
        // Mapping example: a bank-side type fails all four ID checks and matches the bank check,
        // giving 1. A driver-license type gives 2, and every other unlisted type falls through to
        // 3.
        if (!WbOcrManager.OcrType.WBOCRSDKTypeNormal.equals(WbOcrManager.getInstance().getOcrType()) && !WbOcrManager.OcrType.WBOCRSDKTypeContinus.equals(WbOcrManager.getInstance().getOcrType()) && !WbOcrManager.OcrType.WBOCRSDKTypeFrontSide.equals(WbOcrManager.getInstance().getOcrType()) && !WbOcrManager.OcrType.WBOCRSDKTypeBackSide.equals(WbOcrManager.getInstance().getOcrType())) {
            if (WbOcrManager.OcrType.WBOCRSDKTypeBankSide.equals(WbOcrManager.getInstance().getOcrType())) {
                this.sideMode = 1;
            } else {
                this.sideMode = WbOcrManager.OcrType.WBOCRSDKTypeDriverLicenseSide.equals(WbOcrManager.getInstance().getOcrType()) ? 2 : 3;
            }
        } else {
            // Normal, continuous, front-only and back-only ID types all share the ID-card upload
            // path.
            this.sideMode = 0;
        }
        initPreview();
    }

    /**
     * Writes one preview frame to the file as a JPEG at quality 90. Returns false on a file or
     * write error, and callers then reopen the frame gate.
     */
    private boolean compressYuvToFile(byte[] yuvData, File file) {
        long startMs = System.currentTimeMillis();
        int width = this.previewSize.x;
        int height = this.previewSize.y;
        // Bank-card frames are turned a quarter turn before encoding, so width and height swap.
        // For example, a 1280x720 preview is written as 720x1280.
        if (this.isBankCard) {
            long rotateStartMs = System.currentTimeMillis();
            yuvData = rotateYuv90(yuvData, width, height);
            Logger.d("vvi", "rotate YUV" + (System.currentTimeMillis() - rotateStartMs));
            width = this.previewSize.y;
            height = this.previewSize.x;
        }
        Rect rect = new Rect(0, 0, width, height);
        // Null strides mean each row is exactly width bytes, so the buffer must hold
        // width*height*3/2 bytes of NV21 data.
        YuvImage yuvImage = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            yuvImage.compressToJpeg(rect, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
        Logger.d(TAG, " getBitMapFile wehttp[" + (file.length() / 1024) + "KB]:" + (System.currentTimeMillis() - startMs));
        return true;
    }

    /**
     * Uploads the saved vehicle-license image under a fresh key. The decrypted reply goes to
     * notifyVehicleResult on code "0", and to onServerFailure otherwise.
     */
    private void uploadVehicleLicense(File file) {
        this.uploadStartTimeMs = System.currentTimeMillis();
        String generatedKey = KeyGenerator.generate();
        // generate is called a second time only when the first call returns null or an empty
        // string.
        final String aesKey = TextUtils.isEmpty(generatedKey) ? KeyGenerator.generate() : generatedKey;
        String encryptedKey = null;
        try {
            // If encrypting the key throws, encryptedKey stays null and the request is still sent
            // with that null.
            encryptedKey = NetworkUtils.encryptWithPublicKey(aesKey.getBytes("utf8"));
            Logger.d(TAG, "get enAESKey:" + encryptedKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        // Records the side set by processVehicleLicenseFrame, "1" for front or "2" for back, in
        // CoreConfig before the request goes out.
        CoreConfig.setSideType(this.sideType);
        int timeout;
        try {
            // A capture timeout that is null or not an integer falls back to 5000.
            timeout = Integer.parseInt(WbOcrManager.getInstance().getCaptureTimeout());
        } catch (Exception e2) {
            e2.printStackTrace();
            timeout = 5000;
        }
        Logger.d(TAG, "getVehicleLicenseInfoEn 连接超时时间为=" + timeout);
        // The order tag is the session id followed directly by the order number, with no
        // separator.
        GetVehicleLicenseResultEn.requestExec(WbOcrManager.getInstance().getHttpClient(), "vehiclelicenseocrapp/uploadEn?Tag_orderNo=" + CoreConfig.getSessionId() + CoreConfig.getOrderNo(), timeout, aesKey, encryptedKey, file.getAbsolutePath(), new HttpRequest.HttpCallback<GetVehicleLicenseResultEn.GetVehicleLicenseResultResponseEn>() {
            @Override
            public void onStart(HttpRequest httpRequest) {
                PreviewOcrCapture.this.uploading = true;
            }

            @Override
            public void onFinish() {
                PreviewOcrCapture.this.uploading = false;
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, GetVehicleLicenseResultEn.GetVehicleLicenseResultResponseEn response) {
                String retry;
                PreviewOcrCapture.this.responseTimeMs = System.currentTimeMillis();
                Logger.d(PreviewOcrCapture.TAG, "网络返回数据时刻耗时：" + (PreviewOcrCapture.this.responseTimeMs - PreviewOcrCapture.this.uploadStartTimeMs));
                // Null response or empty enMsg retries with "1". An exception while decrypting or
                // handling exits with "0". Code "0" delivers the result, and any other code uses
                // the server's retry value, or "1" when it is empty.
                if (response != null) {
                    if (!TextUtils.isEmpty(response.enMsg)) {
                        Logger.d(PreviewOcrCapture.TAG, "getVehicleLicenseInfoEn Result begin");
                        String enMsg = response.enMsg;
                        try {
                            VehicleLicenseNetResult result = JsonDecryptor.getInstance().decrypt(enMsg, VehicleLicenseNetResult.class, aesKey);
                            Logger.d(PreviewOcrCapture.TAG, "getVehicleLicenseInfoEn result=" + result.toString());
                            if ("0".equals(result.code)) {
                                Properties properties = new Properties();
                                properties.put("orderNo", result.orderNo);
                                properties.put("ocrId", result.ocrId);
                                EventReporter.getInstance().report(null, "RecognizeSucceed", null, properties);
                                PreviewOcrCapture.this.notifyVehicleResult(response, result);
                            } else {
                                Logger.d(PreviewOcrCapture.TAG, "getVehicleLicenseInfoEn.code is " + result.code);
                                Logger.d(PreviewOcrCapture.TAG, "getVehicleLicenseInfoEn result is null");
                                String code = result.code;
                                String msg = result.msg;
                                if (TextUtils.isEmpty(code)) {
                                    // An empty code or msg from the server is replaced by a fixed
                                    // value, so the failure event and the tip always have text.
                                    code = "-30000";
                                }
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "vehicle msg null";
                                }
                                EventReporter.getInstance().report(null, "RecognizeFailed", "code=" + code + " msg=" + msg, null);
                                if (TextUtils.isEmpty(result.retry)) {
                                    retry = "1";
                                } else {
                                    retry = result.retry;
                                }
                                PreviewOcrCapture.this.onServerFailure(retry, code, msg, null);
                            }
                        } catch (Exception e22) {
                            e22.printStackTrace();
                            EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=300101 msg=不合法请求(300102)", null);
                            PreviewOcrCapture.this.onServerFailure("0", "300101", "不合法请求(300102)", null);
                        }
                    } else {
                        Logger.d(PreviewOcrCapture.TAG, "getVehicleLicenseInfoEn.enMsg is null");
                        String errorMsg = "不合法请求(code=" + response.code + ")";
                        EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=300101 msg=" + errorMsg, null);
                        PreviewOcrCapture.this.onServerFailure("1", "300101", errorMsg, null);
                    }
                } else {
                    Logger.w(PreviewOcrCapture.TAG, "getVehicleLicenseInfoEn baseResponse is null！");
                    EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=-30000 msg=vehicle response null", null);
                    PreviewOcrCapture.this.onServerFailure("1", "-30000", "vehicle response null", null);
                }
            }

            @Override
            public void onFailed(HttpRequest httpRequest, HttpRequest.ErrorType errorType, int code, String msg, IOException iOException) {
                Properties properties = new Properties();
                properties.put("type", "vehicleLicense");
                EventReporter.getInstance().report(null, "ocrservice_upload_network_fail", "code=" + code + " msg=" + msg + " errType=" + errorType, properties);
                PreviewOcrCapture.this.responseTimeMs = System.currentTimeMillis();
                Logger.d(PreviewOcrCapture.TAG, "网络返回数据时刻耗时：" + (PreviewOcrCapture.this.responseTimeMs - PreviewOcrCapture.this.uploadStartTimeMs));
                // Example with uploadRetry at 1: the first network failure retries and drops the
                // count to 0, and the next failure exits. The retry event logs the count before
                // the decrement.
                if (PreviewOcrCapture.this.uploadRetry > 0 && !PreviewOcrCapture.this.callback.isCancelled()) {
                    PreviewOcrCapture.this.onServerFailure("1", "100101", "网络出小差啦", null);
                    EventReporter.getInstance().report(null, "ocrservice_upload_network_fail_retry", "uploadRetry=" + PreviewOcrCapture.this.uploadRetry, null);
                    PreviewOcrCapture.this.uploadRetry--;
                    return;
                }
                PreviewOcrCapture.this.onServerFailure("0", "100101", "网络出小差啦", null);
            }
        });
    }

    /**
     * Shows a tip on the mask view, throttled so that a shown tip stays up for at least
     * multiWarningDelayMs.
     */
    private void showTipInfo(final String tip) {
        Logger.d(TAG, "previewMaskView updatePreviewMaskView multiWarnings" + tip);
        // Nothing happens when the same tip is already showing, or while an earlier tip's delay is
        // still running.
        if (!this.previewMaskView.getTipInfo().equals(tip) && this.multiWarningReset) {
            UiTaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    Logger.d(PreviewOcrCapture.TAG, "updatePreviewMaskView multiWarnings true ");
                    // The flag is cleared on the UI thread. The reset is scheduled on handler, so
                    // with no handler the flag stays false and every later tip is suppressed.
                    PreviewOcrCapture.this.multiWarningReset = false;
                    PreviewOcrCapture.this.previewMaskView.setTipInfo(tip);
                    if (PreviewOcrCapture.this.handler != null) {
                        PreviewOcrCapture.this.handler.postDelayed(PreviewOcrCapture.this.resetMultiWarningTask, PreviewOcrCapture.this.multiWarningDelayMs);
                    }
                }
            });
        }
    }

    /**
     * The driver license has one side, stored in the face-side file. If encoding fails, the gate
     * reopens so the next frame can be tried.
     */
    private void processDriverLicenseFrame(byte[] yuvData) {
        if (compressYuvToFile(yuvData, this.faceSideFile)) {
            uploadDriverLicense(this.faceSideFile);
        } else {
            resetPendingFrame();
        }
    }

    /**
     * Rotates an NV21 frame a quarter turn clockwise into a new buffer of width*height*3/2 bytes,
     * whose image is height wide and width tall. Width and height are expected to be even, as NV21
     * needs.
     */
    private byte[] rotateYuv90(byte[] yuvData, int width, int height) {
        int ySize = width * height;
        int index = ySize * 3 / 2;
        byte[] rotated = new byte[index];
        int pos = 0;
        // Each source luma column, read bottom to top, becomes one output row. For example, a 2x2
        // block with rows [a b] and [c d] becomes rows [c a] and [d b].
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                rotated[pos] = yuvData[y * width + x];
                pos++;
            }
        }
        // the interleaved chroma plane is written from the end backwards
        index--;
        // Works through chroma pair columns from the right, and each V/U pair keeps its byte
        // order. For a 4x4 frame, with chroma at bytes 16 to 23, the output chroma is source bytes
        // 20,21,16,17,22,23,18,19: each pair column read bottom to top becomes a row, as with
        // luma.
        for (int x = width - 1; x > 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                int rowStart = y * width + ySize;
                rotated[index] = yuvData[rowStart + x];
                index--;
                rotated[index] = yuvData[rowStart + (x - 1)];
                index--;
            }
        }
        return rotated;
    }

    /**
     * Uses the same key, timeout and outcome handling as the vehicle path, but sets no side type
     * and sends success to notifyDriverResult.
     */
    private void uploadDriverLicense(File file) {
        this.uploadStartTimeMs = System.currentTimeMillis();
        String generatedKey = KeyGenerator.generate();
        final String aesKey = TextUtils.isEmpty(generatedKey) ? KeyGenerator.generate() : generatedKey;
        String encryptedKey = null;
        try {
            encryptedKey = NetworkUtils.encryptWithPublicKey(aesKey.getBytes("utf8"));
            Logger.d(TAG, "get enAESKey:" + encryptedKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        int timeout;
        try {
            // A capture timeout that is null or not an integer falls back to 5000.
            timeout = Integer.parseInt(WbOcrManager.getInstance().getCaptureTimeout());
        } catch (Exception e2) {
            e2.printStackTrace();
            timeout = 5000;
        }
        Logger.d(TAG, "getDriverLicenseInfoEn 连接超时时间为=" + timeout);
        GetDriverLicenseResultEn.requestExec(WbOcrManager.getInstance().getHttpClient(), "driverlicenseocrapp/uploadEn?Tag_orderNo=" + CoreConfig.getSessionId() + CoreConfig.getOrderNo(), timeout, aesKey, encryptedKey, file.getAbsolutePath(), new HttpRequest.HttpCallback<GetDriverLicenseResultEn.GetDriverLicenseResultResponseEn>() {
            @Override
            public void onStart(HttpRequest httpRequest) {
                PreviewOcrCapture.this.uploading = true;
            }

            @Override
            public void onFinish() {
                PreviewOcrCapture.this.uploading = false;
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, GetDriverLicenseResultEn.GetDriverLicenseResultResponseEn response) {
                String code;
                PreviewOcrCapture.this.responseTimeMs = System.currentTimeMillis();
                if (response != null) {
                    PreviewOcrCapture.this.responseTimeMs = System.currentTimeMillis();
                    Logger.d(PreviewOcrCapture.TAG, "网络返回数据时刻耗时：" + (PreviewOcrCapture.this.responseTimeMs - PreviewOcrCapture.this.uploadStartTimeMs));
                    if (!TextUtils.isEmpty(response.enMsg)) {
                        Logger.d(PreviewOcrCapture.TAG, "getDriverLicenseInfoEn Result begin");
                        String enMsg = response.enMsg;
                        try {
                            ResultOfDriverLicense resultOfDriverLicense = JsonDecryptor.getInstance().decrypt(enMsg, ResultOfDriverLicense.class, aesKey);
                            Logger.d(PreviewOcrCapture.TAG, "getDriverLicenseInfoEn result=" + resultOfDriverLicense.address);
                            if ("0".equals(resultOfDriverLicense.code)) {
                                Properties properties = new Properties();
                                properties.put("orderNo", resultOfDriverLicense.orderNo);
                                properties.put("ocrId", resultOfDriverLicense.ocrId);
                                EventReporter.getInstance().report(null, "RecognizeSucceed", null, properties);
                                PreviewOcrCapture.this.notifyDriverResult(resultOfDriverLicense);
                            } else {
                                Logger.d(PreviewOcrCapture.TAG, "getDriverLicenseInfoEn.code is " + resultOfDriverLicense.code);
                                String resultCode = resultOfDriverLicense.code;
                                String msg = resultOfDriverLicense.msg;
                                if (TextUtils.isEmpty(resultCode)) {
                                    code = "-30000";
                                } else {
                                    code = resultCode;
                                }
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "driver enMsg code null";
                                }
                                EventReporter.getInstance().report(null, "RecognizeFailed", "code=" + code + " msg=" + msg, null);
                                // The server's retry value decides between another attempt ("1")
                                // and exit. An empty value counts as "1".
                                if (!TextUtils.isEmpty(resultOfDriverLicense.retry)) {
                                    PreviewOcrCapture.this.onServerFailure(resultOfDriverLicense.retry, code, msg, null);
                                } else {
                                    PreviewOcrCapture.this.onServerFailure("1", code, msg, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=300101 msg=不合法请求(300102)", null);
                            PreviewOcrCapture.this.onServerFailure("0", "300101", "不合法请求(300102)", null);
                        }
                    } else {
                        Logger.d(PreviewOcrCapture.TAG, "getDriverLicenseInfoEn.enMsg is null");
                        String errorMsg = "不合法请求(" + response.code + ")";
                        EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=300101 msg=" + errorMsg, null);
                        PreviewOcrCapture.this.onServerFailure("1", "300101", errorMsg, null);
                    }
                } else {
                    Logger.error(PreviewOcrCapture.TAG, "内部服务异常");
                    EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=-30000 msg=driver response null", null);
                    PreviewOcrCapture.this.onServerFailure("1", "-30000", "driver response null", null);
                }
            }

            @Override
            public void onFailed(HttpRequest httpRequest, HttpRequest.ErrorType errorType, int code, String msg, IOException iOException) {
                Properties properties = new Properties();
                properties.put("type", "driverLicense");
                EventReporter.getInstance().report(null, "ocrservice_upload_network_fail", "code=" + code + " msg=" + msg + " errType=" + errorType, properties);
                // Network failures retry while uploadRetry is above zero and the callback is not
                // cancelled. The count drops after each retry.
                if (PreviewOcrCapture.this.uploadRetry > 0 && !PreviewOcrCapture.this.callback.isCancelled()) {
                    PreviewOcrCapture.this.onServerFailure("1", "100101", "网络出小差啦", null);
                    EventReporter.getInstance().report(null, "ocrservice_upload_network_fail_retry", "uploadRetry=" + PreviewOcrCapture.this.uploadRetry, null);
                    PreviewOcrCapture.this.uploadRetry--;
                    return;
                }
                PreviewOcrCapture.this.onServerFailure("0", "100101", "网络出小差啦", null);
            }
        });
    }

    /**
     * Front and back frames are written to separate files, so each side's last image stays
     * available for the result paths.
     */
    private void processIdCardFrame(byte[] yuvData) {
        if (this.isFrontSide) {
            if (compressYuvToFile(yuvData, this.faceSideFile)) {
                uploadIdCard(this.faceSideFile);
            } else {
                resetPendingFrame();
            }
        } else if (compressYuvToFile(yuvData, this.nationSideFile)) {
            uploadIdCard(this.nationSideFile);
        } else {
            resetPendingFrame();
        }
    }

    /**
     * Uploads the saved bank-card image under a fresh key. Success goes to notifyBankResult, and
     * the failure handling matches the other upload paths.
     */
    private void uploadBankCard(final File file) {
        this.uploadStartTimeMs = System.currentTimeMillis();
        String generatedKey = KeyGenerator.generate();
        final String aesKey = TextUtils.isEmpty(generatedKey) ? KeyGenerator.generate() : generatedKey;
        String encryptedKey = null;
        try {
            encryptedKey = NetworkUtils.encryptWithPublicKey(aesKey.getBytes("utf8"));
            Logger.d(TAG, "get enAESKey:" + encryptedKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        int timeout;
        try {
            // A capture timeout that is null or not an integer falls back to 5000.
            timeout = Integer.parseInt(WbOcrManager.getInstance().getCaptureTimeout());
        } catch (Exception e2) {
            e2.printStackTrace();
            timeout = 5000;
        }
        Logger.d(TAG, "getBankCardInfoEn 连接超时时间为=" + timeout);
        GetBankCardResultEn.requestExec(WbOcrManager.getInstance().getHttpClient(), "bankcardocrapp/uploadEn?Tag_orderNo=" + CoreConfig.getSessionId() + CoreConfig.getOrderNo(), timeout, aesKey, encryptedKey, file.getAbsolutePath(), new HttpRequest.HttpCallback<GetBankCardResultEn.GetBankCardResultEnResponse>() {
            @Override
            public void onStart(HttpRequest httpRequest) {
                PreviewOcrCapture.this.uploading = true;
            }

            @Override
            public void onFinish() {
                PreviewOcrCapture.this.uploading = false;
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, GetBankCardResultEn.GetBankCardResultEnResponse getBankCardResultEnResponse) {
                String code;
                PreviewOcrCapture.this.responseTimeMs = System.currentTimeMillis();
                Logger.d(PreviewOcrCapture.TAG, "GetBankCardResultEn onSuccess");
                if (getBankCardResultEnResponse != null) {
                    if (!TextUtils.isEmpty(getBankCardResultEnResponse.enMsg)) {
                        Logger.d(PreviewOcrCapture.TAG, "GetBankCardResultEn Result begin");
                        String enMsg = getBankCardResultEnResponse.enMsg;
                        try {
                            ResultOfBank resultOfBank = JsonDecryptor.getInstance().decrypt(enMsg, ResultOfBank.class, aesKey);
                            Logger.d(PreviewOcrCapture.TAG, "GetBankCardResultEn result=" + resultOfBank.bankcardNo);
                            if ("0".equals(resultOfBank.code)) {
                                Properties properties = new Properties();
                                properties.put("orderNo", resultOfBank.orderNo);
                                properties.put("ocrId", resultOfBank.ocrId);
                                EventReporter.getInstance().report(null, "RecognizeSucceed", null, properties);
                                Logger.d(PreviewOcrCapture.TAG, "卡号 is " + resultOfBank.bankcardNo);
                                Logger.d(PreviewOcrCapture.TAG, "卡名 is " + resultOfBank.bankcardName);
                                Logger.d(PreviewOcrCapture.TAG, "卡类型 is " + resultOfBank.bankcardType);
                                Logger.d(PreviewOcrCapture.TAG, "卡信息 is " + resultOfBank.bankcardInfo);
                                PreviewOcrCapture.this.notifyBankResult(resultOfBank);
                            } else {
                                Logger.d(PreviewOcrCapture.TAG, "GetBankCardResultEn.code is " + resultOfBank.code);
                                String resultCode = resultOfBank.code;
                                String msg = resultOfBank.msg;
                                if (TextUtils.isEmpty(resultCode)) {
                                    code = "-30000";
                                } else {
                                    code = resultCode;
                                }
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "bankcard msg null";
                                }
                                EventReporter.getInstance().report(null, "RecognizeFailed", "code=" + code + " msg=" + msg, null);
                                if (!TextUtils.isEmpty(resultOfBank.retry)) {
                                    PreviewOcrCapture.this.onServerFailure(resultOfBank.retry, code, msg, null);
                                } else {
                                    Logger.d(PreviewOcrCapture.TAG, "onFinish result.retry ----");
                                    PreviewOcrCapture.this.onServerFailure("1", code, msg, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=300101 msg=不合法请求(300102)", null);
                            PreviewOcrCapture.this.onServerFailure("0", "300101", "不合法请求(300102)", null);
                        }
                    } else {
                        Logger.d(PreviewOcrCapture.TAG, "GetBankCardResultEn.enMsg is null");
                        String errorMsg = "不合法请求(" + getBankCardResultEnResponse.code + ")";
                        EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=300101 msg=" + errorMsg, null);
                        PreviewOcrCapture.this.onServerFailure("1", "300101", errorMsg, null);
                    }
                } else {
                    Logger.error(PreviewOcrCapture.TAG, "GetBankCardResultEn is null！");
                    EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=-30000 msg=bankcard response null", null);
                    PreviewOcrCapture.this.onServerFailure("1", "-30000", "bankcard response null", null);
                }
            }

            @Override
            public void onFailed(HttpRequest httpRequest, HttpRequest.ErrorType errorType, int code, String msg, IOException iOException) {
                Properties properties = new Properties();
                properties.put("type", "bankcard");
                EventReporter.getInstance().report(null, "ocrservice_upload_network_fail", "code=" + code + " msg=" + msg + " errType=" + errorType, properties);
                Logger.w(PreviewOcrCapture.TAG, "onFinish onFailed");
                // Same countdown as the other paths with the test reversed: no retries left, or a
                // cancelled callback, exits with "0".
                if (PreviewOcrCapture.this.uploadRetry <= 0 || PreviewOcrCapture.this.callback.isCancelled()) {
                    PreviewOcrCapture.this.onServerFailure("0", "100101", "网络出小差啦", null);
                    return;
                }
                PreviewOcrCapture.this.onServerFailure("1", "100101", "网络出小差啦", null);
                EventReporter.getInstance().report(null, "ocrservice_upload_network_fail_retry", "uploadRetry=" + PreviewOcrCapture.this.uploadRetry, null);
                PreviewOcrCapture.this.uploadRetry--;
            }
        });
    }

    private void processVehicleLicenseFrame(byte[] yuvData) {
        // The side code is set before encoding, so uploadVehicleLicense always sees the side of
        // the frame it sends.
        this.sideType = this.isFrontSide ? "1" : "2";
        if (this.isFrontSide) {
            if (compressYuvToFile(yuvData, this.faceSideFile)) {
                uploadVehicleLicense(this.faceSideFile);
            } else {
                resetPendingFrame();
            }
        } else if (compressYuvToFile(yuvData, this.nationSideFile)) {
            uploadVehicleLicense(this.nationSideFile);
        } else {
            resetPendingFrame();
        }
    }

    /**
     * Reads the side and mask view from the callback and creates the working JPEG files under
     * filesDir/ocr/. It then loads thresholds, warn count and tip delay from the manager.
     */
    private void initPreview() {
        this.isFrontSide = this.callback.isFrontSideMode();
        this.previewMaskView = this.callback.getMaskView();
        String dir = this.context.getFilesDir().getAbsolutePath() + "/ocr/";
        File file = new File(dir);
        // Directory and file creation failures are only printed. A later write failure in
        // compressYuvToFile then just reopens the gate for the next frame.
        if (!file.exists()) {
            file.mkdirs();
        }
        this.faceSideFile = new File(dir + "face_side.jpg");
        if (!this.faceSideFile.exists()) {
            try {
                this.faceSideFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.frontCropFile = new File(dir + "front_crop.jpg");
        if (!this.frontCropFile.exists()) {
            try {
                this.frontCropFile.createNewFile();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // The screen size is only logged. The preview size is read later, in setHandler.
        this.rectProvider = BankCardFramer.getInstance(this.context);
        this.screenSize = this.rectProvider.getScreenSize();
        // ID-type flows need back-side files and the ID thresholds. The bank flow needs only the
        // number-crop file and the bank thresholds.
        if (!this.isBankCard) {
            this.nationSideFile = new File(dir + "nation_side.jpg");
            if (!this.nationSideFile.exists()) {
                try {
                    this.nationSideFile.createNewFile();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            this.backCropFile = new File(dir + "back_crop.jpg");
            if (!this.backCropFile.exists()) {
                try {
                    this.backCropFile.createNewFile();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            this.blurThreshold = WbOcrManager.getInstance().getIdCardBlurThreshold();
            this.sizePercentThreshold = WbOcrManager.getInstance().getIdCardSizeThreshold();
        } else {
            this.blurThreshold = WbOcrManager.getInstance().getBankCardBlurThreshold();
            this.sizePercentThreshold = WbOcrManager.getInstance().getBankCardSizeThreshold();
            this.bankCardFile = new File(dir + "bankcard_no.jpg");
            if (!this.bankCardFile.exists()) {
                try {
                    this.bankCardFile.createNewFile();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
        Logger.d(TAG, "onPreviewCallbak模糊度 blurThreshold=" + this.blurThreshold);
        Logger.d(TAG, "onPreviewCallbak sizePercentThreshold=" + this.sizePercentThreshold);
        this.warnTriggerCount = WbOcrManager.getInstance().getWarnTriggerCount();
        this.multiWarningDelayMs = WbOcrManager.getInstance().getMultiWarningDelayMs();
        this.uploading = false;
    }

    /**
     * Reopens the one-frame gate so onPreviewFrame accepts the next frame. It is called on every
     * path that ends a frame without starting an upload.
     */
    private void resetPendingFrame() {
        this.readyForFrame = true;
    }

    /**
     * Runs after the first side succeeds in continuous mode. It resets frame numbering, reopens
     * the gate, flips the expected side, and updates the mask and callback.
     */
    private void switchSide() {
        this.frameIndex = 0;
        this.readyForFrame = true;
        this.isFrontSide = !this.isFrontSide;
        this.previewMaskView.setShouldFront(this.isFrontSide);
        this.callback.onSideSwitched();
    }

    /**
     * Returns the failure message at the position of the first '1' at or after index, recursing
     * one character at a time. For example, "00100000" from index 0 returns
     * getFailureMessages()[2]. The string must contain a '1' at or after index, or charAt throws
     * past its end.
     */
    private String getWarningMessage(String warnings, int index) {
        if ('1' == warnings.charAt(index)) {
            return WbOcrManager.getInstance().getFailureMessages()[index];
        }
        return getWarningMessage(warnings, index + 1);
    }

    /**
     * Wraps a successful vehicle-license reply in the public result type and delivers it. The ocr
     * id is persisted only when the reply belongs to the current order.
     */
    private void notifyVehicleResult(GetVehicleLicenseResultEn.GetVehicleLicenseResultResponseEn response, VehicleLicenseNetResult vehicleLicenseNetResult) {
        VehicleLicenseResult vehicleLicenseResult = new VehicleLicenseResult();
        if (vehicleLicenseNetResult.orderNo.equals(CoreConfig.getOrderNo())) {
            saveOcrId(vehicleLicenseNetResult.ocrId);
        }
        copyVehicleFields(vehicleLicenseResult, vehicleLicenseNetResult);
        // Side "1" fills the original fields and the face-side image. Any other value fills the
        // transcript fields and the nation-side image.
        if (vehicleLicenseNetResult.vehicleLicenseSide.equals("1")) {
            if (OcrOptions.getInstance().isKeepImages()) {
                vehicleLicenseResult.originalImageSrc = this.faceSideFile.getAbsolutePath();
            }
            vehicleLicenseResult.originalCode = vehicleLicenseNetResult.code;
            vehicleLicenseResult.originalMsg = vehicleLicenseNetResult.msg;
        } else {
            if (OcrOptions.getInstance().isKeepImages()) {
                vehicleLicenseResult.transcriptImageSrc = this.nationSideFile.getAbsolutePath();
            }
            vehicleLicenseResult.transcriptCode = vehicleLicenseNetResult.code;
            vehicleLicenseResult.transcriptMsg = vehicleLicenseNetResult.msg;
        }
        if (this.callback != null) {
            this.callback.onResult(vehicleLicenseNetResult.code, vehicleLicenseNetResult.msg, vehicleLicenseResult);
        }
        // Elapsed time is measured from the first preview frame, not from the upload.
        Logger.d(TAG, "总共耗时:" + (System.currentTimeMillis() - this.previewStartTimeMs));
    }

    /**
     * The number crop comes back Base64 encoded in the default alphabet. It
     * is saved as a JPEG at quality 90, and its path is set only while images are kept.
     */
    private void notifyBankResult(ResultOfBank resultOfBank) {
        if (OcrOptions.getInstance().isKeepImages()) {
            resultOfBank.bankcardFullPhotoSrc = this.faceSideFile.getAbsolutePath();
        }
        String bankcardNoPhoto = resultOfBank.bankcardNoPhoto;
        if (bankcardNoPhoto != null) {
            // A malformed Base64 string throws here, outside the try. The exception reaches
            // uploadBankCard's catch, which ends the flow.
            byte[] decoded = Base64.decode(bankcardNoPhoto, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
            // If the bytes are not an image, bitmap is null and compress throws inside this try.
            // The path is then left unset and the result is still delivered.
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(this.bankCardFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                if (OcrOptions.getInstance().isKeepImages()) {
                    resultOfBank.bankcardNoPhotoSrc = this.bankCardFile.getAbsolutePath();
                }
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.d(TAG, "ResultOfBank=" + resultOfBank.toString());
        if (this.callback != null) {
            this.callback.onResult(resultOfBank.code, resultOfBank.msg, resultOfBank);
        }
    }

    /**
     * Adds the face-side image path when images are kept, then hands the decrypted driver-license
     * result to the callback unchanged.
     */
    private void notifyDriverResult(ResultOfDriverLicense resultOfDriverLicense) {
        Logger.d(TAG, "驾驶证 is " + resultOfDriverLicense.toString());
        if (OcrOptions.getInstance().isKeepImages()) {
            resultOfDriverLicense.imageSrc = this.faceSideFile.getAbsolutePath();
        }
        if (this.callback != null) {
            this.callback.onResult(resultOfDriverLicense.code, resultOfDriverLicense.msg, resultOfDriverLicense);
        }
    }

    /**
     * Copies only the fields of the reported side: "1" takes the front-page fields and anything
     * else the back-page fields. orderNo, ocrId, sign and retry are copied in both cases.
     */
    private void copyVehicleFields(VehicleLicenseResult vehicleLicenseResult, VehicleLicenseNetResult vehicleLicenseNetResult) {
        if (vehicleLicenseNetResult.vehicleLicenseSide.equals("1")) {
            vehicleLicenseResult.orderNo = vehicleLicenseNetResult.orderNo;
            vehicleLicenseResult.ocrId = vehicleLicenseNetResult.ocrId;
            vehicleLicenseResult.sign = vehicleLicenseNetResult.sign;
            vehicleLicenseResult.plateNo = vehicleLicenseNetResult.plateNo;
            vehicleLicenseResult.vehicleType = vehicleLicenseNetResult.vehicleType;
            vehicleLicenseResult.owner = vehicleLicenseNetResult.owner;
            vehicleLicenseResult.address = vehicleLicenseNetResult.address;
            vehicleLicenseResult.useCharacter = vehicleLicenseNetResult.useCharacter;
            vehicleLicenseResult.model = vehicleLicenseNetResult.model;
            vehicleLicenseResult.vin = vehicleLicenseNetResult.vin;
            vehicleLicenseResult.engineNo = vehicleLicenseNetResult.engineNo;
            vehicleLicenseResult.registeDate = vehicleLicenseNetResult.registeDate;
            vehicleLicenseResult.issueDate = vehicleLicenseNetResult.issueDate;
            vehicleLicenseResult.licenseStamp = vehicleLicenseNetResult.licenseStamp;
        } else {
            vehicleLicenseResult.orderNo = vehicleLicenseNetResult.orderNo;
            vehicleLicenseResult.ocrId = vehicleLicenseNetResult.ocrId;
            vehicleLicenseResult.sign = vehicleLicenseNetResult.sign;
            vehicleLicenseResult.authorizedCarryCapacity = vehicleLicenseNetResult.authorizedCarryCapacity;
            vehicleLicenseResult.authorizedLoadQuality = vehicleLicenseNetResult.authorizedLoadQuality;
            vehicleLicenseResult.fileNumber = vehicleLicenseNetResult.fileNumber;
            vehicleLicenseResult.total = vehicleLicenseNetResult.total;
            vehicleLicenseResult.inspectionRecord = vehicleLicenseNetResult.inspectionRecord;
            vehicleLicenseResult.externalDimensions = vehicleLicenseNetResult.externalDimensions;
            vehicleLicenseResult.totalQuasiTractionMass = vehicleLicenseNetResult.totalQuasiTractionMass;
            vehicleLicenseResult.curbWeright = vehicleLicenseNetResult.curbWeright;
            vehicleLicenseResult.licensePlateNum = vehicleLicenseNetResult.licensePlateNum;
        }
        vehicleLicenseResult.retry = vehicleLicenseNetResult.retry;
    }

    /**
     * Uploads one ID side, passing isFrontSide so the request carries the side. A success fills
     * that side's fields and either delivers the result or, in continuous mode, switches to the
     * other side.
     */
    private void uploadIdCard(File file) {
        this.uploadStartTimeMs = System.currentTimeMillis();
        String generatedKey = KeyGenerator.generate();
        final String aesKey = TextUtils.isEmpty(generatedKey) ? KeyGenerator.generate() : generatedKey;
        String encryptedKey = null;
        try {
            encryptedKey = NetworkUtils.encryptWithPublicKey(aesKey.getBytes("utf8"));
            Logger.d(TAG, "get enAESKey:" + encryptedKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        Logger.d(TAG, "before GetIDCardResultEn 连接超时时间为=" + WbOcrManager.getInstance().getCaptureTimeout());
        int timeout;
        try {
            timeout = Integer.parseInt(WbOcrManager.getInstance().getCaptureTimeout());
        } catch (Exception e2) {
            e2.printStackTrace();
            Logger.d(TAG, "GetIDCardResultEn 连接超时时间异常");
            timeout = 5000;
        }
        Logger.d(TAG, "GetIDCardResultEn 连接超时时间为=" + timeout);
        // IdCardHttpCallback is used here instead of the HttpRequest.HttpCallback of the other
        // upload paths.
        GetIDCardResultEn.requestExec(WbOcrManager.getInstance().getHttpClient(), "ocrapp/uploadEn?Tag_orderNo=" + CoreConfig.getSessionId() + CoreConfig.getOrderNo(), timeout, aesKey, encryptedKey, this.isFrontSide, file.getAbsolutePath(), new IdCardHttpCallback<GetIDCardResultEn.GetIDCardResultEnResponse>() {
            @Override
            public void onStart(HttpRequest httpRequest) {
                PreviewOcrCapture.this.uploading = true;
            }

            @Override
            public void onFinish() {
                PreviewOcrCapture.this.uploading = false;
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, GetIDCardResultEn.GetIDCardResultEnResponse getIDCardResultEnResponse) {
                String code;
                PreviewOcrCapture.this.responseTimeMs = System.currentTimeMillis();
                Logger.d(PreviewOcrCapture.TAG, "网络返回数据时刻耗时：" + (PreviewOcrCapture.this.responseTimeMs - PreviewOcrCapture.this.uploadStartTimeMs));
                if (getIDCardResultEnResponse != null) {
                    if (!TextUtils.isEmpty(getIDCardResultEnResponse.enMsg)) {
                        String enMsg = getIDCardResultEnResponse.enMsg;
                        try {
                            Result result = JsonDecryptor.getInstance().decrypt(enMsg, Result.class, aesKey);
                            if (result != null) {
                                Logger.d(PreviewOcrCapture.TAG, "GetIDCardResultEn Result " + result.toString());
                                if ("0".equals(result.code)) {
                                    EXIDCardResult cardResult;
                                    if (WbOcrManager.OcrType.WBOCRSDKTypeContinus == WbOcrManager.getInstance().getOcrType()) {
                                        // continuous mode collects both sides into one shared result
                                        if (PreviewOcrCapture.this.cachedResult == null) {
                                            PreviewOcrCapture.this.cachedResult = new EXIDCardResult();
                                        }
                                        cardResult = PreviewOcrCapture.this.cachedResult;
                                    } else {
                                        cardResult = new EXIDCardResult();
                                    }
                                    Properties properties = new Properties();
                                    properties.put("orderNo", result.orderNo);
                                    properties.put("ocrId", result.ocrId);
                                    EventReporter.getInstance().report(null, "RecognizeSucceed", null, properties);
                                    // Result type 0 covers normal and continuous ID modes, 1
                                    // front-only and 2 back-only.
                                    if (WbOcrManager.OcrType.WBOCRSDKTypeNormal.equals(WbOcrManager.getInstance().getOcrType()) || WbOcrManager.OcrType.WBOCRSDKTypeContinus.equals(WbOcrManager.getInstance().getOcrType())) {
                                        cardResult.type = 0;
                                    } else if (WbOcrManager.getInstance().getOcrType().equals(WbOcrManager.OcrType.WBOCRSDKTypeFrontSide)) {
                                        cardResult.type = 1;
                                    } else {
                                        cardResult.type = 2;
                                    }
                                    String multiWarning = result.multiWarning;
                                    Logger.d(PreviewOcrCapture.TAG, "multiWarnings=" + multiWarning);
                                    if (PreviewOcrCapture.this.isFrontSide) {
                                        // "00000000" means no warnings. A warning only rejects the
                                        // frame when isRejectWarnings is true; otherwise the result is
                                        // accepted with the warnings stored.
                                        if (!"00000000".equals(multiWarning)) {
                                            if (OcrOptions.getInstance().isRejectWarnings()) {
                                                String warningMessage = PreviewOcrCapture.this.getWarningMessage(multiWarning, 0);
                                                Logger.d(PreviewOcrCapture.TAG, "multiWarningsMsg=" + warningMessage);
                                                PreviewOcrCapture.this.onIdCardFailed("1", result.code, warningMessage);
                                                return;
                                            }
                                        }
                                        if (OcrOptions.getInstance().isKeepImages()) {
                                            cardResult.frontFullImageSrc = PreviewOcrCapture.this.faceSideFile.getAbsolutePath();
                                        }
                                        cardResult.name = result.name;
                                        cardResult.sex = result.sex;
                                        cardResult.nation = result.nation;
                                        cardResult.birth = result.birth;
                                        cardResult.address = result.address;
                                        cardResult.cardNum = result.idcard;
                                        cardResult.frontWarning = result.warning;
                                        cardResult.frontMultiWarning = multiWarning;
                                        cardResult.frontClarity = result.clarity;
                                        cardResult.frontCode = result.code;
                                        cardResult.frontMsg = result.msg;
                                        cardResult.frontIdcardForm = result.frontIdcardForm;
                                        // The crop is saved only while images are kept. Otherwise the
                                        // crop path is cleared, and in continuous mode that also
                                        // clears a value set by an earlier response.
                                        if (OcrOptions.getInstance().isKeepImages()) {
                                            // A null decodeByteArray result makes compress throw.
                                            // That exception, like a failed file write, reaches
                                            // the outer catch and ends the flow with "0".
                                            if (result.frontCrop != null) {
                                                byte[] decoded = Base64.decode(result.frontCrop, Base64.DEFAULT);
                                                Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                                                FileOutputStream fileOutputStream = new FileOutputStream(PreviewOcrCapture.this.frontCropFile);
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                                                fileOutputStream.close();
                                                cardResult.frontCropSrc = PreviewOcrCapture.this.frontCropFile.getAbsolutePath();
                                            }
                                        } else {
                                            cardResult.frontCropSrc = null;
                                        }
                                        // Together with the += 2 on the back side, both sides done
                                        // gives 3, which the delivery check below waits for in
                                        // continuous mode.
                                        PreviewOcrCapture.this.sidesDone += 1;
                                    } else {
                                        // Same warning rule as the front side: a non-zero warning
                                        // string rejects the frame only when isRejectWarnings is
                                        // on.
                                        if (!"00000000".equals(multiWarning) && OcrOptions.getInstance().isRejectWarnings()) {
                                            String warningMessage2 = PreviewOcrCapture.this.getWarningMessage(multiWarning, 0);
                                            PreviewOcrCapture.this.onIdCardFailed("1", result.code, warningMessage2);
                                            return;
                                        }
                                        if (OcrOptions.getInstance().isKeepImages()) {
                                            cardResult.backFullImageSrc = PreviewOcrCapture.this.nationSideFile.getAbsolutePath();
                                        }
                                        cardResult.office = result.authority;
                                        cardResult.validDate = result.validDate;
                                        cardResult.backWarning = result.warning;
                                        cardResult.backMultiWarning = result.multiWarning;
                                        cardResult.backClarity = result.clarity;
                                        cardResult.backCode = result.code;
                                        cardResult.backMsg = result.msg;
                                        cardResult.backIdcardForm = result.backIdcardForm;
                                        if (OcrOptions.getInstance().isKeepImages()) {
                                            if (result.backCrop != null) {
                                                byte[] decoded2 = Base64.decode(result.backCrop, Base64.DEFAULT);
                                                Bitmap bitmap2 = BitmapFactory.decodeByteArray(decoded2, 0, decoded2.length);
                                                FileOutputStream fileOutputStream2 = new FileOutputStream(PreviewOcrCapture.this.backCropFile);
                                                bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream2);
                                                fileOutputStream2.close();
                                                cardResult.backCropSrc = PreviewOcrCapture.this.backCropFile.getAbsolutePath();
                                            }
                                        } else {
                                            cardResult.backCropSrc = null;
                                        }
                                        PreviewOcrCapture.this.sidesDone += 2;
                                    }
                                    cardResult.sign = result.sign;
                                    cardResult.orderNo = result.orderNo;
                                    cardResult.ocrId = result.ocrId;
                                    // The ocr id is persisted only when the reply's order number
                                    // matches the current order.
                                    if (cardResult.orderNo.equals(CoreConfig.getOrderNo())) {
                                        PreviewOcrCapture.this.saveOcrId(result.ocrId);
                                    }
                                    // in continuous mode the result is only delivered once both sides (1 + 2) are done
                                    if (!WbOcrManager.OcrType.WBOCRSDKTypeContinus.equals(WbOcrManager.getInstance().getOcrType()) || PreviewOcrCapture.this.sidesDone == 3) {
                                        if (PreviewOcrCapture.this.callback != null) {
                                            PreviewOcrCapture.this.callback.onResult(result.code, result.msg, cardResult);
                                        }
                                        Logger.d(PreviewOcrCapture.TAG, "总共耗时:" + (System.currentTimeMillis() - PreviewOcrCapture.this.previewStartTimeMs));
                                        return;
                                    }
                                    // Continuous mode with one side still missing flips to the
                                    // other side and reopens the gate. The next side's upload then
                                    // adds to cachedResult.
                                    PreviewOcrCapture.this.switchSide();
                                    return;
                                }
                                // A non-zero code reports a failure and goes to onIdCardFailed
                                // with the server's retry value, or "1" when it is empty.
                                Logger.d(PreviewOcrCapture.TAG, "GetIDCardResultEnResult.code is " + result.code + " retry=" + result.retry);
                                String resultCode = result.code;
                                String msg = result.msg;
                                if (TextUtils.isEmpty(resultCode)) {
                                    code = "-30000";
                                } else {
                                    code = resultCode;
                                }
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "idcard result.msg null";
                                }
                                EventReporter.getInstance().report(null, "RecognizeFailed", "code=" + code + " msg=" + msg, null);
                                if (!TextUtils.isEmpty(result.retry)) {
                                    PreviewOcrCapture.this.onIdCardFailed(result.retry, code, msg);
                                } else {
                                    PreviewOcrCapture.this.onIdCardFailed("1", code, msg);
                                }
                            } else {
                                // A null decrypted result is treated like a decrypt failure and
                                // ends the flow with "0".
                                Logger.d(PreviewOcrCapture.TAG, "GetIDCardResultEn result is null");
                                EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=300101 msg=不合法请求(300102)", null);
                                PreviewOcrCapture.this.onIdCardFailed("0", "300101", "不合法请求(300102)");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Properties properties2 = new Properties();
                            properties2.put("excepton", e.toString());
                            EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=300101 msg=不合法请求(300102)", properties2);
                            PreviewOcrCapture.this.onIdCardFailed("0", "300101", "不合法请求(300102)");
                        }
                    } else {
                        Logger.d(PreviewOcrCapture.TAG, "GetIDCardResultEn.enMsg is null");
                        String errorMsg = "不合法请求(" + getIDCardResultEnResponse.code + ")";
                        EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=300101 msg=" + errorMsg, null);
                        // A reply without enMsg still allows another attempt, and the tip shows
                        // the response code.
                        PreviewOcrCapture.this.onIdCardFailed("1", "300101", errorMsg);
                    }
                } else {
                    Logger.error(PreviewOcrCapture.TAG, "baseResponse is null！");
                    EventReporter.getInstance().report(null, "RecognizeDecryptFailed", "code=-30000,msg=idcard response null", null);
                    PreviewOcrCapture.this.onIdCardFailed("1", "-30000", "idcard response null");
                }
            }

            @Override
            public void onFailed(HttpRequest httpRequest, HttpRequest.ErrorType errorType, int code, String msg, IOException iOException) {
                Logger.d(PreviewOcrCapture.TAG, "GetIDCardResultEn onFailed=" + msg);
                EventReporter.getInstance().report(null, "ocrservice_upload_network_fail", "code=" + code + " msg=" + msg + " errType=" + errorType, null);
                PreviewOcrCapture.this.responseTimeMs = System.currentTimeMillis();
                Logger.d(PreviewOcrCapture.TAG, "网络返回数据时刻耗时：" + (PreviewOcrCapture.this.responseTimeMs - PreviewOcrCapture.this.uploadStartTimeMs));
                // No retries left, or a cancelled callback, exits. Otherwise the failure retries
                // and uploadRetry drops by one.
                if (PreviewOcrCapture.this.uploadRetry <= 0 || PreviewOcrCapture.this.callback.isCancelled()) {
                    PreviewOcrCapture.this.onIdCardFailed("0", "100101", "网络出小差啦");
                    return;
                }
                Logger.d(PreviewOcrCapture.TAG, "GetIDCardResultEn uploadRetry=" + PreviewOcrCapture.this.uploadRetry);
                PreviewOcrCapture.this.onIdCardFailed("1", "100101", "网络出小差啦");
                EventReporter.getInstance().report(null, "ocrservice_upload_network_fail_retry", "uploadRetry=" + PreviewOcrCapture.this.uploadRetry, null);
                PreviewOcrCapture.this.uploadRetry--;
            }
        });
    }

    /**
     * Stores the ocr id in CoreConfig and in the "wbocrconfig" preferences under the current order
     * number. commit writes synchronously on the calling thread.
     */
    private void saveOcrId(String ocrId) {
        Logger.d(TAG, "OcrParam.getOcrId() null");
        CoreConfig.setOcrId(ocrId);
        SharedPreferences.Editor edit = this.context.getSharedPreferences("wbocrconfig", Context.MODE_PRIVATE).edit();
        edit.putString(CoreConfig.getOrderNo(), ocrId);
        edit.commit();
    }

    /**
     * In continuous mode, passes the partly filled cachedResult to the exit path, so a side that
     * was already recognized is still reported. Other modes pass null.
     */
    private void onIdCardFailed(String retry, String code, String msg) {
        onServerFailure(retry, code, msg, WbOcrManager.OcrType.WBOCRSDKTypeContinus == WbOcrManager.getInstance().getOcrType() ? this.cachedResult : null);
    }

    /**
     * Only the exact string "1" retries. Any other value, such as "0" or a server value like "2",
     * ends the flow through callback.onFinish, with msg in both message slots.
     */
    private void onServerFailure(String retry, String code, String msg, Parcelable parcelable) {
        this.frameIndex = 0;
        if ("1".equals(retry)) {
            // A retry turns guidance off, shows msg as a tip and reopens the gate.
            // continuousDetectCount is not cleared here, so the next frame that passes all checks
            // uploads at once.
            this.callback.setInGuide(false);
            showTipInfo(msg);
            this.readyForFrame = true;
            return;
        }
        Logger.d(TAG, "serverFailCallback onFinish exit");
        EventReporter.getInstance().report(null, "RecognizePageFailedExit", "code=" + code + ",msg=" + msg, null);
        this.callback.onFinish(msg, code, msg, parcelable, false, false);
    }

    /**
     * A bank card has one side, stored in the face-side file. If encoding fails, the gate reopens
     * for the next frame.
     */
    private void processBankCardFrame(byte[] yuvData) {
        if (compressYuvToFile(yuvData, this.faceSideFile)) {
            uploadBankCard(this.faceSideFile);
        } else {
            resetPendingFrame();
        }
    }

    /**
     * Checks one frame on the handler thread in a fixed order: crop and convert, blur, edge
     * detection, then size. Every path that does not start an upload reopens the gate before
     * returning.
     */
    private void detectFrame(byte[] yuvData, int width, int height) {
        // On the first checked frame only, stamps the pre-detect start and loads the retry budget.
        if (!this.preDetectStarted) {
            preDetectStartMs = System.currentTimeMillis();
            this.preDetectStarted = true;
            EventReporter.getInstance().report(null, "StartPreDetect", "time=" + preDetectStartMs, null);
            Logger.d(TAG, "nativeDetect uploadRetry =" + WbOcrManager.getInstance().getCaptureFlag());
            try {
                // The capture flag is read as the number of network retries. A null or non-numeric
                // value gives 1.
                this.uploadRetry = Long.parseLong(WbOcrManager.getInstance().getCaptureFlag());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "nativeDetect exception uploadRetry ");
                this.uploadRetry = 1L;
            }
            Logger.d(TAG, "end nativeDetect uploadRetry=" + this.uploadRetry);
        }
        this.frameIndex++;
        this.detectCountSinceReport++;
        // Until the manager has a scan rect, frames are skipped with the gate reopened. Once the
        // rect exists, the crop rects are built once and kept.
        if (this.previewCaptureRect == null) {
            if (WbOcrManager.getInstance().getScanRect() == null) {
                resetPendingFrame();
                return;
            }
            // Card offsets are configured in dp and converted to pixels for this display before
            // the capture rect is built.
            int idCardOffsetPx = NetworkUtils.dpToPx(this.context, WbOcrManager.getInstance().getIdCardOffset());
            int bankCardOffsetPx = NetworkUtils.dpToPx(this.context, WbOcrManager.getInstance().getBankCardOffset());
            Logger.d(TAG, "nativeDetect IDCardOffsetPx=" + idCardOffsetPx);
            Logger.d(TAG, "nativeDetect BankCardOffsetPx=" + bankCardOffsetPx);
            this.previewCaptureRect = this.isBankCard ? this.rectProvider.getPreviewCaptureRectForBankCard(bankCardOffsetPx) : this.rectProvider.getPreviewFramingRect(idCardOffsetPx);
            this.screenRect = this.isBankCard ? this.rectProvider.getPreviewCaptureRectForBankCard(0) : this.rectProvider.getPreviewFramingRect(0);
        }
        Logger.d(TAG, "nativeDetect screenSize:" + this.screenSize.toString() + "  预览width:" + width + " height:" + height);
        Logger.d(TAG, "nativeDetect previewCaptureRect:" + this.previewCaptureRect.toString());
        this.detectStartTimeMs = System.currentTimeMillis();
        // The native state is initialized on every frame before the converter receives the frame
        // and the capture rect to crop.
        ImageRefinerNative.nativeInit();
        ImageRefinerNative.nativeYUV2RGB(yuvData, width, height, this.previewCaptureRect.left, this.previewCaptureRect.top, this.previewCaptureRect.right, this.previewCaptureRect.bottom);
        Logger.d(TAG, "【第" + this.frameIndex + "帧】nativeYUV2RGB: " + (System.currentTimeMillis() - this.detectStartTimeMs));
        // Receives the four detected corners as x,y pairs in order. The first x is 0 when nothing
        // was found.
        int[] corners = new int[8];
        long blurStartMs = System.currentTimeMillis();
        this.blurValue = ImageRefinerNative.nativeBlurDetect();
        Logger.d(TAG, "第" + this.frameIndex + "帧,onPreviewCallbak模糊度 blur=" + this.blurValue + ",time=" + (System.currentTimeMillis() - blurStartMs));
        // Scores below blurThreshold count as blurry and skip edge detection.
        if (this.blurValue >= this.blurThreshold) {
            this.blurFrameCount = 0;
            long edgeStartMs = System.currentTimeMillis();
            if (this.isBankCard) {
                ImageRefinerNative.nativeDetectFrame(corners, 1.5d, 2.0d, 3);
            } else {
                ImageRefinerNative.nativeDetectFrame(corners, 1.5d, 2.0d, 2);
            }
            long edgeEndMs = System.currentTimeMillis();
            Logger.d(TAG, "nativeIDCardDetect time=" + (edgeEndMs - edgeStartMs));
            if (corners[0] != 0) {
                this.edgeMissCount = 0;
                // The corners are kept in detection order, so the four distances below are the
                // sides of the quadrilateral in turn.
                this.detectedPoints = new Point[]{new Point(corners[0], corners[1]), new Point(corners[2], corners[3]), new Point(corners[4], corners[5]), new Point(corners[6], corners[7])};
                double distance = NetworkUtils.distance(this.detectedPoints[0], this.detectedPoints[1]);
                double distance2 = NetworkUtils.distance(this.detectedPoints[1], this.detectedPoints[2]);
                double distance3 = NetworkUtils.distance(this.detectedPoints[2], this.detectedPoints[3]);
                double distance4 = NetworkUtils.distance(this.detectedPoints[3], this.detectedPoints[0]);
                // quadrilateral area from its side lengths, relative to the frame area
                double perimeter = ((distance + distance2) + distance3) + distance4;
                double halfPerimeter = perimeter / 2.0d;
                // This is Brahmagupta's formula, exact for quadrilaterals with corners on one
                // circle, such as rectangles. For example, sides 300, 200, 300 and 200 give
                // halfPerimeter 500 and sqrt(200*300*200*300) = 60000, the area of a 300x200
                // rectangle. With a 400x300 screenRect, realPercent is 0.5.
                double area = Math.sqrt((halfPerimeter - distance) * (halfPerimeter - distance2) * (halfPerimeter - distance3) * (halfPerimeter - distance4));
                // The width and height product is computed in int and then widened to double.
                this.framingArea = this.screenRect.width() * this.screenRect.height();
                double realPercent = area / this.framingArea;
                this.callback.onSizePercent(realPercent);
                Logger.d(TAG, "sizePercent realPercent is " + realPercent + "  耗时 " + (System.currentTimeMillis() - edgeEndMs));
                // A card that is too small breaks the run of good frames. The "move closer" tip
                // appears only on the frame where the streak equals warnTriggerCount.
                if (realPercent < this.sizePercentThreshold) {
                    Logger.d(TAG, this.frameIndex + ",当前宽占比太小:" + realPercent);
                    this.sizeSmallCount++;
                    this.continuousDetectCount = 0;
                    if (this.callback.isSizeCheckEnabled()) {
                        this.callback.setInGuide(false);
                        if (this.sizeSmallCount == this.warnTriggerCount) {
                            showTipInfo("请靠近一点");
                        }
                    }
                    resetPendingFrame();
                    return;
                }
                // Guidance is switched on only when the size check is enabled, mirroring the way
                // the failure paths switch it off.
                if (this.callback.isSizeCheckEnabled()) {
                    Logger.d(TAG, "2秒后可以改变了");
                    this.callback.setInGuide(true);
                }
                this.sizeSmallCount = 0;
                this.continuousDetectCount++;
                EventReporter.getInstance().report(null, "PreDetectSucceed", "count=" + this.detectCountSinceReport + ",time=" + System.currentTimeMillis(), null);
                this.detectCountSinceReport = 0;
                // Two consecutive passing frames start an upload, and any failed check resets the
                // run. For example, pass then pass uploads on the second frame, while pass,
                // blurry, pass does not.
                if (this.continuousDetectCount >= 2) {
                    this.uploadCount++;
                    WbOcrManager.getInstance().setCancelled(true);
                    Logger.d(TAG, "idcard检测连续2帧成功耗时：" + (System.currentTimeMillis() - preDetectStartMs));
                    Properties properties = new Properties();
                    properties.put("time", System.currentTimeMillis());
                    properties.put("countToNet", this.uploadCount);
                    EventReporter.getInstance().report(null, "StartRecognizeRequest", "count=" + this.frameIndex, properties);
                    // When the callback reports cancelled, control goes to onStartRecognize and
                    // the gate is not reopened here.
                    if (this.callback.isCancelled()) {
                        this.callback.onStartRecognize();
                        return;
                    } else if (this.sideMode == 0) {
                        processIdCardFrame(yuvData);
                        return;
                    } else if (this.sideMode == 1) {
                        processBankCardFrame(yuvData);
                        return;
                    } else if (this.sideMode == 2) {
                        processDriverLicenseFrame(yuvData);
                        return;
                    } else if (this.sideMode == 3) {
                        processVehicleLicenseFrame(yuvData);
                        return;
                    } else {
                        return;
                    }
                }
                // Only one good frame so far, so the gate reopens to check the next one.
                resetPendingFrame();
                return;
            }
            Logger.d(TAG, "未检测到边框");
            // No card was found, so the size ratio reported to the UI is zero.
            this.callback.onSizePercent(0.0d);
            this.edgeMissCount++;
            this.continuousDetectCount = 0;
            if (this.callback.isSizeCheckEnabled()) {
                this.callback.setInGuide(false);
                // The tip is picked by card type and side. Outside the bank flow, the card-capture
                // and vehicle flags choose between ID card, vehicle-license and driver-license
                // wording.
                if (this.edgeMissCount == this.warnTriggerCount) {
                    if (!this.isBankCard) {
                        if (this.isFrontSide) {
                            if (WbOcrManager.getInstance().isNeedsCardCapture()) {
                                showTipInfo("请将身份证人像面对齐边框，避免反光");
                            } else if (WbOcrManager.getInstance().isVehicleMode()) {
                                showTipInfo("请将行驶证正页对齐边框，避免反光");
                            } else {
                                showTipInfo("请将驾驶证对齐边框，避免反光");
                            }
                        } else if (WbOcrManager.getInstance().isNeedsCardCapture()) {
                            showTipInfo("请将身份证国徽面对齐边框，避免反光");
                        } else if (WbOcrManager.getInstance().isVehicleMode()) {
                            showTipInfo("请将行驶证副页对齐边框，避免反光");
                        } else {
                            showTipInfo("请将驾驶证对齐边框，避免反光");
                        }
                    } else {
                        showTipInfo("请将银行卡对齐边框，避免反光");
                    }
                }
            }
            resetPendingFrame();
            return;
        }
        Logger.d(TAG, this.frameIndex + "图片模糊,模糊度=" + this.blurValue);
        // A blurry frame reports zero size, breaks the run of good frames, and shows its tip once
        // per streak of warnTriggerCount frames.
        this.callback.onSizePercent(0.0d);
        this.blurFrameCount++;
        this.continuousDetectCount = 0;
        if (this.callback.isSizeCheckEnabled()) {
            this.callback.setInGuide(false);
            if (this.blurFrameCount == this.warnTriggerCount) {
                showTipInfo("请重新对准，避免模糊及反光");
            }
        }
        resetPendingFrame();
    }

    public boolean isUploading() {
        return this.uploading;
    }

    public long getUploadCount() {
        return this.uploadCount;
    }

    public EXIDCardResult getCachedResult() {
        return this.cachedResult;
    }

    /**
     * Must be called before preview frames arrive. It supplies the thread detectFrame runs on and
     * the preview size that compressYuvToFile encodes with.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        this.previewSize = this.rectProvider.getPreviewSize();
    }

    /**
     * Only filters frames and hands them off. Detection, encoding and uploading run from handler's
     * thread.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (this.firstFrame) {
            this.firstFrame = false;
            this.previewStartTimeMs = System.currentTimeMillis();
            Logger.d(TAG, "start preview time:" + this.previewStartTimeMs);
        }
        // Drops frames for 300 ms after the first one. For example, with a first frame at t,
        // frames until t+299 are ignored.
        if (System.currentTimeMillis() - this.previewStartTimeMs < 300) {
            Logger.d(TAG, "preview throw away first second data!");
            return;
        }
        try {
            // This flag allows only one frame in flight. It is cleared here and set back only by
            // resetPendingFrame, switchSide, or a retry in onServerFailure. After an
            // upload is sent it stays false until the server result comes back. Setting it true
            // anywhere else would start uploads in parallel.
            if (this.readyForFrame) {
                this.readyForFrame = false;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (camera == null) {
                            return;
                        }
                        // Preview dimensions come from the manager here, while compressYuvToFile
                        // uses the size read from rectProvider.
                        PreviewOcrCapture.this.detectFrame(data, WbOcrManager.getInstance().getPreviewWidth(), WbOcrManager.getInstance().getPreviewHeight());
                    }
                });
            }
        } catch (Exception e) {
            // A failed post, for example when setHandler has not been called yet, reopens the gate
            // so a later frame can be tried.
            e.printStackTrace();
            this.readyForFrame = true;
        }
    }
}
