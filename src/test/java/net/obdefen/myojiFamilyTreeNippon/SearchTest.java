/*
 * Exercises the distant-relative search screen against the shared stub server. Each test registers
 * an account, adds people through the server and reads the result list's adapter. `search` presses
 * the conditions dialog's button and waits for either a new adapter or an alert with a message,
 * while `page` waits only for a new adapter. The tests cover opening a found person's tree with
 * its owner's id, the conditions line, paging in blocks of 100 rows, empty and no-match searches,
 * and the premium offers that every entry shows to an unpaid account.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics: the timeline (one of the entries) sizes its text with Paint.measureText, which legacy graphics does not scale. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    @Before
    public void server() {
        startServer();
    }

    /** A surname no other test uses (the server is shared and searches every tree). */
    private static String unique(String myoji) {
        // The clock supplies a base-36 suffix that keeps surnames apart between tests; for
        // example, 12345678 becomes 7clzi, so 鈴木 turns into 鈴木7clzi.
        return myoji + Long.toString(System.nanoTime() % 100000000, 36);
    }

    private static FamilyTreeSearchActivity openFromTop() {
        TopActivity top = startAtTop();
        top.findViewById(R.id.topFamilyTreeSearchLinearLayout).performClick();
        return next(top, FamilyTreeSearchActivity.class);
    }

    private static Dialog conditions() {
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** Presses 検索 in the conditions dialog and waits for the list to change or a message to show. */
    private static void search(FamilyTreeSearchActivity search, Dialog dialog) {
        // The adapter held before the click is compared by identity, because each result sets a
        // new adapter.
        Object adapter = search.listView.getAdapter();
        dialog.findViewById(R.id.searchButton).performClick();
        waitFor("search result", () -> search.listView.getAdapter() != adapter || (latestDialog() instanceof AlertDialog
                && latestDialog().isShowing() && Shadows.shadowOf((AlertDialog) latestDialog()).getMessage() != null));
    }

    private static void page(FamilyTreeSearchActivity search, int button) {
        Object adapter = search.listView.getAdapter();
        search.findViewById(button).performClick();
        waitFor("page", () -> search.listView.getAdapter() != adapter);
    }

    private static String message() {
        return Shadows.shadowOf((AlertDialog) latestDialog()).getMessage().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(FamilyTreeSearchActivity search, int position) {
        return (Map<String, String>) search.listView.getAdapter().getItem(position);
    }

    @Test
    public void premiumSearchFindsAPersonOfAnotherTreeAndOpensThatTree() {
        String myoji = unique("遠藤");
        registerAccount(myoji);
        int personId = insertPerson("myojiKanji=" + enc(myoji) + "&namae=" + enc("一郎") + "&sex=0&birthYear=1950&birthMonth=8"
                + "&birthDay=20&deathYear=2000&deathMonth=5&deathDay=1&own=1");
        // The regex keeps only the digits after createdUserId in the person's JSON, which is the
        // id of the account that owns that tree.
        String owner = get("/familyTree/familyTreePersonJSON.htm?personId=" + personId).replaceAll(".*\"createdUserId\":(\\d+).*", "$1");
        // A second account, given product 00201, does the searching, so the person it finds
        // belongs to someone else's tree.
        registerAccount("検索");
        recordPurchase("00201");

        FamilyTreeSearchActivity search = openFromTop();
        assertEquals("遠縁検索", search.getSupportActionBar().getTitle().toString());
        Dialog dialog = conditions();
        type(dialog, R.id.myojiKanjiText, myoji);
        search(search, dialog);

        assertFalse(dialog.isShowing());
        // The conditions line starts with a space and lists only the conditions that were entered.
        assertEquals(" 名字：" + myoji, ((TextView) search.findViewById(R.id.searchConditionTextView)).getText().toString());
        assertEquals(1, search.listView.getAdapter().getCount());
        assertEquals(myoji + " 一郎", row(search, 0).get("name"));
        // Birth and death dates are written as year/month/day followed by 生 and 没.
        assertEquals("1950/8/20生 2000/5/1没", row(search, 0).get("birthday"));

        search.listView.performItemClick(null, 0, 0);
        Intent intent = Shadows.shadowOf(search).peekNextStartedActivity();
        // The started intent carries both the person's id and the owner's id, and the tree screen
        // uses them to show the other user's tree.
        assertEquals(personId, intent.getIntExtra("personId", 0));
        assertEquals(Integer.parseInt(owner), intent.getIntExtra("createdUserId", 0));
        FamilyTreeActivity tree = next(search, FamilyTreeActivity.class);
        waitFor("the other user's tree", () -> "家系図(1人)".equals(String.valueOf(tree.getSupportActionBar().getTitle())));
        assertEquals(myoji + "家", ((Button) tree.findViewById(R.id.myojiButtonTop)).getText().toString());
    }

    @Test
    public void conditionsAndPagesOfTheSearch() {
        String myoji = unique("鈴木");
        registerAccount(myoji);
        recordPurchase("00202");
        // 101 people share the surname: 太郎0 to 太郎99 are born 1950/1/2 and only 太郎0 is in
        // prefecture 47, while one 不明 is born in year 1 with month and day 0, also in 47.
        for (int i = 0; i < 100; i++) {
            insertPerson("myojiKanji=" + enc(myoji) + "&namae=" + enc("太郎" + i) + "&sex=0&birthYear=1950&birthMonth=1&birthDay=2"
                    + "&birthPrefecture=" + (i == 0 ? 47 : 13));
        }
        insertPerson("myojiKanji=" + enc(myoji) + "&namae=" + enc("不明") + "&sex=1&birthYear=1&birthMonth=0&birthDay=0&birthPrefecture=47");

        FamilyTreeSearchActivity search = openFromTop();
        Dialog dialog = conditions();
        search(search, dialog);
        // With no conditions the search is refused, no adapter is set and the dialog stays open
        // for input.
        assertEquals("検索条件を入力してください", message());
        assertNull(search.listView.getAdapter());
        assertTrue(dialog.isShowing());

        type(dialog, R.id.myojiKanjiText, myoji);
        search(search, dialog);
        Button previous = search.findViewById(R.id.previousButton);
        // A page holds 100 rows, so page 1 is full and the 101st person, whose date reads 生年月日不明,
        // is alone on page 2.
        assertEquals(100, search.listView.getAdapter().getCount());
        assertEquals("1950/1/2生", row(search, 0).get("birthday"));
        assertFalse(previous.isEnabled());

        page(search, R.id.nextButton);
        assertEquals(1, search.listView.getAdapter().getCount());
        assertEquals("生年月日不明", row(search, 0).get("birthday"));
        assertTrue(previous.isEnabled());
        search.findViewById(R.id.nextButton).performClick(); // a page short of 100 is the last one
        // The page counter is still 2 after the click.
        assertEquals(2, search.page);

        page(search, R.id.previousButton);
        assertEquals(100, search.listView.getAdapter().getCount());
        assertFalse(previous.isEnabled());
        page(search, R.id.nextButton);

        // a new search from page 2 starts at page 1: prefecture (sent as its two-digit code) and a birth year alone
        search.findViewById(R.id.searchButton).performClick();
        dialog = conditions();
        type(dialog, R.id.myojiKanjiText, myoji);
        type(dialog, R.id.birthYearText, "1950");
        ((Spinner) dialog.findViewById(R.id.prefectureSpinner)).setSelection(47);
        search(search, dialog);
        // Only 太郎0 has both the year 1950 and prefecture 47; 不明 shares the prefecture but not the
        // year, and the empty month and day leave the date written as 1950//.
        assertEquals(" 名字：" + myoji + " 都道府県：沖縄県 生年月日：1950//",
                ((TextView) search.findViewById(R.id.searchConditionTextView)).getText().toString());
        assertEquals(1, search.listView.getAdapter().getCount());
        assertEquals(myoji + " 太郎0", row(search, 0).get("name"));

        search.findViewById(R.id.searchButton).performClick();
        dialog = conditions();
        type(dialog, R.id.myojiKanjiText, unique("無し"));
        search(search, dialog);
        assertEquals("検索条件に一致する人は見つかりませんでした。", message());
        assertEquals(1, search.listView.getAdapter().getCount()); // the last result stays

        // a full page whose next page is empty: its rows stay and still open their person
        search.findViewById(R.id.searchButton).performClick();
        dialog = conditions();
        type(dialog, R.id.myojiKanjiText, myoji);
        type(dialog, R.id.birthYearText, "1950");
        search(search, dialog);
        // The year alone matches all 100 太郎 rows, which fill page 1 exactly, so the next page
        // comes back empty.
        assertEquals(100, search.listView.getAdapter().getCount());
        Dialog before = latestDialog();
        search.findViewById(R.id.nextButton).performClick();
        // The adapter does not change here, so the wait is for a new dialog rather than a new
        // list.
        waitFor("empty page", () -> latestDialog() != before && latestDialog().isShowing());
        assertEquals("検索条件に一致する人は見つかりませんでした。", message());
        search.listView.performItemClick(null, 0, 0);
        assertEquals(Integer.parseInt(row(search, 0).get("personId")),
                Shadows.shadowOf(search).peekNextStartedActivity().getIntExtra("personId", 0));
    }

    private static void acceptPremiumOffer(String title) {
        // The positive button accepts the offer, and the wait makes sure the alert has closed
        // before the caller checks what was started.
        alertTitled(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("offer answered", () -> !latestDialog().isShowing());
    }

    private static void assertJoinPremiumStarted(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // The premium page opens in a separate activity that builds the fragment named in its
        // extra.
        assertEquals(JoinPremiumFragment.class.getName(), intent.getStringExtra("fragment"));
    }

    @Test
    public void withoutPremiumEveryEntryOffersPremium() {
        registerAccount("無料");
        TopActivity top = startAtTop();
        top.findViewById(R.id.topFamilyTreeTimelineLinearLayout).performClick();
        FamilyTreeTimelineActivity timeline = next(top, FamilyTreeTimelineActivity.class);
        Shadows.shadowOf(timeline).clickMenuItem(R.id.menu_search);
        acceptPremiumOffer("遠縁検索");
        assertJoinPremiumStarted(timeline);

        Shadows.shadowOf(timeline).clickMenuItem(R.id.menu_familytree);
        FamilyTreeActivity tree = next(timeline, FamilyTreeActivity.class);
        waitFor("tree loaded", () -> tree.dialog != null && tree.dialog.isShowing());
        Shadows.shadowOf(tree).clickMenuItem(R.id.menu_search);
        acceptPremiumOffer("遠縁検索");
        assertJoinPremiumStarted(tree);

        top.findViewById(R.id.topFamilyTreeSearchLinearLayout).performClick();
        acceptPremiumOffer("遠祖検索");
        // From the top screen the offer is titled 遠祖検索, and the premium page replaces the top
        // fragment in the same activity instead of starting another one.
        waitFor("premium page", () -> fragment(top, JoinPremiumFragment.class) != null);
    }
}
