/*
 * Checks the launch path. After one second of looper time, the splash starts TopActivity and
 * finishes itself. TopActivity, built from that same intent, shows TopFragment with the
 * family-tree and preference tiles visible.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensTopWithItsTiles() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Robolectric records the started intent but does not launch it, so Top is built from the
        // recorded intent.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(top.getSupportFragmentManager().findFragmentByTag("TopFragment") instanceof TopFragment);
        assertTrue(top.findViewById(R.id.topFamilyTreeLinearLayout).isShown());
        assertTrue(top.findViewById(R.id.topPreferenceLinearLayout).isShown());
    }
}
