/*
 * Shows the signed-in user's profile page, lets the user edit it and sends the changes to the
 * server. When the activity is created, a progress dialog opens and this fragment starts itself on
 * a worker thread. That thread fetches the profile JSON with doGet and passes control to the
 * UI-thread handler, which parses the JSON with parseJSON and fills the form. The update button
 * reads the form into fields, checks it, and then runs an AsyncTask that calls doRegist and, if a
 * new picture was picked, doPostImage. The image button checks storage permission and opens a
 * picker; onActivityResult turns the chosen picture into the shared bitmap field. Outcomes appear
 * through MyDialogFragment, and their request codes are handled in onMyDialogSucceeded.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.Settings;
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.network.NetworkUtilPostImage;
import net.obdefen.util.string.StringUtil;
import net.obdefen.util.widget.MyDialogFragment;
import net.obdefen.util.widget.MyProgressFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own Runnable, so onActivityCreated can pass this to a new Thread. It also
 * receives MyDialogFragment button results through Callback.
 */
public class UserMyPageFragment extends Fragment implements Runnable, MyDialogFragment.Callback {

    private static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private OnFragmentInteractionListener mListener;
    /**
     * One progress dialog slot serves both the profile fetch and the save task; each replaces it
     * under the tag "Tag", and the handler or onPostExecute cancels it.
     */
    private MyProgressFragment progressDialog;
    /**
     * Written by run on the worker thread and read by the handler only after sendEmptyMessage, so
     * the message hand-off orders the write before the read.
     */
    String responseData;
    /**
     * The form values from email to answer3 are captured by updateListener on the UI thread and
     * read by doRegist on the AsyncTask thread.
     */
    String email="";
    String nickname="";
    String password="";
    String age="";
    String sex="";
    String job="";
    /**
     * imageFileName and userId come from the fetched profile, not from the form, and are passed
     * unchanged to doPostImage.
     */
    String imageFileName="";
    String userId="";

    /**
     * Set by onActivityResult to a rotated image about 240 pixels wide. Null means no new picture
     * was chosen, and the save task then skips the upload.
     */
    Bitmap bitmap = null;

    /**
     * Position i stands for age i*10, both when loading (age / 10) and when saving (position *
     * 10). For example, "30代" at index 3 is sent as "30".
     */
    private String[] ageStrings = {"~9歳", "10代", "20代" , "30代", "40代", "50代", "60代", "70代", "80代", "90代~"};
    /**
     * Positions 0 to 10 are saved as job codes 01 to 11, and the last entry (position 11) is saved
     * as 99. The handler reverses this mapping.
     */
    private String[] jobStrings = {"会社役員・団体役員" , "会社員・団体職員" , "自営業" , "専門職" , "教職員" , "派遣社員" , "アルバイト・パート" , "大学・大学院生" , "小・中・高校生" , "主婦・主夫" , "無職", "その他"};
    /**
     * Question fields hold the chosen spinner position as a string; "0" is the empty first entry,
     * meaning no choice.
     */
    String question1="0";
    String answer1="";
    String question2="0";
    String answer2="";
    String question3="0";
    String answer3="";
    /**
     * Index 0 of each question array is an empty string standing for "nothing chosen".
     * updateListener rejects position 0, so the order of these arrays is the numbering the server
     * receives.
     */
    private String[] question1Strings = {"" , "両親が出会った町の名前は？", "初めての職場での上司の名前は？", "子供時代を過ごした町の名前は？", "初めて遊びにいった海の名前は？", "初めて購入したアルバムの題名は？", "好きなスポーツチームは？", "母親の旧姓は？"};
    private String[] question2Strings = {"" , "十代の頃の親友の名前は？", "初めて飼ったペットの名前は？", "初めて覚えた料理は？", "初めて映画館で観た映画は？", "初めて飛行機で行った場所は？", "小学生の時に好きだった先生の名前は？"};
    private String[] question3Strings = {"" , "憧れの職業は？", "好きな絵本の題名は？", "初めて所有した車の名前は？", "子供の頃のニックネームは？", "学生時代に好きだった映画スターや登場人物の名前は？", "学生時代に好きだった歌手またはバンドの名前は？"};

    /**
     * "1" marks a premium member, as read from the application object; the handler also accepts
     * the server's own flag.
     */
    String isPremium="0";

    /**
     * Used both for the permission request and for the image picker. onActivityResult checks only
     * the result code, not this value.
     */
    static final int REQUEST_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // The premium state is read once, when the fragment is created; later changes in the
        // application object are not seen by this fragment.
        isPremium = ((MyojiFamilyTreeNipponApplication)getActivity().getApplication()).isPremium;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // オプションメニューを有効にする
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.user_mypage, container, false);
        // Each spinner is bound to one of the string arrays above. Spinner positions are converted
        // to server codes in the handler and in updateListener, so the adapters must keep the
        // array order.
        Spinner spinner = (Spinner)view.findViewById(R.id.age_spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, ageStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        Spinner spinnerJob = (Spinner)view.findViewById(R.id.job_spinner);
        ArrayAdapter<String> adapterForJob = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, jobStrings);
        adapterForJob.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerJob.setAdapter(adapterForJob);

        Spinner spinnerQuestion1 = (Spinner)view.findViewById(R.id.question1Spinner);
        ArrayAdapter<String> adapterForQuestion1 = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, question1Strings);
        adapterForQuestion1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerQuestion1.setAdapter(adapterForQuestion1);

        Spinner spinnerQuestion2 = (Spinner)view.findViewById(R.id.question2Spinner);
        ArrayAdapter<String> adapterForQuestion2 = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, question2Strings);
        adapterForQuestion2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerQuestion2.setAdapter(adapterForQuestion2);

        Spinner spinnerQuestion3 = (Spinner)view.findViewById(R.id.question3Spinner);
        ArrayAdapter<String> adapterForQuestion3 = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, question3Strings);
        adapterForQuestion3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerQuestion3.setAdapter(adapterForQuestion3);

        // The three buttons are wired to listener fields that are declared further down in the
        // class.
        Button updateButton = (Button)view.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(updateListener);

        Button imageButton = (Button)view.findViewById(R.id.imageButton);
        imageButton.setOnClickListener(imageListener);

        Button premiumButton = (Button)view.findViewById(R.id.premiumButton);
        premiumButton.setOnClickListener(premiumListener);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Puts back the title that onActivityCreated saved before it changed the title to "マイページ".
        mListener = null;
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(actionBarTitle);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Analytics is reported only while the fragment is attached; any failure is logged and
            // does not stop the screen.
            if(!isAdded())
            {
                return;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // setTitle
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            // The previous title is stored only while actionBarTitle is still empty. A later call
            // would otherwise store "マイページ" itself and onDetach would restore the wrong title.
            if(actionBarTitle.length()==0) {
                actionBarTitle = actionBar.getTitle().toString();
            }
            actionBar.setTitle("マイページ");

            SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            String email = pref.getString(getText(R.string.email).toString(), "");
            String hashedPassword = pref.getString(getText(R.string.hashedPassword).toString(), "");
            // With no saved email and no saved password hash, a dialog with request code 101
            // appears, and its OK pops this page off the back stack. The fetch below starts either
            // way.
            if(email.length()==0&&hashedPassword.length()==0) {
                new MyDialogFragment.Builder(this)
                        .title("ログインされていません")
                        .message("マイページはログインするとご利用頂けるようになります。")
                        .requestCode(101)
                        .positive("OK")
                        .show();
            }
            // The dialog is shown before the thread starts, so it already exists when the handler
            // tries to cancel it.
            progressDialog = MyProgressFragment.newInstance("データ取得中…");
            progressDialog.show(getFragmentManager(), "Tag");

            // run is executed on a plain new thread, and its result returns to the UI thread
            // through handler.
            new Thread(this).start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that items the activity already added are not shown twice
        // when R.menu.menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_preferences) {
            // Settings replace this page in R.id.container and are put on the back stack, so Back
            // returns to the profile page.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            PreferenceFragment preferenceFragment = new PreferenceFragment();
            ft.replace(R.id.container, preferenceFragment, preferenceFragment.getClass().getSimpleName());
            ft.addToBackStack(null);
            ft.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMyDialogSucceeded(int requestCode,
                                    int which, Bundle extras) {
        // Request code 101 (not logged in) leaves the page. 102 (update done) restarts TopActivity
        // and closes this activity. 103 (permission rationale) opens the app's system settings.
        // Code 100 is used for information dialogs and has no branch here.
        if(requestCode == 101) {
            if (which == DialogInterface.BUTTON_POSITIVE)
                getFragmentManager().popBackStack();
        } else if(requestCode == 102) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent intent = new Intent(getActivity(), TopActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        } else if(requestCode == 103) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" URI with this app's package name makes
                // ACTION_APPLICATION_DETAILS_SETTINGS open the settings page of this app.
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(intent);
            }
        }
    }

    @Override
    public void run() {
        // Runs on the worker thread. A null result from doGet means a network error or a non-200
        // status, and the handler treats it as a failure; the message's what value is not
        // inspected.
        responseData = doGet();
        handler.sendEmptyMessage(0);
    }

    /**
     * The handler uses the looper of the thread that builds the fragment instance, which is where
     * handleMessage, and with it every view update, runs.
     */
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if(progressDialog!=null)
                    progressDialog.cancel();

                Map<String, String> resultMap = new HashMap<String, String>();
                // "fail" is a literal failure marker from the server. null, an empty string or
                // "fail" all lead to the "could not fetch data" dialog with request code 100.
                if(responseData != null && responseData.length() != 0 && !responseData.equals("fail")) {
                    resultMap = parseJSON(responseData);

                    // *********************
                    // 画面にデータを反映させる
                    // *********************
                    EditText emailText = (EditText)getView().findViewById(R.id.emailText);
                    emailText.setText(resultMap.get("email"));
                    EditText nicknameText = (EditText)getView().findViewById(R.id.nicknameText);
                    nicknameText.setText(resultMap.get("nickname"));
                    Spinner ageSpinner = (Spinner)getView().findViewById(R.id.age_spinner);
                    // The stored age is divided by 10 to get a spinner position. For example, "35"
                    // gives 3 ("30代") and "95" gives 9 ("90代~").
                    ageSpinner.setSelection(Integer.parseInt(resultMap.get("age")) / 10);
                    // A sex value of "0" checks radio0; any other value checks radio1.
                    if(resultMap.get("sex").equals("0")) {
                        RadioButton radioManButton = (RadioButton)getView().findViewById(R.id.radio0);
                        radioManButton.setChecked(true);
                    } else {
                        RadioButton radioWomanButton = (RadioButton)getView().findViewById(R.id.radio1);
                        radioWomanButton.setChecked(true);
                    }
                    Spinner jobSpinner = (Spinner)getView().findViewById(R.id.job_spinner);
                    // Job codes shift down by one to a spinner position. For example, "05" becomes
                    // 4, and the special code "99" becomes 98, which is remapped to 11, the last
                    // entry "その他".
                    int jobInt = Integer.parseInt(resultMap.get("job"))-1;
                    if(jobInt==98)
                        jobInt=11;
                    jobSpinner.setSelection(jobInt);
                    Spinner question1Spinner = (Spinner)getView().findViewById(R.id.question1Spinner);
                    // Question numbers are used directly as spinner positions, matching the empty
                    // entry at index 0.
                    question1Spinner.setSelection(Integer.parseInt(resultMap.get("question1").toString()));
                    Spinner question2Spinner = (Spinner)getView().findViewById(R.id.question2Spinner);
                    question2Spinner.setSelection(Integer.parseInt(resultMap.get("question2").toString()));
                    Spinner question3Spinner = (Spinner)getView().findViewById(R.id.question3Spinner);
                    question3Spinner.setSelection(Integer.parseInt(resultMap.get("question3").toString()));
                    EditText answer1EditText = (EditText)getView().findViewById(R.id.answer1EditText);
                    answer1EditText.setText(resultMap.get("answer1").toString());
                    EditText answer2EditText = (EditText)getView().findViewById(R.id.answer2EditText);
                    answer2EditText.setText(resultMap.get("answer2").toString());
                    EditText answer3EditText = (EditText)getView().findViewById(R.id.answer3EditText);
                    answer3EditText.setText(resultMap.get("answer3").toString());

                    ImageView imageView = (ImageView)getView().findViewById(R.id.imageView);
                    // The image URL is the https prefix resource, the server URL resource,
                    // "/profileImages/" and the file name. Picasso scales the picture to fill the
                    // view and crops it.
                    Picasso.get().load(getText(R.string.https).toString() + getText(R.string.serverUrl) + "/profileImages/" + resultMap.get("imageFileName")).fit().centerCrop().into(imageView);

                    // Kept so that a later image upload names the same file and user.
                    imageFileName = resultMap.get("imageFileName");
                    userId = resultMap.get("userId");

                    Button premiumButton = (Button)getView().findViewById(R.id.premiumButton);

                    // The button shows "registered" if either the server's flag is "true" or the
                    // application's flag is "1".
                    if(resultMap.get("isPremium").toString().equals("true")||(isPremium!=null&&isPremium.equals("1"))) {
                        premiumButton.setText("プレミアム会員登録済です");
                    } else {
                        premiumButton.setText("無料会員です。プレミアム登録はこちら！");
                    }

                } else {
                    // ダイアログ表示
                    new MyDialogFragment.Builder(UserMyPageFragment.this)
                            .title("お知らせ")
                            .message("データが取得できませんでした。しばらくお待ちいただき再度お試しください。他端末でパスワードやIDを変更された場合は、お手数ですが一旦ログアウト頂いてから再度変更後の情報でログインしなおしてください。")
                            .requestCode(100)
                            .positive("OK")
                            .show();
                }

            } catch(Exception e) {
                // Any exception while filling the form, for example a key missing from the map, is
                // only logged; fields set before the exception keep their new values.
                e.printStackTrace();
            }
        }
    };

    public String doGet()
    {
        // The URL ends with "?", so the encoded query string can be appended directly.
        String serverUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/userMyPageJSON.htm?";

        try {

            ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
            SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            // The profile is requested with the email and password hash saved in shared
            // preferences; both default to an empty string.
            getParams.add(new BasicNameValuePair("email", pref.getString(getText(R.string.email).toString(), "")));
            getParams.add(new BasicNameValuePair("hashedPassword", pref.getString(getText(R.string.hashedPassword).toString(), "")));

            // URLEncodedUtils joins the pairs as key=value with "&" and percent-encodes them in
            // UTF-8.
            String paramString = URLEncodedUtils.format(getParams, "UTF-8");
            HttpGet httpGet = new HttpGet(serverUrl + paramString);
            // Every profile request carries a custom ClientName header.
            httpGet.setHeader("ClientName", "myojiAndroid");

            HttpClient httpClient = new DefaultHttpClient();

            HttpResponse response = httpClient.execute(httpGet);
            final int statusCode = response.getStatusLine().getStatusCode();

            // Only status 200 returns the body. Any other status throws, and the catch turns that
            // and any network error into null.
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                return EntityUtils.toString(entity, "UTF-8");
            } else {
                throw new Exception("");
            }
        } catch (Exception e) {
            return null;
        }
    }

    //JSONからデータを抽出
    public Map<String, String> parseJSON(String data)
    {
        // JSONObject.get throws on a missing key, and the empty catch then returns the map with
        // only the entries put before that key. All keys are upper case except isPremium.
        Map<String, String> result = new HashMap<String, String>();

        try {
            JSONObject jsonObject = new JSONObject(data);
            result.put("email", jsonObject.get("EMAIL").toString());
            result.put("nickname", jsonObject.get("NICKNAME").toString());
            result.put("age", jsonObject.get("AGE").toString());
            result.put("sex", jsonObject.get("SEX").toString());
            result.put("job", jsonObject.get("JOB").toString());
            result.put("imageFileName", jsonObject.get("IMAGEFILENAME").toString());
            result.put("userId", jsonObject.get("USERID").toString());
            result.put("isPremium", jsonObject.get("isPremium").toString());

            result.put("question1", jsonObject.get("QUESTION1").toString());
            result.put("answer1", jsonObject.get("ANSWER1").toString());
            result.put("question2", jsonObject.get("QUESTION2").toString());
            result.put("answer2", jsonObject.get("ANSWER2").toString());
            result.put("question3", jsonObject.get("QUESTION3").toString());
            result.put("answer3", jsonObject.get("ANSWER3").toString());

        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Empty until onActivityCreated stores the action bar title that was shown before this page
     * opened.
     */
    String actionBarTitle = "";

    View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden first so that the dialogs and progress display that follow
            // are not covered by it.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken() , 0);

            // *********************
            // 登録ボタンが押下された時の処理
            // *********************
            EditText emailEditText = (EditText)getView().findViewById(R.id.emailText);
            email = emailEditText.getText().toString();
            EditText passwordEditText = (EditText)getView().findViewById(R.id.passwordText);
            password = passwordEditText.getText().toString();
            EditText passwordConfirmEditText = (EditText)getView().findViewById(R.id.passwordConfirmText);
            String passwordConfirm = passwordConfirmEditText.getText().toString();
            EditText nicknameEditText = (EditText)getView().findViewById(R.id.nicknameText);
            nickname = nicknameEditText.getText().toString();
            Spinner ageSpinner = (Spinner)getView().findViewById(R.id.age_spinner);
            int age10Int = ageSpinner.getSelectedItemPosition();
            // The spinner position becomes a decade: position 2 gives "20".
            age = Integer.toString(age10Int * 10);
            RadioGroup sexRadioGroup = (RadioGroup)getView().findViewById(R.id.sexRadioGroup);
            int checkedId = sexRadioGroup.getCheckedRadioButtonId();
            if(checkedId==R.id.radio0) {
                sex = "0";
            } else {
                sex = "1";
            }
            Spinner jobSpinner = (Spinner)getView().findViewById(R.id.job_spinner);
            // Positions shift up by one, and 12 (the last entry) becomes 99. "%1$02d" pads to two
            // digits, so position 4 gives "05" and position 11 gives "99".
            int jobInt = jobSpinner.getSelectedItemPosition()+1;
            if(jobInt==12)
                jobInt=99;
            job = String.format("%1$02d", jobInt);

            Spinner question1Spinner = (Spinner)getView().findViewById(R.id.question1Spinner);
            int inputQuestion1 = question1Spinner.getSelectedItemPosition();
            // The same check runs for all three questions. Position 0 (the empty entry) stops the
            // save with a plain AlertDialog, and fields already assigned keep their new values.
            if (inputQuestion1 == 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("お知らせ").setMessage("秘密の質問1を選択してください").setNeutralButton("OK", null).show();
                return;
            }
            // "%d" stores the position as a plain decimal string, for example "3".
            question1 = String.format("%d", inputQuestion1);

            Spinner question2Spinner = (Spinner)getView().findViewById(R.id.question2Spinner);

            int inputQuestion2 = question2Spinner.getSelectedItemPosition();
            if (inputQuestion2 == 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("お知らせ").setMessage("秘密の質問2を選択してください").setNeutralButton("OK", null).show();
                return;
            }
            question2 = String.format("%d", inputQuestion2);

            Spinner question3Spinner = (Spinner)getView().findViewById(R.id.question3Spinner);

            int inputQuestion3 = question3Spinner.getSelectedItemPosition();
            if (inputQuestion3 == 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("お知らせ").setMessage("秘密の質問3を選択してください").setNeutralButton("OK", null).show();
                return;
            }
            question3 = String.format("%d", inputQuestion3);

            answer1 = ((EditText)getView().findViewById(R.id.answer1EditText)).getText().toString();
            answer2 = ((EditText)getView().findViewById(R.id.answer2EditText)).getText().toString();
            answer3 = ((EditText)getView().findViewById(R.id.answer3EditText)).getText().toString();

            // The save runs only if the two password fields match and the email contains "@". Two
            // empty password fields also match; doRegist then sends an empty hash.
            if(password.equals(passwordConfirm)) {
                if(email.indexOf("@")!=-1) {
                    // 正しく入力（複数のEditTextに）された場合の処理
                    // AsyncTaskクラスで非同期処理を行う。１つめのパラメータはdoInBackgroungメソッドの引数を示す。
                    // 2つめのパラメータはdoInBackgroundの処理の進捗率を対応させる場合に使用する値で、ここでは使わない。
                    // 3つめはdoInBackgroundメソッドの戻り値の型。onPostExecuteメソッドの引数にもなる。
                    AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>() {
                        // The server's reply from doRegist, read in onPostExecute to choose which
                        // dialog to show.
                        String result = "";
                        @Override
                        protected void onPreExecute() {
                            // Runs on the UI thread before the background work starts, so the
                            // progress dialog is up while saving.
                            progressDialog = MyProgressFragment.newInstance("データ保存中…");
                            progressDialog.show(getFragmentManager(), "Tag");
                        }

                        // doInBackgroundメソッドを実装
                        // このメソッドがバックグランドのスレッドで実行される
                        @Override
                        protected Void doInBackground(Void... params) {

                            try {
                                //  バックグランドの処理をここから開始
                                result = doRegist();
                                if(bitmap != null) {
                                    // The picture is shrunk to 100 pixels wide, keeping its aspect
                                    // ratio with integer division. For example, a 240x320 bitmap
                                    // becomes 100x133.
                                    Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 100, bitmap.getHeight() * 100 / bitmap.getWidth(), false);
                                    try {
                                        // The picture is compressed to JPEG at quality 60 into a
                                        // new temporary file in the app's private files directory,
                                        // and that file is uploaded. The upload's reply is not
                                        // used.
                                        File file = File.createTempFile("temp", ".jpg", getActivity().getFilesDir());
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        smallBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                                        FileOutputStream outputStream = new FileOutputStream(file);
                                        outputStream.write(baos.toByteArray(), 0, baos.toByteArray().length);

                                        doPostImage(file);
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch(Exception e) {
                            }

                            return null;
                        }

                        // doInBackgroundメソッドの後に、UIスレッドで実行されるメソッド
                        @Override
                        protected void onPostExecute( Void param) {
                            // Only the doRegist reply decides the dialog: null, empty or "fail"
                            // means failure, "mailaddress-error" means the email is already taken,
                            // and anything else means success.
                            if(result==null||result.length()==0||result.equals("fail")) {
                                // ダイアログ表示
                                new MyDialogFragment.Builder(UserMyPageFragment.this)
                                        .title("お知らせ")
                                        .message("登録できませんでした。再度お試しください。")
                                        .requestCode(100)
                                        .positive("OK")
                                        .show();

                            } else {
                                if(result.equals("mailaddress-error")) {
                                    new MyDialogFragment.Builder(UserMyPageFragment.this)
                                            .title("お知らせ")
                                            .message("このメールアドレスはすでに登録されています。別のアドレスを入力してください。")
                                            .requestCode(100)
                                            .positive("OK")
                                            .show();
                                } else {
                                    // On success, the new email is saved, and the hash of the new
                                    // password if one was typed. This way the next profile fetch
                                    // uses the updated credentials.
                                    SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString(getText(R.string.email).toString(), email);
                                    if (password.length() != 0) {
                                        try {
                                            String hashedPassword = StringUtil.encryptionPassword(password);
                                            editor.putString(getText(R.string.hashedPassword).toString(), hashedPassword);
                                        } catch (NoSuchAlgorithmException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // commit writes the preferences synchronously, before the
                                    // completion dialog (request code 102) is shown.
                                    editor.commit();
                                    final UserMyPageFragment.CompletedListener completedListener = new UserMyPageFragment.CompletedListener();
                                    new MyDialogFragment.Builder(UserMyPageFragment.this)
                                            .title("更新完了")
                                            .message("ユーザー情報の更新が完了しました。メールアドレスやパスワード変更された場合で、他のアプリで共通IDをご利用の方は、お手数ですがログインしなおしてください。")
                                            .requestCode(102)
                                            .positive("OK")
                                            .show();

                                }
                            }
                            try {
                                // The progress dialog is closed after whichever result dialog was
                                // shown; any error while closing it is ignored.
                                if(progressDialog!=null)
                                    progressDialog.cancel();
                            } catch(Exception e) {
                            }

                        }
                    };

                    // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
                    // instead of waiting in the serial queue.
                    task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new Void[0] );
                } else {
                    // ダイアログ表示
                    new MyDialogFragment.Builder(UserMyPageFragment.this)
                            .title("お知らせ")
                            .message("メールアドレスが正しくありません。再度ご確認ください。")
                            .requestCode(100)
                            .positive("OK")
                            .show();
                }
            } else {
                // ダイアログ表示
                new MyDialogFragment.Builder(UserMyPageFragment.this)
                        .title("お知らせ")
                        .message("パスワードとパスワード(再入力)には同じ文字を入力してください。")
                        .requestCode(100)
                        .positive("OK")
                        .show();
            }

        }
    };

    /**
     * A listener for a plain dialog: the neutral button opens TopActivity and closes this
     * activity, and the negative button does nothing.
     */
    public class CompletedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_NEUTRAL:
                    Intent intent = new Intent(getActivity(), TopActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    }


    View.OnClickListener imageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without write permission, the user either sees an explanation dialog (request code
            // 103, which opens settings) or the system permission prompt. The method returns in
            // both cases, so the user has to tap the button again after granting.
            if (ActivityCompat.checkSelfPermission(
                    getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // ダイアログ表示
                    new MyDialogFragment.Builder(UserMyPageFragment.this)
                            .title("お知らせ")
                            .message("ストレージへのアクセスを許可してください")
                            .requestCode(103)
                            .positive("OK")
                            .show();
                } else {
                    ActivityCompat.requestPermissions(
                            getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE);
                }
                return;
            }

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent,REQUEST_CODE);

        };

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled; a cancelled pick leaves the current bitmap as it is.
        if(resultCode == Activity.RESULT_OK){
            try {
                // The full-size image is decoded from the content URI before any scaling.
                InputStream inputStream = getActivity().getContentResolver().openInputStream(intent.getData());
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                ContentResolver cr = getActivity().getContentResolver();
                // The DATA column gives a file path, and ExifInterface needs that path to read the
                // rotation tag.
                String[] columns = { Images.Media.DATA };
                Cursor c = cr.query(intent.getData(), columns, null, null, null);
                c.moveToFirst();
                int degree = 0;
                ImageView imageView = (ImageView)getView().findViewById(R.id.imageView);
                // ファイルパスのない画像(クラウド等)は回転情報なしとして扱う
                ExifInterface exifInterface = c.getString(0) == null ? null : new ExifInterface(c.getString(0));
                int orientation = exifInterface == null ? ExifInterface.ORIENTATION_UNDEFINED : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // Only the 90, 180 and 270 degree EXIF tags are mapped. Any other value, including
                // flips and UNDEFINED, leaves the degree at 0.
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                // The image is scaled to 240 pixels wide before it is rotated. For example, a
                // 4000x3000 photo becomes 240x180, and a 90 degree rotation then turns it into
                // 180x240.
                bitmap = Bitmap.createScaledBitmap(bitmap, 240, bitmap.getHeight() * 240 / bitmap.getWidth(), false);
                // Applies the rotation matrix to the whole bitmap; the last argument turns on
                // filtering for the rotated pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String doRegist()
    {
        // The request sends the new form values together with the email and hash currently in
        // preferences, under the names originEmail and originHashedPassword.
        String serverUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/userMyPage.htm?";

        try {

            String hashedPassword = "";
            // If the password field is blank, an empty hashedPassword parameter is sent.
            if(password.length()!=0) {
                try {
                    hashedPassword = StringUtil.encryptionPassword(password);
                } catch(NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }

            ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
            getParams.add(new BasicNameValuePair("email", email));
            getParams.add(new BasicNameValuePair("nickname", nickname));
            getParams.add(new BasicNameValuePair("hashedPassword", hashedPassword));
            getParams.add(new BasicNameValuePair("age", age));
            getParams.add(new BasicNameValuePair("sex", sex));
            getParams.add(new BasicNameValuePair("job", job));
            getParams.add(new BasicNameValuePair("question1", question1));
            getParams.add(new BasicNameValuePair("answer1", answer1));
            getParams.add(new BasicNameValuePair("question2", question2));
            getParams.add(new BasicNameValuePair("answer2", answer2));
            getParams.add(new BasicNameValuePair("question3", question3));
            getParams.add(new BasicNameValuePair("answer3", answer3));

            SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            getParams.add(new BasicNameValuePair("originEmail", pref.getString(getText(R.string.email).toString(), "")));
            getParams.add(new BasicNameValuePair("originHashedPassword", pref.getString(getText(R.string.hashedPassword).toString(), "")));
            // NetworkUtil performs the GET with these parameters and getData returns its reply.
            // Any exception leads to the null return below, which onPostExecute treats as a
            // failure.
            NetworkUtil networkUtil = new NetworkUtil();
            networkUtil.doGetHttp(serverUrl, getParams);
            return networkUtil.getData();
        } catch (Exception e) {

        }

        return null;
    }

    public String doPostImage(File file)
    {
        // The picture is sent in a POST to userMyPageImage.htm together with the fetched
        // imageFileName and userId.
        String serverUrl = getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/userMyPageImage.htm";

        try {

            NetworkUtilPostImage networkUtil = new NetworkUtilPostImage();
            networkUtil.doPostHttp(serverUrl, file, imageFileName, userId);
            // The reply is returned to the save task, which ignores it.
            return networkUtil.getData();
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Opens JoinPremiumFragment in R.id.container and puts it on the back stack, so Back returns
     * to this page.
     */
    View.OnClickListener premiumListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            JoinPremiumFragment joinPremiumFragment = new JoinPremiumFragment();
            ft.replace(R.id.container, joinPremiumFragment, "JoinPremiumFragment");
            ft.addToBackStack(null);
            ft.commit();
        }
    };

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Cancelling a dialog has no effect for any request code.
     */
    @Override
    public void onMyDialogCancelled(int requestCode, Bundle extras) {
    }

}
