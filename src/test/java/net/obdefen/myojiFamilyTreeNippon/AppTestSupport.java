package net.obdefen.myojiFamilyTreeNippon;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.obdefen.stubserver.StubServer;
import net.obdefen.util.string.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the job tests: the replacement server, waiting for the app's threads, accounts. */
final class AppTestSupport {
    static final String SERVER = "http://127.0.0.1:8765";

    private AppTestSupport() {
    }

    static void startServer() {
        StubServer.start(8765);
    }

    /** Runs the main looper (and its delayed posts) until the condition holds; the app works on its own threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the app at SplashActivity and returns the TopActivity it hands over to. */
    static TopActivity startAtTop() {
        // Android creates the manifest's providers when the app starts; Robolectric only on first use
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return top;
    }

    /** Starts the activity the given one asked for. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    /** The fragment shown in the activity's R.id.container (ones on the back stack are still found by tag). */
    static Fragment shownIn(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Registers an account on the server the way the app's registration does, and stores its credentials. */
    static String registerAccount(String myoji) {
        String email = UUID.randomUUID().toString().substring(0, 12) + "@users.example";
        String hash;
        try {
            hash = StringUtil.encryptionPassword("YOUR_DEFAULT_PASSWORD");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        get("/mapp/userRegist.htm?email=" + email + "&nickname=" + enc("テスト") + "&age=0&sex=0&job=99"
                + "&isIosPremium=true&question1=1&answer1=a&question2=1&answer2=b&question3=1&answer3=c");
        get("/familyTree/insertFamilyTreeSettingsMyoji.htm?myoji=" + enc(myoji) + "&email=" + email
                + "&hashedPassword=" + hash + "&horizontal=0");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.email), email)
                .putString(context.getString(R.string.hashedPassword), hash).commit();
        return email;
    }

    /** Test-only: records a purchase for the stored account on the server, as a real Play purchase would be. */
    static void recordPurchase(String productId) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        String body = "email=" + enc(prefs.getString(context.getString(R.string.email), ""))
                + "&hashedPassword=" + prefs.getString(context.getString(R.string.hashedPassword), "")
                + "&orderId=GPA." + UUID.randomUUID() + "&productId=" + productId
                + "&purchaseTime=" + System.currentTimeMillis() + "&signedData=%7B%7D&signature=test";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/mapp/purchaseFamilyTreeNipponGooglePlay.htm").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            c.getInputStream().readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Hands a URL to the WebView's client as a tapped link would; true when the client takes it over. */
    static boolean route(WebView view, String url) {
        return Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    static String lastUrl(WebView view) {
        return Shadows.shadowOf(view).getLastLoadedUrl();
    }

    /** The account's flags as the server reports them (isPremiumJSON) for the stored credentials. */
    static String serverFlags() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        return get("/mapp/isPremiumJSON.htm?email=" + enc(prefs.getString(context.getString(R.string.email), ""))
                + "&hashedPassword=" + prefs.getString(context.getString(R.string.hashedPassword), ""));
    }

    /** The showing AlertDialog with this title (the newest such), or null. */
    static AlertDialog shown(String title) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && title.equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle()))) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
    }

    /** The stored account's userId, as isPremiumJSON reports it. */
    static int userId() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            return new JSONObject(get("/mapp/isPremiumJSON.htm?email=" + enc(prefs().getString(context.getString(R.string.email), ""))
                    + "&hashedPassword=" + prefs().getString(context.getString(R.string.hashedPassword), ""))).getInt("userId");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a form (already URL-encoded) and returns the reply. */
    static String post(String path, String body) {
        return post(path, body, null);
    }

    /** Test setup: a form POST as the stored account, with the session cookie its isPremiumJSON sets. */
    static String postAsAccount(String path, String form) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            HttpURLConnection login = (HttpURLConnection) new URL(SERVER + "/mapp/isPremiumJSON.htm?email="
                    + enc(prefs().getString(context.getString(R.string.email), "")) + "&hashedPassword="
                    + prefs().getString(context.getString(R.string.hashedPassword), "")).openConnection();
            return post(path, form, login.getHeaderField("Set-Cookie").split(";")[0]);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String post(String path, String body, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setDoOutput(true);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the stored account's tree from Top's tile and waits until it is loaded. */
    static FamilyTreeActivity openTree() {
        TopActivity top = startAtTop();
        top.findViewById(R.id.topFamilyTreeLinearLayout).performClick();
        FamilyTreeActivity tree = next(top, FamilyTreeActivity.class);
        waitFor("tree loaded", () -> tree.getSupportActionBar().getTitle().toString().matches("家系図\\(\\d+人\\)")
                && (tree.drawingView != null || tree.dialog != null && tree.dialog.isShowing()));
        return tree;
    }

    /** Test setup: adds a public man to the stored account's default tree through the server; returns his id. */
    static int addPerson(String myoji, String namae, int birthYear) {
        return insertPerson("myojiKanji=" + enc(myoji) + "&namae=" + enc(namae) + "&sex=0&birthYear=" + birthYear);
    }

    /** Waits for a showing AlertDialog with this title and returns it. */
    static AlertDialog alertTitled(String title) {
        waitFor("dialog " + title, () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && title.equals(String.valueOf(Shadows.shadowOf((AlertDialog) latestDialog()).getTitle())));
        return (AlertDialog) latestDialog();
    }

    /** Waits for a showing list AlertDialog with this title, checks its items and returns it for clicking. */
    static ShadowAlertDialog listTitled(String title, String... items) {
        ShadowAlertDialog list = Shadows.shadowOf(alertTitled(title));
        String[] shown = new String[list.getItems().length];
        for (int i = 0; i < shown.length; i++) shown[i] = list.getItems()[i].toString();
        assertArrayEquals(items, shown);
        return list;
    }

    /** Test setup: adds a person to the stored account's tree (form fields as insertPerson.htm takes them); returns its id. */
    static int insertPerson(String form) {
        return Integer.parseInt(postAsAccount("/familyTree/insertPerson.htm", form).replaceAll("\\D", ""));
    }

    /** Waits for the MyDialogFragment with this title, presses a button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEUTRAL), returns its message. */
    static String answer(String title, int button) {
        AlertDialog dialog = alertTitled(title);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    /** A finger put down on the view and lifted again. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Adds a person (form fields of insertPerson.htm) to the stored account's tree on cell (x, y); returns its id. */
    static int addPerson(String form, int x, int y) {
        int id = insertPerson(form);
        postAsAccount("/familyTree/insertMultiplePersonPosition.htm", "json=" + enc("[{\"personId\":\"" + id + "\",\"x\":\"" + x + "\",\"y\":\"" + y + "\"}]"));
        return id;
    }

    /** The drawn card of the person with this id. */
    static PersonView personView(FamilyTreeActivity tree, int id) {
        ViewGroup frame = tree.findViewById(R.id.frameLayout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof PersonView && frame.getChildAt(i).getTag().equals("" + id)) return (PersonView) frame.getChildAt(i);
        }
        throw new AssertionError("person " + id + " not drawn");
    }

    /** The loaded data of the person with this id. */
    static Map person(FamilyTreeActivity tree, int id) {
        return personView(tree, id).personMap;
    }

    /** Touches the screen's bottom right corner, away from the open person menu, which closes it. */
    static void touchOutsideMenu(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, decor.getWidth() - 2, decor.getHeight() - 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, decor.getWidth() - 2, decor.getHeight() - 2, 0));
        ShadowLooper.idleMainLooper();
    }
}
