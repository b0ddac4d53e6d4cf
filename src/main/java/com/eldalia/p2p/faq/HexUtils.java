/*
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte.
 */
package com.eldalia.p2p.faq;

import java.util.Locale;

/**
 * 十六进制工具类
 */

public class HexUtils {

    /**
     * 将一组二进制数据，转换成String字符串返回。
     * @param bytes 需要转换的二进制数据
     * @return 二进制转换后的十六进制字符串
     */
    public static String toHexString(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++){
            // Masking gives 0..255, so -1 becomes ff, and a single digit such as a is padded to 0a
            // before uppercasing; null input yields an empty string.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1){
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * 将16进制字符，转换成二进制数据返回。
     * @param bytes 需要转换的16进制字符的字节数据
     * @return 转换后的二进制数据
     */
    public static byte[] fromHexString(byte[] bytes) {
        if (bytes.length % 2 != 0)
            throw new IllegalArgumentException();
        byte[] retval = new byte[bytes.length / 2];
        for (int i = 0; i < bytes.length; i += 2) {
            String data = new String(bytes, i, 2);
            // Each pair, such as 3F, parses to 63; non-hex characters throw NumberFormatException.
            retval[i / 2] = (byte) Integer.parseInt(data, 16);
        }
        return retval;
    }
}
