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
 * Jobs 1-2: the first launch with no saved account goes from the splash screen to the home tab,
 * filled from the server.
 */
public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchOpensHomeFilledFromServer() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        assertEquals(null, nextStarted(welcome));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainActivity main = launch(MainActivity.class, next);
        assertEquals(null, ERongApp.getInstance().getCurrentUser());
        assertEquals("新手专享001", text(main, R.id.tv_fragment_home_title));
        assertEquals("15天", text(main, R.id.tv_fragment_home_term));
        assertTrue(main.findViewById(R.id.btn_fragment_home_buy).isEnabled());
    }
}
