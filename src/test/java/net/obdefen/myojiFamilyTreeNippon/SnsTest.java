/*
 * Drives the family-tree SNS screen under Robolectric against the local test server, which is
 * started before each test. The first test registers two accounts and records a purchase. It then
 * posts a message from the second account to the first through the server's messageCreate form,
 * opens the SNS screen from Top, and follows links scraped from the server's pages, checking that
 * each one loads in the same WebView. The second test starts with no stored login and checks how
 * route treats server pages, bundled asset pages, outside links, and the asset pages that lead to
 * the login prompt or the how-to screen.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obdefen.util.string.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SnsTest {
    @Before
    public void server() {
        startServer();
    }

    /** The full URL of the first link on the server's page that contains the given text, as the WebView would follow it. */
    static String link(String pageUrl, String part) {
        // The pattern captures the whole href value around the quoted fragment, so `part` matches
        // literally even with its dot, as in messageList.htm. get takes a server-relative path, so
        // SERVER is cut off the page URL first.
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(get(pageUrl.substring(SERVER.length())));
        assertTrue("no link to " + part + " on " + pageUrl, m.find());
        // Pages escape & inside attributes, so undoing it gives the URL the WebView would load:
        // a.htm?x=1&amp;y=2 becomes a.htm?x=1&y=2.
        return SERVER + m.group(1).replace("&amp;", "&");
    }

    @Test
    public void snsThreadListMessageListAndNewMessagePagesFromTheServer() throws Exception {
        registerAccount("木村");
        // The first userId in the server flags is read before the second account is registered,
        // and it is used as the message recipient.
        Matcher id = Pattern.compile("\"userId\":(\\d+)").matcher(serverFlags());
        assertTrue(id.find());
        String email = registerAccount("中村");
        // The expected list URL below carries this hash unencoded, so it has to match what the app
        // stores for the account just registered.
        String hash = StringUtil.encryptionPassword("YOUR_DEFAULT_PASSWORD");
        // The account is made super premium, which the wait below needs before the SNS page opens
        // with superPremium=1.
        recordPurchase("00204");
        // a message sent earlier through the new message page's form
        get("/mapp/familyTreeSns/messageCreate.htm?email=" + enc(email) + "&hashedPassword=" + hash
                + "&toUserId=" + id.group(1) + "&message=" + enc("はじめまして"));

        TopActivity top = startAtTop();
        MyojiFamilyTreeNipponApplication app = (MyojiFamilyTreeNipponApplication) top.getApplication();
        // The user id and the flag both arrive asynchronously from the server, and tapping the SNS
        // tile earlier could open the page before they are set.
        waitFor("login", () -> top.loginUserId != 0 && app.isSuperPremium.equals("1"));
        top.findViewById(R.id.topSnsLinearLayout).performClick();
        // The SNS tile opens a chooser dialog, and item 0 is the 家系図SNS entry.
        Shadows.shadowOf((AlertDialog) latestDialog()).clickOnItem(0); // 家系図SNS
        waitFor("SNS", () -> fragment(top, SnsFragment.class) != null);
        WebView page = top.findViewById(R.id.userRegistWebView);
        String threads = lastUrl(page);
        assertEquals(SERVER + "/mapp/familyTreeSns/snsThreadList.htm?email=" + enc(email) + "&hashedPassword=" + hash + "&superPremium=1", threads);

        String messages = link(threads, "messageList.htm");
        // For server pages route answers true, and lastUrl confirms that the URL ended up loaded
        // in this same WebView.
        assertTrue(route(page, messages));
        assertEquals(messages, lastUrl(page));
        // The message posted before the app started must appear on the message list.
        assertTrue(get(messages.substring(SERVER.length())).contains("はじめまして"));
        String create = link(messages, "messageCreate.htm");
        assertTrue(route(page, create));
        assertEquals(create, lastUrl(page));
        assertTrue(get(create.substring(SERVER.length())).contains("<textarea name=\"message\""));
    }

    @Test
    public void snsRoutingAndTheLoginPromptWithoutCredentials() {
        TopActivity top = startAtTop();
        top.findViewById(R.id.topSnsLinearLayout).performClick();
        waitFor("SNS", () -> fragment(top, SnsFragment.class) != null);
        WebView page = top.findViewById(R.id.userRegistWebView);
        // Without credentials, the SNS screen shows the bundled super premium page instead of the
        // server's thread list.
        assertEquals("file:///android_asset/html/superPremium.html", lastUrl(page));

        String serverPage = SERVER + "/mapp/familyTreeSns/snsThreadList.htm?superPremium=0";
        // Server pages stay in the WebView even with superPremium=0.
        assertTrue(route(page, serverPage));
        assertEquals(serverPage, lastUrl(page));
        // route answers false for the bundled superPremium page, and that page still ends up as
        // the last loaded URL.
        assertFalse(route(page, "file:///android_asset/html/superPremium.html"));
        assertEquals("file:///android_asset/html/superPremium.html", lastUrl(page));
        // An outside https link is handed to a browser through an ACTION_VIEW intent carrying the
        // same URI.
        assertTrue(route(page, "https://www.example.com/about"));
        Intent browser = Shadows.shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.com/about"), browser.getData());

        // Without credentials, the bundled 00204 page is intercepted and raises the スーパープレミアム会員
        // prompt instead.
        assertTrue(route(page, "file:///android_asset/html/00204.htm"));
        AlertDialog prompt = (AlertDialog) latestDialog();
        assertEquals("スーパープレミアム会員", Shadows.shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // ログイン画面へ
        waitFor("login screen", () -> fragment(top, PreferenceFragment.class) != null);
        // The login screen is reached with the super premium flag still at 0.
        assertEquals("0", ((MyojiFamilyTreeNipponApplication) top.getApplication()).isSuperPremium);

        top.onBackPressed();
        waitFor("SNS again", () -> fragment(top, SnsFragment.class).isVisible());
        // The WebView is looked up again after the back navigation, and the howToUse asset page
        // switches to the how-to fragment under the tag HowToUseFragment.
        route(top.findViewById(R.id.userRegistWebView), "file:///android_asset/html/howToUse.html");
        waitFor("how to use", () -> top.getSupportFragmentManager().findFragmentByTag("HowToUseFragment")
                instanceof FamilyTreeHowToCreateFragment);
    }
}
