// Stand-in for the account SDK's native security library (SafePay, JNI): not that library. It
// encrypts with AES under a key made for this process (getpw, hex), encrypts and decrypts local
// files under a second key, and keeps the secure keyboard's typed characters per field type so
// that only their count leaves it.
package com.baidu.android.account;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SafePay {

    private static final SafePay INSTANCE = new SafePay();

    private final byte[] mKey = randomKey();
    private final byte[] mLocalKey = randomKey();
    private final Map<Integer, StringBuilder> mTyped = new HashMap<Integer, StringBuilder>();

    private SafePay() {
    }

    public static SafePay getInstance() {
        return INSTANCE;
    }

    /** The key that encrypt uses, as hex; the server decrypts with it. */
    public String getpw() {
        StringBuilder sb = new StringBuilder();
        for (byte b : mKey) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public String encrypt(String data) {
        return aes(mKey, data);
    }

    public String localEncrypt(String data) {
        return aes(mLocalKey, data);
    }

    /** Decrypts what localEncrypt made (the account's token file). */
    public String localDecrypt(String data) throws Exception {
        return decrypt(String.format("%032x", new java.math.BigInteger(1, mLocalKey)), data);
    }

    /** Decrypts what encrypt made under the hex key (the server side's half). */
    public static String decrypt(String hexKey, String data) throws Exception {
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    public synchronized void clearKeyboard(int type) {
        mTyped.remove(type);
    }

    /** Adds a typed character (8 deletes the last one) up to maxLen; returns the count kept. */
    public synchronized int inputKeyboardChar(int type, char c, int maxLen) {
        StringBuilder typed = mTyped.get(type);
        if (typed == null) {
            typed = new StringBuilder();
            mTyped.put(type, typed);
        }
        if (c == 8) {
            if (typed.length() > 0) {
                typed.setLength(typed.length() - 1);
            }
        } else if (typed.length() < maxLen) {
            typed.append(c);
        }
        return typed.length();
    }

    private static byte[] randomKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    private static String aes(byte[] key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
