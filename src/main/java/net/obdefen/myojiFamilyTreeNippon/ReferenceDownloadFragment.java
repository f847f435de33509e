/*
 * Shows a page from the app's server in a WebView with JavaScript enabled, keeping all navigation
 * inside the same view. It sets its action-bar title and logs its analytics screen name like the
 * other screens.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * サーバーの資料ダウンロードページを表示する。戻る操作はTemplateActivity.onBackPressedが扱う。
 */
public class ReferenceDownloadFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reference_download, container, false);
        WebView webView = view.findViewById(R.id.referenceDownloadWebView);
        // JavaScript is turned on only for this server page; the bundled-page screens leave the
        // WebView default, which has it off.
        webView.getSettings().setJavaScriptEnabled(true);
        // ページ内のリンクもこのWebViewで表示
        webView.setWebViewClient(new WebViewClient());
        // The base is the https and serverUrl resources, the same base that login and purchase
        // requests use.
        webView.loadUrl(getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/referenceDownload.htm");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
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
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("資料ダウンロード");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
