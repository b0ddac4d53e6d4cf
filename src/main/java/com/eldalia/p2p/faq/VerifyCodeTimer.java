package com.eldalia.p2p.faq;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.widget.Button;

import com.eldalia.p2p.R;

/**重发验证码计时器
 *
 */

public class VerifyCodeTimer extends CountDownTimer {


    private Context context;
    private Button button;
    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public VerifyCodeTimer(Context context, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        button.setClickable(false);
        button.setText(millisUntilFinished / 1000 + "s" + "重新发送");

        ColorStateList csl = context.getResources().getColorStateList(R.color.background_text);
        button.setTextColor(csl);
    }

    @Override
    public void onFinish() {

        button.setText("重新获取验证码");
        button.setClickable(true);

        ColorStateList csl = context.getResources().getColorStateList(R.color.themeOrange);
        button.setTextColor(csl);
    }
}
