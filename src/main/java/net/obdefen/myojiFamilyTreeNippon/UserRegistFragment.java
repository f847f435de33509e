/*
 * Runs the sign-up screen: it collects a surname for the family tree, a nickname and three
 * secret-question answers, then registers the user on the server from a background thread. The
 * options-menu handler validates the form, fills the shared fields, shows a progress dialog and
 * starts this fragment as a Runnable. run() calls doRegist() and, if that succeeds, postData() to
 * store the surname, then signals a Handler that closes the progress dialog and reports the
 * result. On success it saves the generated email and a hashed password to SharedPreferences.
 * Request codes 100 to 103 tie each MyDialogFragment to its follow-up action in
 * onMyDialogSucceeded.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.UUID;

import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.StringUtil;
import net.obdefen.util.widget.MyDialogFragment;
import net.obdefen.util.widget.MyProgressFragment;

/**
 * A fragment for registering basic user info.
 */
public class UserRegistFragment extends Fragment implements Runnable, MyDialogFragment.Callback{

    /**
     * The same key reads the flag from the fragment arguments and writes it into the saved
     * instance state.
     */
    private static final String ARG_PARAM1 = "isPremium";

    /**
     * Chooses which completion dialog the Handler shows after a successful registration: request
     * code 102 when true, 103 when false.
     */
    boolean isPremium = false;

    /**
     * These registration fields are filled on the UI thread just before the worker thread starts,
     * and doRegist() and postData() read them from that thread.
     */
    String email = "";
    String nickname = "";
    String age = "";
    String sex = "";
    String job = "";

    /**
     * Surname sent to the family-tree endpoint by postData(); the menu path requires it to be
     * non-empty before it starts registering.
     */
    String myoji = "";

    private String[] ageStrings = {"~9歳", "10代", "20代", "30代", "40代", "50代", "60代", "70代", "80代", "90代~"};
    private String[] jobStrings = {"会社役員・団体役員",
            "会社員・団体職員",
            "自営業",
            "専門職",
            "教職員",
            "派遣社員",
            "アルバイト・パート",
            "大学・大学院生",
            "小・中・高校生",
            "主婦・主夫",
            "無職",
            "その他"};

    /**
     * Each question field holds the selected spinner position as a decimal string; "0" would mean
     * the empty placeholder entry, which validation rejects.
     */
    String question1 = "0";
    String answer1 = "";
    String question2 = "0";
    String answer2 = "";
    String question3 = "0";
    String answer3 = "";

    /**
     * Entry 0 of each question array is an empty placeholder, so a spinner position of 0 means no
     * question was chosen; the position index, not the text, is what gets sent.
     */
    private String[] question1Strings = {"",  "両親が出会った町の名前は？",
            "初めての職場での上司の名前は？",
            "子供時代を過ごした町の名前は？",
            "初めて遊びにいった海の名前は？",
            "初めて購入したアルバムの題名は？",
            "好きなスポーツチームは？",
            "母親の旧姓は？"};

    private String[] question2Strings = {"",  "十代の頃の親友の名前は？",
            "初めて飼ったペットの名前は？",
            "初めて覚えた料理は？",
            "初めて映画館で観た映画は？",
            "初めて飛行機で行った場所は？",
            "小学生の時に好きだった先生の名前は？"};

    private String[] question3Strings = {"",  "憧れの職業は？",
            "好きな絵本の題名は？",
            "初めて所有した車の名前は？",
            "子供の頃のニックネームは？",
            "学生時代に好きだった映画スターや登場人物の名前は？",
            "学生時代に好きだった歌手またはバンドの名前は？"};

    /**
     * Never assigned in the shown code; onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Reads the premium flag only when arguments exist and contain the key, so isPremium stays
     * false by default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_PARAM1)) {
                isPremium = getArguments().getBoolean(ARG_PARAM1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is stored before calling super, under the same key used for the arguments.
        outState.putBoolean(ARG_PARAM1, isPremium);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the framework would not call onCreateOptionsMenu, and the register
        // menu item would never appear.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.user_regist, container, false);

        // Each of the three spinners is bound to its own question array, so a spinner's selected
        // position indexes directly into that array.
        Spinner spinner = (Spinner) view.findViewById(R.id.question1Spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, question1Strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        Spinner spinner2 = (Spinner) view.findViewById(R.id.question2Spinner);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, question2Strings);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);

        Spinner spinner3 = (Spinner) view.findViewById(R.id.question3Spinner);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, question3Strings);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(adapter3);

        Button privacyButton = (Button) view.findViewById(R.id.privacyButton);
        privacyButton.setOnClickListener(privacyListener);

        Button termsButton = (Button) view.findViewById(R.id.termsButton);
        termsButton.setOnClickListener(termsListener);

        // Both the email and the hashed password must already be saved to count as registered; a
        // missing or empty value for either one skips the dialog.
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
        // This local email shadows the field, so the stored registration is only checked and is
        // not loaded into the form state.
        String email = prefs.getString(getText(R.string.email).toString(), "");
        String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");

        if (email.length() != 0 && hashedPassword.length() != 0) {

            // Request code 101 routes the OK press to onMyDialogSucceeded, which pops the back
            // stack so the user leaves this screen.
            new MyDialogFragment.Builder(this)
                    .title("基本情報設定")
                    .message("すでに設定されています。そのままご利用ください。")
                    .requestCode(101)
                    .positive("OK")
                    .show();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference so a detached fragment keeps no link to its former host.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics errors, for example a null activity, are caught and printed so they cannot
        // crash screen start-up.
        try {
            Context context = getActivity();
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The cast fails if the host is not an AppCompatActivity, and getSupportActionBar()
            // may return null; both errors land in the catch block and leave the title unchanged.
            AppCompatActivity activity = (AppCompatActivity)getActivity();
            activity.getSupportActionBar().setTitle("基本情報設定");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user_regist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the register item is handled here; every other item goes to the superclass.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_regist) {
            // Hides the soft keyboard before any dialog appears, using the fragment root view's
            // window token.
            InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            // The user ID is generated automatically from a random UUID
            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString();

            email = uuidString.substring(0, 12);
            email += "@users.example";

            EditText editText = (EditText) getView().findViewById(R.id.nicknameText);
            nickname = editText.getText().toString();

            // The form does not ask for age, sex or job, so fixed codes are sent in their place.
            age = "0";
            sex = "0";
            job = "99";

            // The questions are checked in order 1, 2, 3, and the method returns at the first
            // unselected one, so the user sees one notice at a time and no request starts.
            Spinner question1Spinner = (Spinner)getView().findViewById(R.id.question1Spinner);
            int question1Int = question1Spinner.getSelectedItemPosition();
            if (question1Int == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("お知らせ");
                builder.setMessage("秘密の質問1を選択してください");
                builder.setNeutralButton("OK", null);
                builder.show();
                return true;
            } else {
                // Example: choosing the third real question puts the spinner at position 3, and
                // "%d" stores "3".
                question1 = String.format("%d", question1Int);
            }

            Spinner question2Spinner = (Spinner)getView().findViewById(R.id.question2Spinner);
            int question2Int = question2Spinner.getSelectedItemPosition();
            if (question2Int == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("お知らせ");
                builder.setMessage("秘密の質問2を選択してください");
                builder.setNeutralButton("OK", null);
                builder.show();
                return true;
            } else {
                question2 = String.format("%d", question2Int);
            }

            Spinner question3Spinner = (Spinner)getView().findViewById(R.id.question3Spinner);
            int question3Int = question3Spinner.getSelectedItemPosition();
            if (question3Int == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("お知らせ");
                builder.setMessage("秘密の質問3を選択してください");
                builder.setNeutralButton("OK", null);
                builder.show();
                return true;
            } else {
                question3 = String.format("%d", question3Int);
            }

            // The answers are not checked, so empty answers are sent as empty parameters.
            answer1 = ((EditText)getView().findViewById(R.id.answer1EditText)).getText().toString();
            answer2 = ((EditText)getView().findViewById(R.id.answer2EditText)).getText().toString();
            answer3 = ((EditText)getView().findViewById(R.id.answer3EditText)).getText().toString();

            myoji = ((EditText)getView().findViewById(R.id.myojiText)).getText().toString();
            // Both the surname and the nickname must be non-empty; if both are empty, only the
            // surname notice appears because that branch is tested first.
            if (myoji.length() != 0 && nickname.length() != 0) {

                // The progress dialog is stored in a field so the Handler can cancel it when the
                // worker thread finishes.
                progressDialog = MyProgressFragment.newInstance("設定中…");
                progressDialog.show(getFragmentManager(), "Tag");
                // Passes this fragment as the Runnable, so run() executes off the UI thread and
                // reads the fields set above.
                Thread th = new Thread(this);
                th.start();
            }
            else if (myoji.length() == 0) {
                // Request code 100 has no branch in onMyDialogSucceeded, so pressing OK only
                // closes the notice.
                new MyDialogFragment.Builder(this)
                        .title("お知らせ")
                        .message("家系図の名字を入力してください")
                        .requestCode(100)
                        .positive("OK")
                        .show();
            } else if (nickname.length() == 0) {
                new MyDialogFragment.Builder(this)
                        .title("お知らせ")
                        .message("ニックネームを入力してください")
                        .requestCode(100)
                        .positive("OK")
                        .show();
            }

            // Returns true for the register item on every path, so the event never reaches the
            // superclass.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles a click on a platform dialog: the positive button opens the my-page fragment in the
     * container, and the neutral button starts TopActivity and finishes the current activity.
     */
    public class CompletedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // A transaction is begun for every click, but it is committed only in the positive
            // case.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Fragment myPageFragment = new UserMyPageFragment();
                    ft.replace(R.id.container, myPageFragment, "UserMyPageFragment");
                    ft.commit();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    Intent intent = new Intent(getActivity(), TopActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Dispatches on the request code attached to each MyDialogFragment; code 100 and any other
     * code fall through and do nothing.
     */
    @Override
    public void onMyDialogSucceeded(int requestCode, int resultCode, Bundle arguments) {
        if (requestCode == 101) {
            if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                // Request code 101 is the dialog saying the user is already registered; OK returns
                // to the previous back-stack entry.
                getFragmentManager().popBackStack();
            }
        } else if (requestCode == 102) {
            if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                // Request code 102 follows a premium registration and replaces the container with
                // the premium sign-up screen.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                JoinPremiumFragment fragment = new JoinPremiumFragment();
                ft.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
                ft.commit();
            }
        } else if (requestCode == 103) {
            if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                // Request code 103 follows a standard registration: the positive button opens my
                // page to change the ID and password.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                UserMyPageFragment fragment = new UserMyPageFragment();
                ft.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
                ft.commit();
            } else {
                // Any non-positive result for request code 103, such as the "not now" button,
                // opens the family tree and finishes this activity, so Back does not return here.
                Intent intent = new Intent(getActivity(), FamilyTreeActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Cancelling any of this fragment's dialogs has no effect.
     */
    @Override
    public void onMyDialogCancelled(int requestCode, Bundle arguments) {

    }

    /**
     * Set on the UI thread before the worker starts and cancelled by the Handler.
     */
    private MyProgressFragment progressDialog;
    /**
     * Written only by run() on the worker thread and read by the Handler after the message is
     * sent; it holds the result of the last call that ran.
     */
    String registResult;
    @Override
    public void run() {
        registResult = doRegist();
        // Continues only when the server answered with something other than an empty string,
        // "fail" or "mailaddress-error"; a null result from an exception also stops here.
        if (registResult != null && registResult.length() != 0 && registResult.equals("fail") == false && registResult.equals("mailaddress-error") == false) {
            try {
                // Waits three seconds after the user is registered and before the surname request;
                // an interrupt only prints the trace and the flow continues.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Replaces the registration reply with the surname reply, so the Handler judges
            // success by the second call; a non-200 status or an exception gives "", which the
            // Handler reports as a failure.
            registResult = postData(myoji);
        }
        // The message content is unused; only its arrival matters, and handleMessage reads
        // registResult.
        handler.sendEmptyMessage(0);
    }

    /**
     * Builds the registration URL from two string resources plus a fixed path ending in "?", then
     * hands the parameter pairs to NetworkUtil.doGetHttp and returns its getData() result.
     */
    public String doRegist() {
        String url = getText(R.string.https).toString();
        url += getText(R.string.serverUrl).toString();
        url += "/mapp/userRegist.htm?";

        NetworkUtil networkUtil;
        try {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();

            // The parameters are sent in this order: the generated email, the nickname, the fixed
            // age, sex and job codes, a fixed "true" flag, then each question index followed by
            // its answer.
            list.add(new BasicNameValuePair("email", email));
            list.add(new BasicNameValuePair("nickname", nickname));
            list.add(new BasicNameValuePair("age", age));
            list.add(new BasicNameValuePair("sex", sex));
            list.add(new BasicNameValuePair("job", job));
            list.add(new BasicNameValuePair("isIosPremium", "true"));
            list.add(new BasicNameValuePair("question1", question1));
            list.add(new BasicNameValuePair("answer1", answer1));
            list.add(new BasicNameValuePair("question2", question2));
            list.add(new BasicNameValuePair("answer2", answer2));
            list.add(new BasicNameValuePair("question3", question3));
            list.add(new BasicNameValuePair("answer3", answer3));

            networkUtil = new NetworkUtil();
            networkUtil.doGetHttp(url, list);

            return networkUtil.getData();
        } catch (Exception e) {
            // Any exception becomes null, which run() treats as a failure, so the surname request
            // is skipped.
            return null;
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment, and handleMessage runs there rather than on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The null check covers a message that arrives when no progress dialog was stored.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }

                // Null, empty and "fail" show the same retry notice; because run() overwrites the
                // result, an empty string here can also mean the surname request failed.
                if (registResult == null || registResult.length() == 0 || registResult.equals("fail")) {
                    new MyDialogFragment.Builder(UserRegistFragment.this)
                            .title("お知らせ")
                            .message("設定できませんでした。再度お試しください。")
                            .requestCode(100)
                            .positive("OK")
                            .show();
                } else if (registResult.equals("mailaddress-error")) {
                    // The email-error reply is tested separately but shows the same retry text
                    // with request code 100.
                    new MyDialogFragment.Builder(UserRegistFragment.this)
                            .title("お知らせ")
                            .message("設定できませんでした。再度お試しください。")
                            .requestCode(100)
                            .positive("OK")
                            .show();
                } else {
                    // Any other reply counts as success: the generated email and the hashed
                    // password are saved, and the onCreateView check will then report the user as
                    // already registered.
                    Activity activity = getActivity();
                    SharedPreferences prefs = activity.getSharedPreferences(
                            getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(getText(R.string.email).toString(), email);
                    // The stored hash comes from the same StringUtil.encryptionPassword call on
                    // the same literal that postData() sends, so both hold the same value.
                    String encryptedPassword = StringUtil.encryptionPassword("YOUR_DEFAULT_PASSWORD");
                    editor.putString(getText(R.string.hashedPassword).toString(), encryptedPassword);
                    // Removes any surname cached under the "myoji" key.
                    editor.remove("myoji");
                    // commit() writes synchronously, so the credentials are on disk before the
                    // completion dialog appears.
                    editor.commit();

                    if (isPremium) {
                        // The premium path uses request code 102 and only an OK button, so
                        // onMyDialogSucceeded goes on to the premium sign-up screen.
                        new MyDialogFragment.Builder(UserRegistFragment.this)
                                .title("設定完了")
                                .message("設定が完了いたしました。\n引き続き、プレミアム会費のお手続きをお願いいたします。\n\n現在ユーザーIDは自動で割り振られております。マイページでユーザーID(メールアドレス)とパスワードをご自身が覚えやすいものに変更することを推奨いたします。変更したユーザーIDとパスワードで他端末へのデータ移行や名字由来netのWeb版・家系図などを共通のIDとパスワードでご利用頂けるようになります。\nプレミアム会費のお手続き完了後にマイページで設定ください。")
                                .requestCode(102)
                                .positive("OK")
                                .show();
                    } else {
                        CompletedListener clickListener = new CompletedListener();
                        // The standard path uses request code 103 with two buttons: "change on my
                        // page" as positive and "not now" as negative, handled in
                        // onMyDialogSucceeded.
                        new MyDialogFragment.Builder(UserRegistFragment.this)
                                .title("設定完了")
                                .message("基本情報の設定が完了いたしました。\n現在ユーザーIDは自動で割り振られております。マイページでユーザーID(メールアドレス)とパスワードをご自身が覚えやすいものに変更することを推奨いたします。変更したユーザーIDとパスワードで他端末へのデータ移行や名字由来netのWeb版・家系図などを共通のIDとパスワードでご利用頂けるようになります。\n今すぐマイページで変更しますか？")
                                .requestCode(103)
                                .positive("マイページで変更")
                                .negative("今は変更しない")
                                .show();
                    }
                }
            } catch (Exception e) {
                // Errors here, such as a null activity after the fragment detaches during the
                // request, are printed and dropped, so the user may get no result dialog.
                e.printStackTrace();
            }
        }
    };

    /**
     * Interface for the hosting activity to receive interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * A simpler register action: it generates the email the same way and checks only the nickname,
     * with no question or surname checks before the worker thread starts.
     */
    View.OnClickListener registListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString();

            // The email is formed the same way as in the menu path: the first 12 UUID characters
            // plus the fixed domain.
            email = uuidString.substring(0, 12);
            email += "@users.example";

            EditText editText = (EditText) getView().findViewById(R.id.nicknameText);
            nickname = editText.getText().toString();

            age = "0";
            sex = "0";
            job = "99";

            // With a non-empty nickname, run() is started with whatever question, answer and
            // surname values the fields still hold.
            if (nickname.length() != 0) {

                progressDialog = MyProgressFragment.newInstance("設定中…");
                progressDialog.show(getFragmentManager(), "Tag");
                Thread th = new Thread(UserRegistFragment.this);
                th.start();

            }
            else if (nickname.length() == 0) {
                new MyDialogFragment.Builder(UserRegistFragment.this)
                        .title("お知らせ")
                        .message("ニックネームを入力してください")
                        .requestCode(100)
                        .positive("OK")
                        .show();
            }
        }

    };

    /**
     * Builds the privacy policy as one string: each section is a bracketed heading line, body text
     * and a blank line, and the text ends with the contact and signature lines.
     */
    View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            StringBuilder privacyBuilder = new StringBuilder();

            privacyBuilder.append("【基本理念】"+ "\n");
            privacyBuilder.append("株式会社サンプル（以下「当社」といいます）は、システム・アプリ開発や名字、名前、家系図、寺社サービス事業における最先を担う事業活動を推進するにあたり、顧客情報をはじめとする個人情報を適正に管理保護することが、「２５０年企業となり、愛と平和で公明正大に地球上の多くの人間を豊かにする」というビジョン達成や経営理念である「人間を豊かにする」「正義（正法則）を貫く」「三つの喜び（買う喜び・売る喜び・つくる喜び）」の貫徹、業界の発展、また社会的信用の維持向上において極めて重要であると理解しております。\n");
            privacyBuilder.append("そのため、この理念のもと、個人情報保護の重要性を十分認識し、顧客満足・社内管理システム向上のために、以下に個人情報保護方針を定め、これを実行し、個人情報保護マネジメントシステムを推進して参ります。"+"\n");
            privacyBuilder.append("\n");
            privacyBuilder.append("【個人情報の利用目的】"+"\n");
            privacyBuilder.append("当社は、個人情報を利用目的達成に必要な範囲内に限り利用いたします。利用目的を超えて個人情報を利用する際は、あらかじめご本人の同意を得るなど適切に実施いたします。"+"\n");
            privacyBuilder.append("\n");

            privacyBuilder.append("【個人情報の取り扱いに関する法令、指針およびその他の規範の遵守】"+"\n");
            privacyBuilder.append("当社は、個人情報の取り扱いに関する法令、国が定める指針およびその他の規範を遵守いたします。"+"\n");
            privacyBuilder.append("\n");

            privacyBuilder.append("【個人情報保護マネジメントシステムの継続的改善】"+"\n");
            privacyBuilder.append("当社は､個人情報の漏洩､紛失､毀損および改竄の防止､その他の個人情報の安全管理が計られるよう､適切な情報セキュリティ対策ならびに従業員に対する必要かつ適切な監督を行います。"+"\n");
            privacyBuilder.append("\n");

            privacyBuilder.append("【個人情報の苦情および相談対応】"+"\n");
            privacyBuilder.append("当社は、個人情報の取り扱いに関するご本人または代理人からの苦情、相談を受けつけ、適切かつ迅速に対応いたします。"+"\n");
            privacyBuilder.append("\n");

            privacyBuilder.append("【継続的改善】"+"\n");
            privacyBuilder.append("当社は、個人情報保護体制を適切に維持する為、コンプライアンス・プログラムを定期的に見直し、その改善に努めます。"+"\n");
            privacyBuilder.append("\n");

            privacyBuilder.append("【個人情報の取得】"+"\n");
            privacyBuilder.append("当社は、個人情報の利用目的などを明確にし、通知または公表いたします。また書面により、ご本人から直接個人情報を取得する場合は、ご本人の同意を得た上で取得いたします。不正の手段により取得することはございません。"+"\n");
            privacyBuilder.append("\n");

            privacyBuilder.append("【個人情報の第三者への提供】"+"\n");
            privacyBuilder.append("当社が保有するお客様の個人情報の全部または一部を､利用目的遂行のために外部に委託する場合は､委託先の選定に配慮するとともに､個人情報保護に関する契約を締結した上行います｡当社は､予めお客様の同意を得ずに､個人情報を第三者に提供いたしません｡ただし､法令に定める場合､国の機関もしくは公共団体またはその委託を受けた者からの協力の要請があった場合はその限りではございません。"+"\n");
            privacyBuilder.append("\n");


            privacyBuilder.append("【個人情報保護に関する社内教育の徹底】"+"\n");
            privacyBuilder.append("当社は、全ての従業者に対する教育と率先垂範を行い、本方針の周知徹底ならびに個人情報保護意識の向上を図ります。"+"\n");
            privacyBuilder.append("\n");

            privacyBuilder.append("【お問い合わせ窓口】"+"\n");
            privacyBuilder.append("個人情報保護管理者" + "\n"+
                    "事業開発グループ　グループマネージャー"+"\n"+
                    "電話番号 000-000-0000"+"\n");
            privacyBuilder.append("\n");
            privacyBuilder.append("2007年1月4日制定・施行"+"\n");
            privacyBuilder.append("2017年8月9日最終改訂"+"\n");
            privacyBuilder.append("株式会社サンプル"+"\n");
            privacyBuilder.append("代表取締役　山田 太郎 "+"\n");

            // Shown with request code 100 and a close control instead of a positive button, so
            // dismissing it has no follow-up action.
            new MyDialogFragment.Builder(UserRegistFragment.this)
                    .title("個人情報保護に関する方針")
                    .message(privacyBuilder.toString())
                    .requestCode(100)
                    .showClose(true)
                    .show();
        }
    };

    /**
     * Builds the terms of use as numbered sections with sub-items, each appended as its own line
     * ending in a newline.
     */
    View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            StringBuilder termsBuilder = new StringBuilder();

            termsBuilder.append("名字由来net・家系図とは、サンプル運営委員会(以下「当会」という)が運営するサイト及びアプリです。ユーザー「利用規約（以下「本規約」という）」を以下の通り定めます。"+"\n");
            termsBuilder.append("名字由来netは本規約に基づき運営され、名字由来netの各サービスの利用を希望し、かつ本規約に同意した方（以下「ユーザー」という）に対して各サービスを提供します。また、ユーザーは各サービスを利用したことにより、本規約の内容を承諾したものとみなします。"+"\n");
            termsBuilder.append("1.本則の適用範囲および変更"+"\n");
            termsBuilder.append("(1)本則は、全ての名字由来netの利用に関し適用されるものとします。"+"\n");
            termsBuilder.append("(2)当会が必要と判断した場合には、ユーザーに通知することなくいつでも本規約の内容を改定することができるものとします。変更後の本規約の内容は本ページ上にアップロードされた時点より有効となります。ご利用の際には本ページに掲載されております最新の利用規約を参照してください。"+"\n");
            termsBuilder.append("2.個人情報の考え方"+"\n");
            termsBuilder.append("個人情報保護法に基づき、以下の通り個人情報保護ポリシーを制定いたします。"+"\n");
            termsBuilder.append("(1)個人情報に関する法令及びその他の規範を遵守いたします。"+"\n");
            termsBuilder.append("(2)収集した個人情報は、本サービス(名字由来net)の各アプリ・各サイトで利用いたします。"+"\n");
            termsBuilder.append("(3)法令に定める場合を除き、個人情報を、本人の同意を得ることなく、第三者に提供いたしません。"+"\n");
            termsBuilder.append("3.IDならびにパスワードの管理"+"\n");
            termsBuilder.append("(1)ユーザーは、IDならびにパスワードの管理責任を負うものとします。"+"\n");
            termsBuilder.append("(2)ユーザーによるIDならびにパスワードの管理不十分、使用上の過誤、第三者の使用等による損害はユーザーが負担するものとし、当会は一切責任を負わないものとします。"+"\n");
            termsBuilder.append("(3)ユーザーは、IDならびにパスワードが第三者に使用されていることが判明した場合、直ちに当会にその旨連絡するとともに、当会からの指示がある場合にはこれに従うものとします。"+"\n");
            termsBuilder.append("(4)ユーザーが、IDならびにパスワードを当会に無断で第三者に提供し、これを第三者が利用した場合、ユーザーに通知することなくアカウントを削除し、サービスの利用を禁止します。"+"\n");
            termsBuilder.append("4.登録の削除"+"\n");
            termsBuilder.append("当会は、ユーザーが以下のいずれかに該当すると判断した場合、ユーザーに通知することなくアカウントを削除し、サービスの利用を禁止することができるものとします。"+"\n");
            termsBuilder.append("(1) 過去に本規約違反などによりユーザー登録の抹消処分を受けていることが判明した場合。"+"\n");
            termsBuilder.append("(2) ユーザーが本規約に違反したと当会が判断した場合。"+"\n");
            termsBuilder.append("5.設備等の準備"+"\n");
            termsBuilder.append("(1)ユーザーは、携帯電話、通信機器、その他これらに付随して必要となる全ての機器の準備、設置、接続および設定、回線、利用契約の締結ならびに携帯電話サービス、インターネット接続サービスへの加入、その他ユーザー自身の利用する名字由来netのサービスを利用するために必要な準備を、ユーザー自身の費用と責任において行うものとします"+"\n");
            termsBuilder.append("6.禁止事項"+"\n");
            termsBuilder.append("ユーザーは名字由来netの利用にあたって以下の行為を行ってはならないものとします。"+"\n");
            termsBuilder.append("(1)サービスまたはサービスに接続しているサーバーもしくはネットワークを妨害したり、混乱させたりすること、あるいはサービスに接続しているネットワークの使用条件、操作手順、諸規約、規定に従わないこと。"+"\n");
            termsBuilder.append("(2)法令、裁判所の判決、決定もしくは命令、または法令上拘束力のある行政措置に違反すること。"+"\n");
            termsBuilder.append("(3)公の秩序または善良の風俗を害するおそれのあること(過度に暴力的な表現、露骨な性的表現、その他反社会的な内容を含み他人に不快感を与える表現を投稿、掲載、公開、送信する行為などを含みます。)。"+"\n");
            termsBuilder.append("(4)当会または第三者になりすますこと、または意図的に虚偽の情報を流布させること。"+"\n");
            termsBuilder.append("(5)当会の事前の同意を得ずに営利を目的として本サービスを利用すること、異性との出会い、交際等を希望することが主な目的と認められること、その他本サービスが予定している利用目的と異なる目的で本サービスを利用すること。"+"\n");
            termsBuilder.append("(6)反社会的勢力に対する利益供与その他協力すること。"+"\n");
            termsBuilder.append("(7)宗教活動または宗教団体へ勧誘すること。"+"\n");
            termsBuilder.append("(8)当会および利用者に無断で、利用者の個人情報、登録情報、利用履歴情報などを収集、開示または提供すること。"+"\n");
            termsBuilder.append("(9)当会による本サービスの運営または他の利用者による本サービスの利用を妨害し、これらに支障を与えること。"+"\n");
            termsBuilder.append("(10)サイト内に蓄積された情報を不正に書き換え、又は消去すること。"+"\n");
            termsBuilder.append("(11)上記(1)から(9)のいずれかに該当する行為を援助または助長すること。"+"\n");
            termsBuilder.append("(12)その他、当会が不適当と判断したこと。"+"\n");
            termsBuilder.append("7.サービスの利用"+"\n");
            termsBuilder.append("(1)ユーザーが名字由来netを利用する際は、その利用に関する一切の責任とリスク（不利益を被るなど）をユーザー自身が負担することを承知したうえで行うことに同意するものとします。"+"\n");
            termsBuilder.append("(2)当会は、必要に応じてユーザーのサービスの利用に関する諸規定を作成し、利用の制約をする権利を保有しています。"+"\n");
            termsBuilder.append("(3)当会は、ユーザーの通信内容やサービス上のコンテンツを削除すること、または保存しなかったことについて一切責任を負いません。"+"\n");
            termsBuilder.append("8.サービスの変更等"+"\n");
            termsBuilder.append("当会は、ユーザーに予告無くサービス内容を変更する場合があります。"+"\n");
            termsBuilder.append("変更した場合にも、ユーザーに対しては一切責任を負わないものとします。" +"\n");
            termsBuilder.append("9.当会の責任の免除"+"\n");
            termsBuilder.append("(1)当会は、本サービスに起因して利用者に生じたあらゆる損害について一切の責任を負いません。ただし、本サービスに関する当会と利用者との間の契約(本規約を含みます。)が消費者契約法に定める消費者契約となる場合、本項の免責規定は適用されません。"+"\n");
            termsBuilder.append("(2)前項ただし書に定める場合であっても、当会は、当会の過失(重過失を除きます。以下、本項において同じ。)による債務不履行または不法行為により利用者に生じた損害のうち特別な事情から生じた損害(当会または利用者が損害発生につき予見し、または予見し得た場合を含みます。)について一切の責任を負いません。また、当会の過失による債務不履行または不法行為により利用者に生じた損害の賠償は利用者から当該損害が発生した月に受領した利用料の額を上限とします。"+"\n");
            termsBuilder.append("10.補償"+"\n");
            termsBuilder.append("(1)以下に起因または関連して生じたすべてのクレームや請求については、ユーザーの費用と責任で解決するものとします。"+"\n");
            termsBuilder.append("1)ユーザーの本規約違反"+"\n");
            termsBuilder.append("2)ユーザーがサービス中に送信および発信したコンテンツ"+"\n");
            termsBuilder.append("3)ユーザーによるサービスの利用、またはこれに関連した一切の行動"+"\n");
            termsBuilder.append("4)ユーザーによる第三者の権利侵害"+"\n");
            termsBuilder.append("(2)(1)のクレームや請求への対応に関連して当会に費用が発生した場合または賠償金等の支払いを行った場合については、ユーザーは当該費用および賠償金等(当会が支払った弁護士費用を含む)を負担するものとします。"+"\n");
            termsBuilder.append("(3)ユーザーが他人の名誉を毀損した場合、プライバシー権を侵害した場合、許諾なく第三者の個人情報を開示した場合、著作権法（昭和45年法律第48号）に違反する行為を行った場合その他他人の権利を侵害した場合には、当該ユーザーは自身の責任と費用において解決しなければならず、当会は一切の責任を負いません。"+"\n");
            termsBuilder.append("11.リンクの扱いについて"+"\n");
            termsBuilder.append("第三者が、サービス上から他のウェブサイトやリソースへのリンクを提供することがありますが、当会はこれらの外部リソースの有用性に対して一切責任を負いません。"+"\n");
            termsBuilder.append("ユーザーは、当該サイトやリソースの利用について、ユーザー自身の責任において行うものとします。"+"\n");
            termsBuilder.append("12.財産権"+"\n");
            termsBuilder.append("(1)ユーザーが送信および発信したものを含め、サービスのすべてのページに関する財産権は当会が所有しています。"+"\n");
            termsBuilder.append("(2)サービスに関連して使用されるすべてのソフトウェアは、知的財産権に関する法令等により保護されている財産権および営業秘密を包含しています。"+"\n");
            termsBuilder.append("(3)サービス内のコンテンツは、著作権法、商標法、意匠法等により保護されています。"+"\n");
            termsBuilder.append("13.安全"+"\n");
            termsBuilder.append("当会は、当ウェブサイトの安全の確保に全力を尽くしますが、それを保証することはできません。当ウェブサイトの安全を保つには、皆様のご協力が不可欠です。"+"\n");
            termsBuilder.append("(1)当ウェブサイトで不正な商用メッセージ(迷惑メールなど)を投稿することはできません。"+"\n");
            termsBuilder.append("(2)利用者は他の人のコンテンツまたは情報を収集することはできません。また、弊社から事前に許可を得ることなく、自動化された手段(情報収集ボット、ロボット、スパイダー、スクレーパーなど)を使用して、当ウェブサイトにアクセスすることはできません。"+"\n");
            termsBuilder.append("(3)当ウェブサイトで、ピラミッド商法など、非合法なマルチ商法を行うことはできません。"+"\n");
            termsBuilder.append("(4)ウイルスまたはその他の悪質なコードをアップロードしないものとします。"+"\n");
            termsBuilder.append("(5)他の人のログイン情報を求めたり、他の人のアカウントにアクセスすることはできません。"+"\n");
            termsBuilder.append("(6)他の利用者に対するいじめ、脅迫、嫌がらせに当たる行為は禁止します。"+"\n");
            termsBuilder.append("(7)次のようなコンテンツを投稿することはできません。差別的、脅迫的、またはわいせつなコンテンツや、暴力を誘発するようなコンテンツ、ヌード、露骨な、あるいは根拠のない暴力の描写が含まれるコンテンツ。"+"\n");
            termsBuilder.append("(8)適切な年齢制限を設けることなく、アルコール関連、出会い目的、またはその他の成人向けコンテンツ(広告を含む)を含む外部のアプリケーションを開発または運営することはできません。"+"\n");
            termsBuilder.append("(9)当ウェブサイトを使用して、非合法な行為、誤解を招く行為、悪質な行為、差別的な行為を行わないものとします。"+"\n");
            termsBuilder.append("(10)本規約または当会ポリシーの違反を助長または推奨しないものとします。"+"\n");
            termsBuilder.append("14.準拠法、裁判管轄"+"\n");
            termsBuilder.append("ウェブサイトの利用ならびに本利用規定の解釈および適用は、他に別段の定めのない限り、日本国法に準拠するものとします。また、このウェブサイトの利用に関わる全ての紛争については、他に別段の定めのない限り、東京地方裁判所を第一審の専属管轄裁判所とします。"+"\n");
            termsBuilder.append("15.利用規約違反について"+"\n");
            termsBuilder.append("ユーザーが、本利用規約に違反するような行為等を発見された場合には当会までご連絡ください。"+"\n");
            termsBuilder.append("2011年9月30日制定"+"\n");
            termsBuilder.append("2016年8月18日改訂"+"\n");

            // Uses the same dialog setup as the privacy policy: request code 100 and a close
            // control.
            new MyDialogFragment.Builder(UserRegistFragment.this)
                    .title("利用規約")
                    .message(termsBuilder.toString())
                    .requestCode(100)
                    .showClose(true)
                    .show();
        }
    };

    /**
     * Sends the surname with the generated email and the hashed password as a GET request to the
     * family-tree endpoint, and returns the response body only for HTTP 200.
     */
    String postData(String myoji) {
        // Starts as "" so that every failure path, whether an exception or a non-200 status,
        // returns an empty string instead of null.
        String ret = "";

        try {
            String url = getText(R.string.https).toString();
            url += getText(R.string.serverUrl).toString();
            url += "/familyTree/insertFamilyTreeSettingsMyoji.htm?";

            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("myoji", myoji));
            list.add(new BasicNameValuePair("email", email));
            String encryptedPassword = StringUtil.encryptionPassword("YOUR_DEFAULT_PASSWORD");
            list.add(new BasicNameValuePair("hashedPassword", encryptedPassword));
            // The "horizontal" setting is always sent as "0".
            list.add(new BasicNameValuePair("horizontal", "0"));

            // Joins the pairs as name=value separated by "&", percent-encoded as UTF-8, and
            // appends them after the "?" the URL already ends with.
            String param = URLEncodedUtils.format(list, "UTF-8");
            HttpGet method = new HttpGet(url + param);
            // Every request from this method carries a fixed ClientName header.
            method.setHeader("ClientName", "myojiAndroid");
            // A new client is created for each call and is not reused.
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(method);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                ret = EntityUtils.toString(entity, "UTF-8");
            } else {
                // A non-200 status throws at once so the shared catch block handles it, and ret
                // stays "".
                throw new Exception("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
