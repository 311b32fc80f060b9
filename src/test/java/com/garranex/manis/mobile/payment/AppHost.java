package com.garranex.manis.mobile.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garranex.manis.mobile.payment.activities.activities_cek;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a device would (README: the start command): the launcher activities_cek against
 * the stand-in backend, following each screen it opens, and prints the screen it reaches with its texts.
 */
public class AppHost extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(activities_cek.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            waitFor("the app", () -> true);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                end = System.currentTimeMillis() + 5000;
            }
            Thread.sleep(50);
        }
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        System.out.println(texts(screen.getWindow().getDecorView()));
        System.out.println("== cached menu: " + (prefs().getPreferences("menu") != null));
    }
}
