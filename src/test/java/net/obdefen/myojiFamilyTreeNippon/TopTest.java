/*
 * Checks what Top does with stored credentials and the local test server. The first test waits for
 * the premium flags and user id and checks that the timeline, search and tree tiles pass that id
 * on in their intents. The others use accountWithMessage, which leaves the stored account with a
 * message from a super premium sender. Top raises the 家系図SNS notice, its positive button opens
 * that user's message list, and a later start raises no notice. The last test shows the same
 * through TopFragment hosted in SetFragmentActivity, reached from the SNS page's completion
 * listener.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TopTest {
    @Before
    public void server() {
        startServer();
    }

    @Test
    public void startWithStoredCredentialsTakesFlagsAndUserIdFromTheServer() {
        registerAccount("佐藤");
        // This purchase gives isPremium 1 but not super premium, as the checks below confirm.
        recordPurchase("00201");
        int userId = userId();
        TopActivity top = startAtTop();
        MyojiFamilyTreeNipponApplication app = (MyojiFamilyTreeNipponApplication) top.getApplication();
        // The flags and the id arrive asynchronously, and both must be in before a tile is tapped,
        // since its intent copies them.
        waitFor("flags and user id", () -> app.isPremium.equals("1") && top.loginUserId == userId);
        assertEquals("0", app.isSuperPremium);

        // the timeline and the search tile, each tapped first on its Top, pass the user id too
        top.findViewById(R.id.topFamilyTreeTimelineLinearLayout).performClick();
        Intent timeline = Shadows.shadowOf(top).getNextStartedActivity();
        // Both extras are compared as one string, so a failure shows the two values together.
        assertEquals(userId + "," + userId, timeline.getIntExtra("loginUserId", 0) + "," + timeline.getIntExtra("selectedUserId", 0));
        // A fresh Top is used, so the search tile is not tapped after another tile on the same
        // screen.
        TopActivity again = startAtTop();
        waitFor("user id", () -> again.loginUserId == userId);
        again.findViewById(R.id.topFamilyTreeSearchLinearLayout).performClick();
        assertEquals(userId, Shadows.shadowOf(again).getNextStartedActivity().getIntExtra("loginUserId", 0));

        // Back on the first Top, the tree tile starts FamilyTreeActivity with the same id.
        top.findViewById(R.id.topFamilyTreeLinearLayout).performClick();
        Intent tree = Shadows.shadowOf(top).getNextStartedActivity();
        assertEquals(FamilyTreeActivity.class.getName(), tree.getComponent().getClassName());
        assertEquals(userId, tree.getIntExtra("loginUserId", 0));
    }

    @Test
    public void aNewMessageRaisesTheNoticeOnceAndOpensTheMessages() {
        int userId = accountWithMessage();
        TopActivity top = startAtTop();
        // Waiting for both the notice and the user id keeps the URL check below from running
        // before the id is known.
        waitFor("notice", () -> shown("家系図SNS") != null && top.loginUserId == userId);
        AlertDialog notice = shown("家系図SNS");
        assertEquals("あなた宛にメッセージが届いています。", message(notice));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 今すぐ確認
        waitFor("messages", () -> shownIn(top) instanceof SnsFragment);
        String url = Shadows.shadowOf((WebView) top.findViewById(R.id.userRegistWebView)).getLastLoadedUrl();
        // The recipient's id must sit between other parameters of the message list URL, hence the
        // & on both sides.
        assertTrue(url, url.contains("/mapp/familyTreeSns/messageList.htm?") && url.contains("&toUserId=" + userId + "&"));
        assertTrue(get(url.substring(SERVER.length())).contains("はじめまして"));

        TopActivity again = startAtTop();
        waitFor("user id", () -> again.loginUserId == userId);
        long until = System.currentTimeMillis() + 500; // the notice's check answers well within this
        waitFor("the notice's check", () -> System.currentTimeMillis() > until);
        // No notice appears on the second start, so the same message raises it only once.
        assertNull(shown("家系図SNS"));
    }

    /** TopFragment also shows in SetFragmentActivity: SnsFragment's page opened from the tree, after a purchase. */
    @Test
    public void topShownInSetFragmentActivityWorks() {
        int userId = accountWithMessage();
        SetFragmentActivity host = Robolectric.buildActivity(SetFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetFragmentActivity.class)
                        .putExtra("fragment", SnsFragment.class.getName())).setup().get();
        // The host must have the user id before the listener runs, because Top's tiles and notice
        // use it.
        waitFor("SNS page and user id", () -> fragment(host, SnsFragment.class) != null && host.loginUserId == userId);
        // The listener's neutral click is called directly with a null dialog, after which the host
        // shows TopFragment.
        fragment(host, SnsFragment.class).new CompletedListener().onClick(null, DialogInterface.BUTTON_NEUTRAL);
        waitFor("notice on top", () -> fragment(host, TopFragment.class) != null && shown("家系図SNS") != null);

        // Top's tiles work inside this host too, and the tree tile passes the user id.
        host.findViewById(R.id.topFamilyTreeLinearLayout).performClick();
        assertEquals(userId, Shadows.shadowOf(host).getNextStartedActivity().getIntExtra("loginUserId", 0));
        shown("家系図SNS").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("messages", () -> shownIn(host) instanceof SnsFragment);
        String url = Shadows.shadowOf((WebView) host.findViewById(R.id.userRegistWebView)).getLastLoadedUrl();
        assertTrue(url, url.contains("&toUserId=" + userId + "&"));
    }

    /** Registers a sender (super premium, as sending needs) and the stored account, and sends it a message. */
    private static int accountWithMessage() {
        String sender = registerAccount("鈴木");
        recordPurchase("00204");
        // The sender's hash is read from the stored preferences right after its registration and
        // before the recipient is registered.
        String senderHash = prefs().getString(RuntimeEnvironment.getApplication().getString(R.string.hashedPassword), "");
        registerAccount("田中");
        // userId() is read after the recipient's registration, and that id is the one the message
        // goes to and the one returned.
        int userId = userId();
        // The message is posted straight to the server as the sender, so the app sees it only
        // through the server.
        post("/mapp/familyTreeSns/messageCreate.htm", "email=" + enc(sender) + "&hashedPassword=" + senderHash
                + "&toUserId=" + userId + "&message=" + enc("はじめまして"));
        return userId;
    }
}
