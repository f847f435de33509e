/*
 * Exercises the tree's save dialog. Its positive choice writes a familyTree PDF into the cache
 * directory and opens it with a view intent through the app's provider. The neutral choice writes
 * a JPEG and inserts it into the media store. With the cookie store cleared, the server refuses
 * the data and only a notice appears. Output files are found by name in the cache directory, and
 * the age box is cleared first so the PDF can be checked for the birthday without an age.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.CheckBox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import net.obdefen.util.network.SerializableCookieStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeSaveTest {
    @Before
    public void server() {
        startServer();
    }

    /**
     * Returns the one cache file whose name starts with familyTree and ends with ext, or null when
     * there is none or more than one.
     */
    private static File saved(FamilyTreeActivity tree, String ext) {
        File[] files = tree.getCacheDir().listFiles((dir, name) -> name.startsWith("familyTree") && name.endsWith(ext));
        return files != null && files.length == 1 ? files[0] : null;
    }

    @Test
    public void savesThePdfInTheCacheOpensItThroughTheProviderAndSavesTheImageToThePictures() throws Exception {
        registerAccount("山田");
        addPerson("山田", "太郎", 1950);
        FamilyTreeActivity tree = openTree();
        tree.findViewById(R.id.familyTreeSettingButton).performClick();
        ((CheckBox) tree.dialog.findViewById(R.id.ageCheckBox)).setChecked(false);

        tree.dialog.findViewById(R.id.pdfButton).performClick();
        alertTitled("家系図を保存").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the file and the started viewer, since both come from work that finishes
        // after the click.
        waitFor("pdf", () -> saved(tree, ".pdf") != null && Shadows.shadowOf(tree).peekNextStartedActivity() != null);
        Intent open = Shadows.shadowOf(tree).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The content URI's authority is the package name plus .provider and its last segment is
        // the file name, so the viewer reaches the cache file through the provider.
        assertEquals(tree.getPackageName() + ".provider", open.getData().getAuthority());
        assertEquals(saved(tree, ".pdf").getName(), open.getData().getLastPathSegment());
        // ISO-8859-1 maps each byte to one char, so the raw PDF bytes can be searched as text.
        String pdf = new String(Files.readAllBytes(saved(tree, ".pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("<5C7175300020592A90CE>")); // 山田 太郎
        assertTrue(pdf.contains("<0031003900350030002F0030002F0030>")); // birthday 1950/0/0 shown
        assertFalse(pdf.contains("6B73")); // no age (歳)

        tree.dialog.findViewById(R.id.pdfButton).performClick();
        alertTitled("家系図を保存").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowContentResolver resolver = Shadows.shadowOf(tree.getContentResolver());
        // The insert is followed by an update, so waiting for the update means the whole media
        // store write is done.
        waitFor("image", () -> !resolver.getUpdateStatements().isEmpty());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(saved(tree, ".jpg").getName(), values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // IS_PENDING set to 0 in the update makes the finished image visible in the media store.
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.Media.IS_PENDING));
        byte[] jpeg = Files.readAllBytes(saved(tree, ".jpg").toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // the session is gone, so the server refuses the download: the user is told, nothing is opened
        SerializableCookieStore.cookieStore = new BasicCookieStore();
        // The settings dialog is still open, so the same button is used again.
        tree.dialog.findViewById(R.id.pdfButton).performClick();
        alertTitled("家系図を保存").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(message(alertTitled("お知らせ")).startsWith("データを取得できませんでした"));
        assertEquals(null, Shadows.shadowOf(tree).getNextStartedActivity());
    }
}
