/*
 * Checks that the top screen shows an ad banner for a newly registered account, and hides it once
 * a purchase is recorded on the local server. It also checks that outside notice requests which
 * fail leave the top fragment showing, with the info text and the top banner button gone. banner()
 * walks the window's view tree to find the AdView.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void server() {
        startServer();
    }

    /**
     * Depth-first search through nested ViewGroups that returns the first AdView found, or null if
     * there is none, in which case the callers' getVisibility() would throw.
     */
    static AdView banner(View view) {
        if (view instanceof AdView) return (AdView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = banner(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void bannerForFreeAccountsHiddenForPremiumAndOutsideNoticesFailQuietly() throws Exception {
        registerAccount("伊藤");
        TopActivity top = startAtTop();
        assertEquals(View.VISIBLE, banner(top.getWindow().getDecorView()).getVisibility());
        // Sleeping lets the app's own threads finish their failing requests, and idling the looper
        // then delivers their callbacks; ten rounds of 50 ms give them that time.
        for (int i = 0; i < 10; i++) { // the notices and house banners from the outside hosts fail meanwhile
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(fragment(top, TopFragment.class).isVisible());
        assertEquals(View.GONE, top.findViewById(R.id.infoTextView).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.topBannerButton).getVisibility());

        recordPurchase("00201");
        // The app is started again through the splash screen after the purchase; the AdView is
        // still in the tree but GONE, so banner() finds it instead of returning null.
        TopActivity paid = startAtTop();
        assertEquals(View.GONE, banner(paid.getWindow().getDecorView()).getVisibility());
    }
}
