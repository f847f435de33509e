/*
 * Activity that shows one bundled HTML page in a WebView under a fixed action-bar title. It keeps
 * file: links inside the view and sends every other link to an outside app via ACTION_VIEW in a
 * new task.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 巻物家系図のご案内(アプリ内のページ)を表示する。
 */
public class FamilyTreeRollActivity extends TemplateActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);
        getSupportActionBar().setTitle("巻物家系図");

        WebView webView = findViewById(R.id.pageWebView);
        webView.loadUrl("file:///android_asset/html/familyTreeRoll.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // アプリ内のページはそのまま、それ以外は外部ブラウザで表示
                if (url.startsWith("file:")) {
                    // false lets the WebView follow the file: link itself; true below marks the
                    // URL as handled after the intent has started.
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                return true;
            }
        });
    }
}
