package com.eldalia.p2p.account;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.eldalia.p2p.AppTestBase;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.DateUtils;
import com.eldalia.p2p.faq.DesCrypto;
import com.eldalia.p2p.faq.FaqCatalog;
import com.eldalia.p2p.faq.Md5;
import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.faq.ValidateUtils;
import com.eldalia.p2p.faq.VerifyCodeTimer;
import com.eldalia.p2p.model.FaqItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 51-58: the rules under the account and project screens. */
public class AccountRulesTest extends AppTestBase {

    /** Jobs 11, 12, 45: mobile numbers are 11 digits from 13-19; passwords 6-16 letters or digits. */
    @Test
    public void inputRules() {
        assertTrue(ValidateUtils.isMobileNumber("13800138000"));
        assertTrue(ValidateUtils.isMobileNumber("19912345678"));
        for (String bad : new String[] {"12800138000", "1380013800", "138001380001", "1380013800a", " 13800138000"}) {
            assertFalse(bad, ValidateUtils.isMobileNumber(bad));
        }
        assertTrue(ValidateUtils.isValidPassword("abc123"));
        assertTrue(ValidateUtils.isValidPassword("A1b2C3d4E5f6G7h8"));
        for (String bad : new String[] {"abc12", "A1b2C3d4E5f6G7h8i", "abc_123", "abc 123", "密码abc123"}) {
            assertFalse(bad, ValidateUtils.isValidPassword(bad));
        }
    }

    /** Job 17: rates show as percent with 2 decimals; earnings = amount*rate/12 (or /360 by day)*cycle, rounded at the end. */
    @Test
    public void rateAndEarnings() {
        assertEquals("9.00%", AppUtils.formatRate("0.0900"));
        assertEquals("12.35%", AppUtils.formatRate("0.12345"));
        assertEquals(new BigDecimal("275.00"), earnings("0.1100", "10000", 3, false));
        assertEquals(new BigDecimal("15.96"), earnings("0.1150", "333", 5, false));
        assertEquals(new BigDecimal("0.03"), earnings("0.1000", "100", 1, true));
    }

    /** Jobs 52-54: credentials are stored DES-encrypted and read back; the lock pattern is kept as its md5 per account. */
    @Test
    public void storedCredentialsAndPattern() throws Exception {
        assertEquals("611DFE94CAB9E00CD571C5F829D8CDF5", DesCrypto.encrypt("DES_SP_ENCODE_KEY", "13800138000"));
        assertEquals("13800138000", DesCrypto.decrypt("DES_SP_ENCODE_KEY", "611DFE94CAB9E00CD571C5F829D8CDF5"));
        assertEquals("not hex", DesCrypto.decrypt("DES_SP_ENCODE_KEY", "not hex"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.md5("abc"));
        StringBuilder text = new StringBuilder("手势");
        for (int length = 0; length < 200; length++) {
            String expected = String.format("%032x", new java.math.BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(text.toString().getBytes())));
            assertEquals(expected, Md5.md5(text.toString()));
            text.append((char) ('a' + length % 26));
        }

        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.setAccountName(context, "13800138000");
        PreferenceUtils.setAccountPassword(context, "abc123");
        assertEquals("13800138000", PreferenceUtils.getAccountName(context));
        assertEquals("abc123", PreferenceUtils.getAccountPassword(context));
        assertFalse(PreferenceUtils.getPreferences(context).getString("SP_ACCOUNT_PASSWORD", "").contains("abc123"));
        assertFalse(PreferenceUtils.checkLockPassword(context, "13800138000", ""));
        PreferenceUtils.setLockPassword(context, "13800138000", "[0, 4, 8, 5]");
        assertEquals(Md5.md5("[0, 4, 8, 5]"), PreferenceUtils.getLockPassword(context, "13800138000"));
        assertTrue(PreferenceUtils.checkLockPassword(context, "13800138000", "[0, 4, 8, 5]"));
        assertFalse(PreferenceUtils.checkLockPassword(context, "13800138000", "[0, 4, 8]"));
        assertFalse(PreferenceUtils.hasLockPassword(context, "13900139000"));
        PreferenceUtils.setLockPasswordSwitch(context, "13800138000", true);
        assertFalse(PreferenceUtils.isLockPasswordSwitchOn(context, "13900139000"));
        PreferenceUtils.setLockPassword(context, "13800138000", "");
        assertFalse(PreferenceUtils.hasLockPassword(context, "13800138000"));
    }

    /** Job 51: the FAQ has 7 sections of 45 questions, each question with an answer. */
    @Test
    public void faqCatalog() {
        String[] titles = {"注册与登录", "开通江西银行账户", "充值问题", "提现问题", "投标问题", "回款问题", "收益与费用"};
        int[] counts = {10, 2, 10, 7, 7, 3, 6};
        assertEquals(7, FaqCatalog.getSections().size());
        for (int i = 0; i < 7; i++) {
            FaqItem section = FaqCatalog.getSections().get(i);
            assertEquals(titles[i], section.getTitle());
            assertEquals(titles[i], counts[i], section.getQuestions().size());
            for (FaqItem question : section.getQuestions()) {
                assertNotNull(question.getTitle(), question.getAnswer());
            }
        }
    }

    /** Job 55: calendar parts (month from 0, week from Sunday = 1), the default format and the time stamp. */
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

    /** Job 56: the resend button counts down unclickable, then offers a new code. */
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

    private static BigDecimal earnings(String rate, String amount, int cycle, boolean isDay) {
        return AppUtils.calculateEarnings(new BigDecimal(rate), new BigDecimal(amount), cycle, "YCFQ", isDay);
    }
}
