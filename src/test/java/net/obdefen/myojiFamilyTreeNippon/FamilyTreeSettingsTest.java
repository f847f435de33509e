/*
 * Opens the tree settings dialog, changes its fields and saves them, then checks the JSON the
 * server returns for the user and the tree's redrawn layout. Saving dismisses the dialog, so save
 * waits for that before the server is queried, and reopening the dialog shows the stored choices.
 * A second test records a purchase, uploads a cache file through the content picker, opens it by
 * URL and deletes it with the delete box.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeSettingsTest {
    @Before
    public void server() {
        startServer();
    }

    /**
     * The dialog lives in tree.dialog, which is polled until set and showing.
     */
    private static Dialog openSettings(FamilyTreeActivity tree) {
        tree.findViewById(R.id.familyTreeSettingButton).performClick();
        waitFor("settings dialog", () -> tree.dialog != null && tree.dialog.isShowing());
        return tree.dialog;
    }

    /**
     * Declared in this class, this tap hides the statically imported one for calls here. It sends
     * a down and then an up touch at (1,1) with one timestamp; the color and paper buttons'
     * selection is then read through isPressed.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The dialog closing marks the end of the save; the server reads that follow depend on this
     * wait.
     */
    private static void save(Dialog d) {
        d.findViewById(R.id.positive_button).performClick();
        waitFor("redraw", () -> !d.isShowing());
    }

    /**
     * Returns the raw JSON text, which the tests search with substrings and a regex instead of
     * parsing.
     */
    private static String settingsOnServer() {
        return get("/familyTree/familyTreeSettingsJSON.htm?userId=" + userId());
    }

    @Test
    public void settingsAreSavedAndTheTreeIsRedrawnWithThem() {
        registerAccount("山田");
        addPerson("山田", "太郎", 1950);
        FamilyTreeActivity tree = openTree();

        Dialog d = openSettings(tree);
        assertEquals("山田", ((EditText) d.findViewById(R.id.myojiEditText)).getText().toString());
        // A new account starts with radio0, the first color and paper, birthday and age shown, and
        // no download button or delete box.
        assertTrue(((RadioButton) d.findViewById(R.id.radio0)).isChecked());
        assertTrue(d.findViewById(R.id.bgcolor0Button).isPressed());
        assertTrue(d.findViewById(R.id.paper0Button).isPressed());
        assertTrue(((CheckBox) d.findViewById(R.id.birthdayCheckBox)).isChecked());
        assertTrue(((CheckBox) d.findViewById(R.id.ageCheckBox)).isChecked());
        assertEquals(View.GONE, d.findViewById(R.id.downloadButton).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.delCheckBox).getVisibility());

        ((EditText) d.findViewById(R.id.myojiEditText)).setText("佐藤");
        ((EditText) d.findViewById(R.id.memoEditText)).setText("本家");
        ((RadioButton) d.findViewById(R.id.radio1)).setChecked(true);
        tap(d.findViewById(R.id.bgcolor3Button));
        tap(d.findViewById(R.id.paper2Button));
        ((CheckBox) d.findViewById(R.id.ageCheckBox)).setChecked(false);
        save(d);

        String saved = settingsOnServer();
        // Each value is stored as a JSON string; radio1 saves horizontal as "1".
        for (String kv : new String[]{"\"myoji\":\"佐藤\"", "\"memo\":\"本家\"", "\"horizontal\":\"1\"", "\"bgcolorId\":\"3\"", "\"paperId\":\"2\""}) {
            assertTrue(saved, saved.contains(kv));
        }
        // With horizontal set, the left frame replaces the top one; bgcolor 3 paints it #5B8E55,
        // and the surname button shows 佐藤 with 家 appended.
        assertEquals(View.VISIBLE, tree.findViewById(R.id.frameLayoutLeft).getVisibility());
        assertEquals(View.GONE, tree.findViewById(R.id.frameLayoutTop).getVisibility());
        assertEquals(Color.parseColor("#5B8E55"), ((ColorDrawable) tree.findViewById(R.id.familyTreeLeft).getBackground()).getColor());
        assertEquals("佐藤家", ((Button) tree.findViewById(R.id.myojiButtonLeft)).getText().toString());

        d = openSettings(tree);
        assertEquals("本家", ((EditText) d.findViewById(R.id.memoEditText)).getText().toString());
        assertTrue(((RadioButton) d.findViewById(R.id.radio1)).isChecked());
        assertTrue(d.findViewById(R.id.bgcolor3Button).isPressed());
        assertFalse(d.findViewById(R.id.bgcolor0Button).isPressed());
        assertTrue(d.findViewById(R.id.paper2Button).isPressed());
        assertTrue(((CheckBox) d.findViewById(R.id.birthdayCheckBox)).isChecked());
        assertFalse(((CheckBox) d.findViewById(R.id.ageCheckBox)).isChecked());
    }

    @Test
    public void premiumUploadsAFileWhichTheDialogThenOffersForDownloadAndDeletes() throws Exception {
        registerAccount("山田");
        // A purchase is recorded first so that the upload button reaches the file picker.
        recordPurchase("00201");
        addPerson("山田", "太郎", 1950);
        FamilyTreeActivity tree = openTree();
        ShadowActivity shadow = Shadows.shadowOf(tree);

        Dialog d = openSettings(tree);
        d.findViewById(R.id.uploadButton).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " */*", pick.intent.getAction() + " " + pick.intent.getType());
        // The picker's answer is a file URI to a small UTF-8 text file written in the cache
        // directory; receiveResult hands it back as RESULT_OK.
        File file = new File(tree.getCacheDir(), "shiryou.txt");
        Files.write(file.toPath(), "家系の資料".getBytes(StandardCharsets.UTF_8));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        save(d);

        // Pulls filename out of the JSON; were the key absent, replaceAll would return the whole
        // text and the .txt check would fail.
        String name = settingsOnServer().replaceAll(".*\"filename\":\"([^\"]*)\".*", "$1");
        assertTrue(name.endsWith(".txt"));
        // The server keeps the upload under its own name with the .txt extension and serves the
        // same text back.
        assertEquals("家系の資料", get("/familyTree/uploadFiles/" + name));

        d = openSettings(tree);
        // With a file on record, the upload button is hidden and the download button opens the
        // file's server URL.
        assertEquals(View.GONE, d.findViewById(R.id.uploadButton).getVisibility());
        d.findViewById(R.id.downloadButton).performClick();
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(SERVER + "/familyTree/uploadFiles/" + name, view.getDataString());

        ((CheckBox) d.findViewById(R.id.delCheckBox)).setChecked(true);
        // Saving with the delete box checked empties filename on the server.
        save(d);
        assertTrue(settingsOnServer().contains("\"filename\":\"\""));
    }
}
