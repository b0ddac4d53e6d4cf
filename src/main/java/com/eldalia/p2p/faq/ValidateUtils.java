/*
 * Checks input formats with String.matches, which must match the whole string, so surrounding
 * spaces fail; a null argument throws.
 */
package com.eldalia.p2p.faq;

/**
 * 输入校验工具类
 */

public class ValidateUtils {

    /**
     * 是否为手机号码: 11位数字，以13-19开头
     */
    public static boolean isMobileNumber(String mobile) {
        return mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 是否为合法的登录密码: 6-16位数字或字母
     */
    public static boolean isValidPassword(String password) {
        return password.matches("[0-9A-Za-z]{6,16}");
    }
}
