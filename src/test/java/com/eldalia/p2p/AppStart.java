package com.eldalia.p2p;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;

import com.eldalia.p2p.ui.activity.MainActivity;
import com.eldalia.p2p.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stub server, launches the manifest's launcher activity
 * under Robolectric, follows it to MainActivity with the home data from the server, and prints
 * what each screen shows. Run with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        System.out.println("stub server at http://127.0.0.1:" + server.port());
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        ImageView logo = welcome.findViewById(R.id.iv_welcome_image);
        System.out.println("== " + welcome.getLocalClassName() + " (for 3 s) ==");
        System.out.println("[logo image " + (logo.isShown() && logo.getDrawable() != null ? "shown" : "missing") + "]");
        System.out.print(screenText(welcome.getWindow().getDecorView()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        MainActivity main = launch(MainActivity.class, nextStarted(welcome));
        Dialog announcement = ShadowDialog.getLatestDialog();
        if (announcement != null && announcement.isShowing()) {
            System.out.println("== announcement dialog ==");
            System.out.print(screenText(announcement.getWindow().getDecorView()));
            announcement.dismiss();
        }
        System.out.println("== " + main.getLocalClassName() + ", home tab ==");
        System.out.print(screenText(main.getWindow().getDecorView()));
    }
}
