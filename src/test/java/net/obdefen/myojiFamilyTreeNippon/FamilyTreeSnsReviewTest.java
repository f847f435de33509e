/*
 * Covers two things shown when the tree opens: the unread-message button, which opens SnsFragment
 * for the user, and the app review prompt, timed by evalDialogTime in the app's shared
 * preferences. The first load with no stored time only sets it. A later load shows the prompt once
 * the stored time is old enough, and writes the current time back.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeSnsReviewTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void server() {
        startServer();
    }

    private static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
    }

    /**
     * Returns the first showing dialog that holds reviewButton, or null when none does.
     */
    private static Dialog reviewDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.reviewButton) != null) return d;
        }
        return null;
    }

    @Test
    public void anUnreadMessageShowsTheButtonThatOpensTheSnsMessages() {
        // The sender account gets a recorded purchase before 山田 is registered; the message is then
        // posted to 山田's user id.
        String sender = registerAccount("佐藤");
        recordPurchase("00204");
        registerAccount("山田");
        int me = userId();
        addPerson("山田", "太郎", 1950);
        get("/mapp/familyTreeSns/messageCreate.htm?email=" + enc(sender) + "&hashedPassword="
                + prefs().getString(RuntimeEnvironment.getApplication().getString(R.string.hashedPassword), "")
                + "&toUserId=" + me + "&message=" + enc("はじめまして"));
        FamilyTreeActivity tree = openTree();

        View button = tree.findViewById(R.id.receiveMessageButton);
        // The button appears only after the tree has loaded, so its visibility is polled.
        waitFor("message button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        SetFragmentActivity page = next(tree, SetFragmentActivity.class);
        assertEquals(me, fragment(page, SnsFragment.class).toUserId);
        assertTrue(prefs().getLong("evalDialogTime", 0) > 0); // the first load only starts the review wait
        assertNull(reviewDialog());
    }

    @Test
    public void theReviewPromptComesOnlyAfterFourteenDaysAndRestartsTheWait() {
        registerAccount("山田");
        addPerson("山田", "太郎", 1950);
        long start = System.currentTimeMillis();
        // 13 days back, start minus 1,123,200,000 ms, shows no prompt; 15 days back does, so the
        // limit lies between the two.
        prefs().edit().putLong("evalDialogTime", start - 13 * DAY).commit();
        openTree();
        assertNull(reviewDialog());

        prefs().edit().putLong("evalDialogTime", start - 15 * DAY).commit();
        FamilyTreeActivity tree = openTree();
        Dialog review = reviewDialog();
        // Showing the prompt writes a time no earlier than start, which restarts the wait.
        assertTrue(prefs().getLong("evalDialogTime", 0) >= start);
        review.findViewById(R.id.reviewButton).performClick();
        // The review button opens the store page for the app's package through the market scheme.
        assertEquals("market://details?id=net.obdefen.myojiFamilyTreeNippon",
                Shadows.shadowOf(tree).getNextStartedActivity().getDataString());
        // Closing leaves no review dialog showing.
        review.findViewById(R.id.reviewCloseButton).performClick();
        assertNull(reviewDialog());
    }
}
