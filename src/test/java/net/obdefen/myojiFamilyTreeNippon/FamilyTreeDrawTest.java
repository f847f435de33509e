/*
 * Checks where the tree screen places person cards and connecting lines. Each test puts persons,
 * grid cells and relations on the server directly, then opens the tree and reads the children of
 * frameLayout. PersonView children are keyed by their id tag, and views tagged "line" are read in
 * drawing order. Each layout-params rectangle is turned back into dp with the display density, and
 * exact strings are compared, so any change to cell size or line routing changes the expected
 * lists. The remaining tests check a card's date text, and that a real parent from another
 * account's tree does not stop the other lines from being drawn.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeDrawTest {
    @Before
    public void server() {
        startServer();
    }

    /** Persons by id: "left,top,width,height" in dp. */
    static Map<String, String> persons(FamilyTreeActivity tree) {
        // A TreeMap keeps entries sorted by id string, so a failing comparison prints in a stable
        // order.
        Map<String, String> m = new TreeMap<>();
        FrameLayout frame = tree.findViewById(R.id.frameLayout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof PersonView) m.put(frame.getChildAt(i).getTag().toString(), rect(tree, frame.getChildAt(i)));
        }
        return m;
    }

    /** The drawn lines, each "left,top,width,height" in dp, in drawing order. */
    static List<String> lines(FamilyTreeActivity tree) {
        List<String> l = new ArrayList<>();
        FrameLayout frame = tree.findViewById(R.id.frameLayout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            // Constant-first equals, so children with a null tag are skipped; PersonView tags hold
            // ids, not "line".
            if ("line".equals(frame.getChildAt(i).getTag())) l.add(rect(tree, frame.getChildAt(i)));
        }
        return l;
    }

    static String rect(FamilyTreeActivity tree, View v) {
        float d = tree.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
        // Pixels are divided by density and rounded; for example, at density 1.5 a leftMargin of
        // 150 px becomes 100 dp.
        return Math.round(p.leftMargin / d) + "," + Math.round(p.topMargin / d) + "," + Math.round(p.width / d) + "," + Math.round(p.height / d);
    }

    /** The dates and age a person's card shows. */
    static String card(FamilyTreeActivity tree, int id) {
        return ((TextView) personView(tree, id).findViewById(R.id.dateTextView)).getText().toString();
    }

    @Test
    public void openingDrawsThePersonsTheirSpouseAndChildLines() {
        registerAccount("山田");
        // A grid column is 50 dp and a row is 100 dp: cell (2,0) becomes left 100, and cell (1,1)
        // becomes 50,100; every card is 50 by 73 dp.
        int father = addPerson("myojiKanji=" + enc("山田") + "&namae=" + enc("一郎") + "&sex=0&own=1&birthYear=1950", 0, 0);
        int mother = addPerson("myojiKanji=" + enc("山田") + "&namae=" + enc("花子") + "&sex=1", 2, 0);
        postAsAccount("/familyTree/registPersonRelations.htm", "selectedPersonId=" + father + "&spouse=" + mother);
        int child = addPerson("myojiKanji=" + enc("山田") + "&namae=" + enc("太郎") + "&sex=0&fatherId=" + father + "&motherId=" + mother, 1, 1);

        FamilyTreeActivity tree = openTree();

        assertEquals("家系図(3人)", tree.getSupportActionBar().getTitle().toString());
        Map<String, String> expected = new TreeMap<>();
        expected.put("" + father, "0,0,50,73");
        expected.put("" + mother, "100,0,50,73");
        expected.put("" + child, "50,100,50,73");
        assertEquals(expected, persons(tree));
        // the couple's line between their cards, then the child's line: stub, drop, bar, stub into the child
        assertEquals(List.of("50,35,50,3", "50,35,25,2", "75,35,2,55", "75,88,0,2", "75,88,2,18"), lines(tree));
    }

    @Test
    public void aCardCountsAnUnknownMonthOrDayAsTheFirstForItsAge() {
        registerAccount("森");
        // A month or day of 0 means unknown: the card shows only the year for that date, and the
        // age is still 50 in both cases.
        int deathYearOnly = addPerson("myojiKanji=" + enc("森") + "&namae=A&sex=0&own=1&birthYear=1950&birthMonth=1&birthDay=1"
                + "&deathYear=2000&deathMonth=0&deathDay=0", 0, 0);
        int birthYearOnly = addPerson("myojiKanji=" + enc("森") + "&namae=B&sex=1&birthYear=1950&birthMonth=0&birthDay=0"
                + "&deathYear=2000&deathMonth=12&deathDay=31", 2, 0);

        FamilyTreeActivity tree = openTree();
        assertEquals("1950年1月1日\n2000年\n(50歳)", card(tree, deathYearOnly));
        assertEquals("1950年\n2000年12月31日\n(50歳)", card(tree, birthYearOnly));
    }

    @Test
    public void linesGoAroundPersonsBetweenAcrossRowsAndFromALoneParentInBothLayouts() {
        registerAccount("小林");
        // X sits at column 2, between H at 0 and W at 4, so their couple line has to go round it;
        // B is a row below A; and K at row 3 has only a father.
        int h = addPerson("myojiKanji=" + enc("小林") + "&namae=H&sex=0&own=1", 0, 1);
        addPerson("myojiKanji=" + enc("小林") + "&namae=X&sex=0", 2, 1);
        int w = addPerson("myojiKanji=" + enc("小林") + "&namae=W&sex=1", 4, 1);
        int a = addPerson("myojiKanji=" + enc("小林") + "&namae=A&sex=0", 6, 1);
        int b = addPerson("myojiKanji=" + enc("小林") + "&namae=B&sex=1", 9, 2);
        addPerson("myojiKanji=" + enc("小林") + "&namae=K&sex=0&fatherId=" + h, 1, 3);
        postAsAccount("/familyTree/registPersonRelations.htm", "selectedPersonId=" + h + "&spouse=" + w);
        postAsAccount("/familyTree/registPersonRelations.htm", "selectedPersonId=" + a + "&spouse=" + b);

        FamilyTreeActivity tree = openTree();
        assertEquals(List.of(
                "53,135,20,3", "73,88,3,50", "73,88,107,3", "180,88,3,47", "180,135,20,3", // H and W round X, over the row
                "350,135,23,3", "370,135,3,100", "370,235,80,3",                          // A down to B a row below
                "25,173,2,117", "25,288,50,2", "75,288,2,18"),                            // from H alone down to K
                lines(tree));

        // horizontal=1 swaps the axes, and the tree is opened again to read the setting; H's cell
        // (0,1) becomes left 150, top 0, and the card turns 102 by 50.
        postAsAccount("/familyTree/insertFamilyTreeSettingsNippon.htm", "horizontal=1");
        tree = openTree();
        assertEquals("150,0,102,50", persons(tree).get("" + h));
        assertEquals(List.of(
                "202,53,3,20", "132,73,73,3", "132,73,3,107", "132,180,70,3", "202,180,3,20",
                "202,350,3,23", "202,370,150,3", "352,370,3,80",
                "252,25,182,2", "432,25,2,50", "432,75,18,2"),
                lines(tree));
    }

    @Test
    public void aRealParentOutsideTheTreeLeavesTheLinesOfTheOthers() {
        registerAccount("加藤");
        // The first account owns the person at 1920; registering again replaces the stored
        // credentials, so A's realFatherId then points outside the second account's tree.
        int outside = addPerson("加藤", "一郎", 1920);
        registerAccount("加藤");
        int father = addPerson("myojiKanji=" + enc("加藤") + "&namae=F&sex=0&own=1", 0, 0);
        addPerson("myojiKanji=" + enc("加藤") + "&namae=A&sex=0&realFatherId=" + outside, 4, 1);
        addPerson("myojiKanji=" + enc("加藤") + "&namae=B&sex=0&fatherId=" + father, 0, 1);

        FamilyTreeActivity tree = openTree();
        // The person from the other tree is not counted, and the lines for the remaining relations
        // are still drawn.
        assertEquals("家系図(3人)", tree.getSupportActionBar().getTitle().toString());
        assertFalse(lines(tree).isEmpty());
    }
}
