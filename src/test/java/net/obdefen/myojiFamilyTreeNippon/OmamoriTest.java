/*
 * Drives the three 御守 screens from the top screen under Robolectric, against the stub server
 * started before each test. `open` taps the top tile and picks a kind from the dialog, `putOn`
 * types a name and saves it, and `history` reads back the rows of the history list. The first test
 * goes through all three kinds, including a crest chosen on the kamon search screen and handed
 * back as an activity result. The second test checks that a blank name is refused, that rows come
 * newest first, and that each kind keeps its own history.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OmamoriTest {
    @Before
    public void server() {
        startServer();
    }

    /** Top's 御守 tile, then the kind chosen in its list (0 武将, 1 名字, 2 家紋). */
    static <T extends Activity> T open(TopActivity top, int kind, Class<T> type) {
        top.findViewById(R.id.topOmamoriLinearLayout).performClick();
        // The tile shows a list dialog, so the kind's index is clicked on the latest dialog's
        // shadow, and `next` then returns the activity that click started.
        Shadows.shadowOf((AlertDialog) latestDialog()).clickOnItem(kind);
        return next(top, type);
    }

    static void putOn(Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.omamoriNameEditText)).setText(name);
        screen.findViewById(R.id.omamoriSaveButton).performClick();
    }

    static List<String> history(Activity screen) {
        // Each row is the adapter item's toString, so callers compare text prefixes, such as the
        // name followed by a full-width space, rather than whole rows.
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.omamoriHistoryListView)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i).toString());
        return rows;
    }

    @Test
    public void omamoriScreensPutANameOnAndListTheHistory() {
        TopActivity top = startAtTop();
        SengokuOmamoriActivity sengoku = open(top, 0, SengokuOmamoriActivity.class);
        assertNotNull(fragment(sengoku, SengokuOmamoriPreviewFragment.class));
        putOn(sengoku, "信長");
        assertEquals("信長", ((TextView) sengoku.findViewById(R.id.omamoriNameTextView)).getText().toString());
        // Index 0 is the newest row, so the name just saved must lead it.
        assertTrue(history(sengoku).get(0).startsWith("信長　"));
        Shadows.shadowOf(sengoku).clickMenuItem(R.id.menu_close);
        assertTrue(sengoku.isFinishing());

        MyojiOmamoriActivity myoji = open(top, 1, MyojiOmamoriActivity.class);
        putOn(myoji, "山田");
        assertTrue(history(myoji).get(0).startsWith("山田　"));

        KamonOmamoriActivity kamon = open(top, 2, KamonOmamoriActivity.class);
        kamon.findViewById(R.id.kamonSelectButton).performClick();
        FamilyTreeKamonSearchActivity search = next(kamon, FamilyTreeKamonSearchActivity.class);
        ((EditText) search.findViewById(R.id.keywordEditText)).setText("五三の桐");
        search.findViewById(R.id.searchButton).performClick();
        LinearLayout crests = search.findViewById(R.id.linearLayout);
        // The crest search fills the layout after the click returns, so the test polls until at
        // least one crest view exists before clicking the first one.
        waitFor("crests", () -> crests.getChildCount() > 0);
        crests.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        // Robolectric does not deliver a finished activity's result by itself, so the search
        // screen's result code and intent are passed back to the kamon screen by hand; only after
        // that does the preview fragment appear.
        Shadows.shadowOf(kamon).receiveResult(search.getIntent(), Shadows.shadowOf(search).getResultCode(),
                Shadows.shadowOf(search).getResultIntent());
        waitFor("kamon omamori", () -> fragment(kamon, KamonOmamoriPreviewFragment.class) != null);
        putOn(kamon, "豊臣");
        assertTrue(history(kamon).get(0).startsWith("豊臣　"));
        Map<?, ?> saved = (Map<?, ?>) SqliteUserData.getInstance(kamon, kamon.getAssets()).getOmamoriHistory().get(0);
        // The stored history row keeps the chosen crest's image URL on the stub server; it is read
        // from the user-data store, not from the list.
        assertEquals(SERVER + "/images/kamon/0001.png", saved.get("imageName"));
    }

    @Test
    public void historyListsOneKindNewestFirstAndAnEmptyNameIsNotSaved() throws Exception {
        TopActivity top = startAtTop();
        SengokuOmamoriActivity sengoku = open(top, 0, SengokuOmamoriActivity.class);
        int before = history(sengoku).size();
        // Two spaces count as an empty name: a toast asks for a name and the row count stays as it
        // was.
        putOn(sengoku, "  ");
        assertEquals("名前を入力してください", ShadowToast.getTextOfLatestToast());
        assertEquals(before, history(sengoku).size());
        putOn(sengoku, "家康");
        // The pause keeps the two saves in different milliseconds, so the newest-first order
        // checked below cannot tie.
        Thread.sleep(5);
        putOn(sengoku, "秀吉");
        List<String> rows = history(sengoku);
        assertEquals(before + 2, rows.size());
        assertTrue(rows.get(0).startsWith("秀吉　") && rows.get(1).startsWith("家康　"));

        MyojiOmamoriActivity myoji = open(top, 1, MyojiOmamoriActivity.class);
        // Histories are kept per kind, so names saved on the 武将 screen must not appear on the 名字
        // screen.
        for (String row : history(myoji)) assertTrue(row, !row.startsWith("秀吉") && !row.startsWith("家康"));
    }
}
