package app.kyc.check;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES side of the encrypted calls: JSON bodies out, JSON answers in. AES/CBC/PKCS5Padding
 * with the call's 16-character key as both key and IV, Base64 without line breaks.
 */
public class JsonDecryptor {
    private static final JsonDecryptor INSTANCE = new JsonDecryptor();
    private final Gson gson = new Gson();

    public static JsonDecryptor getInstance() {
        return INSTANCE;
    }

    public <T> T decrypt(String enMsg, Class<T> type, String key) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(enMsg, Base64.NO_WRAP));
        // Text that decrypts to empty gives null rather than an exception, so callers must check
        // for null.
        return gson.fromJson(new String(plain, StandardCharsets.UTF_8), type);
    }

    public String encrypt(Object body, String key) throws Exception {
        byte[] plain = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain), Base64.NO_WRAP);
    }

    /**
     * The key bytes are both the AES key and the CBC IV, and the IV must be 16 bytes. So only keys
     * of exactly 16 UTF-8 bytes pass init, such as KeyGenerator's ASCII keys. Other lengths throw
     * here.
     */
    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(bytes, "AES"), new IvParameterSpec(bytes));
        return cipher;
    }
}
