/*
 * Logging hooks whose bodies are empty, so calls produce no output.
 */
package com.eldalia.p2p.faq;

/**
 * Android打印日志类
 */

public class LogUtils {

    public static void logText(String tag, String text) {
    }

    public static void logObject(String tag, Object object) {
    }

}
