/*
 * Shows a help page bundled with the app in a WebView and turns link taps in that page into app
 * navigation: two registration pages open as in-app fragments, and other web links open in an
 * external browser. In onActivityCreated it saves the host action bar title and replaces it, and
 * in onDetach it puts the saved title back. An inquiry click handler asks for confirmation through
 * MyDialogFragment, which calls onMyDialogSucceeded on this fragment, and a confirmed answer opens
 * the contact page in a browser. The options menu adds a preferences entry that swaps the content
 * container.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.obdefen.util.widget.MyDialogFragment;

public class FamilyTreeHowToCreateFragment extends Fragment implements MyDialogFragment.Callback {
    /**
     * Holds "#" followed by the "name" argument when one is given, and the empty string otherwise.
     * onSaveInstanceState writes it back under the same key.
     */
    String name = "";
    /**
     * Holds the host's action bar title from before this fragment changed it, so that onDetach can
     * restore it. It stays "" if capturing the title failed.
     */
    String actionBarTitle = "";
    /**
     * Handler for the inquiry control. It only shows a confirmation dialog, and the browser is
     * opened later in onMyDialogSucceeded when OK is pressed.
     */
    View.OnClickListener inquiryListener = new View.OnClickListener() {
        public void onClick(View v) {
            String message = "お問い合わせページに移動します。\n"
                           + "よろしいですか？\n"
                           + "(ブラウザが開きます)";
            // The builder gets this fragment as its Callback target, and request code 101 is the
            // value that onMyDialogSucceeded switches on.
            new MyDialogFragment.Builder(FamilyTreeHowToCreateFragment.this)
                    .title("お問い合わせ").message(message).requestCode(101)
                    .positive("OK").negative("キャンセル").show();
        }
    };

    private static final String ARG_NAME = "name";

    private OnFragmentInteractionListener mListener;

    public FamilyTreeHowToCreateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, an argument "name" of "Sato" gives name = "#Sato". If the key is missing,
        // name stays "".
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_NAME)) {
                name = "#" + getArguments().getString(ARG_NAME);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Uses the same key as ARG_NAME ("name"), so the saved state and the arguments share one
        // key.
        if (name != null) bundle.putString("name",name);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View rtnView = inflater.inflate(R.layout.familytree_how_to_create, container, false );
        WebView webView = rtnView.findViewById(R.id.howToUseWebView);
        // LOAD_NO_CACHE makes the bundled asset page load fresh every time instead of coming from
        // the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("file:///android_asset/html/howToCreate/howToCreate.html");
        webView.getSettings().setJavaScriptEnabled(true);
        // Every link tap in the page comes through here. The method returns true in all cases, so
        // the WebView itself never follows a link, and a URL that matches none of the three tests
        // is simply dropped.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url == null) return true;
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                // The two registration tests come before the generic "http" test, so a web URL
                // that names either page opens the in-app fragment rather than the browser.
                if (url.contains("userRegistPremium.htm")) {
                    // The isPremium flag tells the target fragment which registration mode to
                    // show. It is true here and false in the plain branch below.
                    bundle.putBoolean("isPremium",true);
                    JoinPremiumFragment joinPremiumFragment = new JoinPremiumFragment();
                    joinPremiumFragment.setArguments(bundle);
                    transaction.replace(R.id.container,joinPremiumFragment,"JoinPremiumFragment");
                    // Adding to the back stack lets Back return to this help page.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                else if (url.contains("userRegist.htm")) {
                    bundle.putBoolean("isPremium",false);
                    UserRegistFragment userRegistFragment = new UserRegistFragment();
                    userRegistFragment.setArguments(bundle);
                    transaction.replace(R.id.container,userRegistFragment,"UserRegistFragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                else if (url.contains("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK | MULTIPLE_TASK starts the browser in a task of its own, separate
                    // from the app's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                }
                return true;
            }
        });
        return rtnView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        AppCompatActivity appCompatActivity;
        appCompatActivity = (AppCompatActivity) this.getActivity();
        // Restores the title saved in onActivityCreated. If that capture failed, the title is set
        // to "".
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        actionBar.setTitle(actionBarTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics errors are printed and ignored so that they cannot stop the fragment from
        // starting. The class's simple name is passed as both the screen name and the class
        // override.
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
            firebaseAnalytics.setCurrentScreen(this.getActivity(),getClass().getSimpleName(),getClass().getSimpleName());
        } catch(Exception e) {e.printStackTrace();}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity appCompatActivity = null;
        try {
            appCompatActivity = (AppCompatActivity) this.getActivity();
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            // The current title has to be read before it is overwritten. Any exception, for
            // example a null title, is caught, and in that case actionBarTitle stays "".
            actionBarTitle = actionBar.getTitle().toString();
            actionBar.setTitle("家系図の作り方");
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first removes items added by others, so only the entries from
        // R.menu.menu appear while this fragment is shown.
        menu.clear();
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The preferences item replaces the content container and is added to the back stack.
        // Returning true consumes the event, and any other item goes to super.
        if (id == R.id.menu_preferences) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            PreferenceFragment preferenceFragment = new PreferenceFragment();
            transaction.replace(R.id.container, preferenceFragment,preferenceFragment.getClass().getSimpleName());
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMyDialogSucceeded(int requestCode, int buttonType, Bundle args) {
        // Only request code 101 with the positive button opens the browser. Other codes and the
        // negative button do nothing.
        switch (requestCode) {
            case 101:
                if (buttonType == android.content.DialogInterface.BUTTON_POSITIVE) {
                    Intent actionView = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.contact.example/contact_app.html"));
                    actionView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(actionView);
                }
                break;
        }
    }

    @Override
    public void onMyDialogCancelled(int requestCode, Bundle args) {
    }

    /**
     * A DialogInterface listener that opens the same contact page in a new browser task when
     * BUTTON_POSITIVE is pressed, and ignores every other button.
     */
    public class OkListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent actionView = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.contact.example/contact_app.html"));
                    actionView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(actionView);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The callback type for the mListener field, which onDetach sets to null.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
