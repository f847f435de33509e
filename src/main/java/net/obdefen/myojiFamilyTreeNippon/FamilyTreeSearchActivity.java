/*
 * Lets a user search a remote family-tree service for people by surname, former surname, given
 * name, birth and death date parts and prefecture, then lists the matches; tapping a row opens
 * that person's tree. The dialog copies its inputs into shared fields, and familytreeSearch runs
 * doSearch and parseJSON on a background thread before rebuilding the list adapter on the UI
 * thread. The next and previous buttons change the page and rerun the same stored criteria without
 * reopening the dialog. For non-premium users, a separate thread fetches an HTML page of banner
 * definitions and shows one of them at random in an image button.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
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

import net.obdefen.util.widget.MyProgressFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FamilyTreeSearchActivity extends TemplateFamilyTreeActivity {
	/**
	 * Keys match TO by position: "name" goes to nameTextView and "birthday" to birthdayTextView.
	 * These are the keys parseJSON fills for each row.
	 */
	private static final String[] FROM = { "name","birthday" };
	private static final int[] TO = { R.id.nameTextView,R.id.birthdayTextView };
	ListView listView;
	private SimpleAdapter adapter;
	private MyProgressFragment progressDialog;
	/**
	 * A 1-based page number sent with every query. A new dialog search resets it to 1, and the
	 * next and previous buttons move it by one.
	 */
	int page=1;
	/**
	 * The index equals the spinner position. Index 0 is empty and means no prefecture filter, and
	 * it is also the summary label source in onPreExecute.
	 */
	final String prefectureStrings[] = {"","北海道","青森県","岩手県","宮城県","秋田県","山形県","福島県","茨城県","栃木県","群馬県","埼玉県","千葉県","東京都","神奈川県","新潟県","富山県","石川県","福井県","山梨県","長野県","岐阜県","静岡県","愛知県","三重県","滋賀県","京都府","大阪府","兵庫県","奈良県","和歌山県","鳥取県","島根県","岡山県","広島県","山口県","徳島県","香川県","愛媛県","高知県","福岡県","佐賀県","長崎県","熊本県","大分県","宮崎県","鹿児島県","沖縄県"};
	/**
	 * These fields hold the last submitted criteria, so paging can rerun the query without reading
	 * the dialog again.
	 */
	String myojiKanji = "";
	String oldMyojiKanji = "";
	String namae = "";
	String birthYear = "";
	String birthMonth = "";
	String birthDay = "";
	String deathYear = "";
	String deathMonth = "";
	String deathDay = "";
	int prefecturePosition = 0;
    /**
     * Replaced by each background run. Its size decides whether the next button may advance.
     */
    List<Map<String, String>> searchResults;
	View.OnClickListener searchListener = new View.OnClickListener() {
		public void onClick(View v) {
			showSearchDialog();
		}
	};
	View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Advances only when the current page came back with exactly 100 rows, taken as a full
			// page, so a shorter page ends forward paging. Null is passed because there is no
			// dialog to dismiss.
			if (searchResults!=null && searchResults.size()==100) {
				page = page+1;
				findViewById(R.id.previousButton).setEnabled(true);
				familytreeSearch(null);
			}
		}
	};
	View.OnClickListener previousListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The page never drops below 1, and the previous button is disabled once page 1 is
			// reached.
			if (page>1) {
				page = page-1;
				if (page==1) findViewById(R.id.previousButton).setEnabled(false);
				findViewById(R.id.nextButton).setEnabled(true);
				familytreeSearch(null);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familytree_search);
		// The login id is taken from the launch extras only on a fresh start; otherwise
		// onRestoreInstanceState supplies it. The launch intent is expected to carry extras.
		if ((savedInstanceState==null || savedInstanceState.isEmpty()) && getIntent().getExtras().get("loginUserId")!=null) {
			loginUserId = getIntent().getExtras().getInt("loginUserId");
		}
		listView = findViewById(R.id.list);
		// The dialog opens at once, so the list stays empty until criteria are entered.
		showSearchDialog();
		findViewById(R.id.searchButton).setOnClickListener(searchListener);
		findViewById(R.id.nextButton).setOnClickListener(nextListener);
		findViewById(R.id.previousButton).setOnClickListener(previousListener);
		// The premium flag is compared as the string "0", and only then are banners fetched.
		if (((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("0")) {
			getButtonLink();
		}
		getSupportActionBar().setTitle("遠縁検索");
	}
	public void onSaveInstanceState(Bundle outState){
	    // Saved under the same key that onCreate reads from the extras and onRestoreInstanceState
	    // reads back.
	    outState.putInt("loginUserId", loginUserId);
	    super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    loginUserId = savedInstanceState.getInt("loginUserId");
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Both tree and timeline screens receive the premium flag and login id, while home opens
		// TopActivity with no extras.
		if (itemId == R.id.menu_familytree) {
			Intent intent = new Intent(this,FamilyTreeActivity.class);
			intent.putExtra("isPremium", ((MyojiFamilyTreeNipponApplication)getApplication()).isPremium);
			intent.putExtra("loginUserId", loginUserId);
			startActivity(intent);
		} else if (itemId == R.id.menu_timeline) {
			Intent intent = new Intent(this,FamilyTreeTimelineActivity.class);
			intent.putExtra("isPremium", ((MyojiFamilyTreeNipponApplication)getApplication()).isPremium);
			intent.putExtra("loginUserId", loginUserId);
			startActivity(intent);
		} else if (itemId == android.R.id.home) {
			Intent intent = new Intent(this,TopActivity.class);
			startActivity(intent);
		}
		return true;
	}
	/**
	 * A new dialog is built on each call, so its fields start blank and are not filled from the
	 * stored criteria.
	 */
	public void showSearchDialog() {
		final Dialog searchDialog = new Dialog(FamilyTreeSearchActivity.this);
		searchDialog.setContentView(R.layout.familytree_search_dialog);
		searchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		searchDialog.setTitle("遠縁検索");
		Spinner prefectureSpinner = searchDialog.findViewById(R.id.prefectureSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(FamilyTreeSearchActivity.this,
				android.R.layout.simple_spinner_item, prefectureStrings);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prefectureSpinner.setAdapter(adapter);

        searchDialog.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
        	List<Map<String, String>> searchResults;
        	
            public void onClick(View v) {
            	myojiKanji = ((TextView)searchDialog.findViewById(R.id.myojiKanjiText)).getText().toString();
            	oldMyojiKanji = ((TextView)searchDialog.findViewById(R.id.oldMyojiKanjiText)).getText().toString();
            	namae = ((TextView)searchDialog.findViewById(R.id.namaeText)).getText().toString();
            	birthYear = ((TextView)searchDialog.findViewById(R.id.birthYearText)).getText().toString();
            	birthMonth = ((TextView)searchDialog.findViewById(R.id.birthMonthText)).getText().toString();
            	birthDay = ((TextView)searchDialog.findViewById(R.id.birthDayText)).getText().toString();
            	deathYear = ((TextView)searchDialog.findViewById(R.id.deathYearText)).getText().toString();
            	deathMonth = ((TextView)searchDialog.findViewById(R.id.deathMonthText)).getText().toString();
            	deathDay = ((TextView)searchDialog.findViewById(R.id.deathDayText)).getText().toString();
            	Spinner prefectureSpinner = searchDialog.findViewById(R.id.prefectureSpinner);
            	prefecturePosition = prefectureSpinner.getSelectedItemPosition();
        		// At least one criterion is required. For example, choosing only a prefecture
        		// passes because its position is non-zero, but leaving everything blank shows an
        		// alert and keeps the dialog open. The page resets to 1 so a new query starts at
        		// its first page.
        		if (myojiKanji.length()!=0 || oldMyojiKanji.length()!=0 || namae.length()!=0 || birthYear.length()!=0 || birthMonth.length()!=0 || birthDay.length()!=0|| deathYear.length()!=0 || deathMonth.length()!=0 || deathDay.length()!=0 || prefecturePosition!=0) {
        			page = 1;
        			// The dialog is passed in so it is dismissed only after results arrive,
        			// together with the progress fragment.
        			familytreeSearch(searchDialog);
        		} else {
        			new AlertDialog.Builder(FamilyTreeSearchActivity.this)
        					.setTitle("遠縁検索")
        					.setMessage("検索条件を入力してください")
        					.setNeutralButton("OK", null)
        					.show();
        		}
            }
        });
        searchDialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	searchDialog.dismiss();
            }
        });
		
		// A transparent window background lets the dialog layout's own background show.
		searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		searchDialog.show();
	}
    /**
     * Runs one request on the thread pool. onPreExecute runs on the UI thread to show progress and
     * the summary label, doInBackground fills searchResults, and onPostExecute dismisses the
     * dialogs and rebuilds the list. All criteria come from the shared fields, so they must be set
     * before this call.
     */
    void familytreeSearch(final Dialog searchDialog){
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            String result = "";
            @Override
            protected void onPreExecute() {
				progressDialog = MyProgressFragment.newInstance("データ取得中…");
				progressDialog.show(getSupportFragmentManager(), "Tag");
            	// The summary joins each non-empty criterion after its label. Date parts are
            	// joined with slashes even when some are blank, so a birth year of 1900 alone
            	// shows as "1900//".
            	String searchConditionString = "";
            	if (myojiKanji.length()!=0) searchConditionString += " 名字："+myojiKanji;
            	if (oldMyojiKanji.length()!=0) searchConditionString += " 旧姓："+oldMyojiKanji;
            	if (namae.length()!=0) searchConditionString += " 名前："+namae;
            	if (prefecturePosition!=0) searchConditionString += " 都道府県："+prefectureStrings[prefecturePosition];
            	if (birthYear.length()!=0 || birthMonth.length()!=0 || birthDay.length()!=0) searchConditionString += " 生年月日："+birthYear+"/"+birthMonth+"/"+birthDay;
            	if (deathYear.length()!=0 || deathMonth.length()!=0 || deathDay.length()!=0) searchConditionString += " 没年月日："+deathYear+"/"+deathMonth+"/"+deathDay;
            	if (searchConditionString.equals("検索条件：")) searchConditionString += "すべて";
            	((TextView)findViewById(R.id.searchConditionTextView)).setText(searchConditionString);
            }

            /** 非同期の処理を行う */
            @Override
            protected Void doInBackground(Void... params_) {
            	// doSearch returns null on any failure, and parseJSON then yields an empty list.
            	result = doSearch(myojiKanji,oldMyojiKanji,namae,birthYear,birthMonth,birthDay,deathYear,deathMonth,deathDay,prefecturePosition);
              	searchResults = parseJSON(result);
                return null;
            }

            /** 非同期の処理が終わったら呼ばれる */
            @Override
            protected void onPostExecute(Void items) {
            	if (searchDialog!=null) searchDialog.dismiss();
            	if (progressDialog!=null) progressDialog.cancel();
            	// When nothing is found or the request failed, the earlier adapter is left in place
            	// and only an alert is shown.
            	if (searchResults.size()!=0) {
            		// The current list is held in a final local so the row listener keeps the rows
            		// it was built with.
            		final List<Map<String, String>> shownResults = searchResults;
	        		adapter = new SimpleAdapter(
	        			getApplicationContext(),
	        			searchResults,
	        			R.layout.familytree_search_list,
	        			FROM,
	        			TO
	    			);
	            	listView.setAdapter(adapter);
	            	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            		@Override
	            		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            			Intent intent = new Intent( FamilyTreeSearchActivity.this, FamilyTreeActivity.class );
	            			// The listener reads the list given to this adapter, not the searchResults
	            			// field, which a later page with no results empties. Both ids arrive as
	            			// strings and must parse as ints.
	            			intent.putExtra("personId", Integer.parseInt(shownResults.get(position).get("personId").toString()));
	            			intent.putExtra("createdUserId", Integer.parseInt(shownResults.get(position).get("createdUserId").toString()));
							startActivity(intent);	    				
	    				}
					});
	            	listView.invalidate();
            	} else {
            		// A null result means the fetch failed; otherwise the request succeeded but
            		// had no rows.
            		new AlertDialog.Builder(FamilyTreeSearchActivity.this)
    					.setMessage(result==null ? "データが取得できませんでした。" : "検索条件に一致する人は見つかりませんでした。")
    					.setNegativeButton("OK", null)
    					.show();
            	}
            }

        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public String doSearch(String myojiKanji,String oldMyojiKanji,String namae,String birthYear,String birthMonth,String birthDay,String deathYear,String deathMonth,String deathDay,int prefecturePosition) {
    	String result = null;
    	// The base comes from two string resources and the path ends in "?", so the encoded query
    	// is appended directly.
    	String url = getText(R.string.https).toString() + getText(R.string.serverUrl) + "/familyTree/searchPersonJSON.htm?";
    	try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (myojiKanji.length()!=0) params.add(new BasicNameValuePair("myojiKanji",myojiKanji));
			if (oldMyojiKanji.length()!=0) params.add(new BasicNameValuePair("oldMyojiKanji",oldMyojiKanji));
			if (namae.length()!=0) params.add(new BasicNameValuePair("namae",namae));
			if (birthYear.length()!=0) params.add(new BasicNameValuePair("birthYear",birthYear));
			if (birthMonth.length()!=0) params.add(new BasicNameValuePair("birthMonth",birthMonth));
			if (birthDay.length()!=0) params.add(new BasicNameValuePair("birthDay",birthDay));
			if (deathYear.length()!=0) params.add(new BasicNameValuePair("deathYear",deathYear));
			if (deathMonth.length()!=0) params.add(new BasicNameValuePair("deathMonth",deathMonth));
			if (deathDay.length()!=0) params.add(new BasicNameValuePair("deathDay",deathDay));
			// The prefecture index is sent zero-padded to two digits: position 1 becomes "01" and
			// position 13 becomes "13".
			if (prefecturePosition!=0) params.add(new BasicNameValuePair("birthPrefecture",String.format("%02d",prefecturePosition)));
			// The page number is sent every time, even on the first request.
			params.add(new BasicNameValuePair("page",Integer.toString(page)));
			// Names and values are percent-encoded as UTF-8 and joined with "&", so kanji input is
			// safe to place in the URL.
			String query = URLEncodedUtils.format(params, "UTF-8");
			HttpGet httpGet = new HttpGet(url + query);
			httpGet.setHeader("ClientName", "myojiAndroid");
			HttpParams httpParams = new BasicHttpParams();
			// Both the connection and read timeouts are 60 seconds, after which the exception path
			// returns null.
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(httpGet);
			int status = response.getStatusLine().getStatusCode();
			// Any status other than 200 jumps to the catch block, so the caller sees null exactly
			// as for a network error.
			if(status != 200) {
				throw new Exception("");
	        }
		    HttpEntity entity = response.getEntity();
		    result = EntityUtils.toString(entity, "UTF-8");
	    	} catch(Exception e) {
	    		result = null;
	    	}
    	return result;
    }
	/**
	 * Expects an object whose "aaData" array holds elements with personId, createdUserId, birth,
	 * death, myojiKanji and namae. It returns one map per element, holding the two ids, "name" and
	 * "birthday".
	 */
	public List<Map<String, String>> parseJSON(String jsonString){
		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
		// Any exception here is swallowed, so missing or malformed data gives an empty or partly
		// filled list. That includes a null from a failed doSearch, for which the caller shows a
		// failure alert instead of the not-found one.
		try{
			JSONObject json = new JSONObject(jsonString);
			JSONArray jsonArray = json.getJSONArray("aaData");
			for (int i = 0; i < jsonArray.length(); i++){
				Map<String, String> item = new HashMap<String, String>();
				item.put("personId", jsonArray.getJSONObject(i).getString("personId"));
				item.put("createdUserId", jsonArray.getJSONObject(i).getString("createdUserId"));
				String birth = jsonArray.getJSONObject(i).getString("birth");
				// getString turns a JSON null into the text "null", which becomes blank. "1/1/1",
				// or any part starting with "/0", is treated as an unknown date. Anything else
				// gets a suffix, so "1900/5/3" becomes "1900/5/3生".
				if (birth==null || birth.equals("null")) {
					birth = "";
				} else if (birth.equals("1/1/1") || birth.contains("/0")) {
					birth = "生年月日不明";
				} else {
					birth = birth+"生";
				}
				item.put("name", jsonArray.getJSONObject(i).getString("myojiKanji")+" "+jsonArray.getJSONObject(i).getString("namae"));
				// The death date is appended only when it is neither "null" nor empty, for example
				// giving "1900/5/3生 1980/1/2没".
				if (!jsonArray.getJSONObject(i).getString("death").equals("null") && jsonArray.getJSONObject(i).getString("death").length()!=0) {
					birth += " "+jsonArray.getJSONObject(i).getString("death")+"没";
				}
				item.put("birthday", birth);
				// A row is added only after all of its fields have been read. An element that
				// fails stops the loop but keeps the rows added before it.
				resultList.add(item);
			}
		} catch(Exception e) {
		}
		return resultList;
	}
	/**
	 * The index of the chosen banner. The click listener reads it at tap time.
	 */
	int rand;

	/**
	 * Runs the fetch on a plain thread. Each div's id maps to its text, and any failure leaves the
	 * map empty, which means no banner is shown. View work is posted to the main looper because
	 * views may only be touched there.
	 */
	void getButtonLink() {
		final Handler handler = new Handler(Looper.getMainLooper());
	    Thread thread = new Thread(new Runnable() {

	        @Override
	        public void run() {
	    		final Map<String, String> banners = new HashMap<String, String>();
	        	try{
	        		HttpGet httpGet = new HttpGet("https://www.app-vendor.example/android/myojiFamilyTreeNippon/bannerLink.html");
	        		HttpClient httpClient = new DefaultHttpClient();
	        		HttpResponse response = httpClient.execute(httpGet);
	        		int status = response.getStatusLine().getStatusCode();
	        		if(status != 200) {
	        			throw new Exception("");
	        	    }
	        		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
	        		Document document = Jsoup.parse(result);
	        		Elements elements = document.select("div");
	        		if (elements.size()!=0) for (Element element: elements) {
	        			banners.put(element.id(), element.text());
	        		}
	        	} catch(Exception e) {
	        	}
				// bannerを表示させる処理

	        	handler.post(new Runnable() {
	                @Override
	                public void run() {
	        	        try {
	        	        	final List<Map<String, String>> bannerList = new ArrayList<Map<String, String>>();
	        				// Up to three numbered slots are checked, and each is kept only when
	        				// its image text is non-empty. Its url and analytics values may still
	        				// be null.
	        				if (banners.get("bannerFamilyTree1image")!=null && banners.get("bannerFamilyTree1image").length()!=0) {
	        					Map<String, String> item = new HashMap<String, String>();
	        					item.put("image", banners.get("bannerFamilyTree1image"));
	        					item.put("url", banners.get("bannerFamilyTree1url"));
	        					item.put("analytics", banners.get("bannerFamilyTree1analytics"));
	        					bannerList.add(item);
	        				}
	        				if (banners.get("bannerFamilyTree2image")!=null && banners.get("bannerFamilyTree2image").length()!=0) {
	        					Map<String, String> item = new HashMap<String, String>();
	        					item.put("image", banners.get("bannerFamilyTree2image"));
	        					item.put("url", banners.get("bannerFamilyTree2url"));
	        					item.put("analytics", banners.get("bannerFamilyTree2analytics"));
	        					bannerList.add(item);
	        				}
	        				if (banners.get("bannerFamilyTree3image")!=null && banners.get("bannerFamilyTree3image").length()!=0) {
	        					Map<String, String> item = new HashMap<String, String>();
	        					item.put("image", banners.get("bannerFamilyTree3image"));
	        					item.put("url", banners.get("bannerFamilyTree3url"));
	        					item.put("analytics", banners.get("bannerFamilyTree3analytics"));
	        					bannerList.add(item);
	        				}
	        				if (!bannerList.isEmpty()) {
	        					// Picks a uniform index from 0 to size-1. For example, two banners
	        					// and a random value of 0.7 give 0.7*2=1.4, which truncates to 1.
	        					rand = (int)(Math.random()*bannerList.size());
	        					ImageButton bannerButton = findViewById(R.id.familyTreeBannerButton);
	        					// The button is made visible only here, so it stays hidden when no
	        					// banner qualifies.
	        					bannerButton.setVisibility(View.VISIBLE);
	        					if (bannerList.get(rand).get("image")!=null && bannerList.get(rand).get("image").length()!=0) {
	                        		// Images ending in ".gif" go through Glide, and all others go
	                        		// through Picasso.
	                        		if (bannerList.get(rand).get("image").endsWith(".gif")) {
	                        			Glide.with(FamilyTreeSearchActivity.this).load(bannerList.get(rand).get("image")).into(bannerButton);
	                        		} else {
	                        			Picasso.get().load(bannerList.get(rand).get("image")).into(bannerButton);
	                        		}
	        					}
	        					if (bannerList.get(rand).get("url")!=null && bannerList.get(rand).get("url").length()!=0) {
	                    			bannerButton.setOnClickListener(new View.OnClickListener() {
								        @Override
								        public void onClick(View v) {
	                			        	// The tap is logged as a select-content event only
	                			        	// when the banner has an analytics id.
	                			        	if (bannerList.get(rand).get("analytics")!=null && bannerList.get(rand).get("analytics").length()!=0) {
	                        					FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FamilyTreeSearchActivity.this);
	                        					Bundle bundle = new Bundle();
	                        					bundle.putString(FirebaseAnalytics.Param.ITEM_ID, bannerList.get(rand).get("analytics"));
	                        					bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
	                        					bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "bannerFamilyTree");
	                        					firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	                        				}
								        	// Two URL patterns hide the keyboard and open in-app
								        	// screens instead. Any other URL is handed to
								        	// ACTION_VIEW, such as a browser.
								        	if (bannerList.get(rand).get("url").contains("referenceDownload.htm")) {
							            		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							            		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
								        		Intent intent = new Intent(FamilyTreeSearchActivity.this, SetFragmentActivity.class);
								        		intent.putExtra("fragment", ReferenceDownloadFragment.class.getName());
												startActivity(intent);
								        	} else if (bannerList.get(rand).get("url").contains("familyTreeRollIntro.htm")) {
							            		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							            		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							        			Intent intent = new Intent(FamilyTreeSearchActivity.this, FamilyTreeRollActivity.class);
							        			startActivity(intent);
							        		} else {
								        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerList.get(rand).get("url")));
							        			startActivity(intent);
								        	}
								        }
	                    			});
	                        	}
	                        }
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
	                }
	            });
	        }
	    });
	    thread.start();
	}
}
