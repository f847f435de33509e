/*
 * Links a person to parents and a spouse through the relations dialog, then checks what the server
 * stores and which lines the tree draws. Persons and one couple relation are set up through the
 * server before the tree opens. Rows of the relations dialog are set with choose, and each save
 * goes through a confirmation and a お知らせ notice before the tree view is replaced. Stored ids are
 * read back with relations and drawn lines with the draw test's lines helper; a redraw is detected
 * by the drawingView instance changing.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeRelationsTest {
    @Before
    public void server() {
        startServer();
    }

    /** Taps a row of the relations dialog and picks an entry of the list it opens (0 is なし(削除)). */
    static void choose(ListView list, int row, int entry) {
        // Tapping a row opens a list dialog; clicking the entry and then running the main looper
        // lets the choice update the row before the next tap.
        list.performItemClick(null, row, row);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        ShadowLooper.idleMainLooper();
    }

    static String relations(FamilyTreeActivity tree, int id) {
        // The four ids are joined with commas, so a person whose four ids are all empty reads
        // ",,,".
        java.util.Map p = person(tree, id);
        return p.get("fatherId") + "," + p.get("motherId") + "," + p.get("realFatherId") + "," + p.get("realMotherId");
    }

    @Test
    public void parentsAndSpousesAreChosenSavedAndTheLinesRedrawn() throws Exception {
        registerAccount("中村");
        int father = addPerson("myojiKanji=" + enc("中村") + "&namae=" + enc("一郎") + "&sex=0", 0, 0);
        int mother = addPerson("myojiKanji=" + enc("中村") + "&namae=" + enc("花子") + "&sex=1", 2, 0);
        // Makes 一郎 and 花子 a couple, which the single line asserted once the tree opens reflects.
        postAsAccount("/familyTree/registPersonRelations.htm", "selectedPersonId=" + father + "&spouse=" + mother);
        int me = addPerson("myojiKanji=" + enc("中村") + "&namae=" + enc("太郎") + "&sex=0&own=1", 1, 1);
        int wife = addPerson("myojiKanji=" + enc("中村") + "&namae=" + enc("恵") + "&sex=1", 3, 1);
        FamilyTreeActivity tree = openTree();
        assertEquals(List.of("50,35,50,3"), FamilyTreeDrawTest.lines(tree));

        // a dialog opened and closed for 一郎 first leaves him among the men to choose for 太郎
        tap(personView(tree, father));
        tree.menuButtonView.findViewById(R.id.personLinkButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.neutral_button).performClick();
        touchOutsideMenu(tree);
        // the men to choose from are 一郎 and 太郎 less 太郎 himself; the women 花子, 恵
        tap(personView(tree, me));
        tree.menuButtonView.findViewById(R.id.personLinkButton).performClick();
        Dialog relationsDialog = ShadowDialog.getLatestDialog();
        ListView list = relationsDialog.findViewById(R.id.listView);
        // Men offered are なし and 一郎, since 太郎 himself is left out, so entry 1 is 一郎; for the
        // mother row entry 1 is 花子; for spouse row 7, which appears after 結婚情報を追加, the women なし,
        // 花子, 恵 make entry 2 恵.
        choose(list, 1, 1);
        choose(list, 2, 1);
        list.performItemClick(null, 6, 6); // 結婚情報を追加
        choose(list, 7, 2);
        assertEquals("父: 中村一郎|母: 中村花子|配偶者: 中村恵", FamilyTreePersonDetailTest.row(list, 1) + "|"
                + FamilyTreePersonDetailTest.row(list, 2) + "|" + FamilyTreePersonDetailTest.row(list, 7));

        // キャンセル on the confirmation saves nothing
        relationsDialog.findViewById(R.id.positive_button).performClick();
        // The shared AsyncTask pool is a ThreadPoolExecutor; waiting until its completed count
        // equals its task count lets any work started by the cancel finish before the server is
        // checked.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        answer("登録済みの人とつなげる", AlertDialog.BUTTON_NEUTRAL);
        waitFor("background work", () -> pool.getTaskCount() == pool.getCompletedTaskCount());
        ShadowLooper.idleMainLooper();
        assertEquals("", new org.json.JSONObject(get("/familyTree/familyTreePersonJSON.htm?personId=" + me)).getString("fatherId"));
        // A cancel brings up no お知らせ dialog, unlike the save that follows.
        assertNotEquals("お知らせ", String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));

        relationsDialog.findViewById(R.id.positive_button).performClick();
        answer("登録済みの人とつなげる", AlertDialog.BUTTON_POSITIVE);
        // The current view is kept so the wait below can see it replaced by the redraw.
        View old = tree.drawingView;
        assertEquals("保存しました。", answer("お知らせ", AlertDialog.BUTTON_POSITIVE));
        waitFor("tree drawn again", () -> tree.drawingView != null && tree.drawingView != old);
        assertEquals(father + "," + mother + ",,", relations(tree, me));
        // both couples' lines, then the parents' line down to 太郎
        assertEquals(List.of("50,35,50,3", "100,135,50,3", "50,35,25,2", "75,35,2,55", "75,88,0,2", "75,88,2,18"), FamilyTreeDrawTest.lines(tree));

        // parents and wife taken away again: only the parents' couple line is left
        touchOutsideMenu(tree);
        tap(personView(tree, me));
        tree.menuButtonView.findViewById(R.id.personLinkButton).performClick();
        relationsDialog = ShadowDialog.getLatestDialog();
        list = relationsDialog.findViewById(R.id.listView);
        // Entry 0 in each of the three lists clears father, mother and spouse, which the server
        // then stores as ",,,".
        choose(list, 1, 0);
        choose(list, 2, 0);
        choose(list, 7, 0);
        relationsDialog.findViewById(R.id.positive_button).performClick();
        answer("登録済みの人とつなげる", AlertDialog.BUTTON_POSITIVE);
        View saved = tree.drawingView;
        assertEquals("保存しました。", answer("お知らせ", AlertDialog.BUTTON_POSITIVE));
        waitFor("tree drawn again", () -> tree.drawingView != null && tree.drawingView != saved);
        assertEquals(",,,", relations(tree, me));
        // Only the 一郎 and 花子 couple line remains, the same as before any link was made.
        assertEquals(List.of("50,35,50,3"), FamilyTreeDrawTest.lines(tree));
    }
}
