/*
 * Static helpers for screen and geometry maths and for sealing small payloads with the server's
 * RSA public key.
 */
package app.kyc.check;

import android.content.Context;
import android.graphics.Point;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class NetworkUtils {
    /** The OCR server's RSA public key (X.509, Base64); its private key stays with the server. */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA7eJGuUFMhrQmdsXhRiRD67Sjoc4NKcab"
            + "QSoklQ+DttJo74UycjgcgsSnYAwz2cp2lUQgX5ZC8BRV2nf6Zg+JBG+zrDicvl3nQMOtAE0RQp/z"
            + "CSA0Tcf7wj1GVFgfz0pwRYL6Y3jPp6J73ZnFaSj1DwnqPFuR8e9wqExuSIbtymMZDMY6dZDV8vfR"
            + "lC0xIq0Ueu7q/2BQLdBu/AZkwif9VWkdvSijB+0celciBV1s7nS+4OAku4fNzTB6Jt/RxZ5AP5dU"
            + "VNmN1qAieLsMPVvNB4FId+nbOCrZSoBIYoAf+9joILZyRUHXkZbEc8JwG73mhmLgu557IXoaSSaC"
            + "yYXQTwIDAQAB";

    private NetworkUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 is 26.25, plus 0.5 is 26.75, and the cast gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static double distance(Point a, Point b) {
        // Straight-line distance in pixels; for example (0,0) to (3,4) gives 5.0.
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** RSA/ECB/PKCS1Padding with the server's public key, Base64 without line breaks. */
    public static String encryptWithPublicKey(byte[] data) throws Exception {
        // The key is parsed again on every call. PKCS#1 v1.5 padding limits the input to the key's
        // modulus length minus 11 bytes, so this suits short values such as an AES key, not whole
        // bodies.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
