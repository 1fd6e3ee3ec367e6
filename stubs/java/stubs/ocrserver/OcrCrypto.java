/*
 * Stand-in written for this project for the OCR vendor's cloud server, which cannot be had here.
 * Crypto helpers used by OcrServer: RSA/ECB/PKCS1Padding decryption of the client's encryptKey
 * with the server-only private key below, and AES/CBC/PKCS5Padding (key = IV = the 16-byte key
 * string's UTF-8 bytes) with standard Base64 ciphertext, exactly as the SDK client does.
 */
package stubs.ocrserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** All failures (bad Base64, wrong key, bad padding) surface as IllegalArgumentException. */
final class OcrCrypto {
    /** PKCS#8 DER (Base64) of the 2048-bit RSA private key; the client holds the public half. */
    private static final String PRIVATE_KEY =
            "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDt4ka5QUyGtCZ2xeFGJEPrtKOh"
            + "zg0pxptBKiSVD4O20mjvhTJyOByCxKdgDDPZynaVRCBflkLwFFXad/pmD4kEb7OsOJy+XedAw60A"
            + "TRFCn/MJIDRNx/vCPUZUWB/PSnBFgvpjeM+nonvdmcVpKPUPCeo8W5Hx73CoTG5Ihu3KYxkMxjp1"
            + "kNXy99GULTEirRR67ur/YFAt0G78BmTCJ/1VaR29KKMH7Rx6VyIFXWzudL7g4CS7h83NMHom39HF"
            + "nkA/l1RU2Y3WoCJ4uww9W80HgUh36ds4KtlKgEhigB/72OggtnJFQdeRlsRzwnAbveaGYuC7nnsh"
            + "ehpJJoLJhdBPAgMBAAECggEAAhryjUkqqDaH8J0ntTs07q0WlaQBMdF0Jkt9L2SHweJy00vWenRM"
            + "rEuZP5xcCR1ll0SXFMF7riw/5kMRkD2q9MMYT/ngST8DgOs6aLpF4NURjY8fZ2DRtZJdQPnWrjr2"
            + "a2cRWDgFfnJNrlRiDuAx6wQncolM7Vs1IAgtIa8wA46Al9zWsFc1gs2zD5cub54d38znCNlxiz6n"
            + "P9UA0O8mbMQY8Gb67KF8OW0ZtFLrJ1zxQua6mhLcw0UzyMqI/qnpVXUAZB2X4lMFLPo17pPKLm76"
            + "5Dqt2FzBmhE+qqAvCdCvGQEucAw1H3USdmaGOi7KZXXFxqZOaS8ca30cgJBsYQKBgQD7UY6Cc8WA"
            + "btQrmZ9IN08L3fRMP9arpVLf+hUWglDa+qBpXeLb70s8D9gYAQmGIxqpZ1mujR6UcTHJabCTRTkW"
            + "Fk7idQYnRyvvcr8pg17eKTdwqROZ4sHvEJ/v3RKzvpkzIdcBVsiUyhMs0HdJon4wq62+SmjiAHHI"
            + "MIEtsSdK+wKBgQDyUKeV8REjMYIp0rknPhpJF1bw9ErLEh0ertoRXd56quJvS+M0uuEOzMfPIE0R"
            + "7Nqw6MHTZkLlcFBSSWbz0hd7p16UsQvltsdmOXRsFszt4xKG8XQ8dc5ysKzSZifVSbrj61Q2IIGS"
            + "YCUsLJF+b/jVheNgDInf+YT26E0PgCBPvQKBgQCk9LsdVO/lhNkuZP7vX546o8yd36j/sNvct0Dw"
            + "LUj08lwnzMACq+Yt3hhwaP3fVVtCpdtvfqD7vfB3yy9i+qSloq7UZQtM7KIh4KcokFnMaDFDeTas"
            + "YvH4AGl5/xkvcYMM1MFS16uAPcKoP4yMgGNjfsvjguOks7X7OBsR6p1n0QKBgQDYPq4wG6BFngsh"
            + "M9LUeJGQpOmLwxd0PkgKd9RYJ0NCiXnmBP1Qs23hfVLbP2JIGu3XbwB6ngoZI7AqnyLneJhIW8cG"
            + "PzH04Lb2PVPumjJsIXcJQjWPNzr0E0NHyK7HozLL79mJLF01ueOylluJUHfqZb/SmZ35aX4Fsq4C"
            + "pT8wqQKBgGL3b29A+pj1Joewtl2M496Qj4HfQC69QxQLPI4vvbE2s2s7Bs/jDSiNeUPxI5gCIoLf"
            + "AfdQMWUeWSTHafryt5K4A+t9FSRAAQy99oB/2/LUGXOww2EAik5AzBXGFfh5cIo0Iw2xdbvxTUtA"
            + "Zdkg/OP1/5Jb9r67eDEmkRiI8hf7";

    private static final PrivateKey KEY;

    static {
        try {
            byte[] der = Base64.getDecoder().decode(PRIVATE_KEY);
            KEY = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private OcrCrypto() {
    }

    /** RSA-decrypts a Base64 encryptKey; the result must be a 16-byte UTF-8 AES key string. */
    static String decryptKey(String encryptKey) {
        byte[] raw = crypt("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, KEY, null,
                Base64.getDecoder().decode(encryptKey));
        String key = new String(raw, UTF_8);
        if (raw.length != 16 || !Arrays.equals(raw, key.getBytes(UTF_8))) {
            throw new IllegalArgumentException("decrypted AES key is not 16 bytes of UTF-8");
        }
        return key;
    }

    static String aesEncrypt(String plain, String key) {
        byte[] cipherText = aes(Cipher.ENCRYPT_MODE, key, plain.getBytes(UTF_8));
        return Base64.getEncoder().encodeToString(cipherText);
    }

    static String aesDecrypt(String base64, String key) {
        return new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(base64)), UTF_8);
    }

    private static byte[] aes(int mode, String key, byte[] input) {
        byte[] k = key.getBytes(UTF_8);
        return crypt("AES/CBC/PKCS5Padding", mode, new SecretKeySpec(k, "AES"), k, input);
    }

    private static byte[] crypt(String transformation, int mode, Key key, byte[] iv, byte[] input) {
        try {
            Cipher c = Cipher.getInstance(transformation);
            if (iv == null) {
                c.init(mode, key);
            } else {
                c.init(mode, key, new IvParameterSpec(iv));
            }
            return c.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(transformation + " failed: " + e.getMessage(), e);
        }
    }
}
