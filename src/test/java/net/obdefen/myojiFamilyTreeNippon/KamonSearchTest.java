/*
 * Drives the crest search screen on its own and from the person edit dialog. The helpers type a
 * keyword, pick a genre, press a button and wait until no progress dialog shows, then read the
 * result rows. pickCrest searches in an activity built from the intent the tree started and
 * returns the result of tapping the first row. Handing that result back to the tree loads the
 * crest into the edit dialog when the account has a recorded purchase; without one a notice
 * refuses it.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics, as in the other tests of the family-tree screens, so they share one sandbox. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KamonSearchTest {
    @Before
    public void server() {
        startServer();
    }

    /**
     * Rows of the current result page are the children of this layout.
     */
    private static LinearLayout results(FamilyTreeKamonSearchActivity kamon) {
        return kamon.findViewById(R.id.linearLayout);
    }

    /** Presses a button of the crest search and waits for its answer (a new list or a message). */
    private static void press(FamilyTreeKamonSearchActivity kamon, int button) {
        kamon.findViewById(button).performClick();
        // Done once the latest dialog is no longer a showing ProgressDialog, whether the answer
        // was a list or a message.
        waitFor("crest search", () -> !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing());
    }

    private static void search(FamilyTreeKamonSearchActivity kamon, String keyword, int genre) {
        ((EditText) kamon.findViewById(R.id.keywordEditText)).setText(keyword);
        ((Spinner) kamon.findViewById(R.id.spinner)).setSelection(genre);
        press(kamon, R.id.searchButton);
    }

    /**
     * Reads the name text of each row on the current page, in order.
     */
    private static List<String> names(FamilyTreeKamonSearchActivity kamon) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results(kamon).getChildCount(); i++) {
            names.add(((TextView) results(kamon).getChildAt(i).findViewById(R.id.nameTextView)).getText().toString());
        }
        return names;
    }

    /** Runs the crest search the caller started, picks the first crest found for the keyword, and returns the result. */
    private static Intent pickCrest(Intent started, String keyword) {
        // The tree must have started this activity; building it with the same intent keeps
        // whatever extras the tree passed.
        assertEquals(FamilyTreeKamonSearchActivity.class.getName(), started.getComponent().getClassName());
        FamilyTreeKamonSearchActivity kamon = Robolectric.buildActivity(FamilyTreeKamonSearchActivity.class, started).setup().get();
        search(kamon, keyword, 0);
        ImageView image = results(kamon).getChildAt(0).findViewById(R.id.kamonImageView);
        // Waits for the first row's image to load before tapping it.
        waitFor("crest image", () -> image.getDrawable() != null);
        results(kamon).getChildAt(0).performClick();
        // Tapping a row finishes the search with RESULT_OK and the chosen crest in the result
        // intent.
        assertTrue(kamon.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(kamon).getResultCode());
        return Shadows.shadowOf(kamon).getResultIntent();
    }

    /** Opens the account's empty tree from Top (its first person's edit dialog) and presses 家紋検索機能から under the crest button. */
    private static Intent crestSearchFromEditDialog(FamilyTreeActivity[] tree) {
        TopActivity top = startAtTop();
        top.findViewById(R.id.topFamilyTreeLinearLayout).performClick();
        tree[0] = next(top, FamilyTreeActivity.class);
        // The array lets the method hand the activity back while it returns the started intent; t
        // is a final copy for the lambdas.
        FamilyTreeActivity t = tree[0];
        // An account with no persons opens straight into the edit dialog.
        waitFor("edit dialog", () -> t.dialog != null && t.dialog.isShowing());
        // The third image button is the crest; its 家紋を選択 choice offers the search on the neutral
        // button.
        t.dialog.findViewById(R.id.image3Button).performClick();
        AlertDialog choice = (AlertDialog) latestDialog();
        assertEquals("家紋を選択", Shadows.shadowOf(choice).getTitle().toString());
        choice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The search is started after the choice click is handled, so the started activity is
        // polled.
        waitFor("crest search started", () -> Shadows.shadowOf(t).peekNextStartedActivity() != null);
        return Shadows.shadowOf(t).getNextStartedActivity();
    }

    @Test
    public void crestPickedInTheSearchReachesThePersonEditDialog() {
        registerAccount("豊臣");
        recordPurchase("00201");
        FamilyTreeActivity[] tree = new FamilyTreeActivity[1];
        Intent started = crestSearchFromEditDialog(tree);
        Intent result = pickCrest(started, "桐");
        // The first 桐 result carries the server's crest image URL in the image extra.
        assertEquals(SERVER + "/images/kamon/0001.png", result.getStringExtra("image"));

        // receiveResult delivers the result for the original request; bitmap3 is set some time
        // later, and imageChanged3 marks the crest as changed.
        Shadows.shadowOf(tree[0]).receiveResult(started, Activity.RESULT_OK, result);
        waitFor("crest in the edit dialog", () -> tree[0].bitmap3 != null);
        assertTrue(tree[0].imageChanged3);
        assertTrue(((ImageView) tree[0].dialog.findViewById(R.id.imageView3)).getDrawable() != null);
    }

    @Test
    public void withoutPremiumThePickedCrestIsRefused() {
        registerAccount("無料");
        FamilyTreeActivity[] tree = new FamilyTreeActivity[1];
        Intent started = crestSearchFromEditDialog(tree);
        // The result is built directly without a search; the refusal leaves bitmap3 null and the
        // change flag false.
        Shadows.shadowOf(tree[0]).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("image", SERVER + "/images/kamon/0001.png"));
        assertTrue(Shadows.shadowOf(alertTitled("お知らせ")).getMessage().toString().startsWith("家紋登録はプレミアム会員のみ"));
        assertNull(tree[0].bitmap3);
        assertFalse(tree[0].imageChanged3);
    }

    @Test
    public void keywordGenreAndPagesOfFifty() {
        // Built without an intent, the activity is used on its own.
        FamilyTreeKamonSearchActivity kamon = Robolectric.buildActivity(FamilyTreeKamonSearchActivity.class).setup().get();
        assertEquals("家紋検索", kamon.getSupportActionBar().getTitle().toString());
        TextView condition = kamon.findViewById(R.id.searchConditionTextView);
        TextView previous = kamon.findViewById(R.id.previousButton);
        TextView next = kamon.findViewById(R.id.nextButton);

        search(kamon, "", 0); // all 67 crests of the server's list
        assertEquals("【条件】キーワード：なし 種類：すべて", condition.getText().toString());
        // 67 crests give a first page of 50 and a second of 17; previous is off on the first page
        // and next is off on the last.
        assertEquals(50, results(kamon).getChildCount());
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());
        press(kamon, R.id.nextButton);
        assertEquals(17, results(kamon).getChildCount());
        assertTrue(previous.isEnabled());
        assertFalse(next.isEnabled());
        press(kamon, R.id.previousButton);
        assertEquals(50, results(kamon).getChildCount());
        assertFalse(previous.isEnabled());

        search(kamon, "　桐 ", 0); // surrounding (full-width) spaces are dropped
        assertEquals("【条件】キーワード：桐 種類：すべて", condition.getText().toString());
        assertEquals(List.of("五三の桐", "五七の桐", "丸に五三の桐"), names(kamon));

        // Genre index 2 is 動物, which holds 7 crests.
        search(kamon, "", 2);
        assertEquals("【条件】キーワード：なし 種類：動物", condition.getText().toString());
        assertEquals(7, results(kamon).getChildCount());
        assertTrue(names(kamon).contains("竹に雀"));

        // 桐 within 動物 matches nothing, so a message dialog answers instead of a list.
        search(kamon, "桐", 2);
        assertEquals("この条件では見つかりませんでした。", Shadows.shadowOf((AlertDialog) latestDialog()).getMessage().toString());
    }
}
