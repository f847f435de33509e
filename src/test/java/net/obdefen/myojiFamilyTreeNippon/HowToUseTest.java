/*
 * Checks every route to the how-to page, a WebView fragment loading a bundled HTML asset. It
 * starts from the Top tiles without credentials, then follows the links inside the page and the
 * page's settings menu. Last come the tree's two help buttons once an account exists. Each visit
 * waits for the fragment through shownIn and pops the back stack back to TopFragment, so the next
 * step starts from Top.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HowToUseTest {
    /**
     * The URL the page must load; its file name is also swapped out to resolve the page's relative
     * links.
     */
    static final String PAGE = "file:///android_asset/html/howToCreate/howToCreate.html";

    @Before
    public void server() {
        startServer();
    }

    @Test
    public void howToPageOpensFromTopAndTheTreeAndItsLinksOpenRegistration() throws Exception {
        TopActivity top = startAtTop();
        // without credentials the tree, timeline and search tiles show it too
        int[] tiles = {R.id.topHowToUseLinearLayout, R.id.topFamilyTreeLinearLayout,
                R.id.topFamilyTreeTimelineLinearLayout, R.id.topFamilyTreeSearchLinearLayout};
        // Popping one back stack entry after each tile returns to TopFragment.
        for (int tile : tiles) {
            top.findViewById(tile).performClick();
            howTo(top);
            top.getSupportFragmentManager().popBackStack();
            waitFor("top", () -> shownIn(top) instanceof TopFragment);
        }

        List<String> links = new ArrayList<>();
        // Reads the asset itself and collects every href, each turned into a URL beside the page;
        // two links are expected, in file order.
        try (InputStream in = top.getAssets().open("html/howToCreate/howToCreate.html")) {
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) links.add(PAGE.replace("howToCreate.html", m.group(1)));
        }
        assertEquals(2, links.size());
        List<Class<?>> opened = new ArrayList<>();
        for (String link : links) {
            top.findViewById(R.id.topHowToUseLinearLayout).performClick();
            WebView page = howTo(top);
            // Calls the page's WebViewClient directly with the link, then waits until another
            // fragment replaces the how-to page.
            Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
            waitFor(link, () -> !(shownIn(top) instanceof FamilyTreeHowToCreateFragment));
            opened.add(shownIn(top).getClass());
            // A null name with POP_BACK_STACK_INCLUSIVE clears the whole stack, the how-to entry
            // under the opened page included.
            top.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            waitFor("top", () -> shownIn(top) instanceof TopFragment);
        }
        // The first link leads to registration and the second to the premium page.
        assertEquals(Arrays.asList(UserRegistFragment.class, JoinPremiumFragment.class), opened);
        top.findViewById(R.id.topHowToUseLinearLayout).performClick();
        howTo(top);
        Shadows.shadowOf(top).clickMenuItem(R.id.menu_preferences); // its menu leads to the settings
        waitFor("settings", () -> shownIn(top) instanceof PreferenceFragment);
        top.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        waitFor("top", () -> shownIn(top) instanceof TopFragment);

        registerAccount("木村");
        top.findViewById(R.id.topFamilyTreeLinearLayout).performClick();
        FamilyTreeActivity tree = next(top, FamilyTreeActivity.class);
        // With an account, each help button starts a SetFragmentActivity showing the same page.
        for (int help : new int[]{R.id.helpButtonTop, R.id.helpButtonLeft}) {
            tree.findViewById(help).performClick();
            howTo(next(tree, SetFragmentActivity.class));
        }
    }

    /**
     * Waits for the how-to fragment, checks that its WebView last loaded PAGE and returns the
     * view.
     */
    private static WebView howTo(FragmentActivity activity) {
        waitFor("how-to page", () -> shownIn(activity) instanceof FamilyTreeHowToCreateFragment);
        WebView page = activity.findViewById(R.id.howToUseWebView);
        assertEquals(PAGE, Shadows.shadowOf(page).getLastLoadedUrl());
        return page;
    }
}
