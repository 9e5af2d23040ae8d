/*
 * Computes MD5 digests of files, streams and strings, and toHex turns each 16-byte digest into 32
 * uppercase hex characters. Each public method returns null when given null or when hashing fails.
 * hashFile and hashStream read in 4096-byte chunks and close the stream themselves, including a
 * stream passed in by the caller.
 */
package com.alvilin.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 摘要计算工具
 */
public final class HashUtils {

    /**
     * 32 is the hex length toHex produces for a 16-byte MD5 digest.
     */
    public static int digestLength = 32;

    /**
     * 计算文件摘要
     */
    public static String hashFile(File sourceFile) {
        String hashString = null;
        if (null == sourceFile) {
            return hashString;
        }
        InputStream inputStream = null;
        try {
            byte[] buf = new byte[4096];
            inputStream = new FileInputStream(sourceFile);

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            int len = 0;
            // read returns -1 at end of file, which ends the loop.
            while ((len = inputStream.read(buf)) > 0) {
                messageDigest.update(buf, 0, len);
            }

            hashString = toHex(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the file is always closed.
            FileUtils.closeQuietly(inputStream);
        }
        return hashString;
    }

    /**
     * 计算流摘要
     */
    public static String hashStream(InputStream inputStream) {
        String hashString = null;
        if (null == inputStream) {
            return hashString;
        }
        try {
            byte[] buf = new byte[4096];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            int len = 0;
            while ((len = inputStream.read(buf)) > 0) {
                messageDigest.update(buf, 0, len);
            }
            hashString = toHex(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the caller's stream, so the caller cannot read it again afterwards.
            FileUtils.closeQuietly(inputStream);
        }
        return hashString;
    }

    /**
     * 计算字符串摘要
     */
    public static String hashString(String str) {
        String hashString = null;
        try {
            if (!StringUtil.isEmpty(str)) {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                // getBytes uses the default charset, so non-ASCII text can hash differently on
                // devices with other charsets.
                hashString = toHex(messageDigest.digest(str.getBytes()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashString;
    }

    private static String toHex(byte[] buf) {
        StringBuffer info = new StringBuffer();
        for (byte b : buf) {
            int i = (int) b;
            // Java bytes are signed; adding 256 maps -128..-1 to 128..255, so byte -1 becomes 255.
            if (i < 0) {
                i += 256;
            }
            // Two digits per byte, high nibble first, so 255 gives "FF" and 0 gives "00" rather
            // than "0".
            String str = Integer.toHexString(i / 16)
                    + Integer.toHexString(i % 16);
            str = str.toUpperCase();
            info.append(str);
        }
        return info.toString();
    }

}
