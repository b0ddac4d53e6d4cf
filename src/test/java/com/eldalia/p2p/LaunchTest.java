package com.eldalia.p2p;

import android.content.Intent;
import android.os.Looper;

import com.eldalia.p2p.ui.activity.MainActivity;
import com.eldalia.p2p.ui.activity.WelcomeActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first launch with no saved account goes from the splash screen to the home tab,
 * logged out (what home shows is InvestListTest's).
 */
public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchOpensHomeLoggedOut() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        assertEquals(null, nextStarted(welcome));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        settle();
        assertEquals(null, ERongApp.getInstance().getCurrentUser());
    }
}
