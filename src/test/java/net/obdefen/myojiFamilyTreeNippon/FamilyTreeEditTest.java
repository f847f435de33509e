/*
 * Robolectric tests that drive FamilyTreeActivity against a stub server, through the
 * AppTestSupport helpers, and read results back from the activity's lists and from the server. The
 * first test edits a person in the detail form, including two pictures from a fake gallery, then
 * deletes a spouse, undoes the delete, and finally undoes with the server gone. The second test
 * checks SharedUndoManager's list directly, then undoes adds across a recreated activity. The
 * redraw and undo helpers capture drawingView, run a step and wait until a different view is in
 * place, which is how a reload is recognised.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import net.obdefen.stubserver.StubServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeEditTest {
    @Before
    public void server() {
        startServer();
    }

    /** The gallery's provider: a picture's path on the device and its rotation, in the columns asked for. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets one row, and every asked-for column is filled the same way: 90 for the
         * orientation column, the device path for any other, so a projection of {DATA,
         * ORIENTATION} gives one row of path and 90.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the projection, so a caller has to name its
            // columns; a null projection fails at projection.length.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) row[i] = projection[i].equals(MediaStore.Images.ImageColumns.ORIENTATION) ? 90 : "/storage/emulated/0/DCIM/7.jpg";
            cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The write methods change nothing; the tests only read through this provider.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A picture the gallery hands back: its bytes, with its path and rotation from the gallery's provider. */
    static Uri galleryPicture(Activity activity) {
        // The authority gallery.example is the one Gallery is registered under below, so queries
        // on this uri reach it.
        Uri uri = Uri.parse("content://gallery.example/images/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A plain 300x200 bitmap compressed as JPEG at quality 90 gives real image bytes that a
        // decoder can read.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The supplier builds a new stream on every open, so the app can read the same picture
        // more than once.
        Shadows.shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        return uri;
    }

    static void redraw(FamilyTreeActivity tree, Runnable step) {
        // The old view must be captured before the step runs, because the step itself may already
        // replace it.
        View old = tree.drawingView;
        step.run();
        // A step that does not lead to a redraw leaves this waiting on a view that never changes.
        waitFor("tree drawn again", () -> tree.drawingView != null && tree.drawingView != old);
    }

    @Test
    public void personIsEditedDeletedAndTheDeleteUndone() {
        registerAccount("鈴木");
        recordPurchase("00201"); // the crest is for premium members
        // The two numbers are the card's cell x and y, as the later assertion of "2,0" for wife's
        // place shows.
        int me = addPerson("myojiKanji=" + enc("鈴木") + "&namae=" + enc("一郎") + "&sex=0", 0, 0);
        // The wife carries own, private and adopted flags and a birth date, so the undo of her
        // delete can be checked for each of them.
        int wife = addPerson("myojiKanji=" + enc("鈴木") + "&namae=" + enc("花子") + "&sex=1&own=1&private=1&adopted=1&birthYear=1960&birthMonth=5&birthDay=6", 2, 0);
        postAsAccount("/familyTree/registPersonRelations.htm", "selectedPersonId=" + me + "&spouse=" + wife);
        // The son is linked to both parents, so deleting the mother must clear his motherId, and
        // undoing must restore it.
        int son = addPerson("myojiKanji=" + enc("鈴木") + "&namae=" + enc("次郎") + "&sex=0&fatherId=" + me + "&motherId=" + wife, 1, 1);
        FamilyTreeActivity tree = openTree();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // edit: 人物詳細 → 編集
        tap(personView(tree, me));
        tree.menuButtonView.findViewById(R.id.personDetailButton).performClick();
        // Confirming the detail dialog opens the edit form as tree.dialog, which holds the stored
        // values.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals("一郎", ((EditText) tree.dialog.findViewById(R.id.namaeText)).getText().toString());
        tree.dialog.findViewById(R.id.image1Button).performClick();
        // The picture button starts a picking activity for a result; feeding the gallery uri back
        // as that result stands in for the user's choice.
        Intent pick = Shadows.shadowOf(tree).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(tree).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(tree)));
        tree.dialog.findViewById(R.id.image3Button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // カメラロールから
        // Idling lets the choice of source run and start the next pick before it is fetched.
        ShadowLooper.idleMainLooper();
        pick = Shadows.shadowOf(tree).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(tree).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(tree)));
        ((EditText) tree.dialog.findViewById(R.id.birthYearText)).setText("1955");
        ((EditText) tree.dialog.findViewById(R.id.birthMonthText)).setText("3");
        ((EditText) tree.dialog.findViewById(R.id.birthDayText)).setText("4");
        ((EditText) tree.dialog.findViewById(R.id.deathYearText)).setText("2020");
        ((Spinner) tree.dialog.findViewById(R.id.birthPrefectureSpinner)).setSelection(13);
        ((EditText) tree.dialog.findViewById(R.id.birthAddressText)).setText("千代田区");
        ((CheckBox) tree.dialog.findViewById(R.id.privateCheckBox)).setChecked(true);
        ((CheckBox) tree.dialog.findViewById(R.id.adoptedCheckBox)).setChecked(true);
        tree.dialog.findViewById(R.id.positive_button).performClick();
        answer("入力内容を確定", AlertDialog.BUTTON_POSITIVE);
        // The notice must read 保存しました and the tree must be drawn anew before the saved person is
        // read back.
        redraw(tree, () -> assertEquals("保存しました", answer("お知らせ", AlertDialog.BUTTON_POSITIVE)));
        Map m = person(tree, me);
        // All nine values are joined with spaces, so a single mismatch shows which field is wrong,
        // e.g. death year 2020 and prefecture 13 as "2020 13".
        assertEquals("一郎 1955/3/4 2020 13 千代田区 1 1", m.get("namae") + " " + m.get("birthYear") + "/" + m.get("birthMonth") + "/" + m.get("birthDay")
                + " " + m.get("deathYear") + " " + m.get("birthPrefecture") + " " + m.get("birthAddress") + " " + m.get("privateFlg") + " " + m.get("adoptedFlg"));
        // Only the presence of stored pictures is checked, as their stored value is not
        // predictable.
        assertFalse(m.get("image1").toString().isEmpty());
        assertFalse(m.get("image3").toString().isEmpty());

        // delete (103), then undo (104): the same person (本人) is back with its flags, place, child and spouse
        touchOutsideMenu(tree);
        tap(personView(tree, wife));
        tree.menuButtonView.findViewById(R.id.personDeleteButton).performClick();
        // The confirmation is titled with the full name, myoji then namae.
        redraw(tree, () -> answer("鈴木花子", AlertDialog.BUTTON_POSITIVE));
        // Three persons minus the deleted wife leaves 2.
        assertEquals("家系図(2人)", tree.getSupportActionBar().getTitle().toString());
        assertEquals("", person(tree, son).get("motherId"));
        tree.findViewById(R.id.undoButton).performClick();
        redraw(tree, () -> answer("1つ前に戻す", AlertDialog.BUTTON_POSITIVE));
        Map w = person(tree, wife);
        // Place 2,0, the three flags and 1960 all come from her original insert, so the undo puts
        // back what was deleted, not an empty person.
        assertEquals("2,0 1 1 1 1960", w.get("x") + "," + w.get("y") + " " + w.get("ownFlg") + " " + w.get("privateFlg") + " " + w.get("adoptedFlg")
                + " " + w.get("birthYear"));
        assertEquals("" + wife, person(tree, son).get("motherId"));
        Map couple = (Map) tree.familyTreeSpouse.get(0);
        // The spouse entry holds the same ids as before, so the restored person keeps her old id.
        assertEquals(me + "," + wife, couple.get("husbandId") + "," + couple.get("wifeId"));

        // an undo that the server cannot take is reported
        touchOutsideMenu(tree);
        tap(personView(tree, son));
        tree.menuButtonView.findViewById(R.id.personDeleteButton).performClick();
        redraw(tree, () -> answer("鈴木次郎", AlertDialog.BUTTON_POSITIVE));
        // From here the undo's request is expected to fail, which the notice below checks.
        StubServer.start(8765).stop();
        tree.findViewById(R.id.undoButton).performClick();
        answer("1つ前に戻す", AlertDialog.BUTTON_POSITIVE);
        // Every shown dialog is searched, not only the latest, for one whose message starts with
        // 保存できませんでした.
        waitFor("notice", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && message((AlertDialog) d).startsWith("保存できませんでした")));
    }

    /**
     * Waits either for a new drawn tree or for a showing dialog, since undoing the only person's
     * add leaves an empty tree with the first-person form open instead of a redraw.
     */
    static void undo(FamilyTreeActivity tree) {
        View old = tree.drawingView;
        tree.findViewById(R.id.undoButton).performClick();
        answer("1つ前に戻す", AlertDialog.BUTTON_POSITIVE);
        waitFor("tree drawn again", () -> tree.drawingView != old || tree.dialog != null && tree.dialog.isShowing());
    }

    @Test
    public void undoTakesBackTheLastFiveChangesOneByOne() {
        // The same shared instance is used by the app, and the loop below leaves it empty before
        // the app part starts.
        SharedUndoManager list = SharedUndoManager.getInstance();
        // Six moves are pushed, with x from 1 to 6.
        for (int i = 1; i <= 6; i++) list.addUndoList(Map.of("kind", "move", "x", i));
        String popped = "";
        while (list.canUndo()) popped += list.undo().get("x");
        assertEquals("65432", popped);
        // Undo on an empty list returns null.
        assertEquals(null, list.undo());

        registerAccount("山本");
        FamilyTreeActivity tree = openTree();
        FamilyTreeAddPersonTest.save(tree, "太郎");
        undo(tree); // the first person's add, before any person menu was opened
        assertEquals("家系図(0人)", tree.getSupportActionBar().getTitle().toString());
        // With no person left, the form for the first person is open again.
        assertTrue(tree.dialog.isShowing());
        int me = FamilyTreeAddPersonTest.save(tree, "太郎");
        FamilyTreeAddPersonTest.addFromMenu(tree, me, R.id.addFatherButton, "父");
        // the tree made anew, as on turning the device, still undoes the changes made before
        FamilyTreeActivity again = Robolectric.buildActivity(FamilyTreeActivity.class, tree.getIntent()).setup().get();
        waitFor("tree loaded", () -> again.getSupportActionBar().getTitle().toString().equals("家系図(2人)") && again.drawingView != null);
        undo(again); // the father's add
        assertEquals("家系図(1人)", again.getSupportActionBar().getTitle().toString());
        undo(again); // 太郎's add
        assertEquals("家系図(0人)", again.getSupportActionBar().getTitle().toString());
        again.findViewById(R.id.undoButton).performClick();
        // With nothing to undo, the undo button shows only this toast and no confirmation.
        assertEquals("これ以上戻せません", ShadowToast.getTextOfLatestToast());
    }
}
