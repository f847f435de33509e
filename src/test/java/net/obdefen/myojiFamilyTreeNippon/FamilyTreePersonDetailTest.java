/*
 * Drives the person detail dialog of the family tree against the running server. A person with
 * parents and full birth, death, place, job and note data is added, and the dialog's rows are read
 * back as text. The place and message rows are tapped to check the intents they start, and an
 * event is added and then edited through the event dialog. The helpers keep a shared row
 * numbering: the list holds 15 fixed rows plus one per event. After each save, detail is called
 * again to reopen the dialog, and row is also used by the relations test.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreePersonDetailTest {
    @Before
    public void server() {
        startServer();
    }

    /** Opens 人物詳細 from the open person menu and waits for its events; returns its list. */
    static ListView detail(FamilyTreeActivity tree, int events) {
        tree.menuButtonView.findViewById(R.id.personDetailButton).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Each event adds one row to the 15 fixed ones, so with one event the wait ends at a count
        // of 16; polling the adapter count lets the events arrive after the dialog is already
        // shown.
        waitFor(events + " events", () -> list.getAdapter().getCount() == 15 + events);
        return list;
    }

    /**
     * Renders the row through the adapter with no recycled view and reads its textView, so any
     * position can be read whether or not the ListView has laid it out.
     */
    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView)).getText().toString();
    }

    /** Fills the event dialog and saves it. */
    static void saveEvent(FamilyTreeActivity tree, int kind, String name, String y, String m, String d) {
        ((Spinner) tree.dialog.findViewById(R.id.eventKindSpinner)).setSelection(kind);
        ((EditText) tree.dialog.findViewById(R.id.eventNameText)).setText(name);
        ((EditText) tree.dialog.findViewById(R.id.eventYearText)).setText(y);
        ((EditText) tree.dialog.findViewById(R.id.eventMonthText)).setText(m);
        ((EditText) tree.dialog.findViewById(R.id.eventDayText)).setText(d);
        // Saving first asks for confirmation and then reports success in a お知らせ alert; both must
        // be answered, in this order, before the caller goes on.
        tree.dialog.findViewById(R.id.positive_button).performClick();
        answer("入力内容を確定", AlertDialog.BUTTON_POSITIVE);
        assertEquals("保存しました", answer("お知らせ", AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void detailShowsThePersonsRowsAndItsEventsWhichAreAddedAndEdited() {
        registerAccount("鈴木");
        int father = addPerson("myojiKanji=" + enc("鈴木") + "&namae=" + enc("一郎") + "&sex=0", 0, 0);
        int mother = addPerson("myojiKanji=" + enc("鈴木") + "&namae=" + enc("花子") + "&sex=1", 2, 0);
        // Birth 1980-05-10 and death 2020-03-01 give the 39歳 asserted below: 2020 minus 1980 is
        // 40, less one because 10 May had not yet come by 1 March.
        int me = addPerson("myojiKanji=" + enc("鈴木") + "&namae=" + enc("太郎") + "&sex=0&own=1&fatherId=" + father + "&motherId=" + mother
                + "&birthYear=1980&birthMonth=5&birthDay=10&deathYear=2020&deathMonth=3&deathDay=1&birthCountry=JP&birthPrefecture=13"
                + "&birthAddress=" + enc("千代田区") + "&relationship=" + enc("長男") + "&adopted=1&job=" + enc("大工") + "&comments=" + enc("備考欄"), 1, 1);
        FamilyTreeActivity tree = openTree();
        tap(personView(tree, me));

        ListView list = detail(tree, 0);
        // Rows 10 to 12 are left out, 12 being the add-event entry; with no events, rows 13 and 14
        // are the birth and death rows.
        assertEquals("鈴木 太郎|性別：男性|生年月日：1980(昭和55)年5月10日 (39歳)|没年月日：2020(令和2)年3月1日|続柄：長男|出生地：日本 東京都千代田区"
                        + "|その他：父:鈴木一郎　母:鈴木花子　養子\n職業：大工|備考：備考欄|他の鈴木さんとやりとりする|1980(昭和55)年5月10日 生|2020(令和2)年3月1日 死去",
                row(list, 1) + "|" + row(list, 2) + "|" + row(list, 3) + "|" + row(list, 4) + "|" + row(list, 5) + "|" + row(list, 6)
                        + "|" + row(list, 7) + "|" + row(list, 8) + "|" + row(list, 9) + "|" + row(list, 13) + "|" + row(list, 14));
        list.performItemClick(null, 6, 6); // 出生地: the map
        // The map query is the prefecture name plus the address, without the country shown in the
        // row.
        Intent map = Shadows.shadowOf(tree).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?q=" + enc("東京都千代田区"), map.getDataString());
        list.performItemClick(null, 9, 9); // messages
        assertEquals(SnsFragment.class.getName(), Shadows.shadowOf(tree).getNextStartedActivity().getStringExtra("fragment"));

        list.performItemClick(null, 12, 12); // イベント追加
        Dialog events = tree.dialog;
        // Saving with no date is refused before any confirmation is asked.
        events.findViewById(R.id.positive_button).performClick();
        assertEquals("日付は必須です", answer("お知らせ", AlertDialog.BUTTON_POSITIVE));
        saveEvent(tree, 1, "大学", "2002", "3", "20");
        // The list is reopened to see the saved event, which takes row 14 after the 1980 birth
        // row; kind index 1 shows as 卒業.
        list = detail(tree, 1);
        assertEquals("2002(平成14)年3月20日 卒業 大学", row(list, 14));

        list.performItemClick(null, 14, 14); // the event: edit it
        assertEquals("大学", ((EditText) tree.dialog.findViewById(R.id.eventNameText)).getText().toString());
        // Kind 2 shows as 就職, and the edit replaces the event instead of adding one: detail still
        // waits for exactly one event.
        saveEvent(tree, 2, "役所", "2002", "4", "1");
        list = detail(tree, 1);
        assertEquals("2002(平成14)年4月1日 就職 役所", row(list, 14));
    }
}
