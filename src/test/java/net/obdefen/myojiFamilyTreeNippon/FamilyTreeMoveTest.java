/*
 * Robolectric tests of moving cards on the family-tree grid, with a stub server started before
 * each test and places read back from it. drag turns a grid position into screen coordinates and
 * plays a finger drag on a card; pinchOut plays a two-finger spread on the activity. The tests
 * cover snapping to the nearest cell, swapping within a row, shifting a row, a drop off the grid,
 * undo, position reset, the zoom buttons and pinch, a failed save, and a fling on another
 * account's tree that must not move the card.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import net.obdefen.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeMoveTest {
    @Before
    public void server() {
        startServer();
    }

    /** The person's cell as the server keeps it, "x,y". */
    static String place(int id) {
        // Any failure to fetch or parse the person is rethrown as AssertionError, so it fails the
        // test instead of the check.
        try {
            JSONObject p = new JSONObject(get("/familyTree/familyTreePersonJSON.htm?personId=" + id));
            return p.getInt("x") + "," + p.getInt("y");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitForPlace(int id, String xy) {
        // Polls the server until it reports the place, since the drop is saved after the gesture
        // ends.
        waitFor(id + " at " + xy, () -> place(id).equals(xy));
    }

    /** Drags the card with a finger and lets it go where its left top corner is over (col, row) of the grid. */
    static void drag(FamilyTreeActivity tree, View card, float col, float row) {
        float d = tree.getResources().getDisplayMetrics().density;
        int[] scroll = new int[2];
        tree.findViewById(R.id.scrollView1).getLocationOnScreen(scroll);
        // where the app puts the card under the finger (vertical layout, no zoom)
        float x = col * 50 * d + 150 + scroll[0] + 25 * d;
        float y = row * 100 * d + scroll[1] + 50 * d;
        long t = SystemClock.uptimeMillis();
        // The finger goes down 60 pixels up and left of the target and reaches it in two moves,
        // each 20 ms apart.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 60, y - 60, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 30, y - 30, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y, 0));
        ShadowLooper.idleMainLooper();
        // The finger is lifted 600 ms after going down, and the looper is then run one second
        // ahead so that work posted with a delay after the drop also runs.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Two fingers put down on the tree and spread apart, as the activity receives them. */
    static void pinchOut(FamilyTreeActivity tree) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        long t = SystemClock.uptimeMillis();
        // The two fingers start 180 apart (70 and 250) and end 300 apart (10 and 310), a spread of
        // 300/180, about 1.67.
        float[][] steps = {{70, 250}, {60, 260}, {40, 280}, {20, 300}, {10, 310}};
        for (int i = 0; i < steps.length; i++) {
            MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            c[0].x = steps[i][0];
            c[1].x = steps[i][1];
            c[0].y = c[1].y = 300;
            // The first step adds pointer index 1 to a gesture begun by a single finger; the later
            // steps move both.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            if (i == 0) {
                // The gesture opens with a one-pointer ACTION_DOWN, as a real touch stream does
                // before a second finger is added.
                tree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            tree.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 1), action, 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dropSnapsToTheNearestCellSwapsInItsRowShiftsANewRowAndIsUndone() {
        registerAccount("伊藤");
        // Starting places: A 0,0, B 2,0, C 4,0 in row 0 and D 0,2.
        int a = addPerson("myojiKanji=" + enc("伊藤") + "&namae=A&sex=0&own=1", 0, 0);
        int b = addPerson("myojiKanji=" + enc("伊藤") + "&namae=B&sex=1", 2, 0);
        int c = addPerson("myojiKanji=" + enc("伊藤") + "&namae=C&sex=0", 4, 0);
        int d = addPerson("myojiKanji=" + enc("伊藤") + "&namae=D&sex=1", 0, 2);
        FamilyTreeActivity tree = openTree();

        // 5.6, 0.3 rounds to cell 6,0.
        drag(tree, personView(tree, c), 5.6f, 0.3f); // to the nearest cell
        waitForPlace(c, "6,0");
        // Dropping A on B's cell makes them change places, so B goes to 0,0.
        drag(tree, personView(tree, a), 2.2f, 0.1f); // onto B in the same row: they change places
        waitForPlace(a, "2,0");
        assertEquals("0,0", place(b));
        drag(tree, personView(tree, d), 3f, 0f); // beside A in another row: the rest of that row moves right
        waitForPlace(d, "3,0");
        // D lands at 3,0 beside A, so C moves from 6,0 to 8,0 while A stays at 2,0.
        assertEquals("2,0 8,0", place(a) + " " + place(c));
        drag(tree, personView(tree, a), -3f, 0f); // off the grid: back to its place
        // The dropped card keeps its last place in its own personMap.
        assertEquals("2,0", personView(tree, a).personMap.get("x") + "," + personView(tree, a).personMap.get("y"));

        View old = tree.drawingView;
        tree.findViewById(R.id.undoButton).performClick();
        answer("1つ前に戻す", AlertDialog.BUTTON_POSITIVE);
        // The first undo takes back D's drop, so D is back at 0,2.
        waitForPlace(d, "0,2");
        waitFor("tree drawn again", () -> tree.drawingView != null && tree.drawingView != old);
        tree.findViewById(R.id.undoButton).performClick();
        answer("1つ前に戻す", AlertDialog.BUTTON_POSITIVE);
        // The next undo leaves C at 6,0, where it was before D's drop.
        waitForPlace(c, "6,0");
    }

    @Test
    public void dragSnapsToTheGridResetMovesTheTreeToTheCornerAndItZooms() {
        registerAccount("高橋");
        int a = addPerson("myojiKanji=" + enc("高橋") + "&namae=A&sex=0&own=1", 0, 0);
        int b = addPerson("myojiKanji=" + enc("高橋") + "&namae=B&sex=1", 6, 2);
        FamilyTreeActivity tree = openTree();

        // 3.3, 1.4 rounds to cell 3,1.
        drag(tree, personView(tree, a), 3.3f, 1.4f);
        waitForPlace(a, "3,1");

        tree.findViewById(R.id.familyTreeSettingButton).performClick();
        tree.dialog.findViewById(R.id.positionResetButton).performClick();
        View old = tree.drawingView;
        answer("位置リセット", AlertDialog.BUTTON_POSITIVE);
        waitFor("tree drawn again", () -> tree.drawingView != null && tree.drawingView != old);
        // Reset moves both cards 2 columns left, A from 3,1 to 1,1 and B from 6,2 to 4,2, keeping
        // their rows.
        assertEquals("1,1 4,2", place(a) + " " + place(b));
        // The left edge is 50 per column here: x 1 gives 50, and after the undo x 3 gives 150.
        assertEquals("50,100,50,73", FamilyTreeDrawTest.rect(tree, personView(tree, a)));
        View reset = tree.drawingView;
        tree.findViewById(R.id.undoButton).performClick();
        answer("1つ前に戻す", AlertDialog.BUTTON_POSITIVE);
        // The undo takes back the reset as a whole, so both cards return to their places from
        // before it.
        waitForPlace(b, "6,2");
        assertEquals("3,1", place(a));
        waitFor("tree drawn again", () -> tree.drawingView != null && tree.drawingView != reset);
        assertEquals("150,100,50,73", FamilyTreeDrawTest.rect(tree, personView(tree, a)));

        View frame = tree.findViewById(R.id.frameLayout);
        tree.findViewById(R.id.zoomInButton).performClick();
        ShadowLooper.idleMainLooper();
        // One step in scales the tree by 1.25.
        assertEquals(1.25f, frame.getScaleX(), 0.001f);
        tree.findViewById(R.id.zoomOutButton).performClick();
        ShadowLooper.idleMainLooper();
        // One step out from 1.25 divides by 1.2, which gives 1 / (0.8 * 1.2), about 1.042.
        assertEquals(1f / (0.8f * 1.2f), frame.getScaleY(), 0.001f);
        pinchOut(tree);
        // The spread of about 1.67 takes the scale from about 1.04 to above 1.3.
        assertTrue(frame.getScaleX() > 1.3f);

        // a place that cannot be saved is reported
        StubServer.start(8765).stop();
        // With the server gone, saving the drop fails and the notice below is shown.
        drag(tree, personView(tree, a), 5f, 1f);
        assertEquals("保存できませんでした。しばらくお待ちいただき、再度お試しください。", message(alertTitled("お知らせ")));
    }

    @Test
    public void aCardFlungOnAnotherAccountsTreeStaysAndATapStillOpensItsMenu() {
        registerAccount("中村");
        int a = addPerson("myojiKanji=" + enc("中村") + "&namae=A&sex=0&own=1", 0, 0);
        // The first account's id, read before the second account is registered, opens that
        // account's tree.
        int other = userId();
        registerAccount("中村");
        TopActivity top = startAtTop();
        FamilyTreeActivity tree = Robolectric.buildActivity(FamilyTreeActivity.class,
                new Intent(top, FamilyTreeActivity.class).putExtra("createdUserId", other)).setup().get();
        waitFor("their tree", () -> tree.getSupportActionBar().getTitle().toString().equals("家系図(1人)") && tree.drawingView != null);

        View card = personView(tree, a);
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The card is flung 200 pixels to the right in 20 ms.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 105, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 205, 5, 0));
        ShadowLooper.idleMainLooper();
        tap(card);
        assertTrue(tree.menuButtonView != null);
        // The server still has the card at 0,0, so a drag on another account's tree is not saved.
        assertEquals("0,0", place(a));
    }
}
