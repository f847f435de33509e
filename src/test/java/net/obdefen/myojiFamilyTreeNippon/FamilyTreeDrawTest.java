package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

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
            if ("line".equals(frame.getChildAt(i).getTag())) l.add(rect(tree, frame.getChildAt(i)));
        }
        return l;
    }

    static String rect(FamilyTreeActivity tree, View v) {
        float d = tree.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
        return Math.round(p.leftMargin / d) + "," + Math.round(p.topMargin / d) + "," + Math.round(p.width / d) + "," + Math.round(p.height / d);
    }

    @Test
    public void openingDrawsThePersonsTheirSpouseAndChildLines() {
        registerAccount("山田");
        int father = addPerson("myojiKanji=" + enc("山田") + "&namae=" + enc("一郎") + "&sex=0&own=1&birthYear=1950", 0, 0);
        int mother = addPerson("myojiKanji=" + enc("山田") + "&namae=" + enc("花子") + "&sex=1", 2, 0);
        post("/familyTree/registPersonRelations.htm", "selectedPersonId=" + father + "&spouse=" + mother);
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
}
