/*
 * Searches a server for family crests by keyword and by one of eight genres, 50 results per page,
 * and lists each result as a row with a name and an image loaded by Picasso. Tapping a row returns
 * that crest's image URL as the activity result and finishes the activity. The search, next and
 * previous listeners set the shared page, keyword and genre fields, show a progress dialog and
 * start a thread on run(). run() stores doGet's response in result and posts to handler, which
 * parses it on the UI thread, rebuilds the rows, enables the paging buttons and dismisses the
 * dialog. A banner ad follows the activity lifecycle and is hidden for premium users.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.string.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyTreeKamonSearchActivity extends TemplateActivity implements Runnable {
    ListView listView;
    /**
     * The page number is kept as a decimal string and sent to the server as the "page" parameter.
     * A new search resets it to "1".
     */
    String page = "1";
    String keyword = "";
    /**
     * The selected spinner position as a string. "0" is the first entry, which the condition text
     * shows as "すべて" (all).
     */
    String genre = "0";
    /**
     * The worker thread writes this field in run() and handler reads it. A failed request leaves
     * it null.
     */
    String result;

    /**
     * The spinner labels. The position of the selected label becomes the genre code sent to the
     * server.
     */
    private String [] genres={"家紋の種類","植物","動物","自然","建物","家具・道具","文字","文様"};
    private ProgressDialog progressDialog;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.familytree_kamon_search);

        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState;
            if (!bundle.isEmpty()) {
            }
        }
        Spinner spinner = findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,genres);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        EditText editText = findViewById(R.id.keywordEditText);
        if (keyword != null) editText.setText(keyword);
        // Enter only hides the keyboard and consumes the key, so it neither starts a search nor
        // reaches the field. A search starts only from the search button.
        editText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });
        Button nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextSearchListener);
        Button previousButton = findViewById(R.id.previousButton);
        previousButton.setOnClickListener(previousSearchListener);
        Button searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(searchListener);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The AdView from the layout is removed, and one built in code is appended to the same
        // parent. Its ad size from getAdSize() has to be set before loadAd is called.
        ViewGroup adContainer = (ViewGroup) adView.getParent();
        adContainer.removeView(adView);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adContainer.addView(adView);
        adView.loadAd(adRequest);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("家紋検索");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    protected void onPause() {
        // Pausing, resuming and destroying are passed on to the ad so it follows the activity's
        // lifecycle.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            // When the premium flag is "1", the ad is hidden but still resumed.
            if (((MyojiFamilyTreeNipponApplication) getApplication()).isPremium.equals("1")) adView.setVisibility(View.GONE);
            adView.resume();
        }
    }

    /**
     * Created while the activity object is built, so it handles messages on the UI thread. Each
     * message, whatever its content, renders the current value of result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A null, empty or "fail" result shows the not-found alert. JSON that does not
                // parse gives an empty list, which goes through this branch, clears the rows and
                // disables Next.
                if (result != null && result.length() != 0 && !result.equals("fail")) {
                    final List<Map<String, Object>> list = parseJSON(result);
                    LayoutInflater layoutInflater =
                            (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

                    final LinearLayout linearLayout = findViewById(R.id.linearLayout);
                    // Rows from the previous page are removed before the new page is added.
                    linearLayout.removeAllViews();
                    for (int i=0; i<list.size(); i++) {
                        final View view = layoutInflater.inflate(R.layout.kamon_search_result_list, null);
                        TextView nameTextView = view.findViewById(R.id.nameTextView);
                        final ImageView kamonImageView = view.findViewById(R.id.kamonImageView);
                        final Map<String, Object> map = list.get(i);
                        nameTextView.setText(map.get("kamonName").toString());
                        // Image load errors are ignored, so the row still appears with its name.
                        try {
                            Picasso.get().load(getText(R.string.https) +
                                    getText(R.string.serverUrl).toString()+"/images/kamon/" + map.get("kamonId").toString() + ".png").
                                    into(kamonImageView);
                        } catch (Exception e) {
                        }

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String name = map.get("kamonName").toString();
                                Drawable drawable = kamonImageView.getDrawable();
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // Builds the same image URL that Picasso loaded, from the two
                                // string resources plus "/images/kamon/<kamonId>.png". The caller
                                // receives it under the "image" extra with RESULT_OK.
                                bundle.putString("image",getText(R.string.https) + getText(R.string.serverUrl).toString() +
                                        "/images/kamon/" + map.get("kamonId").toString() + ".png");
                                intent.putExtras(bundle);
                                FamilyTreeKamonSearchActivity.this.setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                        linearLayout.addView(view);
                    }
                    final ScrollView scrollView = findViewById(R.id.scrollView);
                    // Scrolls back to the top so that each new page starts at its first row.
                    scrollView.scrollTo(0,0);
                    final Button previousButton = findViewById(R.id.previousButton);
                    final Button nextButton = findViewById(R.id.nextButton);
                    // Previous is enabled on every page except page "1".
                    if (!page.equals("1")) {
                        previousButton.setEnabled(true);
                    } else {
                        previousButton.setEnabled(false);
                    }
                    // Only a full page of 50 rows enables Next. For example, 50 rows enable it and
                    // 37 rows disable it. If the total is an exact multiple of 50, the last full
                    // page leaves Next enabled.
                    if (list.size() == 50) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                } else {
                    new AlertDialog.Builder(FamilyTreeKamonSearchActivity.this)
                            .setTitle("家紋検索").setMessage("この条件では見つかりませんでした。").setNeutralButton("OK", null).show();
                }
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener searchListener = new View.OnClickListener() {
        public void onClick(View v) {
            EditText keywordEditText = findViewById(R.id.keywordEditText);
            String cleanString = StringUtil.trimUni(keywordEditText.getText().toString());
            Spinner spinner = findViewById(R.id.spinner);
            InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // These fields have to be set before the thread starts, because doGet reads them on
            // that thread. Each new search starts again from page "1".
            keyword = cleanString;
            genre = Integer.toString(spinner.getSelectedItemPosition());
            page = "1";
            progressDialog = new ProgressDialog(FamilyTreeKamonSearchActivity.this);
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The Back key can cancel the dialog, but a touch outside it cannot. Cancelling only
            // closes the dialog, and the request keeps running and is still rendered.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            new Thread(FamilyTreeKamonSearchActivity.this).start();

            // Builds an HTML summary with the values in red. For example, an empty keyword with
            // genre "1" shows "【条件】キーワード：なし 種類：植物".
            String condition = "";
            if (cleanString.length() == 0) {
                condition += "【条件】キーワード：" + "<font color=#ff0000>なし</font> ";
            } else {
                condition += "【条件】キーワード：" + "<font color=#ff0000>" + cleanString + "</font> ";
            }
            if (genre.equals("0")) condition += "種類：" + "<font color=#ff0000>" + "すべて" + "</font>";
            if (genre.equals("1")) condition += "種類：" + "<font color=#ff0000>" + "植物" + "</font>";
            if (genre.equals("2")) condition += "種類：" + "<font color=#ff0000>" + "動物" + "</font>";
            if (genre.equals("3")) condition += "種類：" + "<font color=#ff0000>" + "自然" + "</font>";
            if (genre.equals("4")) condition += "種類：" + "<font color=#ff0000>" + "建物" + "</font>";
            if (genre.equals("5")) condition += "種類：" + "<font color=#ff0000>" + "家具・道具" + "</font>";
            if (genre.equals("6")) condition += "種類：" + "<font color=#ff0000>" + "文字" + "</font>";
            if (genre.equals("7")) condition += "種類：" + "<font color=#ff0000>" + "文様" + "</font>";
            TextView searchConditionText = findViewById(R.id.searchConditionTextView);
            searchConditionText.setText(Html.fromHtml(condition));
        }
    };

    View.OnClickListener nextSearchListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Moves one page forward with the last search's keyword and genre, for example from
            // "2" to "3".
            page = Integer.toString(Integer.parseInt(page)+1);
            progressDialog = new ProgressDialog(FamilyTreeKamonSearchActivity.this);
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            new Thread(FamilyTreeKamonSearchActivity.this).start();
        }
    };

    View.OnClickListener previousSearchListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Moves one page back. The handler disables this button on page "1", which keeps the
            // page number at 1 or above.
            page = Integer.toString(Integer.parseInt(page)-1);
            progressDialog = new ProgressDialog(FamilyTreeKamonSearchActivity.this);
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            new Thread(FamilyTreeKamonSearchActivity.this).start();
        }
    };

    @Override
    public void run() {
        // Runs on the worker thread. The response is stored in the shared field first and only
        // then signalled with an empty message.
        result = doGet();
        handler.sendEmptyMessage(0);
    }

    public String doGet() {
        // The base URL ends with "?", so the encoded query string is appended to it directly.
        String url = getText(R.string.https) + getText(R.string.serverUrl).toString() + "/mapp/kamonSearchResultJSON.htm?";
        try {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("page", page));
            params.add(new BasicNameValuePair("keyword", keyword));
            params.add(new BasicNameValuePair("genre", genre));
            // Encodes the parameters as UTF-8 form data, for example "page=1&keyword=&genre=0".
            String paramsStr = URLEncodedUtils.format(params, "UTF-8");
            HttpGet httpGet = new HttpGet(url + paramsStr);
            httpGet.setHeader("ClientName","myojiAndroid");
            HttpParams httpParams = new BasicHttpParams();
            // The connection times out after 10 seconds, and reading waits at most 20 seconds.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpResponse response = httpClient.execute(httpGet);
            // A non-200 status, a timeout or an I/O error all end in the catch block and return
            // null, which handler shows as the not-found alert.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) throw new Exception("");
            return EntityUtils.toString(response.getEntity(),"UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects an object with a "list" array whose items carry string KAMONID, KAMONNAME and FAMOUS
     * values. Malformed JSON or a missing key stops parsing, and the items read so far are
     * returned, possibly none.
     */
    public List<Map<String, Object>> parseJSON(String src) {
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONObject(src).getJSONArray("list");
            for(int i = 0; i < jsonArray.length(); i++){
                Map<String, Object> item = new HashMap<>();
                item.put("kamonId", jsonArray.getJSONObject(i).getString("KAMONID"));
                item.put("kamonName", jsonArray.getJSONObject(i).getString("KAMONNAME"));
                item.put("famous", jsonArray.getJSONObject(i).getString("FAMOUS"));
                list.add(item);
            }
        } catch(JSONException e) {
        }
        return list;
    }
}
