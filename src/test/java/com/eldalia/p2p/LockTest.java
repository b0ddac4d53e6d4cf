/*
 * Drives the lock flow through real activities under Robolectric. saveAccount seeds the
 * preferences, splash runs the welcome screen's three-second delay and returns the screen it
 * started, and draw feeds touch events to the pattern view so the activity checks the drawn dots
 * itself. Each test reads its result from the started intent, the tip text, toasts, dialogs and
 * the app's current user. Preferences written early in a test carry into its later steps, so the
 * order of steps inside each test matters.
 */
package com.eldalia.p2p;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.Md5;
import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.ui.activity.CheckLockPasswordActivity;
import com.eldalia.p2p.ui.activity.CreateLockPasswordActivity;
import com.eldalia.p2p.ui.activity.LoginActivity;
import com.eldalia.p2p.ui.activity.MainActivity;
import com.eldalia.p2p.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up routing of a saved account, the lock screen on return to the foreground,
 * unlocking and creating the gesture pattern, drawn with the finger on LockPatternView.
 */
public class LockTest extends AppTestBase {

    private static final String ACCOUNT = "13800138000";
    /**
     * Row and column pairs of the dots 0, 1, 2 and 5 in draw's numbering (dot 5 is row 1, column
     * 2). Drawing those dots therefore gives this pattern, as createPatternStoresItAndGoesOn
     * checks through its hash.
     */
    private static final String PATTERN = "[(0,0), (0,1), (0,2), (1,2)]";
    /**
     * Application context shared by the preference reads and writes of every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Stores the account, its login password, the pattern and the lock switch: the settings the
     * splash and lock screens read for a saved account.
     */
    private void saveAccount(String password, boolean switchOn) {
        PreferenceUtils.setAccountName(app, ACCOUNT);
        PreferenceUtils.setAccountPassword(app, password);
        PreferenceUtils.setLockPassword(app, ACCOUNT, PATTERN);
        PreferenceUtils.setLockPasswordSwitch(app, ACCOUNT, switchOn);
    }

    /** Draws the dots (row * 3 + column) in order, finger down on the first and up on the last. */
    private static void draw(View view, int... dots) {
        // Each cell is a third of the width, and the width also spaces the rows, so the view is
        // treated as square. With a width of 300, size is 100 and dot 5 (column 2, row 1) is
        // touched at (250, 150).
        float size = view.getWidth() / 3f;
        // Runs one step past the last dot. i = 0 gives DOWN on the first dot and the middle steps
        // give MOVE. i = dots.length clamps to the last dot for the UP, so four dots make five
        // events. At least one dot is needed: with none, Math.min gives -1 and the array read
        // throws.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    (dot % 3 + 0.5f) * size, (dot / 3 + 0.5f) * size, 0));
        }
    }

    /**
     * Moves the main looper clock 3000 ms so the splash's delayed start runs, then returns the
     * intent it started; the splash must be finishing by then.
     */
    private Intent splash() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(welcome.isFinishing());
        return nextStarted(welcome);
    }

    /**
     * Class name of the screen an intent targets, used to tell the routing cases apart.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** A saved account goes to the lock screen, or logs in silently, or creates a pattern. */
    @Test
    public void splashRoutesSavedAccount() {
        // Case 1: a saved pattern with the switch on leads to the lock screen, with
        // INTENT_JUMP_MAIN set so unlocking goes on to home.
        saveAccount("abc123", true);
        Intent next = splash();
        assertEquals(CheckLockPasswordActivity.class.getName(), target(next));
        assertTrue(next.getBooleanExtra("INTENT_JUMP_MAIN", false));

        // Case 2: with the switch off the splash goes straight to home, and once the queue settles
        // the saved password has logged the account in.
        PreferenceUtils.setLockPasswordSwitch(app, ACCOUNT, false);
        assertEquals(MainActivity.class.getName(), target(splash()));
        settle();
        assertEquals(ACCOUNT, ERongApp.getInstance().getCurrentUser().getPhone());

        // Case 3: an empty pattern, with the switch still off from case 2, leads to pattern
        // creation with jump flag 0.
        PreferenceUtils.setLockPassword(app, ACCOUNT, "");
        next = splash();
        assertEquals(CreateLockPasswordActivity.class.getName(), target(next));
        assertEquals(0, next.getIntExtra("INTENT_JUMP_FLAG", -1));
    }

    /** Back from the background the lock screen comes (not over the splash); unlocking a logged-in user just closes it. */
    @Test
    public void lockScreenOnReturnFromBackground() {
        saveAccount("abc123", true);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        welcome.pause().stop();
        settle();
        main.pause().stop();
        // Stopping alone starts nothing; the lock screen comes only when the main screen is
        // restarted.
        assertNull(nextStarted(main.get()));
        main.restart();
        Intent lock = nextStarted(main.get());
        assertEquals(CheckLockPasswordActivity.class.getName(), target(lock));
        // This lock screen carries no INTENT_JUMP_MAIN, unlike the one the splash starts.
        assertFalse(lock.hasExtra("INTENT_JUMP_MAIN"));

        main.pause().stop();
        // A fresh splash set up while the app is in the background starts nothing at once, so the
        // lock screen is not stacked over it.
        assertNull(nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));

        // With a user already logged in, the right pattern only closes the lock screen and starts
        // nothing.
        login(ACCOUNT);
        CheckLockPasswordActivity check = launch(CheckLockPasswordActivity.class, lock);
        draw(check.findViewById(R.id.lpv_check_lock_password), 0, 1, 2, 5);
        settle();
        assertTrue(check.isFinishing());
        assertNull(nextStarted(check));
    }

    /** From the splash, the right pattern logs the saved account in and opens home; a failed login stays. */
    @Test
    public void rightPatternLogsInAndOpensMain() {
        saveAccount("wrong1", true);
        // The saved password "wrong1" makes the login that follows unlocking fail on the server.
        CheckLockPasswordActivity lock = launch(CheckLockPasswordActivity.class, splash());
        // The screen opens with the day of month, the month with 月, the weekday and the phone
        // masked after seven digits. getValue() runs from Monday = 1 to Sunday = 7, so Wednesday
        // (3) picks index 2, 三, and Sunday picks 天. 13800138000 shows as 1380013****.
        LocalDate today = LocalDate.now();
        String screen = screenText(lock.findViewById(android.R.id.content));
        assertTrue(screen, screen.startsWith(today.getDayOfMonth() + "\n" + today.getMonthValue() + "月\n星期"
                + "一二三四五六天".charAt(today.getDayOfWeek().getValue() - 1) + "\n1380013****\n"));
        View pattern = lock.findViewById(R.id.lpv_check_lock_password);
        // The right pattern with a bad saved password keeps the screen open and shows the server's
        // error toast.
        draw(pattern, 0, 1, 2, 5);
        settle();
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());

        // Fixing the saved password and drawing again logs in, opens home and closes the lock
        // screen.
        PreferenceUtils.setAccountPassword(app, "abc123");
        draw(pattern, 0, 1, 2, 5);
        settle();
        assertEquals(ACCOUNT, ERongApp.getInstance().getCurrentUser().getPhone());
        assertEquals(MainActivity.class.getName(), target(nextStarted(lock)));
        assertTrue(lock.isFinishing());
    }

    /** Wrong patterns count down the tries (short ones do not count) to a new login; forget logs out. */
    @Test
    public void wrongPatternsCountDownAndForgetLogsOut() {
        saveAccount("abc123", true);
        CheckLockPasswordActivity lock = launch(CheckLockPasswordActivity.class, splash());
        View pattern = lock.findViewById(R.id.lpv_check_lock_password);
        // One wrong four-dot pattern leaves 4 tries, so 5 wrong patterns are allowed in all.
        draw(pattern, 0, 1, 2, 4);
        assertEquals("密码错误，还可以再输入4次", text(lock, R.id.tv_check_lock_password_tips));
        // Three dots are rejected as too short and leave the count at 4.
        draw(pattern, 0, 1, 2);
        assertEquals("输入长度不够，请重试", text(lock, R.id.tv_check_lock_password_tips));
        // Four more wrong patterns bring the count to 0 and raise the relogin dialog.
        for (int i = 0; i < 4; i++) {
            draw(pattern, 8, 7, 6, 3);
        }
        assertEquals("密码错误，还可以再输入0次", text(lock, R.id.tv_check_lock_password_tips));
        assertTrue(dialogText().contains("手势密码已失效，确认后重新登录！"));
        // After the dialog is cancelled the right pattern no longer unlocks: nobody is logged in
        // and the screen stays open.
        dialog().cancel();
        draw(pattern, 0, 1, 2, 5);
        settle();
        assertNull(ERongApp.getInstance().getCurrentUser());
        assertFalse(lock.isFinishing());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), target(nextStarted(lock)));
        assertTrue(lock.isFinishing());

        // Second case: a logged-in user on a lock screen started without an intent. The forget
        // button clears the user and the saved password, then opens login.
        AppUtils.login(app, ACCOUNT, "abc123", false, null);
        settle();
        lock = launch(CheckLockPasswordActivity.class);
        click(lock, R.id.btn_check_lock_password_forget);
        settle();
        assertNull(ERongApp.getInstance().getCurrentUser());
        assertEquals("", PreferenceUtils.getAccountPassword(app));
        assertEquals(LoginActivity.class.getName(), target(nextStarted(lock)));
        assertTrue(lock.isFinishing());
    }

    /** A pattern drawn twice alike is stored hashed and switched on, then home opens with a login. */
    @Test
    public void createPatternStoresItAndGoesOn() {
        PreferenceUtils.setAccountName(app, ACCOUNT);
        PreferenceUtils.setAccountPassword(app, "abc123");
        CreateLockPasswordActivity create = launch(CreateLockPasswordActivity.class,
                new Intent(app, CreateLockPasswordActivity.class).putExtra("INTENT_JUMP_FLAG", 0));
        View pattern = create.findViewById(R.id.lpv_create_lock_password);
        // Three dots are too few for a first drawing.
        draw(pattern, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(create, R.id.tv_create_lock_password_tips));
        draw(pattern, 0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", text(create, R.id.tv_create_lock_password_tips));
        // A second drawing that differs is refused and nothing is stored. The next drawing counts
        // as a first one again, which is why two alike drawings follow.
        draw(pattern, 0, 1, 2, 4);
        assertEquals("两次绘制的手势不一致，请重新绘制", text(create, R.id.tv_create_lock_password_tips));
        assertFalse(PreferenceUtils.hasLockPassword(app, ACCOUNT));
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 5);
        settle();
        // The pattern is stored as the Md5 of its row and column text, the switch is turned on,
        // and the saved account is logged in.
        assertEquals(Md5.md5(PATTERN), PreferenceUtils.getLockPassword(app, ACCOUNT));
        assertTrue(PreferenceUtils.isLockPasswordSwitchOn(app, ACCOUNT));
        assertEquals(ACCOUNT, ERongApp.getInstance().getCurrentUser().getPhone());
        Intent main = nextStarted(create);
        assertEquals(MainActivity.class.getName(), target(main));
        assertEquals(0, main.getIntExtra("INTENT_JUMP_FLAG", -1));
        assertTrue(create.isFinishing());

        // A jump flag of 2 is passed on unchanged to the screen opened after creation.
        create = launch(CreateLockPasswordActivity.class,
                new Intent(app, CreateLockPasswordActivity.class).putExtra("INTENT_JUMP_FLAG", 2));
        draw(create.findViewById(R.id.lpv_create_lock_password), 4, 5, 8, 7);
        draw(create.findViewById(R.id.lpv_create_lock_password), 4, 5, 8, 7);
        assertEquals(2, nextStarted(create).getIntExtra("INTENT_JUMP_FLAG", -1));
    }
}
