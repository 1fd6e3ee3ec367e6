/*
 * Holds one shared manager that sets up a card-recognition session and then opens the matching
 * capture screen. A caller first runs init with a recognition type, a Bundle carrying an InputData
 * plus display options, and a StatusListener. init sets up logging and networking, resets
 * per-session defaults and checks the six credentials in a fixed order. When all pass, it starts a
 * configuration load whose callback sends an encrypted login request, whether the load succeeded
 * or failed. The login reply stores needAuth, protocol fields and tokens, then reports through the
 * listener. startOcr later copies Param into CoreConfig and picks a screen for the stored type,
 * sometimes routing through a guide screen first.
 */
package app.ocr.wbsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkocr.net.LoginRequestEn;
import com.tencent.cloud.huiyansdkocr.net.Param;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.ui.CaptureActivity;
import com.tencent.cloud.huiyansdkocr.ui.IDCardEditActivity;
import com.tencent.cloud.huiyansdkocr.ui.OcrGuideActivity;
import com.tencent.cloud.huiyansdkocr.ui.VehicleLicenseActivity;

import app.kyc.check.CdnConfigLoader;
import app.kyc.check.EventReporter;
import app.kyc.check.JsonDecryptor;
import app.kyc.check.KeyGenerator;
import app.kyc.check.NetworkClient;
import app.kyc.check.NetworkUtils;
import app.kyc.check.OcrOptions;
import app.kyc.check.ReportInitializer;

import config.CoreConfig;
import session.SessionManager;
import http.HttpClient;
import http.HttpRequest;
import logging.Logger;

import java.io.IOException;
import java.io.Serializable;

/**
 * Every screen and caller reaches the same mutable fields through getInstance, so a value set by
 * one init or setter stays in place for later sessions until something overwrites it.
 */
public class WbOcrManager {
    /**
     * volatile is what lets double-checked locking in getInstance publish a fully constructed
     * object to threads that skip the lock.
     */
    private static volatile WbOcrManager instance;
    private Context appContext;
    /**
     * Created once with the singleton; initSdkConfig and the login retry call configure on it
     * again, so its settings change between sessions while the object stays the same.
     */
    private NetworkClient networkClient = new NetworkClient();

    /**
     * Filled by startDeviceInfoCheck from Build.MODEL and Build.VERSION.SDK_INT (as a string) just
     * before they are handed to CdnConfigLoader.
     */
    String deviceModel;
    String osVersion;

    private int previewHeight;
    private int previewWidth;
    private String ocrFlag;
    private long timeoutMs = 20000;
    private WbOcrManager.InputData inputData;
    private StatusListener listener;
    private EXIDCardResult cardResult;
    private ResultCallback resultCallback;
    /**
     * init replaces this with the caller's type; startOcr reads it to choose both the flags it
     * sets and the screen it opens.
     */
    private OcrType ocrType = OcrType.WBOCRSDKTypeContinus; // 当前任务的类型
    /**
     * Cleared by initDefaults and only ever set to true by startOcr, so it is reset only by the
     * next init.
     */
    private boolean needsCardCapture = false; //当前任务是否需要身份证拍照
    /**
     * Follows the same pattern as needsCardCapture: set true by startOcr for the three
     * vehicle-license types and cleared only in initDefaults.
     */
    private boolean vehicleMode = false; // 是否是车照
    /**
     * startOcr sets this back to false at the start of each run; setCancelled is the only other
     * writer.
     */
    private boolean cancelled = false;
    /**
     * Replaced only when the Bundle carries a positive scan_time, and initDefaults does not reset
     * it, so a missing or zero value keeps what an earlier init stored.
     */
    private long scanTime = 0;
    private int mode;

    /**
     * userId, nonce and sign are copied from InputData in parseInputData and read again when the
     * CdnCallback builds the login query.
     */
    private String userId;
    private String nonce;
    private String sign;

    // 默认文本实现
    private String authTipText = "请勾选授权协议";
    private String exitConfirmText = "确认退出？";
    private String waitingTipText = "亲，再等1秒即可完成";
    private String confirmText = "确定";
    private String cancelText = "取消";
    private int warnTriggerCount = 5;
    /**
     * getFailureMessages returns this array itself and setFailureMessages swaps in the caller's
     * array, so callers share one array with this class.
     */
    private String[] failureMessages = {
            "身份验证未通过，请确保身份证边框完整",
            "身份验证未通过，请确保身份证为原件",
            "身份验证未通过，请确保身份证日期有效",
            "身份验证未通过，请确保身份证为原件",
            "身份验证未通过，暂不支持临时身份证",
            "身份验证未通过，请确保身份证清晰无遮挡",
            "身份验证未通过，请确保身份证为原件",
            "身份验证未通过，请确保身份证清晰无反光"
    };
    private int compressWidth = 1000;
    private int multiWarningDelayMs = 1000;
    private long retryIntervalMs = 6000;
    private int titleBarColor; // title bar颜色
    private String titleBarTitle; //titleBar显示
    private String waterMaskText; //水印文字

    /**
     * Written only by a successful login whose result carries a non-null value; until then
     * getAuthProtocolVersion returns null.
     */
    private String authProtocolVersion;

    private String agreementHeader = "您知悉并同意应用提供者";
    private String[] agreementPoints = {
            "收集、使用您本人的证件信息",
            "本操作数据仅用于身份核实，安全可靠"
    };
    /**
     * Holds three entries, the last of them empty; setAgreementContent replaces the whole array.
     */
    private String[] agreementContent = {
            "上述为个人敏感信息，您知悉并同意《个人信息授权协议》，如拒绝，将无法使用本功能。",
            "查看协议",
            ""
    };


    /**
     * Both capture strings are volatile so a setter call on one thread is seen by screens on
     * another. initDefaults puts them back to "5000" and "1" on every init.
     */
    private volatile String captureTimeout = "5000";
    private volatile String captureFlag = "1";
    /**
     * The two offsets keep these initial values only until initDefaults writes 50 and 0 again on
     * each init; the four thresholds below have no initializer and get 0.3 and 0.4 there.
     */
    private int bankCardOffset = 50;
    private int idCardOffset = 0;
    private int orientation; // 相机预览的显示角度
    private float idCardBlurThreshold;
    private float bankCardBlurThreshold;
    private float bankCardSizeThreshold;
    private float idCardSizeThreshold;
    private CdnCallback cdnCallback;
    private Rect scanRect;
    /**
     * startGuideIfNeeded compares this with "1" to decide whether to show the guide screen.
     * initDefaults does not reset it, and login overwrites it only with a non-null value, so an
     * earlier session's answer can carry over.
     */
    private String needAuth = "0";
    private String protocolCorpName = "";
    private String customerCamReason;
    private String cardPurposeText = "用于拍摄个人证件照片";
    private boolean skipAgreement = false;
    /**
     * Limits the login to one retry per init: it is cleared by initDefaults and set just before
     * the single retry is sent.
     */
    private boolean hasRetried = false;

    /**
     * The private constructor leaves getInstance as the only way to obtain the manager.
     */
    private WbOcrManager() {
    }

    /**
     * startOcr stores the latest instance and screens fetch it through getCallback; the Parcelable
     * carries the recognition result.
     */
    public interface ResultCallback {
        /**
         * 最终结果回调
         */
        void onResult(String wbOCRErrorCode, String wbOCRErrorMsg, Parcelable data);

    }

    public static WbOcrManager getInstance() {
        // The first null check skips the lock once the instance exists. The second, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (WbOcrManager.class) {
                if (instance == null) {
                    instance = new WbOcrManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on every init. The last configure argument is false here, and the single login retry
     * calls configure with true before sending again.
     */
    private void initSdkConfig() {
        initLogger();
        // Both debug logging and network configuration are read from OcrOptions at each
        // init, so changes there take effect on the next session.
        networkClient.setDebug(OcrOptions.getInstance().isDebug());
        Logger.debug("WbCloudOcrSDK", "sitType=" + OcrOptions.getInstance().getSiteType());
        networkClient.configure(OcrOptions.getInstance().isOcrEnabled(), OcrOptions.getInstance().getSiteType(), false, false);
    }

    /**
     * Resets per-session values and builds the CdnCallback, which captures the application
     * context. This must run before parseInputData, because startDeviceInfoCheck passes this
     * callback to the loader.
     */
    private void initDefaults(final Context context) {
        hasRetried = false;
        captureFlag = "1";
        captureTimeout = "5000";
        idCardOffset = 0;
        bankCardOffset = 50;
        idCardBlurThreshold = 0.3f;
        bankCardBlurThreshold = 0.3f;
        bankCardSizeThreshold = 0.4f;
        idCardSizeThreshold = 0.4f;
        needsCardCapture = false;
        vehicleMode = false;
        // Both branches build the same query and log in with a 5000 ms limit, so a failed
        // configuration load still goes on to login.
        cdnCallback = new CdnCallback() {
            @Override
            public void onFail() {
                Logger.debug("WbCloudOcrSDK", "pullCdnCallback onFail");
                // The query is built when the callback fires, reading nonce, userId and sign then.
                // With appId "A", version "V" and orderNo "O" it gives
                // "idap/ssoLoginEn?app_id=A&version=V&nonce=N&user_id=U&sign=S&Tag_orderNo=AO",
                // where Tag_orderNo is appId joined directly to orderNo.
                String cgiName = "idap/ssoLoginEn?"
                        + "app_id=" + Param.getAppId()
                        + "&version=" + Param.getVersion()
                        + "&nonce=" + nonce
                        + "&user_id=" + userId
                        + "&sign=" + sign
                        + "&Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();
                requestSsoLogin(context, cgiName, 5000);
            }

            @Override
            public void onSuccess() {
                Logger.debug("WbCloudOcrSDK", "pullCdnCallback onSuccess");
                String cgiName = "idap/ssoLoginEn?"
                        + "app_id=" + Param.getAppId()
                        + "&version=" + Param.getVersion()
                        + "&nonce=" + nonce
                        + "&user_id=" + userId
                        + "&sign=" + sign
                        + "&Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();
                requestSsoLogin(context, cgiName, 5000);
            }
        };
    }

    /**
     * Checks appId, userId, orderNo, version, nonce and sign in that order. The first empty one
     * sends -20000 through notifyInitError and returns before the configuration load, so no login
     * happens. Values that passed earlier are already stored in Param.
     */
    private void parseInputData(final Context context, Bundle bundle) {
        if (bundle != null) {
            inputData = (InputData) bundle.getSerializable("inputData");
            if (inputData != null) {
                if (TextUtils.isEmpty(inputData.openApiAppId)) {
                    Logger.error("WbCloudOcrSDK", "openApiAppId is null!");
                    notifyInitError("传入openApiAppId为空");
                    return;
                }
                // appId is stored before the userId check so that the failure path just below can
                // build a reporting session id from it. At that point Param's orderNo has not yet
                // been set from this input.
                Param.setAppId(inputData.openApiAppId);
                if (TextUtils.isEmpty(inputData.openApiUserId)) {
                    Logger.error("WbCloudOcrSDK", "openApiUserId is null!");
                    notifyInitError("传入openApiUserId为空");
                    // Reporting is set up here, ahead of the event, because the regular initReport
                    // call comes only after orderNo passes.
                    initReport(context);
                    EventReporter.getInstance().reportEvent(context, "ExternalParamIllegal", "userId=" + inputData.openApiUserId, null);
                    return;
                }
                userId = inputData.openApiUserId;
                Param.setUserId(userId);
                if (TextUtils.isEmpty(inputData.orderNo)) {
                    Logger.error("WbCloudOcrSDK", "orderNo is null!");
                    notifyInitError("传入orderNo为空");
                    initReport(context);
                    EventReporter.getInstance().reportEvent(context, "ExternalParamIllegal", "orderNo=" + inputData.orderNo, null);
                    return;
                }
                Param.setOrderNo(inputData.orderNo);
                // On the normal path, reporting is set up once here, after appId and orderNo are
                // stored; the later version, nonce and sign failures report without calling it
                // again.
                initReport(context);
                if (TextUtils.isEmpty(inputData.openApiAppVersion)) {
                    Logger.error("WbCloudOcrSDK", "openApiAppVersion is null!");
                    notifyInitError("传入openApiAppVersion为空");
                    EventReporter.getInstance().reportEvent(context, "ExternalParamIllegal", "version=" + inputData.openApiAppVersion, null);
                    return;
                }
                Param.setVersion(inputData.openApiAppVersion);
                if (TextUtils.isEmpty(inputData.openApiNonce)) {
                    Logger.error("WbCloudOcrSDK", "openApiNonce is null!");
                    notifyInitError("传入openApiNonce为空");
                    EventReporter.getInstance().reportEvent(context, "ExternalParamIllegal", "nonce=" + inputData.openApiNonce, null);
                    return;
                }
                nonce = inputData.openApiNonce;
                Param.setNonce(nonce);
                if (TextUtils.isEmpty(inputData.openApiSign)) {
                    Logger.error("WbCloudOcrSDK", "openApiSign is null!");
                    notifyInitError("传入openApiSign为空");
                    EventReporter.getInstance().reportEvent(context, "ExternalParamIllegal", "sign=" + inputData.openApiSign, null);
                    return;
                }
                sign = inputData.openApiSign;
                Param.setSign(sign);
                // Only a positive value is taken; 0 or a missing key leaves scanTime unchanged.
                if (bundle.getLong("scan_time", 0) > 0) {
                    scanTime = bundle.getLong("scan_time");
                }
                if (!TextUtils.isEmpty(bundle.getString("ocr_flag"))) {
                    ocrFlag = bundle.getString("ocr_flag");
                }
                if (!TextUtils.isEmpty(bundle.getString("title_bar_color"))) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, and nothing here catches it, so the exception leaves init.
                    titleBarColor = Color.parseColor(bundle.getString("title_bar_color"));
                    Logger.debug("WbCloudOcrSDK", "titleBar_bgColor: " + titleBarColor);
                }
                if (!TextUtils.isEmpty(bundle.getString("title_bar_content"))) {
                    titleBarTitle = bundle.getString("title_bar_content");
                    Logger.debug("WbCloudOcrSDK", "titleBar_title: " + titleBarTitle);
                }
                if (!TextUtils.isEmpty(bundle.getString("water_mask_text"))) {
                    // The mask text is cut to its first 8 characters; a 10-character "ABCDEFGHIJ"
                    // becomes "ABCDEFGH", and 8 or fewer are kept whole.
                    int num = bundle.getString("water_mask_text").length();
                    String content = bundle.getString("water_mask_text");
                    if (num > 8) {
                        waterMaskText = content.substring(0, 8);
                    } else {
                        waterMaskText = content;
                    }
                    Logger.debug("WbCloudOcrSDK", "water_mask_content: " + waterMaskText);
                }
                // This runs whatever the earlier check found, so ocrFlag ends up as the Bundle's
                // raw value, or null when the key is absent.
                ocrFlag = bundle.getString("ocr_flag");
                Logger.debug("WbCloudOcrSDK", "ocr_flag: " + ocrFlag);

                customerCamReason = bundle.getString("customerCamReason");
                if (!TextUtils.isEmpty(customerCamReason)) {
                    // Keeps at most 17 characters; a 20-character reason keeps its first 17. Null
                    // or empty values are left as they are.
                    customerCamReason = customerCamReason.length() > 17 ? customerCamReason.substring(0, 17) : customerCamReason;
                }
                // Reached only when all six credentials are present; from here the configuration
                // load's callback drives the login.
                startDeviceInfoCheck(context);
            } else {
                Logger.error("WbCloudOcrSDK", "InputData is null!");
                notifyInitError("传入InputData对象为空");
            }

        } else {
            Logger.error("WbCloudOcrSDK", "InputData is null!");
            notifyInitError("传入InputData对象为空");
        }
    }

    /**
     * Makes a fresh random key, encrypts it with a public key and sends the encrypted key with the
     * request. The reply's enMsg is decrypted with the plain key, so the key must stay the same
     * for the whole call.
     */
    private void requestSsoLogin(final Context context, final String cgiName, final long limitTime) {
        EventReporter.getInstance().reportEvent(context, "StartSSOLogin", null, null);
        String aesKey = KeyGenerator.generate();
        if (TextUtils.isEmpty(aesKey)) {
            // If the first generated key is empty, one more attempt is made; a second empty result
            // is used as it is.
            aesKey = KeyGenerator.generate();
        }
        String enAESKey = null;
        try {
            enAESKey = NetworkUtils.encryptWithPublicKey(aesKey.getBytes("utf8"));
            Logger.debug("WbCloudOcrSDK", "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("WbCloudOcrSDK", "enAESKey failed:" + e.getLocalizedMessage());
        }
        Logger.debug("WbCloudOcrSDK", "getLoginStateEn start");
        final long startTime = System.currentTimeMillis();
        // aesKey is reassigned above, so it is not effectively final and cannot be captured by the
        // anonymous callback; this final copy is what the callback uses.
        final String decryptKey = aesKey;
        LoginRequestEn.requestExec(networkClient.getHttpClient(), cgiName, limitTime, decryptKey, enAESKey,
            new HttpRequest.HttpCallback<LoginRequestEn.LoginRequestEnResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailed(HttpRequest request, HttpRequest.ErrorType errorType,
                                             int errorCode, String errorBody, IOException exception) {
                    Logger.debug("WbCloudOcrSDK", "LoginRequestEn onFailed errType="
                            + errorType + ",code=" + errorCode + ",msg=" + errorBody);
                    // 首次网络失败时切换地址并重试一次
                    if (!hasRetried) {
                        Logger.debug("WbCloudOcrSDK", "LoginRequestEn onFailed first login network error,retry to change url retry!");
                        // The flag is set before the resend, so a second network failure goes to
                        // the error branch instead of looping.
                        hasRetried = true;
                        networkClient.configure(OcrOptions.getInstance().isOcrEnabled(),
                                OcrOptions.getInstance().getSiteType(), false,
                                true);
                        // The retry allows 14000 ms instead of the first attempt's 5000.
                        requestSsoLogin(context, cgiName, 14000);
                    } else {
                        Logger.debug("WbCloudOcrSDK", "LoginRequestEn onFailed first login network error");
                        EventReporter.getInstance().reportError(context, "ocrservice_login_network_fail",
                                errorType + "," + errorCode + "+" + errorBody, null);
                        if (listener != null) {
                            // After the retry fails, the listener receives 100101 with the
                            // server's error body as the message.
                            listener.onError("100101", errorBody);
                        }
                    }
                }

                @Override
                public void onFinish(HttpRequest request) {
                }

                @Override
                public void onSuccess(HttpRequest request,
                                             LoginRequestEn.LoginRequestEnResponse response) {
                    Logger.debug("WbCloudOcrSDK", "getLoginStateEn onSuccess spendtime="
                            + (System.currentTimeMillis() - startTime));
                    // Results map as follows: a null response gives -10000; an empty enMsg gives
                    // 300101 carrying the response code; a failed or null decryption gives 300101
                    // with a fixed text; code "0" stores fields and calls onSuccess; any other
                    // code passes the server code through, or -10000 when that code is empty.
                    if (response != null) {
                        if (!TextUtils.isEmpty(response.enMsg)) {
                            String enMsg = response.enMsg;
                            Logger.debug("WbCloudOcrSDK", "enMsg" + enMsg);
                            LoginRequestEn.Result result;
                            try {
                                result = JsonDecryptor.getInstance().decrypt(enMsg,
                                        LoginRequestEn.Result.class, decryptKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError("300101", "不合法请求(300102)");
                                }
                                EventReporter.getInstance().reportEvent(context, "SSOLoginDecryptFailed",
                                        "code=" + response.code
                                                + ",msg=" + response.msg
                                                + ",exception=" + e.toString(),
                                        null);
                                return;
                            }
                            if (result != null) {
                                if ("0".equals(result.code)) {
                                    Logger.debug("WbCloudOcrSDK", "loginResult="
                                            + result.toString());
                                    EventReporter.getInstance().reportEvent(context, "SSOLoginSucceed", null, null);
                                    // Each field is overwritten only when the result carries it,
                                    // so absent values keep their defaults or an earlier session's
                                    // values.
                                    if (result.needAuth != null) {
                                        needAuth = result.needAuth;
                                    }
                                    if (result.protocolCorpName != null) {
                                        protocolCorpName = result.protocolCorpName;
                                    }
                                    if (result.authProtocolVersion != null) {
                                        authProtocolVersion = result.authProtocolVersion;
                                    }
                                    if (result.csrfToken != null) {
                                        Param.setCsrfToken(result.csrfToken);
                                    }
                                    if (result.bizSeqNo != null) {
                                        Param.setBizSeqNo(result.bizSeqNo);
                                    }
                                    // onSuccess fires only after needAuth and the tokens are
                                    // stored, so a startOcr called from this callback already sees
                                    // them.
                                    if (listener != null) {
                                        listener.onSuccess();
                                    }
                                } else {
                                    EventReporter.getInstance().reportEvent(context, "SSOLoginFailed",
                                            "code=" + result.code + ",msg=" + result.msg,
                                            null);
                                    if (TextUtils.isEmpty(result.code)) {
                                        if (listener != null) {
                                            listener.onError("-10000", "login enMsg code null");
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onError(result.code, result.msg);
                                        }
                                    }
                                }
                            } else {
                                Logger.warn("WbCloudOcrSDK", "csrfToken is null!");
                                if (listener != null) {
                                    listener.onError("300101", "不合法请求(300102)");
                                }
                                EventReporter.getInstance().reportEvent(context, "SSOLoginDecryptFailed",
                                        "code=" + response.code
                                                + ",msg=" + response.msg
                                                + ",decry result is null",
                                        null);
                            }
                        } else {
                            if (listener != null) {
                                listener.onError("300101", "不合法请求(" + response.code + ")");
                            }
                            EventReporter.getInstance().reportEvent(context, "SSOLoginDecryptFailed",
                                    "code=" + response.code
                                            + ",msg=" + response.msg
                                            + ",enMsg null",
                                    null);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("-10000", "login response null");
                        }
                        EventReporter.getInstance().reportEvent(context, "SSOLoginFailed", "response null", null);
                    }
                }
            });
    }

    /**
     * Sends -20000 with the given text, and does nothing when no listener was supplied. init
     * stores the listener before its context check so that error can still be delivered.
     */
    private void notifyInitError(String message) {
        if (listener != null) {
            listener.onError("-20000", message);
        }
    }

    /**
     * File logging starts only when isDebug is true. The file name carries the current
     * millisecond time, so each init writes a new file.
     */
    private void initLogger() {
        Logger.init(OcrOptions.getInstance().isDebug(), "wbOcr");
        if (OcrOptions.getInstance().isDebug()) {
            Logger.startFileLog("WeOcrLog_" + System.currentTimeMillis());
        }
    }

    /**
     * The loader instance is not kept. It receives cdnCallback, and both of that callback's
     * methods lead to requestSsoLogin.
     */
    private void startDeviceInfoCheck(final Context context) {
        osVersion = String.valueOf(Build.VERSION.SDK_INT);
        deviceModel = Build.MODEL;
        new CdnConfigLoader(context, deviceModel, osVersion, cdnCallback);
    }

    /**
     * Serializable so it can travel in the Bundle and be read back with getSerializable in
     * parseInputData; the fields are final once constructed.
     */
    public static class InputData implements Serializable {
        public final String orderNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;

        /**
         * The arguments run orderNo, appId, appVersion, nonce, userId, sign. All six are Strings,
         * so a swapped order still compiles and shows up only as a failed check or login.
         */
        public InputData(String orderNo, String appId, String appVersion, String nonce, String userId, String sign) {
            this.orderNo = orderNo;
            this.openApiAppId = appId;
            this.openApiAppVersion = appVersion;
            this.openApiNonce = nonce;
            this.openApiUserId = userId;
            this.openApiSign = sign;
        }


        @Override
        public String toString() {
            return "InputData{" +
                    "orderNo='" + orderNo + '\'' +
                    ", openApiAppId='" + openApiAppId + '\'' +
                    ", openApiAppVersion='" + openApiAppVersion + '\'' +
                    ", openApiNonce='" + openApiNonce + '\'' +
                    ", openApiUserId='" + openApiUserId + '\'' +
                    ", openApiSign='" + openApiSign + '\'' +
                    '}';
        }
    }

    /**
     * startOcr sorts these into groups. The four identity-card types set needsCardCapture and use
     * cardResult. The three vehicle-license types set vehicleMode. Bank card and driver license
     * open CaptureActivity with no ShouldFront extra.
     */
    public enum OcrType {
        // 正反面类型
        WBOCRSDKTypeNormal,
        /**
         * 正反面连续
         */
        WBOCRSDKTypeContinus,
        /**
         * 正面
         */
        WBOCRSDKTypeFrontSide,
        /**
         * 反面
         */
        WBOCRSDKTypeBackSide,

        // 银行卡
        WBOCRSDKTypeBankSide,

        // 驾驶证
        WBOCRSDKTypeDriverLicenseSide,

        // 行驶证正反面类型
        WBOCRSDKTypeVehicleLicenseNormal,
        /**
         * 行驶证正面
         */
        WBOCRSDKTypeVehicleLicenseFrontSide,
        /**
         * 行驶证反面
         */
        WBOCRSDKTypeVehicleLicenseBackSide,
    }

    /**
     * onError receives codes such as -20000 for parameter errors, 100101 for the network, 300101
     * for decryption and -10000 for an empty response. onSuccess fires after a successful login.
     */
    public interface StatusListener {
        void onError(String code, String message);
        void onSuccess();
    }

    /**
     * In this class's own implementation both outcomes continue to the same login request.
     */
    public interface CdnCallback {
        void onSuccess();
        void   onFail();
    }

    /**
     * Returns the client the login request uses, so other code shares its current configuration.
     */
    public HttpClient getHttpClient() {
        return networkClient.getHttpClient();
    }

    public String getCustomerCamReason() {
        return customerCamReason;
    }

    public void setIdCardBlurThreshold(float idCardBlurThreshold) {
        this.idCardBlurThreshold = idCardBlurThreshold;
    }

    public String getCancelText() {
        return this.cancelText;
    }

    public void setMultiWarningDelayMs(int multiWarningDelayMs) {
        this.multiWarningDelayMs = multiWarningDelayMs;
    }

    public String getWaitingTipText() {
        return this.waitingTipText;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public String getExitConfirmText() {
        return this.exitConfirmText;
    }

    public void setAuthTipText(String str) {
        this.authTipText = str;
    }

    public String getConfirmText() {
        return this.confirmText;
    }

    public void setAgreementContent(String[] strArr) {
        this.agreementContent = strArr;
    }

    public int getWarnTriggerCount() {
        return this.warnTriggerCount;
    }

    public void setAgreementPoints(String[] strArr) {
        this.agreementPoints = strArr;
    }

    public int getIdCardOffset() {
        return this.idCardOffset;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Stays null until the first startOcr with an identity-card type; after that the same object
     * is reset and reused.
     */
    public EXIDCardResult getCardResult() {
        return this.cardResult;
    }

    public void setCardPurposeText(String str) {
        this.cardPurposeText = str;
    }

    /**
     * Returns the callback from the most recent startOcr, or null before the first one.
     */
    public ResultCallback getCallback() {
        return this.resultCallback;
    }

    public void setAgreementHeader(String str) {
        this.agreementHeader = str;
    }

    public float getIdCardSizeThreshold() {
        return this.idCardSizeThreshold;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public void setScanRect(Rect rect) {
        this.scanRect = rect;
    }

    public OcrType getOcrType() {
        return this.ocrType;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    /**
     * Returns the stored array itself, so a change made through it affects every later reader.
     */
    public String[] getFailureMessages() {
        return this.failureMessages;
    }

    public void setSkipAgreement(boolean z) {
        this.skipAgreement = z;
    }

    /**
     * The default is "0"; a successful login may replace it, and "1" makes startOcr route through
     * the guide screen.
     */
    public String getNeedAuth() {
        return this.needAuth;
    }

    public void setCompressWidth(int i) {
        this.compressWidth = i;
    }

    public float getBankCardBlurThreshold() {
        return this.bankCardBlurThreshold;
    }

    public void setCaptureTimeout(String str) {
        this.captureTimeout = str;
    }

    public float getIdCardBlurThreshold() {
        return this.idCardBlurThreshold;
    }

    public void setCaptureFlag(String str) {
        this.captureFlag = str;
    }

    public String getOcrFlag() {
        return this.ocrFlag;
    }

    /**
     * Requires a context and a type. It syncs credentials into CoreConfig, sets the per-type
     * flags, stores the callback and then starts one screen. Every screen is opened through the
     * application context.
     */
    public void startOcr(Context context, ResultCallback resultCallback) {
        if (context == null) {
            Logger.debug("WbCloudOcrSDK", "startActivityForOcr is null");
            // Context is null in this branch, so the failure event is reported without one before
            // the exception is thrown.
            EventReporter.getInstance().reportEvent(null, "startocrservicefalied", "context null", null);
            throw new IllegalArgumentException("context 不能为空");
        } else if (this.ocrType == null) {
            Logger.debug("WbCloudOcrSDK", "startActivityForOcr null==modeType");
            EventReporter.getInstance().reportEvent(null, "startocrservicefalied", "modeType null", null);
            throw new IllegalArgumentException("请先初始化sdk");
        } else {
            // Runs before any screen starts so those screens can read the latest login tokens from
            // CoreConfig.
            syncParamsToCore(context);
            Logger.debug("WbCloudOcrSDK", "startActivityForOcr() ");
            Intent intent = null;
            EventReporter.getInstance().reportEvent(context.getApplicationContext(), "StartOCRService", null, null);
            this.cancelled = false;
            if (ocrType.equals(WbOcrManager.OcrType.WBOCRSDKTypeNormal) || ocrType.equals(WbOcrManager.OcrType.WBOCRSDKTypeFrontSide) || ocrType
                    .equals(WbOcrManager.OcrType.WBOCRSDKTypeBackSide) || ocrType
                    .equals(WbOcrManager.OcrType.WBOCRSDKTypeContinus)) {
                this.needsCardCapture = true;
                // The result object is created once and reset on later runs instead of being
                // replaced.
                if (this.cardResult == null) {
                    this.cardResult = new EXIDCardResult();
                } else {
                    this.cardResult.reset();
                }
            }
            else if (this.ocrType.equals(WbOcrManager.OcrType.WBOCRSDKTypeVehicleLicenseNormal) || this.ocrType
                    .equals(WbOcrManager.OcrType.WBOCRSDKTypeVehicleLicenseFrontSide) || this.ocrType
                    .equals(WbOcrManager.OcrType.WBOCRSDKTypeVehicleLicenseBackSide)) {
                this.vehicleMode = true;
            }
            // The callback is stored before any guide redirect, so a session that goes through the
            // guide still has it available.
            this.resultCallback = resultCallback;
            if (ocrType.equals(WbOcrManager.OcrType.WBOCRSDKTypeNormal)) {
                intent = new Intent(context.getApplicationContext(), IDCardEditActivity.class);
                // cardResult.type records the side: 0 for the two-sided edit flow, 1 for front or
                // continuous, 2 for back. This type and VehicleLicenseNormal open their screens
                // without checking the guide.
                this.cardResult.type = 0;
            } else if (ocrType.equals(WbOcrManager.OcrType.WBOCRSDKTypeFrontSide) || ocrType
                    .equals(WbOcrManager.OcrType.WBOCRSDKTypeContinus)) {
                if (startGuideIfNeeded(context)) {
                    return;
                }
                intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
                intent.putExtra("ShouldFront", true);
                this.cardResult.type = 1;
            } else if (ocrType.equals(WbOcrManager.OcrType.WBOCRSDKTypeBackSide)) {
                if (startGuideIfNeeded(context)) {
                    return;
                }
                intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
                intent.putExtra("ShouldFront", false);
                this.cardResult.type = 2;
            } else if (!ocrType.equals(WbOcrManager.OcrType.WBOCRSDKTypeBankSide) && !ocrType
                    .equals(WbOcrManager.OcrType.WBOCRSDKTypeDriverLicenseSide)) {
                if (ocrType.equals(WbOcrManager.OcrType.WBOCRSDKTypeVehicleLicenseNormal)) {
                    intent = new Intent(context.getApplicationContext(), VehicleLicenseActivity.class);
                } else if (ocrType.equals(WbOcrManager.OcrType.WBOCRSDKTypeVehicleLicenseFrontSide)) {
                    if (startGuideIfNeeded(context)) {
                        return;
                    }
                    intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
                    intent.putExtra("ShouldFront", true);
                } else if (ocrType.equals(WbOcrManager.OcrType.WBOCRSDKTypeVehicleLicenseBackSide)) {
                    if (startGuideIfNeeded(context)) {
                        return;
                    }
                    intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
                    intent.putExtra("ShouldFront", false);
                }
            } else if (startGuideIfNeeded(context)) {
                return;
            } else {
                intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
            }
            // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a
            // non-Activity context such as the application context used here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.getApplicationContext().startActivity(intent);
        }
    }

    public int getMultiWarningDelayMs() {
        return this.multiWarningDelayMs;
    }

    public int getMode() {
        return this.mode;
    }

    public String getAuthTipText() {
        return this.authTipText;
    }

    public String[] getAgreementContent() {
        return this.agreementContent;
    }

    public String[] getAgreementPoints() {
        return this.agreementPoints;
    }

    public String getCardPurposeText() {
        return this.cardPurposeText;
    }

    public String getAgreementHeader() {
        return this.agreementHeader;
    }

    public int getPreviewHeight() {
        return this.previewHeight;
    }

    public Rect getScanRect() {
        return this.scanRect;
    }

    public int getPreviewWidth() {
        return this.previewWidth;
    }

    public String getProtocolCorpName() {
        return this.protocolCorpName;
    }

    public long getScanTime() {
        return this.scanTime;
    }

    public int getTitleBarColor() {
        return this.titleBarColor;
    }

    public String getTitleBarTitle() {
        return this.titleBarTitle;
    }

    public String getCaptureTimeout() {
        return this.captureTimeout;
    }

    public String getCaptureFlag() {
        return this.captureFlag;
    }

    public String getWaterMaskText() {
        return this.waterMaskText;
    }

    /**
     * A null type throws before any state changes. The listener is stored before the context check
     * so a null context is reported through it. Setup then runs in the order logging and network,
     * session, defaults, and finally input parsing, which starts the load and login.
     */
    public void init(Context context, OcrType type, Bundle bundle, StatusListener listener) {
        if (type == null) {
            Logger.debug("WbCloudOcrSDK", "init wbocrtypemode is null");
            throw new IllegalArgumentException("type不能为空");
        }
        ocrType = type;
        Logger.debug("WbCloudOcrSDK", "init " + type);
        EventReporter.getInstance().putField("field_y_1", type.name());
        this.listener = listener;
        if (context == null) {
            notifyInitError("传入context为空！");
            return;
        }
        appContext = context.getApplicationContext();
        initSdkConfig();
        SessionManager.getInstance().init(appContext);
        initDefaults(appContext);
        Logger.debug("WbCloudOcrSDK", "checkParams");
        parseInputData(appContext, bundle);
    }

    /**
     * Copies the credentials and tokens from Param into CoreConfig. It also reads a stored config
     * value from the private "wbocrconfig" preferences under CoreConfig's key, treating an empty
     * string as null.
     */
    private void syncParamsToCore(Context context) {
        CoreConfig.setAppId(Param.getAppId());
        CoreConfig.setVersion(Param.getVersion());
        CoreConfig.setCardType(Param.getCardType());
        CoreConfig.setCsrfToken(Param.getCsrfToken());
        CoreConfig.setDeviceInfo(Param.getDeviceInfo());
        CoreConfig.setName(Param.getName());
        CoreConfig.setNonce(Param.getNonce());
        CoreConfig.setUserId(Param.getUserId());
        CoreConfig.setOrderNo(Param.getOrderNo());
        SharedPreferences sp = context.getSharedPreferences("wbocrconfig", Context.MODE_PRIVATE);
        String configValue = sp.getString(CoreConfig.getConfigKey(), null);
        if (!TextUtils.isEmpty(configValue)) {
            CoreConfig.setConfigValue(configValue);
        } else {
            CoreConfig.setConfigValue(null);
        }
        CoreConfig.setSign(Param.getSign());
    }

    /**
     * When needAuth is "1", it starts the guide screen and returns true, and startOcr then returns
     * without opening the capture screen. Any other value, including null, gives false.
     */
    private boolean startGuideIfNeeded(final Context context) {
        if ("1".equals(needAuth)) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, OcrGuideActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    private void initReport(Context context) {
        // The session id is appId joined to orderNo with no separator, so "A1" and "O9" give
        // "A1O9", the same value as the Tag_orderNo login parameter.
        final String systemSessionId = Param.getAppId() + Param.getOrderNo();
        Logger.info("WbCloudOcrSDK", "initReport" + systemSessionId);
        SessionManager.getInstance().setSessionId(systemSessionId);
        ReportInitializer.init(context, OcrOptions.getInstance().isOcrEnabled(), OcrOptions.getInstance().isDebug(), Param.getOrderNo());
    }

    /**
     * Reflects only whether an identity-card type has been started since the last init.
     */
    public boolean isNeedsCardCapture() {
        return this.needsCardCapture;
    }

    public boolean isSkipAgreement() {
        return this.skipAgreement;
    }

    public boolean isVehicleMode() {
        return this.vehicleMode;
    }

    public void setBankCardOffset(int bankCardOffset) {
        this.bankCardOffset = bankCardOffset;
    }

    public void setBankCardSizeThreshold(float bankCardSizeThreshold) {
        this.bankCardSizeThreshold = bankCardSizeThreshold;
    }

    public void setTimeoutMs(long j) {
        this.timeoutMs = j;
    }

    public void setRetryIntervalMs(long j) {
        this.retryIntervalMs = j;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setWaitingTipText(String str) {
        this.waitingTipText = str;
    }

    public void setExitConfirmText(String str) {
        this.exitConfirmText = str;
    }

    public void setConfirmText(String str) {
        this.confirmText = str;
    }

    public void setWarnTriggerCount(int warnTriggerCount) {
        this.warnTriggerCount = warnTriggerCount;
    }

    public String getAuthProtocolVersion() {
        return this.authProtocolVersion;
    }

    /**
     * The only writer besides the reset at the start of startOcr.
     */
    public void setCancelled(boolean z) {
        this.cancelled = z;
    }

    public int getBankCardOffset() {
        return this.bankCardOffset;
    }

    public void setIdCardOffset(int idCardOffset) {
        this.idCardOffset = idCardOffset;
    }

    /**
     * Returns 0.4 after each init unless setBankCardSizeThreshold has changed it since.
     */
    public float getBankCardSizeThreshold() {
        return this.bankCardSizeThreshold;
    }

    public void setIdCardSizeThreshold(float idCardSizeThreshold) {
        this.idCardSizeThreshold = idCardSizeThreshold;
    }

    /**
     * Initialized to 20000 once with the singleton; initDefaults does not reset it, so a set value
     * carries over to later sessions.
     */
    public long getTimeoutMs() {
        return this.timeoutMs;
    }

    public void setFailureMessages(String[] strArr) {
        this.failureMessages = strArr;
    }

    /**
     * Initialized to 6000 and, like timeoutMs, kept across inits because initDefaults leaves it
     * alone.
     */
    public long getRetryIntervalMs() {
        return this.retryIntervalMs;
    }

    /**
     * Any value set here lasts only until the next init, where initDefaults puts it back to 0.3.
     */
    public void setBankCardBlurThreshold(float bankCardBlurThreshold) {
        this.bankCardBlurThreshold = bankCardBlurThreshold;
    }
}
