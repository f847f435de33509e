/*
 * Hosts a fragment named by class in the launching intent, above a fixed WebView strip and a
 * banner ad. On a fresh start onCreate builds the fragment by reflection and gives it the intent's
 * String, Integer and Boolean extras as arguments. onResume adds it to the container and onPause
 * clears the field, so each instance is added once. A missing or unloadable class name sends the
 * user to TopActivity instead. The ad view is rebuilt in code and is paused, resumed and destroyed
 * along with the activity.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Set;

/**
 * intentのextrasで指定されたfragmentを表示する画面。
 */
public class SetFragmentActivity extends TemplateActivity {
    /**
     * Stays null after a restore from a non-empty saved state, so onResume then adds nothing.
     */
    Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.top_activity);

        if ((savedInstanceState == null) ||
            savedInstanceState.isEmpty()) {
            if ((getIntent().getExtras() == null) ||(getIntent().getExtras().getString("fragment") == null) ) {
                // topに遷移。
                Intent intent = new Intent(this, TopActivity.class);
                startActivity(intent);
                finish();
                // The return skips the WebView and ad setup below for this finishing activity.
                return;
            } else {
                // fragmentにbundleを詰める
                try {
                    Class clazz = Class.forName(getIntent().getExtras().getString("fragment"));
                    if (clazz != null) {
                        // Needs a public no-argument constructor. A missing class, a failing
                        // constructor or a class that is not a Fragment throws into the catch
                        // below, which goes to TopActivity.
                        fragment = (Fragment) clazz.newInstance();
                        Set<String> keys = getIntent().getExtras().keySet();
                        Bundle bundle = new Bundle();
                        // Values of other types are dropped, and the "fragment" key is a String,
                        // so it is copied too. Example: {fragment=..., toUserId=42,
                        // threadCreate=true} yields arguments with all three keys.
                        for (String key : keys){
                            Object value = getIntent().getExtras().get(key);
                            if (value instanceof String) {
                                bundle.putString(key, (String)value);
                            } else if (value instanceof Integer) {
                                bundle.putInt(key, (Integer)value);
                            } else  if (value instanceof Boolean) {
                                bundle.putBoolean(key, (Boolean) value);
                            }
                        }
                        fragment.setArguments(bundle);
                    }
                } catch (Exception e) {
                    //異常時はtopに遷移。
                    e.printStackTrace();
                    Intent intent = new Intent(this, TopActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        }

        WebView apps = findViewById(R.id.appsWebView);
        apps.loadUrl("file:///android_asset/html/app/apps.html");
        apps.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every tapped link opens in another app, and returning true stops the WebView
                // from loading it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                return true;
            }
        });

        apps.setVerticalScrollBarEnabled(false);
        apps.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Move, up and cancel events get the Y of the last down event, so only sideways
                // drags reach the page: a down at y=120 followed by a move to y=180 arrives as
                // y=120. Returning false still hands the event to the WebView.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                        event.setLocation(event.getX(), m_downY);
                        break;
                }
                return false;
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The layout's ad view is replaced in the same parent by one built here, so the size from
        // getAdSize is set before loadAd.
        ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
        parentViewGroup.removeView(adView);
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        parentViewGroup.addView(adView);
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause(){
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // Cleared so the next onResume does not add the same fragment again.
        this.fragment = null;
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private AdView adView;

    float m_downY;

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            // Premium users get the ad hidden, though it is still resumed.
            if (((MyojiFamilyTreeNipponApplication) getApplication()).isPremium.equals("1")) {
                adView.setVisibility(View.GONE);
            }
            adView.resume();
        }
        if (this.fragment != null) {
            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.add(R.id.container, this.fragment, this.fragment.getClass().getSimpleName()).commit();
        }
    }
}
