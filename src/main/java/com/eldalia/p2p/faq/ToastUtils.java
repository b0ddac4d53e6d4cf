package com.eldalia.p2p.faq;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司显示工具类
 */

public class ToastUtils {

    /** 显示短时间的吐司
     *
     * @param context 上下文
     * @param text 文本内容
     */
    public static void showShortToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**显示长时间的吐司
     *
     * @param context 上下文
     * @param text 文本内容
     */
    public static void showLongToast(Context context, CharSequence text) {

        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }


}
