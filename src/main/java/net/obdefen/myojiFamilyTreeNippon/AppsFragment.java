/*
 * Shows a bundled HTML page in a WebView inside a fragment. Links to other file: pages load in the
 * same view, and any other link goes to an outside app through an ACTION_VIEW intent. The page and
 * the action-bar title are package-visible fields that subclasses overwrite in their constructors;
 * onCreateView reads page and onActivityCreated reads title. onStart reports the screen to
 * Firebase Analytics under the runtime class's simple name, so each subclass is logged under its
 * own name.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.content.Intent;
import android.net.Uri;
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
 * おすすめアプリの一覧(アプリ内のページ)を表示する。
 */
public class AppsFragment extends Fragment {
    /**
     * Subclass constructors assign this before the framework calls onCreateView, so the subclass
     * value is the one loaded.
     */
    String page = "file:///android_asset/html/app/apps.html";
    String title = "アプリ";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_page, container, false);
        WebView webView = view.findViewById(R.id.pageWebView);
        webView.loadUrl(page);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // アプリ内のページはそのまま、それ以外は外部ブラウザで表示
                if (url.startsWith("file:")) {
                    // Returning false lets the WebView load the file: URL itself.
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK together with MULTIPLE_TASK starts the viewer in a new task instead of
                // stacking it on this activity's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                // Returning true tells the WebView the URL is handled, so the current page stays
                // shown.
                return true;
            }
        });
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
        // A host that is not an AppCompatActivity, or that has no support action bar, throws here;
        // the error is printed and the title stays unchanged.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
