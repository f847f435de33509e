/*
 * Drives the tree screen's person dialog from start to finish; openTree() leaves the empty tree
 * with that dialog open for the first person. save() types a name, confirms the two dialogs that
 * follow, and waits for a new drawing view before reading the new id from familyTreePersons.
 * addFromMenu() taps an existing card, presses a menu add button, saves, then closes the menu with
 * a touch outside it. era() and year() fill date fields and move focus off the year field, which
 * is when the dialog converts between era and Western year.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeAddPersonTest {
    @Before
    public void server() {
        startServer();
    }

    /** Types a given name into the open person dialog, saves it and waits for the tree to be drawn again; returns the new id. */
    static int save(FamilyTreeActivity tree, String namae) {
        ((EditText) tree.dialog.findViewById(R.id.namaeText)).setText(namae);
        // Pressing save opens the "入力内容を確定" confirmation; answering it sends the person, and then
        // an "お知らせ" notice reports "保存しました".
        tree.dialog.findViewById(R.id.positive_button).performClick();
        answer("入力内容を確定", AlertDialog.BUTTON_POSITIVE);
        // Taken before the notice is dismissed, so the wait below passes only once a different
        // drawing view has replaced this one; without it, the old tree would satisfy the check at
        // once.
        View old = tree.drawingView;
        assertEquals("保存しました", answer("お知らせ", AlertDialog.BUTTON_POSITIVE));
        waitFor("tree drawn again", () -> tree.drawingView != null && tree.drawingView != old);
        // Matches on the given name, so with duplicate names the first one in familyTreePersons
        // wins.
        for (Object p : tree.familyTreePersons) {
            if (((Map) p).get("namae").equals(namae)) return Integer.parseInt(((Map) p).get("personId").toString());
        }
        throw new AssertionError(namae + " not drawn");
    }

    /** Taps the person, presses one of the menu's add buttons and saves the new person with this name. */
    static int addFromMenu(FamilyTreeActivity tree, int anchor, int button, String namae) {
        tap(personView(tree, anchor));
        // The add buttons sit in menuButtonView, which is shown only after the tap on the card.
        tree.menuButtonView.findViewById(button).performClick();
        int id = save(tree, namae);
        // Closing the menu means the next tap on the same card opens it fresh.
        touchOutsideMenu(tree);
        return id;
    }

    @Test
    public void personAndEveryKindOfRelativeAreAddedFromThePersonMenu() {
        registerAccount("佐藤");
        FamilyTreeActivity tree = openTree();
        ((RadioButton) tree.dialog.findViewById(R.id.sexRadio0)).setChecked(true);
        int me = save(tree, "太郎");
        assertEquals("家系図(1人)", tree.getSupportActionBar().getTitle().toString());
        assertEquals("1", person(tree, me).get("ownFlg"));

        int father = addFromMenu(tree, me, R.id.addFatherButton, "父");
        int mother = addFromMenu(tree, me, R.id.addMotherButton, "母");
        int realFather = addFromMenu(tree, me, R.id.addRealFatherButton, "実父");
        int realMother = addFromMenu(tree, me, R.id.addRealMotherButton, "実母");
        int spouse = addFromMenu(tree, me, R.id.addSpouseButton, "妻");
        int child = addFromMenu(tree, me, R.id.addChildButton, "子");
        // Done by hand instead of through addFromMenu() because the sex radio has to be set
        // between opening the dialog and saving; this is the last add, so the menu is left open.
        tap(personView(tree, me));
        tree.menuButtonView.findViewById(R.id.addSiblingButton).performClick();
        ((RadioButton) tree.dialog.findViewById(R.id.sexRadio1)).setChecked(true);
        int sister = save(tree, "妹");

        // Eight people: me, father, mother, real father, real mother, spouse, child and sister.
        assertEquals("家系図(8人)", tree.getSupportActionBar().getTitle().toString());
        Map m = person(tree, me);
        assertEquals(father + "," + mother + "," + realFather + "," + realMother,
                m.get("fatherId") + "," + m.get("motherId") + "," + m.get("realFatherId") + "," + m.get("realMotherId"));
        // No radio was set for these people, so each menu button gives the new person a sex: 0 for
        // the fathers and 1 for the mothers and the wife.
        assertEquals("0,1,0,1,1", person(tree, father).get("sex") + "," + person(tree, mother).get("sex") + ","
                + person(tree, realFather).get("sex") + "," + person(tree, realMother).get("sex") + "," + person(tree, spouse).get("sex"));
        // A child added from me's menu gets me as father and the spouse as mother.
        assertEquals(me + "," + spouse, person(tree, child).get("fatherId") + "," + person(tree, child).get("motherId"));
        // The sibling takes me's fatherId and motherId, not the real parents, and the sex 1 chosen
        // on the radio.
        assertEquals(father + "," + mother + ",1", person(tree, sister).get("fatherId") + "," + person(tree, sister).get("motherId") + "," + person(tree, sister).get("sex"));
        // The marriage is stored as a pair, with me as husbandId because me was saved as sex 0.
        Map couple = (Map) tree.familyTreeSpouse.get(0);
        assertEquals(me + "," + spouse, couple.get("husbandId") + "," + couple.get("wifeId"));
    }

    /** Types a birth date and leaves the year field; returns the era and year the dialog then shows. */
    static String era(FamilyTreeActivity tree, String year, String month, String day) {
        ((EditText) tree.dialog.findViewById(R.id.birthMonthText)).setText(month);
        ((EditText) tree.dialog.findViewById(R.id.birthDayText)).setText(day);
        // Month and day are set before the year because the conversion uses them; see 1912-07-29
        // against 1912-07-30 below.
        EditText yearText = tree.dialog.findViewById(R.id.birthYearText);
        yearText.setText(year);
        yearText.requestFocus();
        // Moving focus from the year field to namaeText is what sets off the conversion.
        tree.dialog.findViewById(R.id.namaeText).requestFocus();
        return ((Spinner) tree.dialog.findViewById(R.id.jpnBirthEraSpinner)).getSelectedItem() + ","
                + ((EditText) tree.dialog.findViewById(R.id.jpnBirthYearText)).getText();
    }

    /** Chooses an era, types its year and leaves the field; returns the Western year the dialog then shows. */
    static String year(FamilyTreeActivity tree, String era, String year) {
        Spinner eraSpinner = tree.dialog.findViewById(R.id.jpnBirthEraSpinner);
        for (int i = 0; i < eraSpinner.getCount(); i++) {
            if (eraSpinner.getItemAtPosition(i).equals(era)) eraSpinner.setSelection(i);
        }
        EditText yearText = tree.dialog.findViewById(R.id.jpnBirthYearText);
        yearText.setText(year);
        yearText.requestFocus();
        tree.dialog.findViewById(R.id.namaeText).requestFocus();
        return ((EditText) tree.dialog.findViewById(R.id.birthYearText)).getText().toString();
    }

    @Test
    public void datesConvertBetweenEraAndYearAndMustBeDigits() {
        registerAccount("田中");
        FamilyTreeActivity tree = openTree();

        // Same year, one day apart, different eras, so the boundary depends on month and day and
        // not on the year alone.
        assertEquals("明治,45", era(tree, "1912", "7", "29"));
        assertEquals("大正,1", era(tree, "1912", "7", "30"));
        assertEquals("令和,1", era(tree, "2019", "5", "1"));
        // With month and day empty, the era still comes from the year alone.
        assertEquals("慶長,5", era(tree, "1600", "", ""));
        assertEquals("天応,1", era(tree, "781", "", ""));
        assertEquals("1945", year(tree, "昭和", "20"));
        assertEquals("781", year(tree, "天応", "1"));
        // A non-digit era year is not converted; the Western year keeps 781 from the call before.
        assertEquals("781", year(tree, "昭和", "二十"));
        // An over-long digit string still yields a year instead of an error; the test pins the
        // value.
        assertEquals("3159", year(tree, "昭和", "123456789012"));

        ((EditText) tree.dialog.findViewById(R.id.birthYearText)).setText("1990");
        ((EditText) tree.dialog.findViewById(R.id.deathMonthText)).setText("abc");
        // The death month "abc" must stop the save before any confirmation appears.
        tree.dialog.findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();
        boolean told = false;
        // Looks through every dialog shown so far: at least one must carry the digits-only
        // message, and none may be the confirmation.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            told |= d instanceof AlertDialog && "日付は半角数字で入力してください".equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage()));
            assertFalse(d instanceof AlertDialog && "入力内容を確定".equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle())));
        }
        assertTrue(told);
    }
}
