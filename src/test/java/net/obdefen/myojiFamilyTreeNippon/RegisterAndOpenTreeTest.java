/*
 * Covers registering from the settings screen and what the family-tree screen does next. The first
 * test fills the registration form and checks that the email and hashed password are saved in the
 * shared preferences. It then follows the completion dialog into the new account's tree, which has
 * no people and so asks for a first person. The second test makes the tree's server unreachable
 * and checks that a notice is shown instead of that dialog.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import net.obdefen.stubserver.StubServer;
import net.obdefen.util.string.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndOpenTreeTest {
    @Before
    public void server() {
        startServer();
    }

    @Test
    public void registeringOpensTheNewAccountsEmptyTree() throws Exception {
        TopActivity top = startAtTop();
        top.findViewById(R.id.topPreferenceLinearLayout).performClick();
        waitFor("settings", () -> fragment(top, PreferenceFragment.class) != null);
        top.findViewById(R.id.userRegistButton).performClick();
        waitFor("registration form", () -> fragment(top, UserRegistFragment.class) != null);

        ((EditText) top.findViewById(R.id.nicknameText)).setText("たろう");
        ((EditText) top.findViewById(R.id.myojiText)).setText("山田");
        ((Spinner) top.findViewById(R.id.question1Spinner)).setSelection(1);
        ((Spinner) top.findViewById(R.id.question2Spinner)).setSelection(2);
        ((Spinner) top.findViewById(R.id.question3Spinner)).setSelection(3);
        ((EditText) top.findViewById(R.id.answer1EditText)).setText("a");
        ((EditText) top.findViewById(R.id.answer2EditText)).setText("b");
        ((EditText) top.findViewById(R.id.answer3EditText)).setText("c");
        // Registration is sent from the action-bar menu, not from a button in the form.
        Shadows.shadowOf(top).clickMenuItem(R.id.menu_regist);

        alertTitled("設定完了");
        SharedPreferences prefs = top.getSharedPreferences(top.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        String email = prefs.getString(top.getString(R.string.email), "");
        // The address is generated by the server, so only its domain is checked.
        assertTrue(email.endsWith("@users.example"));
        assertEquals(StringUtil.encryptionPassword("YOUR_DEFAULT_PASSWORD"), prefs.getString(top.getString(R.string.hashedPassword), ""));

        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 今は変更しない
        // Choosing 今は変更しない on the completion dialog keeps the generated credentials and goes
        // straight to the tree.
        FamilyTreeActivity tree = next(top, FamilyTreeActivity.class);
        waitFor("first person's dialog", () -> tree.dialog != null && tree.dialog.isShowing());
        assertNotNull(tree.dialog.findViewById(R.id.birthCountrySpinner));
        // The title counts the people in the tree, zero for a new account, and the surname button
        // shows the registered surname followed by 家.
        assertEquals("家系図(0人)", tree.getSupportActionBar().getTitle().toString());
        assertEquals("山田家", ((android.widget.Button) tree.findViewById(R.id.myojiButtonTop)).getText().toString());
    }

    @Test
    public void aTreeThatCannotBeLoadedIsReportedAndNoFirstPersonIsAskedFor() {
        registerAccount("山田");
        // The account's tree already has one person, so after the failed load there is no reason
        // for the first-person dialog to appear.
        addPerson("山田", "太郎", 1950);
        TopActivity top = startAtTop();
        StubServer.start(8765).stop(); // the server can no longer be reached
        top.findViewById(R.id.topFamilyTreeLinearLayout).performClick();
        FamilyTreeActivity tree = next(top, FamilyTreeActivity.class);
        assertTrue(message(alertTitled("お知らせ")).startsWith("データを取得できませんでした"));
        assertTrue(tree.dialog == null || !tree.dialog.isShowing());
    }
}
