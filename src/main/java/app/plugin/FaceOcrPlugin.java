/*
 * Connects a Flutter MethodChannel named "com.test/name" to native Android work: reading an OAID
 * or IMEI, opening a credit web view, saving channel and agreement values into PluginConfig,
 * showing toasts, and running face verification and ID-card OCR. registerWith must run first,
 * because it creates the static channel and binds one handler to the given activity. onMethodCall
 * picks a branch by method name and stores each incoming Result in the static pendingResult. The
 * face and OCR paths copy that handle into a local before they start their asynchronous callbacks,
 * then reply later with a map built inside those callbacks.
 */
package app.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;
import com.umeng.commonsdk.UMConfigure;
import com.ym.fxy.MainActivity;
import com.ym.fxy.webview.CreditWebViewActivity;

import app.kyc.check.OcrOptions;
import app.ocr.wbsdk.WbOcrManager;

import i5.b_2;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance is made only by registerWith, and its activity is the target for toasts, intents
 * and SDK starts.
 */
public class FaceOcrPlugin implements MethodChannel.MethodCallHandler {

    private Activity activity;
    static MethodChannel channel;
    /**
     * Static, so it is shared by every instance and overwritten on each incoming call.
     */
    static MethodChannel.Result pendingResult;//统一返回

    private FaceOcrPlugin(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call replaces the static channel and installs a new handler bound to activityBinding.
     */
    public static void registerWith(FlutterEngine binding, FlutterActivity activityBinding) {
        channel = new MethodChannel(binding.getDartExecutor(), "com.test/name");
        FaceOcrPlugin instance = new FaceOcrPlugin(activityBinding);
        channel.setMethodCallHandler(instance);
    }

    //Flutter 接口调用的方法最终会在这里
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only the latest result handle is kept here; the face and OCR starts take it for their
        // own callbacks, so a later call does not take over their reply.
        pendingResult = result;//当发起一次新的调用时，将上次的予以废弃
        // 判断 call方法
        if (call.method != null && call.method.equals("getOAID")) {
            //获取oaid
            UMConfigure.getOaid(activity, oaid -> replyOaid(result,oaid));
        }else if (call.method != null && call.method.equals("openCreditAndroidWebViewChannel")) {
            // A missing "_h5Url" argument puts a null "urlH5" extra on the intent.
            String h5Url = call.argument("_h5Url");
            Intent it = new Intent(activity, CreditWebViewActivity.class);
            it.putExtra("urlH5", h5Url);
            activity.startActivity(it);
        }else if (call.method != null && call.method.equals("getChannel")) {
            // This local variable hides the static field channel, so the value is written only to
            // PluginConfig.channel.
            String channel = call.argument("_channel");
            PluginConfig.channel = channel;
        }else if (call.method != null && call.method.equals("isAgree")) {
            // The value is stored whatever it is, but MainActivity is notified only for the exact,
            // case-sensitive text "YES". "yes" or null is saved without notifying.
            String isAgree = call.argument("_isAgree");
            // 保存 选择的状态到PluginConfig
            PluginConfig.agreeState = isAgree;
            // 判断是否是同意的情况 YES 表示同意
            if (isAgree != null && isAgree.equals("YES")) {
                // 从 application 中获取 mainActivity
                MainActivity mainActivity = MainApplication.getMainActivity();
                // MainApplication returns null until setMainActivity has been called.
                if (mainActivity != null) {
                    // 通知 mainActivity 用户已同意
                    mainActivity.onAgreementAccepted();
                }
            }
        } else if (call.method != null && call.method.equals("getIMEI")) {
            // 从 application 中获取 mainActivity
            MainActivity mainActivity = MainApplication.getMainActivity();
            if (mainActivity != null) {
                // 获取mainActivity中的IMEI
                String IMEI = mainActivity.getImei();
                // 创建返回的对象进行返回
                Map<String, Object> res = new HashMap<>();
                // Dart receives a map with the single key "imei".
                res.put("imei", IMEI);
                result.success(res);
            }
        } else if (call.method != null && call.method.equals("showToast")) {
            Object msg = call.argument("msg");
            // Concatenating with "" turns an absent "msg" into the text "null".
            Toast.makeText(activity,msg+"",Toast.LENGTH_SHORT).show();
        }else if (call.method != null && call.method.equals("startTxFace")) {
            String token = call.argument("token");
            String faceId = call.argument("face_id");
            String orderNo = call.argument("order_no");
            String appId = call.argument("app_id");
            String nonce = call.argument("nonce");
            String userId = call.argument("user_id");
            String sign = call.argument("sign");
            String keyLicence = call.argument("license");
            Log.e("======人脸识别入参=faceId",faceId);
            Log.e("======人脸识别入参=orderNo",orderNo);
            Log.e("======人脸识别入参=appId",appId);
            Log.e("======人脸识别入参=nonce",nonce);
            Log.e("======人脸识别入参=userId",userId);
            // startFaceVerify reads pendingResult, which this call has just set, so its reply goes
            // back to this call.
            startFaceVerify(faceId, orderNo, appId, nonce, userId, sign, keyLicence);
        } else if (call.method != null && call.method.equals("startTxOcr")) {
            // The argument is unboxed into an int.
            int type = call.argument("type");
            String orderNo = call.argument("order_no");
            String appId = call.argument("app_id");
            String nonce = call.argument("nonce");
            String userId = call.argument("user_id");
            String sign = call.argument("sign");
            Log.e("======身份证识别入参=type",type+"");
            Log.e("======身份证识别入参=orderNo",orderNo);
            Log.e("======身份证识别入参=appId",appId);
            Log.e("======身份证识别入参=nonce",nonce);
            Log.e("======身份证识别入参=userId",userId);

            startIdCardOcr(type, orderNo, appId, nonce, userId, sign);
        } else if (call.method != null) {
            // 创建返回的对象进行返回
            Map<String, Object> res = new HashMap<>();
            // Any other method name is answered with the fixed map {"222": "222"}.
            res.put("222", "222");
            result.success(res);
        }
    }

    /**
     * 启动人脸识别
     */
    private void startFaceVerify(String faceId, String orderNo, String appId, String nonce, String userId, String sign, String keyLicence) {
        Toast.makeText(activity, "人脸识别启动中...", Toast.LENGTH_SHORT).show();
        // A local copy keeps this call's handle even if a later call replaces pendingResult before
        // the callbacks fire.
        MethodChannel.Result reply = pendingResult;
        // One map is shared by every callback branch below, and each branch fills it before the
        // single reply.
        Map<String, Object> result = new HashMap<>();
        Bundle extras = buildInputBundle(faceId, orderNo, appId, nonce, userId, sign, keyLicence);
        // b_2.a().b receives the extras and a callback. Its a() goes on to call d(...), and its
        // b(error) reports a failure with the same map.
        b_2.a().b(activity, extras, new j5.a_2() {
            //登录成功
            @Override
            public void a() {
                //发起刷脸
                b_2.a().d(activity, new j5.c_2() {
                    //处理刷脸返回信息
                    @Override
                    public void a(k5.c_2 loginResult) {
                        if (loginResult != null) {
                            // When f() is true, the values from c(), b() and d() are returned
                            // under "Sign", "liveRate" and "similarity", with "result" set to
                            // "success".
                            if (loginResult.f()) {
                                Log.e("FlutterPlugin", "=======登录刷脸成功! Sign=" + loginResult.c() + "; liveRate=" + loginResult.b() + "; similarity=" + loginResult.d());
                                result.put("Sign", loginResult.c());
                                result.put("liveRate", loginResult.b());
                                result.put("similarity", loginResult.d());
                                result.put("result", "success");
                            } else {//刷脸失败
                                //error为空
                                if (loginResult.a() == null) {
                                    Log.e("FlutterPlugin", "=======sdk返回error为空！");
                                    result.put("result", "sdkError");
                                } else {
                                    result.put("result", "loginFailed");
                                    result.put("code", loginResult.a().a());
                                    result.put("desc", loginResult.a().b());
                                    result.put("reason", loginResult.a().d());
                                    Log.e("FlutterPlugin", "=======登录刷脸失败！domain=" + loginResult.a().c() + " ;code= " + loginResult.a().a() + " ;desc=" + loginResult.a().b() + ";reason=" + loginResult.a().d());
                                    // When the domain matches, "result" is overwritten from
                                    // "loginFailed" to "contrastFailed", while code, desc and
                                    // reason stay in the map.
                                    if (loginResult.a().c().equals("WBFaceErrorDomainCompareServer")) {
                                        //比对失败
                                        Log.e("FlutterPlugin", "=======登录对比失败，liveRate=" + loginResult.b() + "; similarity=" + loginResult.d());
                                        result.put("result", "contrastFailed");
                                    }
                                }
                            }
                        } else {
                            Log.e("FlutterPlugin", "=======sdk返回结果为空！");
                            result.put("result", "sdkError");
                        }
                        // The reply is sent once, after every branch above has filled the map, and
                        // only then is b_2.a().c() called.
                        reply.success(result);
                        b_2.a().c();
                    }
                });
            }

            @Override
            public void b(k5.b_2 error) {
                //登录失败，返回error
                Log.e("FlutterPlugin", "==========刷脸失败onLoginFailed" + error.toString());
                // A failure reported by b(error) sends "loginFailed" with the code, desc and
                // reason taken from error.a(), b() and d().
                result.put("result", "loginFailed");
                result.put("code", error.a());
                result.put("desc", error.b());
                result.put("reason", error.d());
                reply.success(result);
            }
        });
    }

    /**
     * Packs the call arguments into a b_2.a_2 stored under "inputData", with "1.0.0" and
     * m5.a_2.a_3.GRADE as fixed values, and adds four fixed options.
     */
    private Bundle buildInputBundle(String faceId, String orderNo, String appId, String nonce, String userId, String sign, String keyLicence) {
        Bundle extras = new Bundle();
        extras.putSerializable("inputData", new b_2.a_2(
                faceId,
                orderNo,
                appId,
                "1.0.0",
                nonce,
                userId,
                sign,
                m5.a_2.a_3.GRADE,
                keyLicence
        ));
        // These keys and values are fixed and do not depend on any Flutter argument.
        extras.putString("colorMode", "white");
        extras.putBoolean("playVoice", true);
        extras.putString("compareType", "idCard");
        extras.putBoolean("isEnableLog", true);
        return extras;
    }

    /**
     * 启动身份证识别
     *
     * @param type    1表示正面(人像面)，其他表示反面(国徽面)
     */
    private void startIdCardOcr(int type, String orderNo, String appId, String nonce, String userId, String sign) {
        /**
         * 向 OCR SDK 传入相关的参数，调用登录接口登录 OCR
         */
        MethodChannel.Result reply = pendingResult;
        // The bundle carries the OCR input data and a "scan_time" of 20 * 1000 = 20000.
        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData", new WbOcrManager.InputData(orderNo, appId, "1.0.0", nonce, userId, sign));
        bundle.putLong("scan_time", 20 * 1000);

        /**
         * 实现ocr状态回调
         */
        WbOcrManager.StatusListener ocrStatusListener = new WbOcrManager.StatusListener() {

            // Runs after init succeeds and only then starts the OCR capture, so capture always
            // follows a successful init.
            @Override
            public void onSuccess() {//完成OCR登陆流程
                //登录成功后启动OCR
                WbOcrManager.getInstance().startOcr(activity, new WbOcrManager.ResultCallback() {
                    @Override
                    public void onResult(String code, String msg, final Parcelable parcelable) {
                        //调用文字识别结果的回调
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null OCR result replies its code and message.
                                if (parcelable == null) {
                                    // The reply goes through replyError, so Dart gets a code/msg
                                    // map instead of card fields.
                                    Log.e("======身份证识别结果===","识别结果为空，code="+code+" msg="+msg);
                                    replyError(reply, code, msg);
                                } else {
                                    Log.e("======身份证识别结果===",parcelable.toString());
                                    // A non-null result is expected to be an EXIDCardResult, and
                                    // any other Parcelable type would fail at this cast.
                                    EXIDCardResult exidCardResult = (EXIDCardResult) parcelable;
                                    Map<String, Object> result = new HashMap<>();
                                    // Only type 1 returns portrait-side fields. For example, type
                                    // 2 or 3 returns "validDate", "issue" and the back-side image.
                                    if (type == 1) {
                                        result.put("name", exidCardResult.name);
                                        result.put("cardNum", exidCardResult.cardNum);
                                        // Concatenation turns the value into a String, and a null
                                        // becomes the text "null".
                                        result.put("gender", exidCardResult.sex + "");
                                        result.put("card_address", exidCardResult.address);
                                        result.put("race", exidCardResult.nation);
                                        result.put("birth", exidCardResult.birth);
                                    } else {
                                        result.put("validDate", exidCardResult.validDate);
                                        result.put("issue", exidCardResult.office);
                                    }
                                    // The image key is the same for both sides, and only its
                                    // source field changes with type.
                                    if (type == 1) {
                                        try {
                                            result.put("imageData", exidCardResult.frontCropSrc);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        result.put("imageData", exidCardResult.backCropSrc);
                                    }
                                    // A successful OCR reply holds only the fields for the chosen
                                    // side plus "imageData".
                                    reply.success(result);
                                    Log.e("======身份证识别结果返回===",result.toString());
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String code, String msg) {
                // OCR login failure shows a toast and replies its code and message.
                Log.e("======身份证识别登录失败===","====errorCode="+code+" errorMsg="+msg);
                Toast toast;
                // Code "-20000" gets a toast text of its own, and every other code shows the code
                // and the message.
                if (code.equals("-20000")) {
                    toast = Toast.makeText(activity, "传入参数有误！" + msg, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(activity, "登录 OCR SDK 失败！errorCode= " + code + " ;errorMsg=" + msg, Toast.LENGTH_SHORT);
                }
                toast.show();
                // The login failure still reaches Dart as a success reply that carries a code/msg
                // map.
                replyError(reply, code, msg);
            }
        };

        // Both options are set on the shared OcrOptions instance before each init.
        OcrOptions.getInstance().setKeepImages(true);
        OcrOptions.getInstance().setRejectWarnings(true);
        // Type 1 selects the front side, while 2 and every other value select the back side,
        // matching the type == 1 test in the result handler.
        switch (type) {
            case 1:
                WbOcrManager.getInstance().init(activity, WbOcrManager.OcrType.WBOCRSDKTypeFrontSide, bundle, ocrStatusListener);
                break;
            case 2:
                WbOcrManager.getInstance().init(activity, WbOcrManager.OcrType.WBOCRSDKTypeBackSide, bundle, ocrStatusListener);
                break;
            default:
                WbOcrManager.getInstance().init(activity, WbOcrManager.OcrType.WBOCRSDKTypeBackSide, bundle, ocrStatusListener);
                break;
        }
    }

    //返回 oaid
    private static void replyOaid(MethodChannel.Result result, String oaid) {
        // Called from the UMConfigure.getOaid callback with the result of the call that asked for
        // it, and replies {"oaid": oaid}.
        Map<String, Object> map = new HashMap<>();
        map.put("oaid", oaid);
        result.success(map);
    }

    //返回 OCR 失败的 code 和 msg
    private static void replyError(MethodChannel.Result result, String code, String msg) {
        // Failures are sent with success(), so Dart must check for a "code" key instead of
        // catching a platform error.
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        result.success(map);
    }

}
