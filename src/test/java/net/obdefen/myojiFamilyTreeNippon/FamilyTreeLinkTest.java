package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeLinkTest {
    @Before
    public void server() {
        startServer();
    }

    /** Confirms the link dialog's button, acknowledges 保存しました and waits for the tree with that many persons. */
    private static void confirm(FamilyTreeActivity tree, int button, String title, int persons) {
        waitFor("the other person", () -> ((TextView) tree.dialog.findViewById(R.id.namaeToText)).getText().toString().equals("一郎"));
        tree.dialog.findViewById(button).performClick();
        alertTitled(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("saved", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && Shadows.shadowOf((AlertDialog) latestDialog()).getMessage().toString().equals("保存しました。"));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(persons + " persons", () -> tree.getSupportActionBar().getTitle().toString().equals("家系図(" + persons + "人)")
                && personViews(tree) == persons);
    }

    private static int personViews(FamilyTreeActivity tree) {
        ViewGroup frame = tree.findViewById(R.id.frameLayout);
        int n = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof PersonView) n++;
        }
        return n;
    }

    private static boolean linkLineDrawn(FamilyTreeActivity tree) {
        ViewGroup frame = tree.findViewById(R.id.frameLayout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            Drawable d = frame.getChildAt(i).getBackground();
            if (d != null && Shadows.shadowOf(d).getCreatedFromResId() == R.drawable.dotted_line5) return true;
        }
        return false;
    }

    @Test
    public void premiumLinksACandidateOfAnotherAccountDrawsItsTreeAndUnlinksFromThePastList() {
        registerAccount("遠藤");
        addPerson("遠藤", "一郎", 1931);
        int other = userId();
        registerAccount("遠藤");
        recordPurchase("00201");
        addPerson("遠藤", "一郎", 1931);
        FamilyTreeActivity tree = openTree();
        assertEquals(View.VISIBLE, tree.findViewById(R.id.relationshipLinearLayout).getVisibility());

        tree.findViewById(R.id.relationshipButton).performClick();
        listTitled("遠縁の方が見つかりました", "出生地不明の方", "過去のつながりリスト").clickOnItem(0);
        assertEquals("遠藤", ((TextView) tree.dialog.findViewById(R.id.myojiKanjiFromText)).getText().toString());
        waitFor("the other person", () -> ((TextView) tree.dialog.findViewById(R.id.namaeToText)).getText().toString().equals("一郎"));
        tree.dialog.findViewById(R.id.familyTreeButton).performClick();
        assertEquals(other, Shadows.shadowOf(tree).getNextStartedActivity().getIntExtra("createdUserId", 0));
        confirm(tree, R.id.linkButton, "つながる", 2);
        assertTrue(linkLineDrawn(tree));

        tree.findViewById(R.id.relationshipButton).performClick();
        listTitled("遠縁の方が見つかりました", "過去のつながりリスト").clickOnItem(0);
        listTitled("過去のつながりリスト", "遠藤一郎さん").clickOnItem(0);
        confirm(tree, R.id.unLinkButton, "つながらない", 1);
        assertFalse(linkLineDrawn(tree));

        tree.findViewById(R.id.relationshipButton).performClick();
        listTitled("遠縁の方が見つかりました", "過去のつながりリスト");
    }
}
