/*
 * Holds string transforms: decodeResourceString and the private xorWithKey both shift each
 * character down by the code point of a repeating key, AES/ECB helpers turn plain text into hex
 * cipher text and back, and decodeBase64 reads four characters at a time through a lookup table.
 * That table is built from xorWithKey output in the static initializer when the class loads, so it
 * is ready before any decodeBase64 call. Each method catches its own exceptions and returns null,
 * an empty value or a partly built result instead of throwing.
 */
package com.alvilin.common.util;

import android.content.Context;
import android.content.res.Resources;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字符串加解密操作
 */
public final class CryptoUtils {

    /**
     * 解密字符串资源
     */
    public static String decodeResourceString(Context context, int encodeId,
            int decodeId) {
        // The result grows one character per step, so a failure part way through returns whatever
        // was already decoded.
        String decodeResult = "";
        try {
            Resources resources = context.getResources();
            String encodeStr = resources.getString(encodeId);
            String decodeStr = resources.getString(decodeId);
            // An empty first resource means the second resource is returned as it is, with no
            // shifting.
            if (encodeStr.length() == 0) {
                return decodeStr;
            }
            // Two identical resources decode to an empty string.
            if (decodeStr.equals(encodeStr)) {
                return decodeResult;
            }

            // The package name is part of the key, so the same resources decode differently under
            // another package.
            String secretKey = encodeStr + context.getPackageName();
            int keyIndex = 0;
            for (int index = 0; index < decodeStr.length(); ++index) {
                // keyIndex rises by one per character, so this wraps it to 0 once it passes the
                // end; with a 5-character key it runs 0..4, then 5 % 5 = 0.
                if (keyIndex > secretKey.length() - 1) {
                    keyIndex %= secretKey.length();
                }

                // Adding 65535 first keeps the value positive after the key is subtracted. Data
                // 'B' (66) with key 'A' (65) gives 65536, which is above 65535 and becomes 1; data
                // 'A' with key 'B' gives 65534, which is kept.
                int dDec = 65535 + decodeStr.codePointAt(index);
                int keyCodePoint = secretKey.codePointAt(keyIndex);
                dDec = dDec - keyCodePoint;
                if (dDec > 65535) {
                    dDec %= 65535;
                }
                decodeResult += (char) dDec;
                ++keyIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeResult;
    }

    /**
     * AES解密
     */
    public static String decryptAes(String source) {
        // Delegates with a fixed key; the input must be hex text of the kind encryptAes produces.
        return decryptAesWithKey(source, "");
    }

    /**
     * aes加密
     */
    private static String encryptAesWithKey(String source, String secretKey) {
        // A null source or key returns null without touching the cipher.
        if (null == source || null == secretKey) {
            return null;
        }

        String encrypted = null;
        try {
            // The key bytes use the platform default charset. AES needs a key of 16, 24 or 32
            // bytes, so any other length makes init throw, and the catch returns null.
            byte[] raw = secretKey.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            // ECB takes no IV, so the same key and plain text always give the same cipher text.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // Cipher bytes are returned as hex, which is the form decryptAesWithKey reads back.
            encrypted = StringUtil.bytesToHex(cipher
                    .doFinal(source.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * aes加密
     */
    public static String encryptAes(String source) {
        // Uses the same fixed key as decryptAes, so the output of one is the input of the other.
        return encryptAesWithKey(source, "");
    }

    /**
     * AES解密
     */
    private static String decryptAesWithKey(String source, String secretKey) {
        if (null == source || null == secretKey) {
            return null;
        }

        String decrypted = null;
        try {
            // Key, mode and padding must match encryptAesWithKey, or doFinal throws and null is
            // returned.
            byte[] raw = secretKey.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // Hex is turned back into cipher bytes, and the plain bytes become a String in the
            // default charset.
            decrypted = new String(cipher.doFinal(StringUtil
                    .hexToBytes(source)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    /**
     * key加解密
     */
    private static String xorWithKey(String source, String secretKey) {
        if (StringUtil.isEmpty(source) || StringUtil.isEmpty(secretKey)) {
            return "";
        }

        String xorResult = "";
        try {
            if (secretKey.length() == 0) {
                return source;
            }
            // A source equal to its key gives an empty string.
            if (source.equals(secretKey)) {
                return xorResult;
            }

            int keyIndex = 0;
            for (int index = 0; index < source.length(); ++index) {
                // 单个字符出错时跳过该字符继续处理
                try {
                    if (keyIndex > secretKey.length() - 1) {
                        keyIndex %= secretKey.length();
                    }

                    // Same downward shift as decodeResourceString, but the key is the secretKey
                    // parameter alone, with no package name added.
                    int dDec = 65535 + source.codePointAt(index);
                    int keyCodePoint = secretKey.codePointAt(keyIndex);
                    dDec = dDec - keyCodePoint;
                    if (dDec > 65535) {
                        dDec %= 65535;
                    }
                    xorResult += (char) dDec;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // keyIndex advances even when the character above failed, so later characters stay
                // lined up with the key.
                ++keyIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xorResult;
    }

    /**
     * base64解码
     */
    public static byte[] decodeBase64(String base64Str) {
        // Empty input, or a failure before allocation, gives a zero-length array.
        byte[] bytes = new byte[0];
        try {
            if (!StringUtil.isEmpty(base64Str)) {
                int i, len, a, b, c;
                int paddingCnt = 0;

                // The output length is three quarters of the input length minus the padding:
                // "TWE=" has 4 characters and one '=', so 3 - 1 = 2 bytes.
                if (base64Str.endsWith("==")) {
                    paddingCnt = 2;
                } else if (base64Str.endsWith("=")) {
                    paddingCnt = 1;
                }

                // The input length is expected to be a multiple of 4; otherwise charAt runs past
                // the end, the exception is caught, and the bytes filled so far are returned.
                bytes = new byte[(base64Str.length() * 3) / 4 - paddingCnt];
                for (i = 0, len = 0; i < base64Str.length(); i += 4) {
                    // Four 6-bit values a, b, c, d give up to three bytes: a with the top 2 bits
                    // of b, the low 4 bits of b with the top 4 of c, and the low 2 bits of c with
                    // d.
                    a = Integer.valueOf(alphabetIndex[base64Str.charAt(i)]);
                    b = Integer.valueOf(alphabetIndex[base64Str.charAt(i + 1)]);
                    bytes[len++] = (byte) (0xFF & (a << 2 | b >> 4));
                    // Stops once the expected number of bytes is written, so padding characters
                    // are never turned into output bytes.
                    if (len >= bytes.length)
                        break;
                    c = Integer
                            .valueOf(alphabetIndex[base64Str.charAt(i + 2)]);
                    bytes[len++] = (byte) (0xFF & (b << 4 | c >> 2));
                    if (len >= bytes.length)
                        break;
                    int d = alphabetIndex[base64Str.charAt(i + 3)];
                    bytes[len++] = (byte) (0xFF & (c << 6 | d));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 默认加密表
     */
    private static char[] alphabet = xorWithKey("",
            "").toCharArray();
    /**
     * Only characters below 128 can be looked up, and any character not in alphabet maps to 0.
     */
    private static int[] alphabetIndex = new int[128];
    static {
        // Runs after alphabet is assigned, because static initializers run in textual order.
        for (int i = 0; i < alphabet.length; i++) {
            alphabetIndex[alphabet[i]] = i;
        }
    }
}
