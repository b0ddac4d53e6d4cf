/*
 * Runs the account screens end to end under Robolectric against the test server. Each test fills
 * fields, clicks, settles the request queue, then checks toasts, the app's current user, saved
 * preferences and the intents started. Helpers at the bottom check that a click opens a screen,
 * that the main screen asked for a login with a given flag, and log in or read the real-name state
 * directly through AppUtils callbacks. Tests switch users with login to reach server accounts in
 * different states: 13900139000 without real name, 13800138000 verified, 13700137000 with
 * prefilled details.
 */
package com.eldalia.p2p.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.AppTestBase;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.listener.OnCountChangedListener;
import com.eldalia.p2p.listener.OnPositionChangedListener;
import com.eldalia.p2p.listener.OnRequestFinishedListener;
import com.eldalia.p2p.ui.activity.*;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Logging in and out, registering, passwords, real name and settings. */
public class AccountScreensTest extends AppTestBase {


    /** From the Mine tab a wrong password shows the server's message; the right one logs in, saves the account (DES) and opens tab 2. */
    @Test
    public void loginFromMineTab() {
        // The controller is kept so the intent the login screen starts can be delivered back to
        // this main screen with newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        click(main.get(), R.id.btn_main_mine);
        // Tapping Mine while logged out asks for a login with jump flag 2.
        LoginActivity login = loginFrom(main.get(), 2);
        fill(login, R.id.et_login_account, "13800138000", R.id.et_login_password, "abc999");
        click(login, R.id.btn_login);
        settle();
        // A wrong password leaves no user and shows the server's message.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(ERongApp.getInstance().getCurrentUser());
        fill(login, R.id.et_login_password, "abc123");
        click(login, R.id.btn_login);
        settle();
        assertEquals("13800138000", ERongApp.getInstance().getCurrentUser().getPhone());
        assertTrue(login.isFinishing());
        // The login screen's forward intent reaches the running main screen, which then selects
        // the Mine tab.
        main.newIntent(nextStarted(login));
        settle();
        assertTrue(main.get().findViewById(R.id.btn_main_mine).isSelected());
        // The account name is stored under SP_ACCOUNT_NAME as exactly this value. The stored
        // password differs from the plain text, yet getAccountPassword returns the plain text
        // again.
        assertEquals("611DFE94CAB9E00CD571C5F829D8CDF5",
                PreferenceUtils.getPreferences(login).getString("SP_ACCOUNT_NAME", null));
        assertNotEquals("abc123", PreferenceUtils.getPreferences(login).getString("SP_ACCOUNT_PASSWORD", null));
        assertEquals("abc123", PreferenceUtils.getAccountPassword(login));
    }

    /** Empty fields are prompted; after login no flag opens tab 0, 98 just closes, 99 opens the featured project. */
    @Test
    public void loginJumpFlags() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        click(main.get(), R.id.btn_main_investment);
        // Started without a jump flag, so after login it goes to the home tab although Investment
        // was the selected tab.
        LoginActivity login = launch(LoginActivity.class);
        // Each empty field is prompted before any request is sent.
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.et_login_account, "13800138000");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        logIn(login);
        main.newIntent(nextStarted(login));
        assertTrue(main.get().findViewById(R.id.btn_main_home).isSelected());

        // Flag 98 only closes the login screen and starts nothing.
        login = launch(LoginActivity.class, new Intent(login, LoginActivity.class).putExtra("INTENT_JUMP_FLAG", 98));
        logIn(login);
        assertTrue(login.isFinishing());
        assertNull(nextStarted(login));

        // Clearing the user makes the home buy button ask for a login with flag 99. After that
        // login the main screen opens the featured project's details.
        ERongApp.getInstance().setCurrentUser(null);
        click(main.get(), R.id.btn_fragment_home_buy);
        login = loginFrom(main.get(), 99);
        logIn(login);
        main.newIntent(nextStarted(login));
        Intent project = nextStarted(main.get());
        assertEquals(ProjectDetailActivity.class.getName(), project.getComponent().getClassName());
        assertEquals("新手专享001", project.getStringExtra("INTENT_BID_NAME"));
    }

    /** Registering with the server's SMS code creates and logs in the account, then asks for a pattern; an unticked agreement or a wrong code is refused, an empty inviter only prompts. */
    @Test
    public void register() {
        RegisterActivity register = launch(RegisterActivity.class);
        fill(register, R.id.et_register_mobile, "13500135000", R.id.et_register_password, "abc123");
        click(register, R.id.btn_register_get_code);
        settle();
        // server.smsCode gives the code the server issued for this number, so the test can type
        // the real one.
        String code = server.smsCode("13500135000");
        click(register, R.id.tv_register_visible);
        fill(register, R.id.et_register_code, code);
        // With the agreement unticked the request is refused and no user is created.
        click(register, R.id.btn_register);
        settle();
        assertEquals("请同意协议！", ShadowToast.getTextOfLatestToast());
        assertNull(ERongApp.getInstance().getCurrentUser());
        ((CheckBox) register.findViewById(R.id.cb_register)).setChecked(true);
        // A code sure to differ from the real one makes the server refuse the registration.
        fill(register, R.id.et_register_code, wrong(code));
        click(register, R.id.btn_register);
        settle();
        assertEquals("注册失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(ERongApp.getInstance().getCurrentUser());
        fill(register, R.id.et_register_code, code);
        click(register, R.id.btn_register);
        // The empty-inviter toast comes right after the click, before settle, yet registration
        // still goes through.
        assertEquals("请输入邀请人", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("13500135000", ERongApp.getInstance().getCurrentUser().getPhone());
        Intent next = nextStarted(register);
        assertEquals(CreateLockPasswordActivity.class.getName(), next.getComponent().getClassName());
        // A new user is sent to create a pattern with flag 2, and realNameState reports 0: no real
        // name yet.
        assertEquals(2, next.getIntExtra("INTENT_JUMP_FLAG", -1));
        assertEquals(0, realNameState());
    }

    /** A forgotten password is reset with the SMS code; the new one logs in, the old one no longer. */
    @Test
    public void resetForgottenPassword() {
        RetrievePasswordOneActivity one = launch(RetrievePasswordOneActivity.class);
        fill(one, R.id.et_retrieve_mobile, "13800138000");
        click(one, R.id.btn_retrieve_get_code);
        settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        String code = server.smsCode("13800138000");
        // A wrong code shows the error and opens nothing.
        fill(one, R.id.et_retrieve_code, wrong(code));
        click(one, R.id.btn_retrieve_next);
        settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(one));
        fill(one, R.id.et_retrieve_code, code);
        click(one, R.id.btn_retrieve_next);
        settle();
        RetrievePasswordTwoActivity two = launch(RetrievePasswordTwoActivity.class, nextStarted(one));
        // The two new passwords must match before anything is sent.
        fill(two, R.id.et_retrieve_new_password, "xyz789", R.id.et_retrieve_repeat_new_password, "xyz788");
        click(two, R.id.btn_retrieve_submit);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        fill(two, R.id.et_retrieve_repeat_new_password, "xyz789");
        click(two, R.id.btn_retrieve_submit);
        settle();
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(two).getComponent().getClassName());
        // The old password now fails and the new one succeeds on the server.
        assertFalse(logIn("13800138000", "abc123"));
        assertTrue(logIn("13800138000", "xyz789"));
    }

    /** "exit login" clears the user and the saved account, ends the server session and opens the home tab; the next start opens it logged out, not the lock screen. */
    @Test
    public void logOut() {
        assertTrue(logIn("13800138000", "abc123"));
        // A saved pattern with the switch on would send the next start to the lock screen, so the
        // splash check below shows that log-out cleared the saved account.
        PreferenceUtils.setLockPassword(RuntimeEnvironment.getApplication(), "13800138000", "[(0,0), (0,1), (0,2)]");
        PreferenceUtils.setLockPasswordSwitch(RuntimeEnvironment.getApplication(), "13800138000", true);
        PersonalSettingsActivity settings = launch(PersonalSettingsActivity.class);
        click(settings, R.id.btn_exit_login);
        settle();
        assertNull(ERongApp.getInstance().getCurrentUser());
        assertEquals("", PreferenceUtils.getAccountName(settings));
        assertEquals("", PreferenceUtils.getAccountPassword(settings));
        Intent main = nextStarted(settings);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("INTENT_JUMP_FLAG", -1));
        // realNameState gives -1 once logged out, against 0 and 1 for logged-in users in other
        // tests.
        assertEquals(-1, realNameState());
        // With the saved account cleared the splash goes to home, not to the lock screen.
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    /** The settings hub opens account settings, help centre, feedback and about us. */
    @Test
    public void settingsHub() {
        login("13800138000");
        PersonalSettingsActivity settings = launch(PersonalSettingsActivity.class);
        // Each entry is clicked in turn and must start its own screen.
        opens(settings, R.id.tv_account_manager, AccountSettingsActivity.class);
        opens(settings, R.id.tv_help_center, HelpCenterActivity.class);
        opens(settings, R.id.tv_feedback, FeedbackActivity.class);
        opens(settings, R.id.tv_aboutUs, AboutUsActivity.class);
    }

    /** A gallery photo is uploaded; the avatar changes and the server then serves the new photo. */
    @Test
    public void uploadAvatar() throws Exception {
        login("13800138000");
        PersonalSettingsActivity settings = launch(PersonalSettingsActivity.class);
        // The photo chooser is a dialog; its pick-photo button closes it and starts ACTION_PICK.
        click(settings, R.id.im_setPhoto);
        Dialog chooser = dialog();
        chooser.findViewById(R.id.btn_pick_photo).performClick();
        assertFalse(chooser.isShowing());
        Intent pick = nextStarted(settings);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 800 x 600 JPEG is written to disk because the screen reads the picked image from
        // the path the cursor returns.
        final File photo = new File(settings.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Uri uri = Uri.parse("content://com.example.gallery/images/7");
        // The fake cursor answers only the DATA column, as index 0, with the file's path. Other
        // columns give -1 and other indexes null; moveToFirst always succeeds and close does
        // nothing.
        shadowOf(settings.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
            public String getString(int column) { return column == 0 ? photo.getPath() : null; }
            public void close() { }
        });
        // The result is handed back as if the gallery had returned the content URI.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        // The avatar shown is the very bitmap object held by the current user.
        assertSame(ERongApp.getInstance().getCurrentUser().getAvatar(),
                ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.im_setPhoto)).getDrawable()).getBitmap());

        // Exactly one JPEG is left in the external cache, and its bytes must equal what the server
        // now serves at the photo path from user/account. The upload is thus checked byte for
        // byte.
        File[] sent = settings.getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, sent.length);
        URL served = new URL(AppConfig.getFullUrl(call("user/account").getJSONObject("data").getString("photo")));
        assertArrayEquals(Files.readAllBytes(sent[0].toPath()), served.openStream().readAllBytes());
    }

    /** Account settings opens its screens; the trade password first asks the server for the real-name state. */
    @Test
    public void accountSettingsHub() {
        AccountSettingsActivity settings = launch(AccountSettingsActivity.class);
        // Logged out, the trade-password entry only shows the network toast.
        click(settings, R.id.tv_tranPwd);
        settle();
        assertEquals("请检查网络连接并稍后重试", ShadowToast.getTextOfLatestToast());
        login("13900139000");
        // 13900139000 has no real name, so a dialog offers the real-name screen.
        click(settings, R.id.tv_tranPwd);
        settle();
        AlertDialog dialog = (AlertDialog) dialog();
        assertEquals("当前还没实名认证", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(RealNameActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        login("13800138000");
        // 13800138000 is verified and goes straight to the trade password screen.
        click(settings, R.id.tv_tranPwd);
        settle();
        assertEquals(TradePasswordActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        opens(settings, R.id.tv_realName, RealNameActivity.class);
        opens(settings, R.id.tv_loginPwd, UpdatePasswordActivity.class);
        opens(settings, R.id.tv_gesturePwd, GesturePasswordActivity.class);
    }

    /** A fresh user verifies the real name at the escrow page, then sets the trade password. */
    @Test
    public void realNameThenTradePassword() throws Exception {
        login("13900139000");
        RealNameActivity realName = launch(RealNameActivity.class);
        assertEquals(View.VISIBLE, realName.findViewById(R.id.ll_real_name).getVisibility());
        // The empty name is caught before anything is sent.
        click(realName, R.id.btn_real_name_next);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        fill(realName, R.id.ed_realName, "李四", R.id.ed_idCard, "11010119900101123X");
        click(realName, R.id.tv_bank);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("中国工商银行", text(realName, R.id.tv_bank));
        fill(realName, R.id.ed_bankCardNum, "6222020000001111", R.id.ed_mobileNum, "13900139000");
        ((CheckBox) realName.findViewById(R.id.cb_real_name)).setChecked(true);
        click(realName, R.id.btn_real_name_next);
        settle();
        Intent toBank = nextStarted(realName);
        // Real name goes to the escrow page with flag 1; server.setBankPays(true) makes that
        // page's post succeed.
        assertEquals(1, toBank.getIntExtra("INTENT_JUMP_FLAG", -1));
        BankWebActivity bank = openBank(toBank);
        server.setBankPays(true);
        postToBank(bank);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(bank.isFinishing());
        // The bank page's result code is handed to the real-name screen, which then closes;
        // realNameState 1 means verified.
        shadowOf(realName).receiveResult(toBank, shadowOf(bank).getResultCode(), null);
        assertTrue(realName.isFinishing());
        assertEquals(1, realNameState());

        // After real name the bank page itself starts the trade password screen, which shows the
        // setup form and the bound phone.
        Intent toTrade = nextStarted(bank);
        assertEquals(TradePasswordActivity.class.getName(), toTrade.getComponent().getClassName());
        TradePasswordActivity trade = launch(TradePasswordActivity.class, toTrade);
        assertEquals(View.VISIBLE, trade.findViewById(R.id.ll_trade_password_visible).getVisibility());
        assertEquals("13900139000", text(trade, R.id.tv_trade_bind_phone));
        click(trade, R.id.btn_trade_get_code);
        settle();
        fill(trade, R.id.et_trade_msg_code, server.smsCode("13900139000"));
        click(trade, R.id.btn_trade_submit);
        settle();
        bank = openBank(nextStarted(trade));
        postToBank(bank);
        assertEquals("设置交易密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(bank.isFinishing());
        // -2 is a value neither callback gives in these tests, so a callback that never runs shows
        // up as a mismatch.
        final int[] state = {-2};
        AppUtils.checkTradePassword(bank, new OnCountChangedListener() {
            public void onCountChanged(int count) { state[0] = count; }
        });
        settle();
        assertEquals(1, state[0]);
    }

    /** A verified user sees the masked details; a 双乾 user's form comes filled, with a choice of cards; the agreement opens. */
    @Test
    public void realNameBranches() {
        login("13800138000");
        RealNameActivity realName = launch(RealNameActivity.class);
        // A verified user gets a toast and the form hidden, and the ID shows only its first and
        // last four digits.
        assertEquals("您已进行过实名验证", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, realName.findViewById(R.id.ll_real_name).getVisibility());
        assertEquals("张三", text(realName, R.id.tv_visible_realName));
        assertEquals("1101**********1234", text(realName, R.id.tv_realName_id_card_visible));

        login("13700137000");
        realName = launch(RealNameActivity.class);
        // 13700137000's form comes filled from the server with the name field locked; item 1 of
        // the drop-down swaps in the second card.
        assertEquals("王小明", text(realName, R.id.ed_realName));
        assertFalse(realName.findViewById(R.id.ed_realName).isEnabled());
        assertEquals("440301199001011234", text(realName, R.id.ed_idCard));
        assertEquals("13700137000", text(realName, R.id.ed_mobileNum));
        assertEquals("6225880112345678", text(realName, R.id.ed_bankCardNum));
        click(realName, R.id.imgBtn_real_name_drop_down);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("6214830198765432", text(realName, R.id.ed_bankCardNum));
        click(realName, R.id.tv_real_name_protocol);
        settle();
        Intent agreement = nextStarted(realName);
        assertEquals("资金管理服务协议", agreement.getStringExtra("INTENT_TITLE"));
        assertFalse(agreement.getStringExtra("INTENT_CONTENT").isEmpty());

        // With the server stopped the submit fails with a network toast, and the loading dialog is
        // closed.
        server.stop();
        click(realName, R.id.tv_bank);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 2, 2);
        ((CheckBox) realName.findViewById(R.id.cb_real_name)).setChecked(true);
        click(realName, R.id.btn_real_name_next);
        settle();
        assertEquals("实名失败，请检查网络连接，稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
    }

    /** The network lost while loading the bound phone, or after the SMS check, closes the loading dialog. */
    @Test
    public void tradePasswordNetworkLoss() throws Exception {
        login("13800138000");
        TradePasswordActivity trade = launch(TradePasswordActivity.class);
        click(trade, R.id.btn_trade_get_code);
        settle();
        fill(trade, R.id.et_trade_msg_code, server.smsCode("13800138000"));
        // The queue is held before the submit so the SMS check is still queued when
        // stopServerOnReply runs.
        RequestQueue queue = heldQueue();
        click(trade, R.id.btn_trade_submit);
        stopServerOnReply(queue);
        assertEquals("网络错误，请检查网络连接并稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());

        // The server is started again and the user logged in anew before the second case.
        startServer();
        login("13800138000");
        queue = heldQueue();
        // Setting up a new screen queues its bound-phone request behind the held queue.
        Robolectric.buildActivity(TradePasswordActivity.class).setup();
        stopServerOnReply(queue);
        assertEquals("请检查网络连接并稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
    }

    /** Without real name nothing is sent; the change needs the SMS code ("00"), then the escrow page closes the screen. */
    @Test
    public void changeTradePassword() throws Exception {
        login("13900139000");
        TradePasswordActivity trade = launch(TradePasswordActivity.class);
        // Without real name a toast shows on opening and another on asking for a code.
        assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
        click(trade, R.id.btn_trade_get_code);
        assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());

        login("13800138000");
        trade = launch(TradePasswordActivity.class);
        // The verified user sees the change form (rl_trade_password_visible), not the setup form
        // shown after real name.
        assertEquals(View.VISIBLE, trade.findViewById(R.id.rl_trade_password_visible).getVisibility());
        // Submitting without a code is refused before any request.
        click(trade, R.id.btn_trade_submit);
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        click(trade, R.id.btn_trade_get_code);
        settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        String code = server.smsCode("13800138000");
        fill(trade, R.id.et_trade_msg_code, wrong(code));
        click(trade, R.id.btn_trade_submit);
        settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code starts nothing.
        assertNull(nextStarted(trade));
        fill(trade, R.id.et_trade_msg_code, code);
        click(trade, R.id.btn_trade_submit);
        settle();
        Intent toBank = nextStarted(trade);
        // The change goes to the escrow page with flag 2, against 1 for real name.
        assertEquals(2, toBank.getIntExtra("INTENT_JUMP_FLAG", -1));
        BankWebActivity bank = openBank(toBank);
        server.setBankPays(true);
        postToBank(bank);
        assertEquals("设置交易密码成功", ShadowToast.getTextOfLatestToast());
        // The bank page's result closes the trade password screen.
        shadowOf(trade).receiveResult(toBank, shadowOf(bank).getResultCode(), null);
        assertTrue(trade.isFinishing());
    }

    /** A wrong current password is refused; after a change the user is logged out and only the new password logs in. */
    @Test
    public void changeLoginPassword() {
        login("13800138000");
        UpdatePasswordActivity update = launch(UpdatePasswordActivity.class);
        // Both new-password fields match, so only the old password decides the outcome.
        fill(update, R.id.et_old_password, "abc999", R.id.et_new_password, "xyz789");
        fill(update, R.id.et_repeat_new_password, "xyz789");
        click(update, R.id.btn_update_password_submit);
        settle();
        assertEquals("当前密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(update));
        fill(update, R.id.et_old_password, "abc123");
        click(update, R.id.btn_update_password_submit);
        settle();
        assertEquals("修改登录密码成功", ShadowToast.getTextOfLatestToast());
        // A successful change logs the user out and opens login; logging in there then moves on
        // with flag 2.
        assertNull(ERongApp.getInstance().getCurrentUser());
        LoginActivity login = launch(LoginActivity.class, nextStarted(update));
        fill(login, R.id.et_login_account, "13800138000", R.id.et_login_password, "xyz789");
        click(login, R.id.btn_login);
        settle();
        assertEquals(2, nextStarted(login).getIntExtra("INTENT_JUMP_FLAG", -1));
        assertFalse(logIn("13800138000", "abc123"));
    }

    /** The switch turns the saved account's lock off and on; without a pattern, and on reset, the pattern screen opens. */
    @Test
    public void gestureSettings() {
        // Only the account name is saved, so the screen starts with no pattern and the switch
        // unchecked.
        PreferenceUtils.setAccountName(RuntimeEnvironment.getApplication(), "13800138000");
        ActivityController<GesturePasswordActivity> controller =
                Robolectric.buildActivity(GesturePasswordActivity.class).setup();
        GesturePasswordActivity gesture = controller.get();
        CheckBox lock = gesture.findViewById(R.id.cb_gesture_password_switch);
        assertFalse(lock.isChecked());
        // Turning the switch on without a pattern opens pattern creation.
        lock.performClick();
        assertEquals(CreateLockPasswordActivity.class.getName(), nextStarted(gesture).getComponent().getClassName());
        PreferenceUtils.setLockPassword(gesture, "13800138000", "[0, 1, 2, 5]");
        PreferenceUtils.setLockPasswordSwitch(gesture, "13800138000", true);
        // pause and resume make the screen read the stored switch again, now checked.
        controller.pause().resume();
        assertTrue(lock.isChecked());
        lock.performClick();
        assertFalse(PreferenceUtils.isLockPasswordSwitchOn(gesture, "13800138000"));
        // With a pattern saved the switch only flips the preference and opens nothing.
        lock.performClick();
        assertTrue(PreferenceUtils.isLockPasswordSwitchOn(gesture, "13800138000"));
        assertNull(nextStarted(gesture));
        opens(gesture, R.id.tv_gesture_password_reset, CreateLockPasswordActivity.class);
    }

    /**
     * Takes id and text pairs in turn: an even index is a view id and the next item its text. An
     * odd-length array reads past its end.
     */
    private static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /**
     * Returns 123456, or 654321 when the real code is 123456, so the result always differs from
     * code.
     */
    private static String wrong(String code) {
        return code.equals("123456") ? "654321" : "123456";
    }

    /**
     * Clicks the view and checks that the next started intent targets the given screen.
     */
    private static void opens(Activity activity, int id, Class<?> screen) {
        click(activity, id);
        assertEquals(screen.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** The login screen that the main screen opened, checked for its jump flag. */
    private LoginActivity loginFrom(MainActivity main, int flag) {
        // Takes the intent the main screen started, checks it is a login with the given flag, then
        // launches login with it.
        Intent intent = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(flag, intent.getIntExtra("INTENT_JUMP_FLAG", -1));
        return launch(LoginActivity.class, intent);
    }

    /**
     * Logs in the default account 13800138000 with abc123 through the screen and settles the
     * queue.
     */
    private void logIn(LoginActivity login) {
        fill(login, R.id.et_login_account, "13800138000", R.id.et_login_password, "abc123");
        click(login, R.id.btn_login);
        settle();
    }

    /**
     * Logs in through AppUtils without any screen. done stays false if the callback never runs, so
     * a lost reply reads as a failure.
     */
    private boolean logIn(String account, String password) {
        final boolean[] done = new boolean[1];
        AppUtils.login(RuntimeEnvironment.getApplication(), account, password, false, new OnRequestFinishedListener() {
            public void onRequestFinished(boolean success, String message) { done[0] = success; }
        });
        settle();
        return done[0];
    }

    /**
     * Reads the real-name status through AppUtils; -2 stays if no callback comes. Values seen in
     * these tests: 0 for a new user, 1 after verification, -1 after logging out.
     */
    private int realNameState() {
        final int[] state = {-2};
        AppUtils.checkRealNameStatus(RuntimeEnvironment.getApplication(), new OnPositionChangedListener() {
            public void onPositionChanged(int position) { state[0] = position; }
        });
        settle();
        return state[0];
    }
}
