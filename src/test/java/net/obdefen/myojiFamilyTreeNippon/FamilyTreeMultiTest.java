/*
 * Robolectric tests of a premium account keeping several family trees, each under its own surname,
 * with a stub server started before each test. The test opens the tree from the top screen, adds a
 * second tree through the tree switcher and gives it a person on the server, then switches between
 * the trees by index. treeList opens the switcher from the surname button and checks its items;
 * waitForTree waits until both the title and the button text show the expected tree. The shown
 * tree's treeNo must survive a recreated activity.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeMultiTest {
    @Before
    public void server() {
        startServer();
    }

    private static ShadowAlertDialog treeList(FamilyTreeActivity tree, String... items) {
        tree.findViewById(R.id.myojiButtonTop).performClick();
        // The last item of the switcher is always 家系図を追加, after one item per tree.
        return listTitled("家系図切り替え", items);
    }

    private static void waitForTree(FamilyTreeActivity tree, String title, String myoji) {
        // Both the person count in the title and the surname on the button must match, since trees
        // of one count differ only by surname.
        waitFor(title, () -> tree.getSupportActionBar().getTitle().toString().equals(title)
                && ((Button) tree.findViewById(R.id.myojiButtonTop)).getText().toString().equals(myoji));
    }

    @Test
    public void premiumAddsATreeBySurnameAndSwitchesBetweenTrees() {
        registerAccount("山田");
        recordPurchase("00202");
        addPerson("山田", "太郎", 1950);
        TopActivity top = startAtTop();
        top.findViewById(R.id.topFamilyTreeLinearLayout).performClick();
        ActivityController<FamilyTreeActivity> screen = Robolectric.buildActivity(FamilyTreeActivity.class,
                Shadows.shadowOf(top).getNextStartedActivity()).setup();
        FamilyTreeActivity tree = screen.get();
        waitForTree(tree, "家系図(1人)", "山田家");

        // With one tree, position 1 is 家系図を追加.
        treeList(tree, "山田家", "家系図を追加").clickOnItem(1);
        Dialog myoji = latestDialog();
        ((EditText) myoji.findViewById(R.id.myojiText)).setText("鈴木");
        myoji.findViewById(R.id.positive_button).performClick();
        alertTitled("お知らせ").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // the button's answer reaches the activity through the looper

        String suzuki = get("/familyTree/familyTreeMultiJSON.htm?masterUserId=" + userId())
                .replaceAll(".*\"鈴木\",\"treeNo\":1,\"userId\":(\\d+).*", "$1");
        postAsAccount("/familyTree/insertPerson.htm", "myojiKanji=" + enc("鈴木") + "&namae=" + enc("花子")
                + "&sex=1&selectedUserId=" + suzuki + "&treeNo=1"); // so the new tree opens drawn, not with its first-person form
        treeList(tree, "山田家", "鈴木家", "家系図を追加").clickOnItem(1);
        waitForTree(tree, "家系図(1人)", "鈴木家");
        // The second tree has treeNo 1; the first has 0.
        assertEquals(1, tree.treeNo);

        // The activity is recreated by its controller, so the same controller gives the new
        // instance.
        screen.recreate(); // the device is turned: the shown tree stays
        tree = screen.get();
        waitForTree(tree, "家系図(1人)", "鈴木家");
        assertEquals(1, tree.treeNo);

        treeList(tree, "山田家", "鈴木家", "家系図を追加").clickOnItem(0);
        // Position 0 is the first tree, 山田家.
        waitForTree(tree, "家系図(1人)", "山田家");
        assertEquals(0, tree.treeNo);
    }
}
