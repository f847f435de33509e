/*
 * Robolectric tests that drive the account screens through their real views, menus and dialogs,
 * with startServer run before each test. Each test checks the outcome in shared preferences or by
 * asking the server directly. They lean on statically imported helpers such as waitFor, shown and
 * registerAccount. The private helpers here press the registration, login, update and picture
 * controls and read back fields and stored credentials.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.obdefen.util.string.StringUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void server() {
        startServer();
    }

    /**
     * Walks the registration checks in order: each secret question, then family name, then
     * nickname, confirming nothing is stored before a successful registration.
     */
    @Test
    public void registrationAsksForMissingInputAndKeepsStoredCredentials() {
        TopActivity top = startAtTop();
        openSettings(top);
        top.findViewById(R.id.userRegistButton).performClick();
        waitFor("registration form", () -> shownIn(top) instanceof UserRegistFragment);

        int[] questions = {R.id.question1Spinner, R.id.question2Spinner, R.id.question3Spinner};
        // Each pass triggers the check for the first unanswered question, closes the notice, then
        // answers that question so the next pass reaches the next one.
        for (int i = 0; i < 3; i++) {
            String expected = "秘密の質問" + (i + 1) + "を選択してください";
            Shadows.shadowOf(top).clickMenuItem(R.id.menu_regist);
            waitFor(expected, () -> shown("お知らせ") != null && message(shown("お知らせ")).equals(expected));
            shown("お知らせ").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            ((Spinner) top.findViewById(questions[i])).setSelection(1);
        }
        ((EditText) top.findViewById(R.id.nicknameText)).setText("たろう");
        // Questions and nickname are filled here, so the family name is the first missing field.
        answer(top, "家系図の名字を入力してください");
        ((EditText) top.findViewById(R.id.myojiText)).setText("山田");
        ((EditText) top.findViewById(R.id.nicknameText)).setText("");
        // The family name is now filled and the nickname cleared, so only the nickname check
        // remains.
        answer(top, "ニックネームを入力してください");
        // Failed checks must not have stored an email.
        assertEquals("", email());

        // Once an account exists, opening registration again shows the already-set notice instead
        // of the form.
        registerAccount("山田");
        top.onBackPressed();
        waitFor("settings", () -> shownIn(top) instanceof PreferenceFragment);
        top.findViewById(R.id.userRegistButton).performClick();
        waitFor("already set", () -> shown("基本情報設定") != null);
        assertEquals("すでに設定されています。そのままご利用ください。", message(shown("基本情報設定")));
        shown("基本情報設定").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("back to settings", () -> shownIn(top) instanceof PreferenceFragment);
    }

    /**
     * The account exists on the server, but the app starts with no stored credentials.
     */
    @Test
    public void loginStoresCredentialsOnlyWhenTheServerAcceptsThemAndOpensTheEntries() throws Exception {
        String email = registerAccount("高橋");
        int userId = userId();
        // Clearing preferences logs the app out while the account stays on the server.
        prefs().edit().clear().commit();
        TopActivity top = startAtTop();
        Shadows.shadowOf(top).clickMenuItem(R.id.menu_preferences);
        waitFor("settings", () -> shownIn(top) instanceof PreferenceFragment);

        // Without stored credentials, My page is refused with a notice and the app stays on
        // settings.
        top.findViewById(R.id.userMyPageButton).performClick();
        waitFor("not logged in", () -> shown("ログインされていません") != null);
        shown("ログインされていません").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("settings", () -> shownIn(top) instanceof PreferenceFragment);

        // Empty fields and a wrong password must both fail and leave preferences empty; only the
        // right password stores the email and its SHA-256 hex hash rather than the password.
        login(top, "", "", "メールアドレスとパスワードを入力してください。");
        login(top, email, "wrong", "ログインできませんでした。メールアドレスとパスワードをご確認ください。");
        assertEquals("", email());
        login(top, email, "YOUR_DEFAULT_PASSWORD", "ログインしました。");
        assertEquals(email, email());
        assertEquals(StringUtil.encryptionPassword("YOUR_DEFAULT_PASSWORD"), hash());
        // The activity also keeps the server's user id for the session.
        assertEquals(userId, top.loginUserId);

        // its entries; My page and About lead back to it through their menu
        top.findViewById(R.id.userRegistButton).performClick();
        waitFor("registration", () -> shownIn(top) instanceof UserRegistFragment);
        // Back from registration returns to settings, which each loop pass waits for.
        top.getSupportFragmentManager().popBackStack();
        // Each entry must open its screen, and its settings menu item must lead back.
        for (int entry : new int[]{R.id.userMyPageButton, R.id.aboutButton}) {
            waitFor("settings", () -> shownIn(top) instanceof PreferenceFragment);
            top.findViewById(entry).performClick();
            Class<?> screen = entry == R.id.aboutButton ? AboutFragment.class : UserMyPageFragment.class;
            waitFor(screen.getSimpleName(), () -> screen.isInstance(shownIn(top)));
            Shadows.shadowOf(top).clickMenuItem(R.id.menu_preferences);
        }
        waitFor("settings", () -> shownIn(top) instanceof PreferenceFragment);
    }

    /**
     * Registers another account first so its email can test the duplicate-address check.
     */
    @Test
    public void myPageLoadsTheProfileAndUpdatesItWithItsChecks() throws Exception {
        String taken = registerAccount("中村");
        String email = registerAccount("伊藤");
        TopActivity top = startAtTop();
        openSettings(top);
        top.findViewById(R.id.userMyPageButton).performClick();
        // Matching the email field shows the profile has finished loading, not just that the
        // screen appeared.
        waitFor("profile", () -> shownIn(top) instanceof UserMyPageFragment
                && text(top, R.id.emailText).equals(email));
        // These values come from the account that registerAccount created.
        assertEquals("テスト", text(top, R.id.nicknameText));
        assertEquals(1, ((Spinner) top.findViewById(R.id.question3Spinner)).getSelectedItemPosition());
        assertEquals("c", text(top, R.id.answer3EditText));
        assertEquals("無料会員です。プレミアム登録はこちら！", ((Button) top.findViewById(R.id.premiumButton)).getText().toString());

        ((Spinner) top.findViewById(R.id.question2Spinner)).setSelection(0);
        // Each attempt must fail exactly one check: an unselected question, mismatched passwords,
        // a malformed email, then an email already taken; the stored email never changes.
        update(top, "お知らせ", "秘密の質問2を選択してください");
        ((Spinner) top.findViewById(R.id.question2Spinner)).setSelection(4);
        ((EditText) top.findViewById(R.id.passwordText)).setText("himitsu");
        update(top, "お知らせ", "パスワードとパスワード(再入力)には同じ文字を入力してください。");
        ((EditText) top.findViewById(R.id.passwordConfirmText)).setText("himitsu");
        ((EditText) top.findViewById(R.id.emailText)).setText("ito.users.example");
        update(top, "お知らせ", "メールアドレスが正しくありません。再度ご確認ください。");
        ((EditText) top.findViewById(R.id.emailText)).setText(taken);
        update(top, "お知らせ", "このメールアドレスはすでに登録されています。別のアドレスを入力してください。");
        assertEquals(email, email());

        pickPicture(top, false); // a picture with no file path, as cloud pickers hand back
        // Both the no-path pick and the with-path pick must load; the later one is in place when
        // the update runs.
        pickPicture(top, true);
        // A fresh address passes the duplicate check, so this update succeeds and stores the new
        // email and hashed password.
        String newEmail = "ito-" + email;
        ((EditText) top.findViewById(R.id.emailText)).setText(newEmail);
        update(top, "更新完了", "ユーザー情報の更新が完了しました。メールアドレスやパスワード変更された場合で、他のアプリで共通IDをご利用の方は、お手数ですがログインしなおしてください。");
        assertEquals(newEmail, email());
        assertEquals(StringUtil.encryptionPassword("himitsu"), hash());
        // Asks the server directly with the new credentials to confirm the question and image name
        // were saved there too.
        JSONObject profile = new JSONObject(get("/mapp/userMyPageJSON.htm?email=" + enc(newEmail) + "&hashedPassword=" + hash()));
        assertEquals(4, profile.getInt("QUESTION2"));
        String image = profile.getString("IMAGEFILENAME");
        assertFalse(image.isEmpty());

        // Reopening My page from the new top activity must download and show the saved picture
        // under the same file name.
        TopActivity again = next(top, TopActivity.class); // 更新完了's OK
        openSettings(again);
        again.findViewById(R.id.userMyPageButton).performClick();
        waitFor("picture shown", () -> shownIn(again) instanceof UserMyPageFragment
                && ((ImageView) again.findViewById(R.id.imageView)).getDrawable() != null);
        assertEquals(image, fragment(again, UserMyPageFragment.class).imageFileName);
    }

    /**
     * The about page loads a bundled HTML asset, and both policy dialogs show long text and close
     * with the negative button.
     */
    @Test
    public void aboutShowsItsPageAndThePrivacyAndTermsDialogs() {
        TopActivity top = startAtTop();
        openSettings(top);
        top.findViewById(R.id.aboutButton).performClick();
        waitFor("about", () -> shownIn(top) instanceof AboutFragment);
        assertEquals("file:///android_asset/html/about.html",
                Shadows.shadowOf((WebView) top.findViewById(R.id.aboutWebView)).getLastLoadedUrl());
        for (String title : Arrays.asList("個人情報保護に関する方針", "利用規約")) {
            // Terms and privacy each have their own button, and the title decides which one to
            // press.
            top.findViewById(title.equals("利用規約") ? R.id.termsButton : R.id.privacyButton).performClick();
            waitFor(title, () -> shown(title) != null);
            // A length over 100 rules out an empty or near-empty message.
            assertTrue(message(shown(title)).length() > 100);
            shown(title).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 閉じる
            waitFor(title + " closed", () -> shown(title) == null);
        }
    }

    private static void openSettings(TopActivity top) {
        top.findViewById(R.id.topPreferenceLinearLayout).performClick();
        waitFor("settings", () -> shownIn(top) instanceof PreferenceFragment);
    }

    /**
     * Presses register, expects the given notice, closes it and waits until it is gone so the next
     * check starts clean.
     */
    private static void answer(TopActivity top, String expected) {
        Shadows.shadowOf(top).clickMenuItem(R.id.menu_regist);
        waitFor(expected, () -> shown("お知らせ") != null && message(shown("お知らせ")).equals(expected));
        shown("お知らせ").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("closed", () -> shown("お知らせ") == null);
    }

    /**
     * Fills the login fields, presses login, expects the given message in the dialog titled ログイン,
     * and closes it.
     */
    private static void login(TopActivity top, String email, String password, String expected) {
        ((EditText) top.findViewById(R.id.loginEmailEditText)).setText(email);
        ((EditText) top.findViewById(R.id.loginPasswordEditText)).setText(password);
        top.findViewById(R.id.loginButton).performClick();
        waitFor(expected, () -> shown("ログイン") != null && message(shown("ログイン")).equals(expected));
        shown("ログイン").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void update(TopActivity top, String title, String expected) {
        top.findViewById(R.id.updateButton).performClick();
        waitFor(expected, () -> shown(title) != null && message(shown(title)).equals(expected));
        // Some notices have only the neutral button, so the positive one is pressed only when it
        // is visible.
        Button ok = shown(title).getButton(AlertDialog.BUTTON_POSITIVE);
        (ok.getVisibility() == View.VISIBLE ? ok : shown(title).getButton(AlertDialog.BUTTON_NEUTRAL)).performClick();
    }

    /** Picks a JPEG through the picture button, as the gallery would return it, with or without its file path. */
    private static void pickPicture(TopActivity top, boolean withPath) throws Exception {
        // A real 300×200 JPEG, so decoding works; the uri's stream serves this file.
        File jpeg = File.createTempFile("pick", ".jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri uri = Uri.parse("content://pictures.example/7");
        Shadows.shadowOf(top.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(jpeg);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        // The _data column is where a file path would be read; null mimics a picker that returns
        // no local file.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("_data"));
        cursor.setResults(new Object[][]{{withPath ? jpeg.getPath() : null}});
        Shadows.shadowOf(top.getContentResolver()).setCursor(uri, cursor);
        // Granting storage permission up front makes the button go straight to the picker.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        top.findViewById(R.id.imageButton).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(top).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the picked uri as the gallery would return it.
        Shadows.shadowOf(top).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) top.findViewById(R.id.imageView)).getDrawable();
        assertSame(fragment(top, UserMyPageFragment.class).bitmap, shown.getBitmap());
        // The 300 px wide image is expected to be scaled down to 240 px.
        assertEquals(240, shown.getBitmap().getWidth());
    }

    private static String text(TopActivity top, int id) {
        return ((EditText) top.findViewById(id)).getText().toString();
    }

    /**
     * Returns the stored email, or empty when there is none; the key comes from a string resource.
     */
    private static String email() {
        return prefs().getString(RuntimeEnvironment.getApplication().getString(R.string.email), "");
    }

    private static String hash() {
        return prefs().getString(RuntimeEnvironment.getApplication().getString(R.string.hashedPassword), "");
    }
}
