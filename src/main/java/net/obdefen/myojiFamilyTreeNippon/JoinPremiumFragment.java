/*
 * Shows the bundled premium page and turns taps on plan links into Play purchases. A URL
 * containing a plan id followed by .htm starts a purchase; other file: links stay in the view and
 * the rest open outside. Buying requires a stored email and hashed password; without them the user
 * is offered login or registration. The BillingManager created in onCreate reports owned
 * purchases, and each one is acknowledged. The first plan purchase marks the shared Application
 * object as premium and posts the purchase to the server, which shows a thank-you dialog unless
 * the reply is empty or the failure JSON.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obdefen.util.billing.BillingManager;

/**
 * プレミアム会員登録。案内ページ(アプリ内)のプランのリンクから購入する。
 */
public class JoinPremiumFragment extends Fragment {

    /**
     * Created in onCreate and ended in onDestroy. Constructing it starts the Play connection,
     * after which already owned purchases reach UpdateListener without any user action.
     */
    private BillingManager mBillingManager;

    /**
     * These ids are matched in link URLs and count as premium products in UpdateListener. Only
     * SKU_PREMIUM_3YEAR is bought as a one-time in-app product.
     */
    static final String[] SKUS = {TemplateActivity.SKU_PREMIUM_MONTH, TemplateActivity.SKU_PREMIUM_YEAR, TemplateActivity.SKU_PREMIUM_3YEAR};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBillingManager = new BillingManager(getActivity(), new UpdateListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_page, container, false);
        WebView webView = (WebView) view.findViewById(R.id.pageWebView);
        webView.loadUrl("file:///android_asset/html/joinPremium.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Plans are checked before the file: test, so a bundled link whose URL contains a
                // plan id plus .htm starts a purchase instead of loading. The first matching id in
                // SKUS order wins.
                for (String sku : SKUS) {
                    if (url.contains(sku + ".htm")) {
                        purchase(sku);
                        // true keeps the WebView from loading the plan link.
                        return true;
                    }
                }
                if (url.startsWith("file:")) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                return true;
            }
        });
        return view;
    }

    /**
     * An empty or missing value for either the email key or the hashedPassword key shows the
     * dialog and returns without buying. Both non-cancel buttons share NoLoginListener, which
     * tells them apart by the button id it receives.
     */
    void purchase(String sku) {
        SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        if (prefs.getString(getText(R.string.email).toString(), "").length() == 0
                || prefs.getString(getText(R.string.hashedPassword).toString(), "").length() == 0) {
            // 認証情報がない場合、ログインまたは基本情報設定へ
            new AlertDialog.Builder(getActivity())
                    .setTitle("プレミアム会員")
                    .setMessage("プレミアム会員にご登録いただくには、基本情報設定が必要です。\n設定済みの方は「ログイン画面へ」からログインをお願いします。はじめての方は「新規登録」からお願いします。")
                    .setPositiveButton("ログイン画面へ", new NoLoginListener())
                    .setNeutralButton("新規登録", new NoLoginListener())
                    .setNegativeButton("キャンセル", null)
                    .show();
            return;
        }
        // 3年プランは買い切り、それ以外は定期購入
        mBillingManager.initiatePurchaseFlow(sku,
                sku.equals(TemplateActivity.SKU_PREMIUM_3YEAR) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The screen is logged under the class's simple name, the same way as on the other
            // screens.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("プレミアム会員登録");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Ends the Play connection that this fragment's manager opened.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * BUTTON_POSITIVE opens the login settings screen. Any other button opens registration with
     * isPremium set to true; here that can only be the neutral button, because the negative button
     * has no listener. Both replace the container and go on the back stack, so Back returns to the
     * plan page.
     */
    public class NoLoginListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                transaction.replace(R.id.container, new PreferenceFragment(), "PreferenceFragment");
            } else {
                UserRegistFragment fragment = new UserRegistFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPremium", true);
                fragment.setArguments(bundle);
                transaction.replace(R.id.container, fragment, "UserRegistFragment");
            }
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Only PURCHASED items arrive here, both those owned when the connection opens and those from
     * a finished purchase flow.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Each reported purchase is acknowledged first, including purchases of other products
            // and purchases already recorded, before the plan and premium checks.
            for (Purchase purchase : purchases) {
                mBillingManager.acknowledgePurchase(purchase.getPurchaseToken());
                MyojiFamilyTreeNipponApplication application = (MyojiFamilyTreeNipponApplication) getActivity().getApplication();
                // Skips products outside SKUS and any purchase seen while the app-wide flag is
                // already "1". With two plan purchases in one list, only the first is posted to
                // the server.
                if (!Arrays.asList(SKUS).contains(purchase.getSku()) || application.isPremium.equals("1")) {
                    continue;
                }
                // The flag is set before the request is sent, so it stays "1" for this process
                // whatever the server replies.
                application.isPremium = "1";

                // Credentials come from the same preference keys that purchase checks; if they are
                // absent, empty strings are sent.
                SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("email", prefs.getString(getText(R.string.email).toString(), "")));
                params.add(new BasicNameValuePair("hashedPassword", prefs.getString(getText(R.string.hashedPassword).toString(), "")));
                params.add(new BasicNameValuePair("orderId", purchase.getOrderId()));
                params.add(new BasicNameValuePair("productId", purchase.getSku()));
                params.add(new BasicNameValuePair("purchaseTime", Long.toString(purchase.getPurchaseTime())));
                params.add(new BasicNameValuePair("signedData", purchase.getOriginalJson()));
                params.add(new BasicNameValuePair("signature", purchase.getSignature()));
                // Built from the https and serverUrl string resources plus a fixed path. This
                // value and params are final so the background task can read them.
                final String url = getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/purchaseFamilyTreeNipponGooglePlay.htm";

                // 購入を記録する
                new AsyncTask<Void, Void, Void>() {
                    // Stays empty if the request throws, and onPostExecute treats an empty result
                    // as failure.
                    String result = "";

                    @Override
                    protected Void doInBackground(Void... none) {
                        // Runs on the thread pool executor off the main thread; the body is read
                        // whatever the HTTP status code.
                        try {
                            HttpPost request = new HttpPost(url);
                            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            HttpResponse response = new DefaultHttpClient().execute(request);
                            result = EntityUtils.toString(response.getEntity(), "UTF-8");
                        } catch (Exception e) {
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void none) {
                        // Success means a non-empty body that is not exactly {"result":"fail"}.
                        // isAdded skips the dialog if the fragment has left its activity while the
                        // request ran.
                        if (result != null && result.length() != 0 && !result.equals("{\"result\":\"fail\"}") && isAdded()) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("登録完了")
                                    .setMessage("ご購入ありがとうございました。プレミアム会員の機能がご利用いただけます。")
                                    .setNeutralButton("OK", null)
                                    .show();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
