package i5;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

import j5.c_2;

/**
 * Stand-in for the face-verification SDK, a sign-in and biometric service that cannot be had
 * here. Login checks the caller's input, then the licence: this stand-in holds no licence key and
 * refuses every licence, so no login succeeds and verification always fails.
 */
public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    /** The input of a successful login; none is ever granted here. */
    private a_2 login;

    public static b_2 a() {
        return INSTANCE;
    }

    /** Logs in with the bundle's "inputData" and answers on the listener. */
    public void b(Context context, Bundle bundle, j5.a_2 listener) {
        Object input = bundle == null ? null : bundle.getSerializable("inputData");
        String empty = input instanceof a_2 ? ((a_2) input).emptyField() : "inputData";
        if (empty != null) {
            listener.b(new k5.b_2("WBFaceErrorDomainParams", "11000", "传入参数为空", empty + " is empty"));
            return;
        }
        listener.b(new k5.b_2("WBFaceErrorDomainLicense", "11002", "licence校验失败",
                "licence refused: this stand-in accepts no licence"));
    }

    /** Starts the verification; without a login it answers a failed result. */
    public void d(Context context, c_2 listener) {
        if (login == null) {
            listener.a(new k5.c_2(false, null, null, null,
                    new k5.b_2("WBFaceErrorDomainNativeProcess", "41000", "用户未登录", "verify called without a login")));
        }
    }

    /** Forgets the login. */
    public void c() {
        login = null;
    }

    /** The caller's input. */
    public static class a_2 implements Serializable {
        private final String faceId;
        private final String orderNo;
        private final String appId;
        private final String version;
        private final String nonce;
        private final String userId;
        private final String sign;
        private final m5.a_2.a_3 mode;
        private final String keyLicence;

        public a_2(String faceId, String orderNo, String appId, String version, String nonce, String userId,
                   String sign, m5.a_2.a_3 mode, String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.keyLicence = keyLicence;
        }

        /** The first required field that is empty, or null. */
        String emptyField() {
            String[][] fields = {{"faceId", faceId}, {"orderNo", orderNo}, {"appId", appId}, {"version", version},
                    {"nonce", nonce}, {"userId", userId}, {"sign", sign}, {"keyLicence", keyLicence}};
            for (String[] field : fields) {
                if (TextUtils.isEmpty(field[1])) {
                    return field[0];
                }
            }
            return mode == null ? "mode" : null;
        }
    }
}
