package com.eldalia.p2p.account;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.eldalia.p2p.AppTestBase;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.DateUtils;
import com.eldalia.p2p.faq.DesCrypto;
import com.eldalia.p2p.faq.Md5;
import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.faq.ValidateUtils;
import com.eldalia.p2p.faq.VerifyCodeTimer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the account and project screens. */
public class AccountRulesTest extends AppTestBase {

    /** Mobile numbers are 11 digits from 13-19; passwords 6-16 letters or digits; rates round half up. */
    @Test
    public void inputRulesAndRate() {
        assertTrue(ValidateUtils.isMobileNumber("13800138000"));
        assertFalse(ValidateUtils.isMobileNumber("12800138000"));
        assertTrue(ValidateUtils.isValidPassword("abc123"));
        assertFalse(ValidateUtils.isValidPassword("abc_123"));
        assertEquals("12.35%", AppUtils.formatRate("0.12345"));
    }

    /** Md5 over one block and over several with the padding in a block of its own; DES keeps what it cannot read; lock patterns are per account. */
    @Test
    public void hashesAndLockPreferences() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.md5("abc"));
        String text = "手势" + "x".repeat(182);
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes()))),
                Md5.md5(text));
        assertEquals("not hex", DesCrypto.decrypt("DES_SP_ENCODE_KEY", "not hex"));

        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.setLockPassword(context, "13800138000", "[0, 4, 8, 5]");
        PreferenceUtils.setLockPasswordSwitch(context, "13800138000", true);
        assertFalse(PreferenceUtils.hasLockPassword(context, "13900139000"));
        assertFalse(PreferenceUtils.isLockPasswordSwitchOn(context, "13900139000"));
    }

    /** Calendar parts (month from 0, week from Sunday = 1), the default format and the time stamp. */
    @Test
    public void dates() {
        Calendar day = new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 8, 5, 9);
        assertEquals(2024, DateUtils.getYear(day));
        assertEquals(1, DateUtils.getMonth(day));
        assertEquals(29, DateUtils.getDay(day));
        assertEquals(Calendar.THURSDAY, DateUtils.getWeek(day));
        assertEquals("2024年02月29日 08:05:09", DateUtils.formatDate(day, ""));
        assertEquals("2024-02", DateUtils.formatDate(day, "yyyy-MM"));
        assertTrue(DateUtils.getTimeStamp().matches("\\d{8}_\\d{6}"));
    }

    /** The resend button counts down unclickable, then offers a new code. */
    @Test
    public void verifyCodeCountdown() {
        Context context = RuntimeEnvironment.getApplication();
        Button button = new Button(context);
        new VerifyCodeTimer(context, 60000, 1000, button).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("59s重新发送", button.getText().toString());
        assertFalse(button.isClickable());
        assertEquals(context.getResources().getColor(R.color.background_text), button.getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertEquals("重新获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
        assertEquals(context.getResources().getColor(R.color.themeOrange), button.getCurrentTextColor());
    }
}
