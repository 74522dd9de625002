/*
 * Returns the upper-case hex MD5 of a string, or an empty string if the digest algorithm is
 * unavailable.
 */
package com.teldeza.carcollect.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String encoderByMd5(String resource) {
        try {
            //确定计算方法
            MessageDigest md5 = MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // between charsets.
            byte[] digest = md5.digest(resource.getBytes());
            //加密后的字符转换成字符串
            String md5Str = "";

            for (byte b : digest) {
                //获取低八位有效值
                int i = b & 0xff;
                //将整数转化为16进制
                String hexString = Integer.toHexString(i);

                // Pads single-digit bytes, e.g. 0x0a gives "a" and then "0a", so 16 bytes always
                // make 32 characters.
                if (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }

                //把字符拼接起来
                md5Str += hexString;
            }
            return md5Str.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
