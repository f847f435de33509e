/*
 * Opens the pages reached from the top screen and checks where each WebView starts and how its
 * links are routed. A false result from `route` means the page loads the URL itself; true means
 * the app took the link, for example by handing a store link to an outside activity. The second
 * test opens the reference-download page the way the house banners do. It checks that back first
 * steps through the WebView's history and only then finishes the screen.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @Before
    public void server() {
        startServer();
    }

    @Test
    public void pagesFromTopAndTheMarketDialogForTheFamousNamesApp() {
        TopActivity top = startAtTop();
        top.findViewById(R.id.topAppsLinearLayout).performClick();
        waitFor("apps", () -> fragment(top, AppsFragment.class) != null);
        WebView page = top.findViewById(R.id.pageWebView);
        assertEquals("file:///android_asset/html/app/apps.html", lastUrl(page));
        // A fragment link to the same asset page stays in the WebView, while the https store link
        // is handed off as an intent whose data is the link itself.
        assertFalse(route(page, "file:///android_asset/html/app/apps.html#more"));
        assertTrue(route(page, "https://play.google.com/store/apps/details?id=x"));
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=x"), Shadows.shadowOf(top).getNextStartedActivity().getData());
        top.onBackPressed();

        waitFor("top", () -> fragment(top, TopFragment.class).isVisible());
        top.findViewById(R.id.topBasicKnowledgeLinearLayout).performClick();
        waitFor("basic knowledge", () -> fragment(top, BasicKnowledgeFragment.class) != null);
        assertEquals("file:///android_asset/html/basicKnowledge.html", lastUrl(top.findViewById(R.id.pageWebView)));
        top.onBackPressed();

        waitFor("top", () -> fragment(top, TopFragment.class).isVisible());
        top.findViewById(R.id.topFamilyTreeRollLinearLayout).performClick();
        // The scroll-style tree page opens in its own activity with its own title, unlike the apps
        // and basic-knowledge pages, which replace the fragment inside the top activity.
        FamilyTreeRollActivity roll = next(top, FamilyTreeRollActivity.class);
        assertEquals("巻物家系図", roll.getSupportActionBar().getTitle().toString());
        assertEquals("file:///android_asset/html/familyTreeRoll.html", lastUrl(roll.findViewById(R.id.pageWebView)));

        top.findViewById(R.id.topFamousLinearLayout).performClick();
        // Without the news app installed, the 有名 tile shows a dialog titled with the not-installed
        // string; its positive button opens that app's store entry through a market URI.
        AlertDialog market = (AlertDialog) latestDialog();
        assertEquals(top.getString(R.string.mnk_news_not_installed), Shadows.shadowOf(market).getTitle().toString());
        market.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("market", () -> Shadows.shadowOf(top).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("market://details?id=net.mnk_news.mnkNews"), Shadows.shadowOf(top).getNextStartedActivity().getData());
    }

    @Test
    public void referenceDownloadBackGoesBackInsideThePageThenLeaves() {
        // as the house banners of the tree, search and timeline screens open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetFragmentActivity.class)
                .putExtra("fragment", ReferenceDownloadFragment.class.getName());
        // The screen builds whatever fragment class the `fragment` extra names.
        SetFragmentActivity screen = Robolectric.buildActivity(SetFragmentActivity.class, intent).setup().get();
        waitFor("reference download", () -> screen.findViewById(R.id.referenceDownloadWebView) != null);
        WebView page = screen.findViewById(R.id.referenceDownloadWebView);
        String first = SERVER + "/mapp/referenceDownload.htm";
        assertEquals(first, lastUrl(page));

        ShadowWebView web = Shadows.shadowOf(page);
        // The two pushed entries give the WebView somewhere to go back to, so the first back
        // returns to the first URL and leaves the screen open; the second back, with no history
        // left, finishes the screen.
        web.pushEntryToHistory(first);
        web.pushEntryToHistory(SERVER + "/images/kamon/0001.png"); // a link followed inside the page
        screen.onBackPressed();
        assertEquals(first, page.getUrl());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
