package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeAddPersonTest {
    @Before
    public void server() {
        startServer();
    }

    /** Types a given name into the open person dialog, saves it and waits for the tree to be drawn again; returns the new id. */
    static int save(FamilyTreeActivity tree, String namae) {
        ((EditText) tree.dialog.findViewById(R.id.namaeText)).setText(namae);
        tree.dialog.findViewById(R.id.positive_button).performClick();
        answer("入力内容を確定", AlertDialog.BUTTON_POSITIVE);
        View old = tree.drawingView;
        assertEquals("保存しました", answer("お知らせ", AlertDialog.BUTTON_POSITIVE));
        waitFor("tree drawn again", () -> tree.drawingView != null && tree.drawingView != old);
        for (Object p : tree.familyTreePersons) {
            if (((Map) p).get("namae").equals(namae)) return Integer.parseInt(((Map) p).get("personId").toString());
        }
        throw new AssertionError(namae + " not drawn");
    }

    /** Taps the person, presses one of the menu's add buttons and saves the new person with this name. */
    static int addFromMenu(FamilyTreeActivity tree, int anchor, int button, String namae) {
        tap(personView(tree, anchor));
        tree.menuButtonView.findViewById(button).performClick();
        int id = save(tree, namae);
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
        tap(personView(tree, me));
        tree.menuButtonView.findViewById(R.id.addSiblingButton).performClick();
        ((RadioButton) tree.dialog.findViewById(R.id.sexRadio1)).setChecked(true);
        int sister = save(tree, "妹");

        assertEquals("家系図(8人)", tree.getSupportActionBar().getTitle().toString());
        Map m = person(tree, me);
        assertEquals(father + "," + mother + "," + realFather + "," + realMother,
                m.get("fatherId") + "," + m.get("motherId") + "," + m.get("realFatherId") + "," + m.get("realMotherId"));
        assertEquals("0,1,0,1,1", person(tree, father).get("sex") + "," + person(tree, mother).get("sex") + ","
                + person(tree, realFather).get("sex") + "," + person(tree, realMother).get("sex") + "," + person(tree, spouse).get("sex"));
        assertEquals(me + "," + spouse, person(tree, child).get("fatherId") + "," + person(tree, child).get("motherId"));
        assertEquals(father + "," + mother + ",1", person(tree, sister).get("fatherId") + "," + person(tree, sister).get("motherId") + "," + person(tree, sister).get("sex"));
        Map couple = (Map) tree.familyTreeSpouse.get(0);
        assertEquals(me + "," + spouse, couple.get("husbandId") + "," + couple.get("wifeId"));
    }
}
