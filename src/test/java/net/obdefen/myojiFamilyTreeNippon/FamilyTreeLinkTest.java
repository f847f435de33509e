/*
 * Robolectric tests of linking a premium account's persons to matching persons in another
 * account's tree, with a stub server started before each test. The test opens the candidate list
 * from the relationship button, links two persons one after the other, then unlinks both from the
 * list of past links. The confirm helper presses link or unlink, acknowledges the saved notice and
 * waits until the old drawing is gone and the title and the number of PersonView cards both show
 * the expected count. Helpers also check that no two cards share a grid cell and whether a dotted
 * link line is drawn.
 */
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

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /** Confirms the link dialog's button for the other person, acknowledges 保存しました and waits for the tree with that many persons. */
    private static void confirm(FamilyTreeActivity tree, String namae, int button, String title, int persons) {
        // The other person's name fills in after the dialog has opened, so the helper waits for it
        // before pressing anything.
        waitFor("the other person", () -> ((TextView) tree.dialog.findViewById(R.id.namaeToText)).getText().toString().equals(namae));
        tree.dialog.findViewById(button).performClick();
        alertTitled(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("saved", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && Shadows.shadowOf((AlertDialog) latestDialog()).getMessage().toString().equals("保存しました。"));
        // The frame's first child is captured before acknowledging, so the redraw is seen when
        // that child has been detached.
        View drawn = ((ViewGroup) tree.findViewById(R.id.frameLayout)).getChildAt(0);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(persons + " persons redrawn", () -> drawn.getParent() == null
                && tree.getSupportActionBar().getTitle().toString().equals("家系図(" + persons + "人)") && personViews(tree) == persons);
    }

    /**
     * Counts only PersonView children of the frame, so lines and other drawn views are not counted
     * as persons.
     */
    private static int personViews(FamilyTreeActivity tree) {
        ViewGroup frame = tree.findViewById(R.id.frameLayout);
        int n = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof PersonView) n++;
        }
        return n;
    }

    /** Every card takes two cells of its row that no other card takes. */
    private static void assertCardsApart(FamilyTreeActivity tree) {
        // Each card covers cells x and x+1 of its row; Set.add returns false on a repeat, so cards
        // at 0,0 and 1,0 both claiming 1,0 fail the assertion.
        Set<String> cells = new HashSet<>();
        for (Map p : (List<Map>) tree.familyTreePersons) {
            int x = Integer.parseInt(p.get("x").toString());
            assertTrue(cells.add(x + "," + p.get("y")));
            assertTrue(cells.add((x + 1) + "," + p.get("y")));
        }
    }

    /**
     * True when any child of the frame has a background made from dotted_line5, which is taken
     * here as the link line.
     */
    private static boolean linkLineDrawn(FamilyTreeActivity tree) {
        ViewGroup frame = tree.findViewById(R.id.frameLayout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            Drawable d = frame.getChildAt(i).getBackground();
            if (d != null && Shadows.shadowOf(d).getCreatedFromResId() == R.drawable.dotted_line5) return true;
        }
        return false;
    }

    @Test
    public void premiumLinksCandidatesOfAnotherAccountDrawsItsTreeOnceBesideItsOwnAndUnlinksFromThePastList() {
        registerAccount("遠藤");
        // The first account's 一郎 has birth and death data so that the age shown in the link dialog
        // can be checked.
        insertPerson("myojiKanji=" + enc("遠藤") + "&namae=" + enc("一郎") + "&sex=0&birthYear=1931&birthMonth=12&birthDay=15&deathYear=2000");
        addPerson("遠藤", "花子", 1933);
        // other is the first account's id, read before the second account is registered.
        int other = userId();
        registerAccount("遠藤");
        // The second account, with the same surname, is the premium one that does the linking.
        recordPurchase("00201");
        addPerson("遠藤", "一郎", 1931);
        addPerson("遠藤", "花子", 1933);
        FamilyTreeActivity tree = openTree();
        assertEquals(View.VISIBLE, tree.findViewById(R.id.relationshipLinearLayout).getVisibility());

        tree.findViewById(R.id.relationshipButton).performClick();
        // The list holds one entry per unlinked candidate and one for the past links; clicking
        // position 0 opens the link dialog for the first candidate.
        listTitled("遠縁の方が見つかりました", "出生地不明の方", "出生地不明の方", "過去のつながりリスト").clickOnItem(0);
        assertEquals("遠藤", ((TextView) tree.dialog.findViewById(R.id.myojiKanjiFromText)).getText().toString());
        waitFor("the other person", () -> ((TextView) tree.dialog.findViewById(R.id.namaeToText)).getText().toString().equals("一郎"));
        // died in 2000 on a day not known: at least 68
        assertTrue(((TextView) tree.dialog.findViewById(R.id.birthToText)).getText().toString().endsWith("12月15日 (68歳)"));
        tree.dialog.findViewById(R.id.familyTreeButton).performClick();
        // The family-tree button starts an activity for the other account, named by its
        // createdUserId extra.
        assertEquals(other, Shadows.shadowOf(tree).getNextStartedActivity().getIntExtra("createdUserId", 0));
        // 2 own persons plus the other tree's 2 make 4.
        confirm(tree, "一郎", R.id.linkButton, "つながる", 4);
        assertTrue(linkLineDrawn(tree));
        assertCardsApart(tree);

        // a second link into the same tree draws its persons once
        tree.findViewById(R.id.relationshipButton).performClick();
        listTitled("遠縁の方が見つかりました", "出生地不明の方", "過去のつながりリスト").clickOnItem(0);
        // Still 4, since the other tree, already drawn for 一郎's link, is not drawn a second time.
        confirm(tree, "花子", R.id.linkButton, "つながる", 4);

        String[] linked = {"一郎", "花子"};
        for (int i = 0; i < linked.length; i++) {
            tree.findViewById(R.id.relationshipButton).performClick();
            // With both candidates linked, only the entry for past links is left.
            listTitled("遠縁の方が見つかりました", "過去のつながりリスト").clickOnItem(0);
            listTitled("過去のつながりリスト", "遠藤一郎さん", "遠藤花子さん").clickOnItem(i);
            // After unlinking 一郎 the count stays 4, since 花子's link still brings in the other
            // tree; after unlinking 花子 only the own 2 remain.
            confirm(tree, linked[i], R.id.unLinkButton, "つながらない", i == 0 ? 4 : 2);
        }
        assertFalse(linkLineDrawn(tree));

        tree.findViewById(R.id.relationshipButton).performClick();
        // The unlinked persons do not come back as candidates; only the past-links entry is
        // listed.
        listTitled("遠縁の方が見つかりました", "過去のつながりリスト");
    }
}
