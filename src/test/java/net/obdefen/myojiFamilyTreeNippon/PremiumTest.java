/*
 * Checks the paid plans against the billing client's purchase callback. The tests reach the
 * `BillingManager` that a screen keeps in a private field and hand it purchase lists shaped as
 * Play reports them. They then check the application's isPremium and isSuperPremium flags and the
 * flags recorded on the stub server. Tapping a plan page's product link first ends in the unpaid
 * toast, and only a reported purchase turns a flag on. One test covers link routing on the sales
 * pages and the prompts shown to a user with no account; the last covers purchases reported when a
 * screen starts.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.UUID;

import net.obdefen.util.billing.BillingManager;
import net.obdefen.util.string.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    @Before
    public void server() {
        startServer();
    }

    /** Test-only: a purchase as Play reports it (purchaseState 0 purchased, 4 pending). */
    static Purchase purchase(String productId, int state) throws Exception {
        // Each call gets a fresh order id from a random UUID and the current time, so repeated
        // purchases of one product stay distinct; the token and signature are fixed strings.
        return new Purchase("{\"orderId\":\"GPA." + UUID.randomUUID() + "\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseToken\":\"t\",\"purchaseState\":" + state + "}", "sig");
    }

    static void billingReports(BillingManager billing, int responseCode, Purchase... purchases) {
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(responseCode).build(), Arrays.asList(purchases));
    }

    static BillingManager billingOf(Object owner, Class<?> type) throws Exception {
        // getDeclaredField only sees fields declared on the given class itself, so the caller
        // names the class that declares the field: the fragment's own class, or TemplateActivity
        // for the field the top activity inherits.
        Field field = type.getDeclaredField("mBillingManager");
        field.setAccessible(true);
        return (BillingManager) field.get(owner);
    }

    static void waitForUnpaidMessage() {
        waitFor("billing's unpaid message", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("購入できませんでした"));
        // Clearing the toast record keeps a later wait for the same text from matching this old
        // toast.
        ShadowToast.reset();
    }

    @Test
    public void premiumPlanStaysUnpaidUntilBillingReportsAPurchase() throws Exception {
        registerAccount("佐藤");
        TopActivity top = startAtTop();
        MyojiFamilyTreeNipponApplication app = (MyojiFamilyTreeNipponApplication) top.getApplication();
        top.findViewById(R.id.topPremiumLinearLayout).performClick();
        waitFor("premium page", () -> fragment(top, JoinPremiumFragment.class) != null);
        WebView page = top.findViewById(R.id.pageWebView);
        assertEquals("file:///android_asset/html/joinPremium.html", lastUrl(page));

        // The 00202 product link is taken by the app rather than loaded in the page, and with no
        // purchase reported the app shows the unpaid message.
        assertTrue(route(page, "file:///android_asset/html/00202.htm"));
        waitForUnpaidMessage();
        assertEquals("0", app.isPremium);
        // The server's copy of the flag also stays at 0 until a purchase is reported.
        assertTrue(serverFlags().contains("\"isPremium\":\"0\""));

        // A purchased 00202 (state 0) reported with OK turns the flag on, shows the 登録完了 alert and
        // records the purchase on the server.
        billingReports(billingOf(fragment(top, JoinPremiumFragment.class), JoinPremiumFragment.class),
                BillingClient.BillingResponseCode.OK, purchase("00202", 0));
        assertEquals("1", app.isPremium);
        alertTitled("登録完了");
        assertTrue(serverFlags().contains("\"isPremium\":\"1\""));
    }

    @Test
    public void superPremiumSalesPageThenReferenceSearch() throws Exception {
        String email = registerAccount("鈴木");
        TopActivity top = startAtTop();
        MyojiFamilyTreeNipponApplication app = (MyojiFamilyTreeNipponApplication) top.getApplication();
        top.findViewById(R.id.topReferenceSearchLinearLayout).performClick();
        waitFor("sales page", () -> fragment(top, SuperPremiumFragment.class) != null);
        WebView page = top.findViewById(R.id.userRegistWebView);
        assertEquals("file:///android_asset/html/superPremium.html", lastUrl(page));
        assertTrue(route(page, "file:///android_asset/html/00204.htm"));
        waitForUnpaidMessage();
        assertEquals("0", app.isSuperPremium);

        billingReports(billingOf(fragment(top, SuperPremiumFragment.class), SuperPremiumFragment.class),
                BillingClient.BillingResponseCode.OK, purchase("00204", 0));
        assertEquals("1", app.isSuperPremium);
        alertTitled("登録完了");
        assertTrue(serverFlags().contains("\"isSuperPremium\":\"1\""));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor("top", () -> fragment(top, TopFragment.class).isVisible());
        top.findViewById(R.id.topReferenceSearchLinearLayout).performClick();
        waitFor("reference search", () -> fragment(top, SuperPremiumFragment.class) != null
                && fragment(top, SuperPremiumFragment.class).isVisible());
        String url = lastUrl(top.findViewById(R.id.userRegistWebView));
        // The URL carries the account's email and the hashed password, and the stub server answers
        // that request with the search form.
        assertEquals(SERVER + "/mapp/referenceSearch.htm?email=" + email + "&hashedPassword="
                + StringUtil.encryptionPassword("YOUR_DEFAULT_PASSWORD"), url);
        assertTrue(get(url.substring(SERVER.length())).contains("<form action=\"/mapp/referenceSearch.htm\">"));
    }

    @Test
    public void salesPagesRoutingAndTheLoginPromptWithoutCredentials() {
        TopActivity top = startAtTop();
        top.findViewById(R.id.topReferenceSearchLinearLayout).performClick();
        waitFor("sales page", () -> fragment(top, SuperPremiumFragment.class) != null);
        WebView page = top.findViewById(R.id.userRegistWebView);
        String serverPage = SERVER + "/mapp/referenceSearch.htm?keyword=x";
        // Three routes are checked: a stub-server page loads in place, an outside https link goes
        // to another activity, and a product link without saved credentials asks the user to log
        // in or register.
        assertFalse(route(page, serverPage));
        assertEquals(serverPage, lastUrl(page));
        assertTrue(route(page, "https://www.example.com/shop"));
        assertEquals(Uri.parse("https://www.example.com/shop"), Shadows.shadowOf(top).getNextStartedActivity().getData());
        assertTrue(route(page, "file:///android_asset/html/00204.htm"));
        AlertDialog prompt = (AlertDialog) latestDialog();
        assertEquals("スーパープレミアム会員", Shadows.shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The how-to-use link shows FamilyTreeHowToCreateFragment under the HowToUseFragment tag;
        // back then returns to the sales page, and back again returns to top.
        route(page, "file:///android_asset/html/howToUse.html");
        waitFor("how to use", () -> top.getSupportFragmentManager().findFragmentByTag("HowToUseFragment")
                instanceof FamilyTreeHowToCreateFragment);

        top.onBackPressed();
        waitFor("sales page again", () -> fragment(top, SuperPremiumFragment.class).isVisible());
        top.onBackPressed();
        waitFor("top", () -> fragment(top, TopFragment.class).isVisible());
        top.findViewById(R.id.topPremiumLinearLayout).performClick();
        waitFor("premium page", () -> fragment(top, JoinPremiumFragment.class) != null);
        WebView premium = top.findViewById(R.id.pageWebView);
        assertTrue(route(premium, "file:///android_asset/html/00201.htm"));
        prompt = (AlertDialog) latestDialog();
        assertEquals("プレミアム会員", Shadows.shadowOf(prompt).getTitle().toString());
        // 新規登録 opens registration with isPremium set in its arguments, yet the plan flag stays 0
        // because nothing was bought.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 新規登録
        waitFor("registration", () -> fragment(top, UserRegistFragment.class) != null);
        assertTrue(fragment(top, UserRegistFragment.class).getArguments().getBoolean("isPremium"));
        assertEquals("0", ((MyojiFamilyTreeNipponApplication) top.getApplication()).isPremium);
    }

    @Test
    public void purchasesBillingReportsAtScreenStartSetFlagsAndAreRecorded() throws Exception {
        registerAccount("高橋");
        TopActivity top = startAtTop();
        MyojiFamilyTreeNipponApplication app = (MyojiFamilyTreeNipponApplication) top.getApplication();
        // The billing manager is set after the activity starts, so the test polls the inherited
        // field; reflection failures are rethrown as assertion errors because the lambda cannot
        // throw checked exceptions.
        waitFor("billing manager", () -> {
            try {
                return billingOf(top, TemplateActivity.class) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        BillingManager billing = billingOf(top, TemplateActivity.class);

        // None of these three reports turns a flag on: a BILLING_UNAVAILABLE response, a pending
        // purchase (state 4), and product 00203, which the trailing comment marks as one-time.
        billingReports(billing, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, purchase("00201", 0));
        billingReports(billing, BillingClient.BillingResponseCode.OK, purchase("00201", 4));
        billingReports(billing, BillingClient.BillingResponseCode.OK, purchase("00203", 0)); // one-time: the server knows when it ends
        assertEquals("0", app.isPremium);

        // A single report with 00202 and 00204 sets both flags at once; the server's record of
        // both is waited for rather than checked immediately.
        billingReports(billing, BillingClient.BillingResponseCode.OK, purchase("00202", 0), purchase("00204", 0));
        assertEquals("1", app.isPremium);
        assertEquals("1", app.isSuperPremium);
        waitFor("purchases recorded", () -> serverFlags().contains("\"isPremium\":\"1\",\"isSuperPremium\":\"1\""));
    }
}
