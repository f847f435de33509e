/*
 * Settings screen that signs a user in and opens the registration, my-page and about screens.
 * login hashes the password on a background thread and sends the email and hash as query
 * parameters to the isPremiumJSON endpoint. An accepted reply (non-empty and not "fail") causes
 * the HTTP client's cookies to be kept in a static holder. Back on the main thread the credentials
 * are saved, the two membership flags are copied from the JSON unless already "1", and the user id
 * is passed to the hosting TemplateActivity.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import net.obdefen.util.network.SerializableCookieStore;
import net.obdefen.util.string.StringUtil;

import org.json.JSONObject;

/**
 * 設定画面。ログインと、基本情報設定・マイページ・アプリについてへの入口。
 */
public class PreferenceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // final so the click listeners can look up the input fields when they are tapped.
        final View view = inflater.inflate(R.layout.preference, container, false);
        SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        ((EditText) view.findViewById(R.id.loginEmailEditText)).setText(prefs.getString(getText(R.string.email).toString(), ""));

        view.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed, but the password is used exactly as typed, spaces
                // included.
                String email = ((EditText) view.findViewById(R.id.loginEmailEditText)).getText().toString().trim();
                String password = ((EditText) view.findViewById(R.id.loginPasswordEditText)).getText().toString();
                if (email.length() == 0 || password.length() == 0) {
                    showMessage("メールアドレスとパスワードを入力してください。");
                    return;
                }
                login(email, password);
            }
        });
        view.findViewById(R.id.userRegistButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new UserRegistFragment());
            }
        });
        view.findViewById(R.id.userMyPageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new UserMyPageFragment());
            }
        });
        view.findViewById(R.id.aboutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new AboutFragment());
            }
        });
        return view;
    }

    /**
     * The tag is the fragment's simple class name, for example "UserRegistFragment", which is the
     * same tag JoinPremiumFragment uses for that screen. The back stack entry lets Back return to
     * settings.
     */
    void open(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    void showMessage(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle("ログイン")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * メールアドレスとパスワードをサーバーで確認し、認められれば認証情報を保存する。
     */
    void login(final String email, final String password) {
        // doInBackground writes the task's fields and onPostExecute reads them; AsyncTask makes
        // those writes visible on the main thread.
        new AsyncTask<Void, Void, Void>() {
            String result = "";
            String hashedPassword = "";

            @Override
            protected Void doInBackground(Void... none) {
                try {
                    // Hashing runs inside the try, so a hashing failure leaves result and
                    // hashedPassword empty and ends as a failed login.
                    hashedPassword = StringUtil.encryptionPassword(password);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("email", email));
                    params.add(new BasicNameValuePair("hashedPassword", hashedPassword));
                    // The parameters are URL-encoded as UTF-8, so an email like a@b becomes a%40b
                    // in the query.
                    HttpGet request = new HttpGet(getText(R.string.https).toString() + getText(R.string.serverUrl)
                            + "/mapp/isPremiumJSON.htm?" + URLEncodedUtils.format(params, "UTF-8"));
                    request.setHeader("ClientName", "myojiAndroid");
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(request);
                    // Only a 200 response is read; any other status leaves result empty, and the
                    // login is then treated as failed.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        result = EntityUtils.toString(response.getEntity(), "UTF-8");
                        if (result.length() != 0 && !result.equals("fail")) {
                            // The client's cookie store is kept in a static field of
                            // SerializableCookieStore, and only when the reply is accepted.
                            SerializableCookieStore.cookieStore = httpClient.getCookieStore();
                        }
                    }
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                // The fragment may have been removed while the request ran; the steps below need
                // getActivity and must be able to show dialogs.
                if (!isAdded()) {
                    return;
                }
                // These are the same empty and "fail" tests as in the background step, so the
                // cookie store was replaced exactly when this check passes.
                if (result == null || result.length() == 0 || result.equals("fail")) {
                    showMessage("ログインできませんでした。メールアドレスとパスワードをご確認ください。");
                    return;
                }
                // Credentials are saved before the JSON is parsed, so a reply that is not valid
                // JSON still leaves the user signed in locally.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE).edit();
                editor.putString(getText(R.string.email).toString(), email);
                editor.putString(getText(R.string.hashedPassword).toString(), hashedPassword);
                // commit writes synchronously. JoinPremiumFragment.purchase reads these same keys
                // to decide whether buying is allowed.
                editor.commit();
                try {
                    JSONObject json = new JSONObject(result);
                    MyojiFamilyTreeNipponApplication application = (MyojiFamilyTreeNipponApplication) getActivity().getApplication();
                    // A flag that is already "1", for example after a purchase in this process, is
                    // never lowered by the server reply.
                    if (!application.isPremium.equals("1")) {
                        application.isPremium = json.getString("isPremium");
                    }
                    if (!application.isSuperPremium.equals("1")) {
                        application.isSuperPremium = json.getString("isSuperPremium");
                    }
                    ((TemplateActivity) getActivity()).setLoginUserId(json.getInt("userId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showMessage("ログインしました。");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("設定");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
