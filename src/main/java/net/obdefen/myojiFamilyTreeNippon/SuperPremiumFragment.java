/*
 * Presents the super premium screen in a WebView and starts a subscription purchase from it. Users
 * whose isSuperPremium flag is "0" see a bundled HTML page; anyone else sees a server page opened
 * with their stored credentials. shouldOverrideUrlLoading sends each tapped link to the purchase
 * flow, a login dialog, a help fragment, the WebView itself or an external app. BillingManager,
 * created in onCreate, reports purchases to UpdateListener. The listener acknowledges each
 * purchase, sets isSuperPremium on the application object and posts the purchase data to the
 * server in the background. It then shows a completion dialog whose OK button opens TopFragment.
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

public class SuperPremiumFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    /************************************
     *         IAB
     ************************************/
    private BillingManager mBillingManager;
    private UpdateListener mUpdateListener;
    private static final String BILLING_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvM8Ks9vbex5+H+FMzPjtSVE/xtk8GcMJ9Lh3IWzoMF0Yuix4mniWNQoKvEWqwDj+B5zqd9bkGmVX9LWEOl+wDpjDjjw3iZnUWkwdXxbu98FnT37yijAmROHGlPKMRA6ahvQ2Y3HlJdZIVaRUX1dfcVq31TwCse3Pa2/Hhm3HF1E8wRo0XGkjsBOfBM4LtKxBaxboq3dKHWlt9nfGj+TqQOT1D7pWzJ8YaXQ3D4xgj1XM+h2og09dp/0YTuxhq3fArsX2muylwJFuhMPNQtIJRNfYdPc1ENM3KtRktd1TO/23tzRcQW7eHbf9cdn/w5+hg7maZb78grC4XXVNfKdocQIDAQAB";
    /**
     * This SKU is passed to initiatePurchaseFlow and compared against in onPurchasesUpdated. The
     * purchase link check in shouldOverrideUrlLoading matches the same text as a literal page
     * name.
     */
    static final String SKU_PREMIUM_SUPER_MONTH = "00204";

    static final int RC_REQUEST = 10001;
    /**
     * Becomes true once the billing client reports that setup has finished, through
     * UpdateListener.
     */
    boolean isBillingManagerActive = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }

        /************************************
         *         IAB
         ************************************/
        mUpdateListener = new UpdateListener();
        // BillingManager receives the hosting activity and this listener; purchase results arrive
        // later through mUpdateListener callbacks.
        mBillingManager = new BillingManager(getActivity(), mUpdateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.super_premium, container, false);

        //Prefsから認証情報の取得
        SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

        final WebView webView = (WebView)view.findViewById(R.id.userRegistWebView);
        // JavaScriptを使用する
        webView.getSettings().setJavaScriptEnabled(true);
        // windowを許可する
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Only the exact value "0" shows the bundled sales page. Any other value, such as "1",
        // loads the server search page with the email and hashed password appended as query
        // parameters.
        if(((MyojiFamilyTreeNipponApplication)getActivity().getApplication()).isSuperPremium.equals("0")) {

            webView.loadUrl("file:///android_asset/html/superPremium.html");

        }else{
            String email = prefs.getString(getText(R.string.email).toString(), "");
            String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
            webView.loadUrl(getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/referenceSearch.htm?email="+email+"&hashedPassword="+hashedPassword);
        }

        webView.setWebViewClient(new WebViewClient() {
            // onPageStarted and onPageFinished together switch the activity's indeterminate
            // progress indicator on and off around each page load.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //ぐるぐる回す方法
                getActivity().setProgressBarIndeterminateVisibility(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //ぐるぐる回す方法
                getActivity().setProgressBarIndeterminateVisibility(false);

            }

            // The checks run in order, so a link containing the purchase page name starts billing
            // even when it also contains the server address. Returning true stops the WebView from
            // loading the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //urlの内容で処理を分岐させる
                if(url.contains("00204.htm")) {
                    //Prefsから認証情報の取得
                    SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
                    //ここで認証チェックを行う
                    String email = prefs.getString(getText(R.string.email).toString(), "");
                    // If either value is empty, the user counts as not logged in. The dialog then
                    // offers login (PreferenceFragment) or registration (UserRegistFragment)
                    // through NoLoginListener, and the WebView stays on its current page.
                    String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
                    //Prefsに認証情報がない場合、ログインフラグメントに遷移させる
                    if (email.length() == 0 || hashedPassword.length() == 0) {
                        //AlertDialog
                        new android.app.AlertDialog.Builder(getActivity())
                                .setTitle("スーパープレミアム会員")
                                .setMessage("スーパープレミアム会員にご登録いただくには、基本情報設定が必要です。\n設定済みの方は「ログイン画面へ」からログインをお願いします。はじめての方は「基本情報設定」からお願いします。")
                                .setPositiveButton("ログイン画面へ", new NoLoginListener())
                                .setNeutralButton("新規登録", new NoLoginListener())
                                .setNegativeButton("キャンセル",null)
                                .show();
                        return true;
                    } else {

                        // Starts the subscription purchase as a SUBS type. The outcome is
                        // delivered later to UpdateListener.onPurchasesUpdated, not returned here.
                        mBillingManager.initiatePurchaseFlow(SKU_PREMIUM_SUPER_MONTH,
                                BillingClient.SkuType.SUBS);

                        return true;

                    }
                }else if(url.contains(getText(R.string.serverUrl))){
                    // Links to the app's own server are loaded into this same WebView.
                    view.loadUrl(url);
                    return false;

                }else if(url.contains("howToUse.html")){
                    //Fragmentを起動させる
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // The name argument tells the help fragment that it was opened from
                    // referenceSearch. Adding it to the back stack lets Back return to this
                    // screen.
                    Fragment fragment = new FamilyTreeHowToCreateFragment();
                    //bundle
                    Bundle bundle = new Bundle();
                    bundle.putString("name","referenceSearch");
                    fragment.setArguments(bundle);
                    //指定したレイアウトのidを第一引数に、表示したいFragmentのインスタンスを第二引数に入れる。
                    // トランザクションを追加する。
                    ft.replace(R.id.container, fragment, "HowToUseFragment");
                    ft.addToBackStack(null);
                    // コミットして反映させる
                    ft.commit();
                    return false;

                }else{
                    // Any other link opens in an external app through ACTION_VIEW; NEW_TASK
                    // together with MULTIPLE_TASK starts that app in a separate task.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(i);

                    return true;
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onStart() {
        super.onStart();

        try {
            // Reports this screen to Firebase Analytics under the class's simple name. Any failure
            // is only printed, so the fragment still starts.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            //getActionBarをつかうAppCompatActivityの形
            ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
            // The cast requires the host to be an AppCompatActivity with a support action bar. A
            // failed cast or a missing bar is caught and printed, and the title stays unchanged.
            ab.setTitle("スーパープレミアム会員登録");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public class NoLoginListener implements DialogInterface.OnClickListener {

        public NoLoginListener() {
            super();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A transaction is begun for every button, but only the positive and neutral buttons
            // commit one; cancel leaves it uncommitted.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            switch (which){
                // ログイン画面へ
                case DialogInterface.BUTTON_POSITIVE:
                    //fragment遷移
                    //戻るに対応させる。
                    transaction.replace(R.id.container, new PreferenceFragment(), "PreferenceFragment");
                    // Adding to the back stack lets Back return here from the login or
                    // registration screen.
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
                //新規登録
                case DialogInterface.BUTTON_NEUTRAL:
                    transaction.replace(R.id.container, new UserRegistFragment(), "UserRegistSelectFragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
                //キャンセル
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default :
            }
        }
    }

    /************************************
     *         IAB
     ************************************/
    private class UpdateListener implements BillingManager.BillingUpdatesListener{

        @Override
        public void onBillingClientSetupFinished(){
            isBillingManagerActive = true;
        }

        /**
         * Every reported purchase is acknowledged first, whatever its SKU and whatever the current
         * flag value.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases){
            //購入イベントでかつスーパープレミアムユーザーではない場合に実行する。

            for (Purchase purchase:purchases){
                //購入の承認
                mBillingManager.acknowledgePurchase(purchase.getPurchaseToken());

                //スーパープレミアム購入時にisSuperPremiumの更新
                if(((MyojiFamilyTreeNipponApplication)getActivity().getApplication()).isSuperPremium.equals("0")){
                    // The server call and the dialog happen only when the flag is still "0" and
                    // the SKU matches. A second report after the flag has become "1" therefore
                    // posts nothing and shows nothing.
                    if(purchase.getSku().equals(SKU_PREMIUM_SUPER_MONTH)) {
                        ((MyojiFamilyTreeNipponApplication) getActivity().getApplication()).isSuperPremium = "1";

                        //Prefsからログイン情報取得
                        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.prefs_name), getActivity().MODE_PRIVATE);

                        // Values are copied into final locals because the anonymous AsyncTask
                        // below reads them from its background thread.
                        final String email = prefs.getString(getText(R.string.email).toString(), "");
                        final String hashedPassword = prefs.getString(getText(R.string.hashedPassword) .toString(),"");

                        final String orderId = purchase.getOrderId();
                        final String productId = purchase.getSku();
                        final long purchaseTime = purchase.getPurchaseTime();
                        // The original JSON and its signature are passed on unchanged, so the
                        // server receives exactly what the billing library returned.
                        final String signedData = purchase.getOriginalJson();
                        final String signature = purchase.getSignature();

                        AsyncTask<Void, Void, Void> effectAsyncTask = new AsyncTask<Void, Void, Void>() {
                            String result = "";
                            @Override
                            protected void onPreExecute() {
                                // タスク実行前：UIスレッド

                            }

                            @Override
                            protected Void doInBackground(Void... none) {
                                // タスク処理：バックグラウンドスレッド
                                try {
                                    // Posts seven fields as a UTF-8 form body: email, hashed
                                    // password, order ID, product ID, purchase time in
                                    // milliseconds as decimal text, signed data and signature. Any
                                    // exception leaves result as the empty string.
                                    String uri = getText(R.string.https) + getText(R.string.serverUrl).toString() + "/mapp/purchaseFamilyTreeNipponGooglePlay.htm";

                                    HttpClient httpClient = new DefaultHttpClient();

                                    // createa request
                                    HttpPost request = new HttpPost(uri);
                                    List<NameValuePair> postParamsList = new ArrayList<NameValuePair>();
                                    postParamsList.add(new BasicNameValuePair("email", email));
                                    postParamsList.add(new BasicNameValuePair("hashedPassword", hashedPassword));
                                    postParamsList.add(new BasicNameValuePair("orderId", orderId));
                                    postParamsList.add(new BasicNameValuePair("productId", productId));
                                    postParamsList.add(new BasicNameValuePair("purchaseTime", Long.toString(purchaseTime)));
                                    postParamsList.add(new BasicNameValuePair("signedData", signedData));
                                    postParamsList.add(new BasicNameValuePair("signature", signature));
                                    try {
                                        // If the encoding were rejected, the request would still
                                        // be sent, but without a body.
                                        request.setEntity(new UrlEncodedFormEntity(postParamsList, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    HttpResponse Responsehttp = httpClient.execute(request);

                                    String entityString = EntityUtils.toString(Responsehttp.getEntity(), "UTF-8");
                                    result = entityString;
                                } catch (Exception e) {
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void none) {
                                // タスク実行後

                                if (result!=null && result.length() != 0 && !result.equals("{\"result\":\"fail\"}")) {
                                    CompletedListener listener = new CompletedListener();
                                    new android.app.AlertDialog.Builder(getActivity())
                                            .setTitle("登録完了")
                                            .setMessage("ご購入ありがとうございました。" +
                                                    "アプリのトップページから再度「スーパープレミアム」をお選びいただくと、ご利用できます。"

                                            )
                                            .setNeutralButton("OK",listener)
                                            // 処理の指定 OK ボタン
                                            .show();
                                }

                            }
                        };
                        // Each matching purchase starts its own task on the thread pool executor.
                        effectAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }

        @Override
        public void onConsumeFinished(String token, int result) {

        }
    }

    public class CompletedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            switch (which){
                // トップへ
                case DialogInterface.BUTTON_NEUTRAL:
                    // OK replaces the container with a new TopFragment and adds it to the back
                    // stack. The dialog offers only this neutral button, so the default branch
                    // does nothing.
                    transaction.replace(R.id.container, new TopFragment(), "TopFragment");
                    transaction.addToBackStack(null);transaction.commit();
                    break;
                default :
            }
        }
    }

}
