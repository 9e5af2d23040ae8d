/*
 * Static string helpers: blank checks and comparisons that treat null and whitespace-only text
 * alike, string-to-number parsing, lists joined or split on a vertical bar, hex encoding of bytes,
 * reading whole text files or streams into one string, and guessing a file's charset from its
 * leading bytes. Most helpers catch their own exceptions, print the stack trace and return a
 * fallback value (0, null, an empty string or an empty list) instead of throwing. isEmpty is the
 * shared test the other methods use to decide whether input is worth parsing at all.
 */
package com.alvilin.common.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {
    /**
     * These names are what detectCharset returns; GBK is its fallback when no rule matches.
     */
    public static final String CHARSET_GBK = "GBK";
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String CHARSET_UTF16LE = "UTF-16LE";
    public static final String CHARSET_UTF16BE = "UTF-16BE";

    /**
     * Upper-case lookup table for bytesToHex, indexed by one 4-bit nibble in the range 0 to 15.
     */
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
    
    private static final String log_tag  = "StringUtil";

    /**
     * 判断string是否为空
     */
    public static final boolean isEmpty(final String str) {
        // Whitespace-only text counts as empty because of trim, so "  " gives true; the parsing
        // helpers below rely on this to skip blank input.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 判断两个string是否相等，null == null 也为true
     */
    public static final boolean isEqual(final String str1, final String str2) {
        // Covers both arguments being the same reference, including both null.
        if (str1 == str2) {
            return true;
        }
        // Null, empty and whitespace-only strings all count as equal to each other, so
        // isEqual(null, " ") is true, while "a" and "a " differ because equals does not trim.
        if (isEmpty(str1)) {
            return isEmpty(str2);
        }
        return str1.equals(str2);
    }

    public static boolean isArrayNotEmpty(String[] array) {
        return array != null && array.length > 0;
    }
    
    public static boolean contains(List<String> list, final String str) {
        // A blank search string is never found, even when the list holds an equal blank entry;
        // null entries just compare false because equals is called on str.
        if (list == null || isEmpty(str)) {
            return false;
        }
        for (int i=0; i<list.size(); i++) {
            if (str.equals(list.get(i))) {
                return true;
            }
        }
        return false;
    }
    
    public static int indexOf(List<String> list, final String str) {
        // Same matching rules as contains, but gives the first matching position, or -1 when
        // absent, when the list is null or when str is blank.
        if (list == null || isEmpty(str)) {
            return -1;
        }
        int len = list.size();
        for (int i=0; i<len; i++) {
            if (str.equals(list.get(i))) {
                return i;
            }
        }
        return -1;
    }
    

    public static List<String> splitToList(final String str) {
        List<String> list = new ArrayList<String>();
        try {
            if (!StringUtil.isEmpty(str)) {
                // split takes a regex, so the bar is escaped; trailing empty pieces are dropped,
                // e.g. "a||b|" gives [a, "", b].
                String[] strings = str.split("\\|");
                for (int i = 0; i < strings.length; i++) {
                    list.add(strings[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    public final static int toInt(final String str) {
        try {
            if (!isEmpty(str)) {
                // Blank input, leading spaces and anything parseInt rejects, such as "12a" or a
                // number beyond int range, all give 0, so a result of 0 cannot be told apart from
                // a real zero.
                return Integer.parseInt(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    public static int extractLastInt(final String str) {
        int num = 0;
        try {
            if (!isEmpty(str)) {
                Pattern p = Pattern.compile("\\d+");
                Matcher m = p.matcher(str);
                // Each run of digits overwrites num, so the last run wins: "ep12part3" gives 3.
                // Signs are not matched, so "-5" gives 5, and a run too large for an int makes
                // valueOf throw, giving 0.
                while (m.find()) {
                    num = Integer.valueOf(m.group());
                }
                if (num != 0) {
                    return num;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final static long toLong(final String str) {
        try {
            if (!isEmpty(str)) {
                // Same fallback rules as toInt, within long range.
                return Long.parseLong(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    public static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        // Items are joined with a single bar and no escaping, so [a, b] gives "a|b"; a null item
        // becomes the text "null", and a null or empty list gives "".
        if (values != null && values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) {
                    sb.append("|");
                }
                sb.append(values.get(i));
            }
        }
        return sb.toString();
    }
    
    public static boolean listsEqual(List<String> list1, List<String> list2) {
        // Two null lists count as unequal here, unlike two null strings in isEqual.
        if (list1 == null || list2 == null) {
            return false;
        }
        try {
            int len = list1.size();
            if (len != list2.size()) {
                return false;
            }
            int i = 0;
            // The loop stops at the first pair isEqual rejects; only reaching i == len means every
            // pair matched, with null and blank items treated as equal.
            for (; i< len; i++) {
                if (!isEqual(list1.get(i), list2.get(i))) {
                    break;
                }
            }
            if (i == len) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static byte[] hexToBytes(final String chars) {
        try {
            if (!isEmpty(chars)) {
                // Each pair of characters becomes one byte, so "0aFF" gives {0x0A, (byte) 0xFF}; a
                // trailing odd character is dropped by the integer division, and any non-hex pair
                // makes the whole call return null.
                int len = chars.length() / 2;
                byte[] b = new byte[len];
                for (int i = 0; i < len; ++i) {
                    // Parsing into an int and then narrowing lets "FF" (255) become the byte -1, a
                    // value Byte.parseByte would reject.
                    b[i] = Integer.valueOf(
                            chars.substring(2 * i, 2 * i + 2), 16).byteValue();
                }
                return b;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int len = bytes.length;
        StringBuffer sb = new StringBuffer(len * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the signed shift keeps the index in 0..15 for negative bytes: (byte)
            // 0xA5 >> 4 is -6, -6 & 0x0f is 10 giving 'A', and 0xA5 & 0x0f gives '5'.
            sb.append(hexDigits[(bytes[i] >> 4) & 0x0f]).append(
                    hexDigits[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static String readFile(File f) throws FileNotFoundException, IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(f));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line breaks, so the lines are joined with no separator and "a\nb"
            // comes back as "ab"; FileReader decodes with the platform default charset.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(reader);
        }
        return "";
    }

    public final static String readStream(InputStream is) {
        BufferedReader reader = null;
        try {
            // available() only sets the builder's initial capacity; the loop below reads until the
            // end of the stream regardless.
            StringBuilder sb = new StringBuilder(is.available());
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // Lines are joined without separators, as in readFile.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(reader);
        }
        return "";
    }
    
    public final static String readInternalFile(Context context, String name) {
        try {
            if (!StringUtil.isEmpty(name)) {
                File f = context.getFileStreamPath(name);
                // A missing app-private file gives null without an exception, while an existing
                // file that fails to read gives "" from readStream, so callers can tell the two
                // cases apart.
                if (f != null && f.exists()) {
                    return StringUtil.readStream(context.openFileInput(name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static String readTextFile(String path) throws FileNotFoundException, IOException {
        if (isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        // Missing and zero-length files both give "".
        if (!file.exists() || file.length() <= 0) {
            return "";
        }
        FileInputStream fi = new FileInputStream(file);
        try {
            int len = (int) file.length();
            byte[] buf = new byte[len];
            int size = 0;
            int readlen = len;
            int i = 0;
            while (size < len) {
                // read may return fewer bytes than asked, so size advances and readlen shrinks
                // until the buffer is full or the stream ends; from the twelfth read on, each read
                // logs the running total.
                int readsize = fi.read(buf, size, readlen);
                if (readsize != -1) {
                    size += readsize;
                    readlen = len - size;
                    if (i++ > 10) {
                        Logger.verbose(log_tag, "read " + size
                                + " bytes");
                    }
                } else {
                    break;
                }
            }
            // The bytes are decoded with the platform default charset.
            return new String(buf, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fi);
        }
        return "";
    }
    
    /**
     * 检测文件编码, 可以识别常用编码 GBK, UTF8, UTF16 (Big Endian 和 Little
     * Endian), 无法识别时返回 GBK
     * 
     * @param file
     */
    public static String detectCharset(File file) {
        // GBK is the fallback when no byte-order mark or UTF-8 sequence is found, and also when
        // the file cannot be opened.
        String charset = CHARSET_GBK;
        byte[] first3Bytes = new byte[3];
        BufferedInputStream bis = null;
        try {
            boolean checked = false;
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.mark(0);
            // A file shorter than 3 bytes leaves the remaining slots zero, which match none of the
            // marks; an empty file returns GBK at once.
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1)
                return charset;
            // Byte-order marks: FF FE means UTF-16LE, FE FF means UTF-16BE, EF BB BF means UTF-8.
            if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charset = CHARSET_UTF16LE;
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                charset = CHARSET_UTF16BE;
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB && first3Bytes[2] == (byte) 0xBF) {
                charset = CHARSET_UTF8;
                checked = true;
            }
            bis.close();

            // The file is reopened so the scan below starts again from its first byte.
            bis = new BufferedInputStream(new FileInputStream(file));

            if (!checked) {
                int loc = 0;
                // Bytes below 0x80 are skipped; a byte of 0xF0 or above, or a lone 0x80-0xBF,
                // stops the scan and leaves GBK; a lead of 0xC0-0xDF followed by 0x80-0xBF is
                // passed over as ambiguous; the first lead of 0xE0-0xEF followed by two 0x80-0xBF
                // bytes, e.g. E4 B8 AD, selects UTF-8.
                while ((read = bis.read()) != -1) {
                    loc++;
                    if (read >= 0xF0)
                        break;
                    if (0x80 <= read && read <= 0xBF) // 单独出现BF以下的，也算是GBK
                        break;
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) // 双字节 (0xC0 - 0xDF)
                            // (0x80 - 0xBF),也可能在GB编码内
                            continue;
                        else
                            break;
                    } else if (0xE0 <= read && read <= 0xEF) {// 也有可能出错
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                charset = CHARSET_UTF8;
                                break;
                            } else
                                break;
                        } else
                            break;
                    }
                }
                System.out.println(loc + " " + Integer.toHexString(read));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(bis);
        }
        return charset;
    }
}
