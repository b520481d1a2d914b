/*
 * Computes MD5 digests of strings and file contents and turns them into 32 lowercase hex
 * characters through the shared toHex. String digests throw when MD5 is missing, while file
 * digests report any failure as an empty string.
 */
package com.alnedex.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Util() {
    }

    /**
     * 字符串按 UTF-8 取 MD5, 返回32位小写十六进制; null 按 "null" 计算
     */
    public static String getMD5(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null source into the four characters "null", so null and
            // "null" give the same digest.
            return toHex(digest.digest(String.valueOf(source).getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            // 所有 Android 版本都提供 MD5
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文件内容的 MD5, 32位小写十六进制; 文件不存在或读取失败时返回 ""
     */
    public static String getMD5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Only len bytes are fed in, because the last read may fill just part of the 8 KB
                // buffer.
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    private static String toHex(byte[] bytes) {
        // Each byte becomes two characters, so the 16-byte MD5 digest gives 32.
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because bytes are signed: byte 0xB3 is -77, -77 >> 4 is -5, and
            // -5 & 0x0f is 11, giving 'b'; the low nibble 3 then gives '3'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
