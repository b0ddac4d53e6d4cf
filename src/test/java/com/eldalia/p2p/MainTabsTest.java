/*
 * Checks the main screen's tab host under Robolectric. shown finds the single visible fragment and
 * announcements collects the announcement dialogs shown so far. Each test drives the screen with
 * clicks, new intents, key events or the looper clock, then reads fragments, dialogs, toasts and
 * started intents. Replies come from the test server, so values such as the available balance and
 * the download address depend on it.
 */
package com.eldalia.p2p;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.ui.activity.MainActivity;
import com.eldalia.p2p.ui.fragment.HomeFragment;
import com.eldalia.p2p.ui.fragment.InvestmentFragment;
import com.eldalia.p2p.ui.fragment.PersonalCenterFragment;
import com.eldalia.p2p.widgets.AnnouncementDialog;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tab host, the update check, the one-time announcement and the back key.
 */
public class MainTabsTest extends AppTestBase {

    /**
     * Returns the one fragment that is not hidden and fails the test if a second visible one
     * appears; with none visible it returns null.
     */
    private static Fragment shown(MainActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /**
     * Keeps only the announcement dialogs among all dialogs shown in the test, in getShownDialogs
     * order, so a later launch's dialog is read at the next index.
     */
    private static List<AnnouncementDialog> announcements() {
        List<AnnouncementDialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AnnouncementDialog) {
                shown.add((AnnouncementDialog) dialog);
            }
        }
        return shown;
    }

    /** The tab buttons switch fragments (Mine, logged out, asks for a login: AccountScreensTest); new intents pick tab 2 or 0. */
    @Test
    public void tabsSwitchAndMineNeedsLogin() {
        // A controller is used rather than launch so that later new intents reach this same
        // activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        assertTrue(shown(main) instanceof HomeFragment);
        click(main, R.id.btn_main_investment);
        settle();
        assertTrue(shown(main) instanceof InvestmentFragment);
        assertTrue(main.findViewById(R.id.btn_main_investment).isSelected());
        assertFalse(main.findViewById(R.id.btn_main_home).isSelected());

        // Logged in first, so Mine shows the personal centre instead of asking for a login; the
        // balance comes from the server's account data.
        login("13800138000");
        click(main, R.id.btn_main_mine);
        settle();
        assertTrue(shown(main) instanceof PersonalCenterFragment);
        assertEquals("50000.00", text(main, R.id.tv_personal_center_available));

        // On a running activity, flag 0 selects home and flag 2 the personal centre.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("INTENT_JUMP_FLAG", 0));
        settle();
        assertTrue(shown(main) instanceof HomeFragment);
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("INTENT_JUMP_FLAG", 2));
        settle();
        assertTrue(shown(main) instanceof PersonalCenterFragment);
    }

    /** Leaving the home page before its data arrives drops the reply. */
    @Test
    public void homeLeftBeforeItsData() {
        // The queue is held so the home request is still pending when the activity is destroyed.
        // Starting the queue afterwards delivers the reply to a destroyed screen, and the test
        // passes as long as nothing throws.
        RequestQueue queue = heldQueue();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        queue.start();
        settle();
    }

    /** No update dialog while the versions agree; an installed older version is asked to update, and a forced update can't be closed. */
    @Test
    public void updateDialogWhenVersionsDiffer() {
        // At first the installed version matches the server's, so no AlertDialog appears.
        launch(MainActivity.class);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog);
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Lowering the installed version name to 0.9.0 makes the next launch find a newer version
        // on the server.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).versionName = "0.9.0";
        MainActivity main = launch(MainActivity.class);
        String shown = dialogText();
        assertTrue(shown, shown.contains("更新提示") && shown.contains("发现有新版本！\n"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent download = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:" + server.port() + "/download/app.apk", download.getDataString());

        // A forced update can't be cancelled, and its dialog stays showing after the download
        // button, which still starts the download view.
        server.setForceUpdate(true);
        main = launch(MainActivity.class);
        assertTrue(dialogText().contains("（必须更新至新版本才能继续正常使用）"));
        assertFalse(shadowOf(dialog()).isCancelable());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog().isShowing());
        assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());
    }

    /** The first home page shows the announcement; once closed (or timed out), the next one does not. */
    @Test
    public void announcementShownOnce() {
        MainActivity main = launch(MainActivity.class);
        AnnouncementDialog dialog = announcements().get(0);
        assertTrue(dialog.isShowing());
        // Closing with the button marks the announcement as seen, so the next launch adds no
        // second one.
        dialog.findViewById(R.id.imgBtn_announcement_dialog_close).performClick();
        settle();
        assertFalse(dialog.isShowing());
        launch(MainActivity.class);
        assertEquals(1, announcements().size());

        // Setting the preference back to true lets the next launch show the announcement again.
        PreferenceUtils.putBoolean(main, "SP_SHOW_ANNOUNCEMENT_DIALOG", true);
        launch(MainActivity.class);
        dialog = announcements().get(1);
        // Each countdown step posts the next one a second on, so the clock moves a second at a time.
        for (int second = 1; second < 20; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After 19 seconds the dialog is still up; the twentieth closes it, and that timeout also
        // marks it as seen.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        launch(MainActivity.class);
        assertEquals(2, announcements().size());
    }

    /** The first back press on the home page only asks to press again. */
    @Test
    public void firstBackPressAsksAgain() {
        MainActivity main = launch(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A true result means the key was consumed; the screen only toasts and stays open.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
