/*
 * Shows the family-tree SNS in a WebView and sells the super premium subscription through
 * BillingManager. The page loaded depends on the toUserId and threadCreate arguments and on the
 * application's isSuperPremium flag, and server pages get the stored email and hashed password in
 * the query. shouldOverrideUrlLoading routes link taps: the purchase link starts the billing flow,
 * or a login prompt when no credentials are stored. Server links stay in the WebView, help opens
 * another fragment, and the rest go to an external app. A finished purchase sets the flag, posts
 * the purchase to the server on a background task and shows a dialog that leads to TopFragment.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.obdefen.util.billing.BillingManager;

public class SnsFragment extends Fragment {
    /**
     * Fragmentに結びつけるActivityとインターフェースをつなぐ。
     */
    private OnFragmentInteractionListener mListener;

    private static final String ARG_TO_USER_ID = "toUserId";
    private static final String ARG_THREAD_CREATE = "threadCreate";

    /**
     * Set to true by onBillingClientSetupFinished once the billing client reports that its setup
     * is done.
     */
    boolean isBillingManagerActive = false;

    /**
     * Created in onCreate with mUpdateListener, which receives the setup and purchase callbacks.
     * shouldOverrideUrlLoading uses it to start the purchase.
     */
    private BillingManager mBillingManager;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    private UpdateListener mUpdateListener;

    // 課金してくれたときのイベント (Billing)
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            isBillingManagerActive = true;
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Each purchase is checked by SKU. Only SKU_PREMIUM_SUPER_MONTH is handled, and only
            // while isSuperPremium is "0". The flag is set to "1" before the server call, so a
            // repeated update in this process does not post the purchase again.
            for (Purchase purchase : purchases) {
                switch (purchase.getSku()) {
                    case SKU_PREMIUM_SUPER_MONTH:
                        if (((MyojiFamilyTreeNipponApplication) getActivity().getApplication()).isSuperPremium.equals("0")) {
                            // bought the premium
                            ((MyojiFamilyTreeNipponApplication) getActivity().getApplication()).isSuperPremium = "1";

                            // Credentials default to the empty string when not stored. They and
                            // the purchase fields below are captured in final locals that the
                            // background task reads.
                            SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
                            final String email = prefs.getString(getText(R.string.email).toString(), "");
                            final String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");

                            final String orderId = purchase.getOrderId();
                            final String productId = purchase.getSku();
                            final long purchaseTime = purchase.getPurchaseTime();
                            final String signedData = purchase.getOriginalJson();
                            final String signature = purchase.getSignature();

                            // スーパープレミアム会員に登録。
                            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                                // Starts empty, and is assigned only once a response body is read.
                                String result = "";
                                @Override
                                protected void onPreExecute() {
                                }

                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        // The endpoint is the https prefix string, plus the
                                        // serverUrl string, plus a fixed path.
                                        String apiUrl = getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/purchaseFamilyTreeNipponGooglePlay.htm";
                                        HttpClient httpClient = new DefaultHttpClient();
                                        HttpPost post = new HttpPost(apiUrl);
                                        List<NameValuePair> postForms = new ArrayList<>();
                                        postForms.add(new BasicNameValuePair("email", email));
                                        postForms.add(new BasicNameValuePair("hashedPassword", hashedPassword));
                                        postForms.add(new BasicNameValuePair("orderId", orderId));
                                        postForms.add(new BasicNameValuePair("productId", productId));
                                        postForms.add(new BasicNameValuePair("purchaseTime", Long.toString(purchaseTime)));
                                        postForms.add(new BasicNameValuePair("signedData", signedData));
                                        postForms.add(new BasicNameValuePair("signature", signature));
                                        try {
                                            // Fields are sent as a UTF-8 form body. If the
                                            // encoding is rejected, the POST goes out with no
                                            // body.
                                            post.setEntity(new UrlEncodedFormEntity(postForms, "UTF-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        // Runs on the executor thread rather than the main thread,
                                        // as Android requires for network calls.
                                        HttpResponse res = httpClient.execute(post);
                                        result = EntityUtils.toString(res.getEntity(), "UTF-8");
                                    } catch (Exception e) {
                                    }
                                    // An exception anywhere in the request leaves result empty, so
                                    // onPostExecute shows no dialog.
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void param) {
                                    // The dialog appears only for a non-empty body that is not
                                    // exactly {"result":"fail"}. Any other non-empty body counts
                                    // as a completed registration.
                                    if ((result != null) && (result.length() != 0)) {
                                        if (!result.equals("{\"result\":\"fail\"}")) {
                                            // The OK button is the neutral one, which is the only
                                            // button CompletedListener acts on; it leads to
                                            // TopFragment.
                                            SnsFragment.CompletedListener completedListener = new SnsFragment.CompletedListener();
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("登録完了")
                                                    .setMessage("ご購入ありがとうございました。アプリのトップページから再度「スーパープレミアム」をお選びいただくと、ご利用できます。\n" +
                                                            "スーパープレミアム会員の機能がすぐにご利用いただけない場合、一度アプリを再起動してみてください。")
                                                    .setNeutralButton("OK", completedListener)
                                                    .show();
                                        }
                                    }
                                }
                            };
                            // The thread-pool executor lets this task run alongside other
                            // AsyncTasks instead of waiting on the default serial executor.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }
    }

    private static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";

    /**
     * 有料プランのID Google版
     */
    static final String SKU_PREMIUM_SUPER_MONTH = "00204";

    /**
     * 相手のユーザID。
     */
    int toUserId = 0;
    /**
     * スレッドを作成するか。
     */
    boolean threadCreate = false;

    /**
     * SetFragmentActivity builds fragments with Class.newInstance, which needs this public
     * no-argument constructor.
     */
    public SnsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave toUserId at 0 and threadCreate false. Together with the premium
        // flag, these select the thread list or the bundled superPremium.html page in
        // onCreateView.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_TO_USER_ID)) {
                toUserId = getArguments().getInt(ARG_TO_USER_ID);
            }
            if (getArguments().containsKey(ARG_THREAD_CREATE)) {
                threadCreate = getArguments().getBoolean(ARG_THREAD_CREATE);
            }
        }
        mUpdateListener = new UpdateListener();
        // One BillingManager is made for each fragment instance, bound to the hosting activity.
        // Its callbacks arrive on mUpdateListener.
        mBillingManager = new BillingManager(getActivity(), mUpdateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.super_premium, container, false);

        SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

        WebView userRegistWebView = (WebView) rootView.findViewById(R.id.userRegistWebView);
        // JavaScript is enabled for the loaded pages, and scripts may open windows without a user
        // gesture.
        userRegistWebView.getSettings().setJavaScriptEnabled(true);
        userRegistWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Branches are tried in order. A user ID with threadCreate opens the message-create page.
        // A user ID alone opens the message list with the current premium flag. No user ID and a
        // flag of "0" shows the bundled superPremium.html. Any other flag loads the thread list
        // with superPremium=1. Example: toUserId=42 with threadCreate=false gives
        // messageList.htm?...&toUserId=42&superPremium=<flag>.
        if ((toUserId != 0) && (threadCreate)) {
            final String email = prefs.getString(getText(R.string.email).toString(), "");
            final String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
            userRegistWebView.loadUrl(getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/familyTreeSns/messageCreate.htm?email=" + Uri.encode(email) +
                    "&hashedPassword=" + hashedPassword + "&toUserId=" + toUserId);
        } else if (toUserId != 0) {
            final String email = prefs.getString(getText(R.string.email).toString(), "");
            final String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
            userRegistWebView.loadUrl(getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/familyTreeSns/messageList.htm?email=" + Uri.encode(email) +
                    "&hashedPassword=" + hashedPassword + "&toUserId=" + toUserId + "&superPremium=" + ((MyojiFamilyTreeNipponApplication) getActivity().getApplication()).isSuperPremium);
        } else if (((MyojiFamilyTreeNipponApplication) getActivity().getApplication()).isSuperPremium.equals("0")) {
            userRegistWebView.loadUrl("file:///android_asset/html/superPremium.html");
        } else {
            final String email = prefs.getString(getText(R.string.email).toString(), "");
            final String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
            userRegistWebView.loadUrl(getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/familyTreeSns/snsThreadList.htm?email=" + Uri.encode(email) +
                    "&hashedPassword=" + hashedPassword + "&superPremium=" + "1");
        }

        userRegistWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The activity's indeterminate progress indicator shows from page start until
                // onPageFinished hides it.
                getActivity().setProgressBarIndeterminateVisibility(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                getActivity().setProgressBarIndeterminateVisibility(false);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Checked first, so any URL containing "00204.htm", even one under mapp/, starts
                // the purchase. Without both a stored email and a hashed password, a dialog offers
                // login (PreferenceFragment) or new registration (UserRegistFragment), and cancel
                // does nothing. Returning true keeps the WebView on the current page.
                if (url.contains("00204.htm")) {
                    SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
                    String email = prefs.getString(getText(R.string.email).toString(), "");
                    String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
                    if ((email.length() == 0) || (hashedPassword.length() == 0)) {
                        //アラートを出してリスナーを呼ぶ。
                        new AlertDialog.Builder(getActivity())
                                .setTitle("スーパープレミアム会員")
                                .setMessage("スーパープレミアム会員にご登録いただくには、基本情報設定が必要です。\n" +
                                        "設定済みの方は「ログイン画面へ」からログインをお願いします。はじめての方は「基本情報設定」からお願いします。")
                                .setPositiveButton("ログイン画面へ", new NoLoginListener())
                                .setNeutralButton("新規登録", new NoLoginListener())
                                .setNegativeButton("キャンセル", null)
                                .show();
                        return true;
                    }
                    // Starts the subscription flow for the same SKU. The outcome arrives later in
                    // UpdateListener.onPurchasesUpdated, not here.
                    mBillingManager.initiatePurchaseFlow(SKU_PREMIUM_SUPER_MONTH, BillingClient.SkuType.SUBS);
                    return true;
                }
                // view表示上の動作を変更。(URLを開いてもオリジナルアプリ上のブラウザで表示)
                if (url.contains("mapp/")) {
                    // Server pages under mapp/ are loaded in this WebView. Returning true cancels
                    // the original navigation, since the load was issued here.
                    view.loadUrl(url);
                    return true;
                } else if (url.endsWith("superPremium.html")) {
                    // Returning false lets the WebView also carry on with the requested URL after
                    // this load of the bundled page.
                    view.loadUrl("file:///android_asset/html/superPremium.html");
                    return false;
                } else if (url.contains("howToUse.html")) {
                    // Replaces this fragment in the container with the how-to page, passing name
                    // "sns", and puts it on the back stack so Back returns here. Returning false
                    // lets the WebView load the URL as well.
                    FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                    FamilyTreeHowToCreateFragment fragment = new FamilyTreeHowToCreateFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("name", "sns");
                    fragment.setArguments(bundle);
                    fragTransaction.replace(R.id.container, fragment, "HowToUseFragment");
                    fragTransaction.addToBackStack(null);
                    fragTransaction.commit();
                    return false;
                }
                // view表示上の動作を変更。(URLを開いた時に外部ブラウザで表示)
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Any other link opens in an external app through ACTION_VIEW, and the flags start
                // that app in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                return true;

            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Reports this screen to Analytics under the simple class name. A failure is only
            // logged, so it cannot stop the fragment from starting.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A null action bar, or a host that is not an AppCompatActivity, throws here; the
            // exception is caught and the title stays unchanged.
            ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            mActionBar.setTitle("家系図SNS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ログインしていない場合、ログイン画面または新規登録画面へ遷移させる。
     **/
    public class NoLoginListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A transaction is begun for every click, but it is committed only for the positive
            // (login) and neutral (new registration) buttons.
            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    PreferenceFragment preferenceFragment = new PreferenceFragment();
                    fragTransaction.replace(R.id.container, preferenceFragment, "PreferenceFragment");
                    fragTransaction.addToBackStack(null);
                    fragTransaction.commit();
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                    UserRegistFragment userRegistFragment = new UserRegistFragment();
                    fragTransaction.replace(R.id.container, userRegistFragment, "UserRegistSelectFragment");
                    fragTransaction.addToBackStack(null);
                    fragTransaction.commit();
                    break;
            }
        }
    }

    /**
     * 登録完了後、トップ画面へ遷移させる。
     **/
    public class CompletedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the neutral button, the dialog's OK, navigates. TopFragment replaces the
            // container, and Back returns here.
            if (which == AlertDialog.BUTTON_NEUTRAL) {
                FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                TopFragment topFragment = new TopFragment();
                fragTransaction.replace(R.id.container, topFragment, "TopFragment");
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fragmentに結びつけるActivityとインターフェースをつなぐ。
     * このインターフェースを実装したアクティビティは呼び出し可能。
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
