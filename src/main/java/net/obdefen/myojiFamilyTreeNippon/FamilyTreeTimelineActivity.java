/*
 * Shows a family's life spans on a zoomable timeline and opens a detail dialog for a tapped name.
 * The run method fetches and parses the timeline on a worker thread and sets startDate. Its
 * handler message then, on the main thread, sizes and adds the ruler, name column and bar views,
 * all drawing from the shared timelineList, startDate, drawScale and viewDensity. The seek bar and
 * pinch gesture change drawScale and the shared width, and scroll listeners keep the three panes
 * aligned. A name tap chains requests for the person, the creator's persons and links, and the
 * person's events before filling a list dialog.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.obdefen.util.gesture.PinchGestureDetector;
import net.obdefen.util.network.SerializableCookieStore;
import net.obdefen.util.widget.BothScrollView;
import net.obdefen.util.widget.MyDialogFragment;
import net.obdefen.util.widget.MyProgressFragment;
import net.obdefen.util.widget.ObservableHorizontalScrollView;
import net.obdefen.util.widget.ObservableScrollView;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

//家族年表画面クラス
//treeNo 選択した家系図No
//selectedUserId 選択した家系図ユーザID
public class FamilyTreeTimelineActivity extends TemplateActivity implements Runnable,MyDialogFragment.Callback {
	/**
	 * Replaced in onCreate by a newly built AdView. onPause, onResume and onDestroy act on that
	 * replacement, and onResume hides it when the application's premium flag is "1".
	 */
	private AdView adView;
	/**
	 * One Map per person, filled by run on the worker thread. It holds the server's fields as
	 * strings, JSON null stored as an empty string, plus "events", a List of Maps whose
	 * "startdate" is yyyy-MM-dd or "today". It stays null until a 200 response is read. The list
	 * index is the row index for all three views and for taps on the name column.
	 */
	private ArrayList timelineList;//家族年表データ
	/**
	 * Current ruler, name and bar views. The seek bar swaps in new ruler and bar instances, and
	 * the pinch listener invalidates whichever instances these fields hold at that moment.
	 */
	View gridView,nameView,timelineView;
	/**
	 * Pixel sizes that the bar and ruler views (width) and the bar and name views (height) report
	 * from onMeasure. The width is recomputed at every zoom change and is never set below the
	 * timeline scroll view's own width.
	 */
	float timelineViewWidth,timelineViewHeight;//家族年表の幅、高さ
	/**
	 * January 1 of the decade holding the earliest event, set by run. It stays null when the
	 * response holds no rows, and stays at the moment of parsing when no event precedes it. Every
	 * x position is an offset from it, and the draw loops clone it before stepping forward.
	 */
	Calendar startDate;//年表の開始年月日

	/**
	 * Shared by the initial load and each name tap. Each one stores a new fragment here, so a
	 * cancel acts on whichever fragment was stored last.
	 */
	private MyProgressFragment progressDialog = null;
	String isPremium = "0";
	/**
	 * Its cookieStore is the static field the other requests reach through the class name, so
	 * every request in this class sends and updates one set of cookies.
	 */
	private SerializableCookieStore store = new SerializableCookieStore();

	//スケール（0.05の場合、1年が10dp）
	float scale = 0.05f,drawScale= 0.05f;
	/**
	 * Pixels per dp. Most layout math here is done in dp and multiplied by this just before
	 * drawing or sizing.
	 */
	float viewDensity = 1;//画面のdensity

	/**
	 * Row height in dp. Row i (1-based) starts at personScale × (i − 1), and timelineViewHeight
	 * is the row count times it, times density.
	 */
	float personScale = 40;//行の間隔

	int offsetX = 0, offsetY = 0;

	/**
	 * Filled by getFamilyTreePerson only when the tapped person's creator is the logged-in user.
	 * Each entry is a single-entry map from personId to display name. Sex "0" goes into the men
	 * list and any other value into the women list.
	 */
	ArrayList familyTreePersonMenCombo = new ArrayList();
	ArrayList familyTreePersonWomenCombo = new ArrayList();

	/**
	 * Link rows read by getFamilyTreeLink. A stateFlg of "1" marks a link that getFamilyTreePerson
	 * follows into another user's tree.
	 */
	ArrayList familyTreeLink = new ArrayList();
	/**
	 * Persons of the tapped person's creator. getFamilyTreePerson replaces this list on each tap
	 * and then extends it with persons from linked trees. The dialog's parent row looks names up
	 * here.
	 */
	ArrayList familyTreePersons = new ArrayList();
	/**
	 * Spouse rows from linked trees. Where a row named the link target as husband or wife, that id
	 * has been rewritten to the local person.
	 */
	ArrayList familyTreeSpouse = new ArrayList();
	ArrayList unlinkPersons = new ArrayList();

	//選択した家系図No、選択した家系図ユーザID
	int treeNo = 0,selectedUserId = 0;

	/**
	 * Events of the person shown in the open dialog. getFamilyTreePersonEvent replaces the whole
	 * list, and the dialog adapter reads its size to count rows.
	 */
	ArrayList selectedFamilyTreePersonEvent = new ArrayList();

	//国コード選択用配列
	ArrayList<Map<String, String>> countryList = new ArrayList<>();
	/**
	 * The second column alone, in file order.
	 */
	ArrayList<String> countryStringsList = new ArrayList<String>();

	/**
	 * The birthplace row indexes this array with the numeric birthPrefecture. The 48 entries give
	 * valid indexes 0 to 47; for example, 13 gives 東京都.
	 */
	private String[] prefectureStrings = {"","北海道","青森県","岩手県","宮城県","秋田県","山形県","福島県",
			"茨城県","栃木県","群馬県","埼玉県","千葉県","東京都","神奈川県","新潟県","富山県","石川県",
			"福井県","山梨県","長野県","岐阜県","静岡県","愛知県","三重県","滋賀県","京都府","大阪府",
			"兵庫県","奈良県","和歌山県","鳥取県","島根県","岡山県","広島県","山口県","徳島県","香川県",
			"愛媛県","高知県","福岡県","佐賀県","長崎県","熊本県","大分県","宮崎県","鹿児島県","沖縄県"};

	//今日の位置へスクロール
	View.OnClickListener todayListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			BothScrollView timelineScrollView = findViewById(R.id.timelineScrollView);
			// x is the full timeline width, the farthest right the view reaches. The width is the
			// current calendar year's offset plus 50 dp, so today's red line sits near that right
			// end. y 0 also returns to the first row.
			timelineScrollView.scrollTo((int)timelineViewWidth, 0);
		}
	};

	//表示範囲の変更
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			try {
				// rate runs from 0 to 1, so drawScale runs up to twice the committed scale, and
				// the middle of the bar gives the committed scale itself. Zero returns early,
				// because a zero scale would place every year at x 0.
				float rate = (float)seekBar.getProgress() / seekBar.getMax();
				if(rate == 0){
					return;
				}
				drawScale = rate * scale * 2;

				int nowYears = Calendar.getInstance().get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
				// Same width formula as handleMessage. A start 120 calendar years back at
				// drawScale 0.05 gives 120 × 2 × 0.05 × 100 + 50 = 1250 dp, or 2500 px at density
				// 2. Before data has arrived startDate is null, so this line throws and the catch
				// leaves the views unchanged.
				timelineViewWidth = (nowYears * 2 * drawScale * 100 + 50) * viewDensity;

				final BothScrollView timelineScrollView = findViewById(R.id.timelineScrollView);
				//スクロールビューの幅より小さい場合、スクロールビューの幅に設定
				if(timelineViewWidth < timelineScrollView.getWidth()){
					timelineViewWidth = timelineScrollView.getWidth();
				}

				final ObservableHorizontalScrollView gridScrollView = findViewById(R.id.gridScrollView);
				// New ruler and bar instances are swapped in so they are measured again at the new
				// width. The name column is kept, because its size does not depend on drawScale.
				gridScrollView.removeAllViews();
				gridView = new GridView(FamilyTreeTimelineActivity.this);
				gridScrollView.addView(gridView);

				final ObservableScrollView nameScrollView = findViewById(R.id.nameScrollView);

				timelineScrollView.removeAllViews();
				timelineView = new TimelineView(FamilyTreeTimelineActivity.this);
				timelineScrollView.addView(timelineView);

				//スクロール同期
				timelineScrollView.setOnScrollViewListener(new BothScrollView.ScrollViewListener() {
					@Override
					public void onScrollChanged(int x, int y, int oldx, int oldy) {
						// The listener is set again on each change. It moves the ruler
						// horizontally and the name column vertically to follow the bar pane.
						gridScrollView.setScrollX(timelineScrollView.getScrollX());
						nameScrollView.setScrollY(timelineScrollView.getScrollY());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	//使い方の表示
	View.OnClickListener howToUseListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			StringBuilder message = new StringBuilder()
					.append("1.画面左にある名前をタップすると、その人物の詳細を表示することができます。\n")
					.append("\n")
					.append("2.「表示範囲」を変更すると、年表の年月の範囲が変更できます。\n")
					.append("\n")
					.append("3.「今日を表示」を選択すると、年表が本日時点に移動します。\n")
					.append("\n")
					.append("4.生年月日を入れていない場合、バーが表示されませんので、できるだけ入力するようにしましょう。\n")
					.append("\n")
					.append("5.日にちの近いイベントは年表の表示範囲によっては出てこない場合がございます。\n");
			// The dialog only shows the usage text and closes with its neutral button; it changes
			// no state.
			new AlertDialog.Builder(FamilyTreeTimelineActivity.this)
					.setTitle("家族年表の使い方").setMessage(message.toString())
					.setNeutralButton("閉じる", null).show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familytree_timeline);

		// Extras are read only on a fresh start. After recreation the same fields come from
		// onRestoreInstanceState, but the worker started below reads the tree before that, so
		// the tree is taken from the saved state here.
		if(savedInstanceState == null || savedInstanceState.isEmpty()) {
			//ログインユーザID取得
			if(getIntent().getExtras().get("loginUserId") != null){
				// loginUserId is inherited state. It is sent with the event request and decides
				// whether getFamilyTreePerson builds the combo lists.
				loginUserId = getIntent().getExtras().getInt("loginUserId");
			}
			if(getIntent().getExtras().containsKey("treeNo")){
				treeNo = getIntent().getExtras().getInt("treeNo");
			}
			if(getIntent().getExtras().containsKey("selectedUserId")){
				selectedUserId = getIntent().getExtras().getInt("selectedUserId");
			}
			if(getIntent().getExtras().get("isPremium") != null){
				// This isPremium is only saved and restored with the instance state. The ad,
				// banner and menu decisions in this class read the application's flag instead.
				isPremium = getIntent().getExtras().getString("isPremium");
			}
		} else {
			treeNo = savedInstanceState.getInt("treeNo");
			selectedUserId = savedInstanceState.getInt("selectedUserId");
		}
		//画面のdensity取得
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		viewDensity = metrics.density;

		//メールアドレスとパスワードがない場合
		SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		// Both stored credentials empty means no account on this device. The dialog offers login,
		// registration or the top screen. The early return skips the data fetch, the buttons'
		// listeners, the banner and the ad.
		if(preferences.getString(getText(R.string.email).toString(), "").length() == 0 && preferences.getString(getText(R.string.hashedPassword).toString(), "").length() == 0){
			//ログインか基本情報設定を促す
			new AlertDialog.Builder(this)
					.setTitle("").setMessage("家系図の利用には、基本情報設定が必要です。\nIDをお持ちの方は「ログイン」からログインをお願いします。はじめての方は「基本情報設定」から設定をお願いします。")
					.setPositiveButton("ログイン", new NoLoginListener())
					.setNeutralButton("基本情報設定", new NoLoginListener())
					.setNegativeButton("キャンセル", new NoLoginListener())
					.show();
			return;
		}

		//通信中を表示
		progressDialog = MyProgressFragment.newInstance("データ取得中…");
		// The progress fragment is shown before the worker starts. handleMessage cancels it two
		// seconds after the worker finishes, whether or not data arrived.
		progressDialog.show(getSupportFragmentManager(), "Tag");
		// run executes on this new thread. Its results reach the screen only through the handler
		// message it sends at the end.
		new Thread(this).start();

		BufferedReader reader = null;
		InputStream in = null;
		try {
			in = getResources().getAssets().open("country.csv");
			reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is split at commas. A line without a comma throws on data[1], and the
				// empty catch ends loading at that line, keeping the entries read before it.
				String data[] = line.split(",");

				Map<String, String> map = new HashMap<String, String>();
				map.put("value", data[0]);
				map.put("key", data[1]);
				countryList.add(map);
				countryStringsList.add(data[1]);
			}
		}
		catch (Exception e) {
		}
		finally {
			try {
				// Both streams are closed only when the reader exists, which is the case once the
				// asset has opened.
				if(reader != null) {
					in.close();
					reader.close();
				}
			}
			catch (IOException e) {
			}
		}

		//今日ボタン
		Button todayButton = findViewById(R.id.todayButton);
		todayButton.setOnClickListener(todayListener);

		Button howToUseButton = findViewById(R.id.howToUseButton);
		howToUseButton.setOnClickListener(howToUseListener);

		SeekBar seekBar = findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);


		//プレミアム会員かどうかを判断
		MyojiFamilyTreeNipponApplication application = (MyojiFamilyTreeNipponApplication)this.getApplication();
		// Only non-premium users get the banner request.
		if(application.isPremium.equals("0")){
			//ボタンリンク情報を取得
			getButtonLink();
		}

		adView = findViewById(R.id.adView);
		AdRequest request;
		request = new AdRequest.Builder().build();

		//広告ビューを作成しなおす
		ViewGroup parent = (ViewGroup) adView.getParent();
		// The AdView from the layout is removed, and a new one with the unit id and the size from
		// getAdSize is appended to the same parent. It therefore becomes that parent's last child.
		parent.removeView(adView);
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdSize size = getAdSize();
		adView.setAdSize(size);
		parent.addView(adView);
		adView.loadAd(request);

		getSupportActionBar().setTitle("家族年表");

		ObservableHorizontalScrollView gridScrollViewX = findViewById(R.id.gridScrollView);
		// Scrolling the ruler moves the bar pane to the same x, and the name column's listener
		// below does the same for y. Together with the bar pane's own listener, scrolling any pane
		// keeps all three aligned.
		gridScrollViewX.setOnScrollViewListener(new ObservableHorizontalScrollView.HorizontalScrollViewListener() {
			@Override
			public void onScrollChanged(
					ObservableHorizontalScrollView scrollView,
					int x,int y,
					int oldx,int oldy)
			{
				BothScrollView timelineScrollView = findViewById(R.id.timelineScrollView);
				//タイムラインのX座標をすべて同じ座標に変更
				timelineScrollView.setScrollX(scrollView.getScrollX());
			}
		});
		ObservableScrollView nameScrollViewY = findViewById(R.id.nameScrollView);
		nameScrollViewY.setOnScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(
					ObservableScrollView scrollView,
					int x,int y,
					int oldx,int oldy)
			{
				BothScrollView timelineScrollView = findViewById(R.id.timelineScrollView);
				//タイムラインのY座標をすべて同じ座標に変更
				timelineScrollView.setScrollY(scrollView.getScrollY());
			}
		});
	}

	/***
	 * onSaveInstanceState
	 * onRestoreInstanceState
	 *
	 * 用途：画面再生成時のデータの受け渡し
	 * onSaveInstanceState：退避メソッド
	 * onRestoreInstanceState：復元メソッド
	 *
	 * @param outState
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		String str = isPremium;
		if (str != null) {
			outState.putString("isPremium", str);
		}
		// onCreate reads treeNo and selectedUserId back from this bundle before the worker starts.
		// onRestoreInstanceState sets all four values again after that.
		outState.putInt("loginUserId", loginUserId);
		outState.putInt("selectedUserId", selectedUserId);
		outState.putInt("treeNo", treeNo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		// This runs after onCreate, so run may already be using treeNo and selectedUserId. Both
		// hold the same values onCreate read from the same bundle.
		isPremium = savedState.getString("isPremium");
		loginUserId = savedState.getInt("loginUserId");
		selectedUserId = savedState.getInt("selectedUserId");
		treeNo = savedState.getInt("treeNo");
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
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

	/** Called when returning to the activity. */
	@Override
	public void onResume() {
		super.onResume();

		if (adView != null) {
			//プレミアム会員かどうかを判断
			MyojiFamilyTreeNipponApplication application = (MyojiFamilyTreeNipponApplication)this.getApplication();
			// onCreate has already built the AdView and loaded a request. For premium users it is
			// only hidden here, not skipped.
			if(application.isPremium.equals("1")){
				adView.setVisibility(View.GONE);
			}
			adView.resume();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_timeline, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// メニュー押された時の処理
		Intent intent;
		MyojiFamilyTreeNipponApplication application;

		switch (item.getItemId()) {
			case android.R.id.home:
				Intent upIntent = new Intent(this, TopActivity.class);
				startActivity(upIntent);
				break;
			case R.id.menu_familytree:
				// The tree screen receives the application's premium flag, not this activity's
				// saved one.
				intent = new Intent(this, FamilyTreeActivity.class);
				application = (MyojiFamilyTreeNipponApplication)getApplication();
				intent.putExtra("isPremium", application.isPremium);
				intent.putExtra("loginUserId", loginUserId);
				startActivity(intent);
				break;
			case R.id.menu_search:
				//プレミアム会員かどうかを判断
				application = (MyojiFamilyTreeNipponApplication)getApplication();
				// Non-premium users get a dialog with request code 101. Its positive answer
				// arrives in onMyDialogSucceeded, which opens the premium sign-up screen.
				if(application.isPremium.equals("0")){
					new MyDialogFragment.Builder(this)
							.title("遠縁検索")
							.message("プレミアム会員になりますと、遠縁検索が利用できます。こちらよりプレミアム会員登録をお願いいたします。")
							.requestCode(101)
							.positive("プレミアム会員登録")
							.negative("キャンセル")
							.show();
				}
				else{
					intent = new Intent(this, FamilyTreeSearchActivity.class);
					intent.putExtra("loginUserId", loginUserId);
					startActivity(intent);
				}
				break;

		}

		// true is returned for every item, including ids not handled above.
		return true;
	}

	@Override
	public void run() {

		try {
			//通信
			StringBuilder url = new StringBuilder();
			url.append(getText(R.string.https)).append(getText(R.string.serverUrl)).append("/familyTree/timelineJSON.htm");
			//家系図Noがある場合、家系図Noと選択したユーザIDを付加
			if(treeNo != 0){
				// Both parameters are added only together, and only for a nonzero tree number.
				url.append("?treeNo=").append(treeNo);
				url.append("&selectedUserId=").append(selectedUserId);
			}
			HttpGet get = new HttpGet(url.toString());

			DefaultHttpClient client = new DefaultHttpClient();
			// The client takes the process-wide cookie store, and the store it ends with is
			// written back. Cookies set by this response are therefore sent by later requests.
			client.setCookieStore(SerializableCookieStore.cookieStore);
			HttpResponse response = client.execute(get);
			SerializableCookieStore.cookieStore = client.getCookieStore();

			// A non-200 status throws before timelineList is assigned. The list keeps its old
			// value, null on the first load, and handleMessage builds no views.
			if(response.getStatusLine().getStatusCode() != 200){
				throw new Exception("");
			}

			//JSONデータを取得
			String timelineJson = EntityUtils.toString(response.getEntity(), "UTF-8");

			// From here timelineList is a new list. An empty body or the exact failure object
			// leaves it empty.
			timelineList = new ArrayList();

			if(timelineJson == null || timelineJson.length() == 0 || timelineJson.equals("{\"result\":\"fail\"}")){

			}
			else{
				// The body must be a JSON array of objects. getJSONObject throws for any other
				// element, and the outer catch then ends parsing, keeping the rows added so far.
				JSONArray jsonArrayTimelineList = new JSONArray(timelineJson);
				//人物分くりかえし
				for(int i = 0; i < jsonArrayTimelineList.length(); i++){
					Map map = new HashMap<String,String>();

					//配列の場合
					if(jsonArrayTimelineList.getJSONObject(i) instanceof JSONObject){
						Iterator keysI = jsonArrayTimelineList.getJSONObject(i).keys();
						while(keysI.hasNext()){
							String keyString = keysI.next().toString();
							//nullの場合
							if(jsonArrayTimelineList.getJSONObject(i).get(keyString).equals(JSONObject.NULL)){
								map.put(keyString, "");
							}
							else{
								//イベントリスト
								if(keyString.equals("events")){
									// Only the events key holds nested data. Its array becomes a
									// List of string Maps, so timeline.get("events") is a List
									// while every other value is a String.
									JSONArray jsonArrayEventList = jsonArrayTimelineList.getJSONObject(i).getJSONArray(keyString);
									ArrayList eventList = new ArrayList();

									for(int j = 0; j < jsonArrayEventList.length(); j++){
										Map eventMap = new HashMap<String,String>();

										//配列の場合
										if(jsonArrayEventList.getJSONObject(j) instanceof JSONObject){
											Iterator eventKeysI = jsonArrayEventList.getJSONObject(j).keys();
											while(eventKeysI.hasNext()){
												String eventKeyString = eventKeysI.next().toString();

												//nullの場合
												if(jsonArrayEventList.getJSONObject(j).get(eventKeyString).equals(JSONObject.NULL)){
													eventMap.put(eventKeyString, "");
												}
												else{
													eventMap.put(eventKeyString,jsonArrayEventList.getJSONObject(j).getString(eventKeyString));
												}
											}
										}
										eventList.add(eventMap);
									}
									map.put(keyString, eventList);

								}
								else{
									map.put(keyString,jsonArrayTimelineList.getJSONObject(i).getString(keyString));
								}
							}

						}
					}
					timelineList.add(map);
				}

				//家系図年表の開始年月日を取得
				startDate = Calendar.getInstance();

				// startDate begins at the moment of parsing and only moves earlier. It ends at the
				// earliest event's decade start, or stays at that moment when no event precedes
				// it.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				for(Object timelineObject :timelineList){
					Map timeline = (Map)timelineObject;
					if(timeline == null){
						return;
					}
					Iterator<Map> eventItr = ((List)timeline.get("events")).iterator();
					while (eventItr.hasNext()) {
						try {
							Map event = eventItr.next();
							Calendar eventDate = new GregorianCalendar();
							//日付が「today」の場合、今日の日付を取得
							if(event.get("startdate").toString().equals("today")){
								eventDate = Calendar.getInstance();
							}
							else{
								eventDate.setTime(format.parse(event.get("startdate").toString()));
							}

							//開始年月日よりイベント日付が前の場合、その年代の初めを開始年月日とする
							if(startDate.compareTo(eventDate) >= 0){
								// An event at or before the current start moves the start back to
								// January 1 of its decade. Year 1847 gives decade 184, parsed as
								// 1840-01-01. Later events in that decade then fall after the new
								// start and leave it unchanged.
								int year = eventDate.get(Calendar.YEAR);
								int decade = year / 10;
								Date formatStartDate = format.parse(decade+"0-01-01");
								// Years of 1 or less are skipped, so a year-1 placeholder does not
								// pull the timeline back almost two thousand years. The dialog
								// treats birth year 1 as unknown.
								if(year > 1){
									startDate.setTime(formatStartDate);
								}
							}
						} catch (ParseException e) {
							// A date that fails to parse drops only that event; the loop continues
							// with the next one.
							e.printStackTrace();
						}
					}
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		// The message is sent after the catch. The UI step and the progress dismissal therefore
		// run even when the request or parsing failed.
		handler.sendEmptyMessage(0);
	}

	/**
	 * 通信終了後の処理です。<br>
	 * 通信で取得したデータを画面に表示します。
	 */
	private Handler handler = new Handler(){

		// The Handler is created in a field initializer during construction on the main thread, so
		// the no-argument constructor binds it to the main looper and this runs there. With no
		// rows it builds nothing, but it always starts the delayed dismissal of the progress
		// dialog.
		@Override
		public void handleMessage(Message msg) {
			// 通信で取得したデータを表に設定
			if(timelineList != null && timelineList.size() != 0){
				final BothScrollView timelineScrollView = findViewById(R.id.timelineScrollView);
				SeekBar seekBar = findViewById(R.id.seekBar);

				//家系図の幅を再セット(year*2*0.05*100 + 50) (10dip/year)
				int nowYears = Calendar.getInstance().get(Calendar.YEAR) -  startDate.get(Calendar.YEAR);

				// The first width uses the committed scale. A start 60 calendar years back gives
				// (60 × 2 × 0.05 × 100 + 50) = 650 dp. nowYears is a difference of calendar years,
				// so months are ignored.
				timelineViewWidth = (nowYears * 2 * scale * 100 + 50) * viewDensity;

				// personScale (40 dp) per person, so rows line up with NameView.
				timelineViewHeight = timelineList.size() * personScale * viewDensity;

				//スクロールビューの幅より小さい場合、スクロールビューの幅に初期設定
				if(timelineViewWidth < timelineScrollView.getWidth()){
					timelineViewWidth = timelineScrollView.getWidth();
				}
				//目盛り
				final ObservableHorizontalScrollView gridScrollView = findViewById(R.id.gridScrollView);

				// The three views are added once here. Later the seek bar replaces the ruler and
				// bar views inside their scroll views.
				gridView = new GridView(FamilyTreeTimelineActivity.this);
				gridScrollView.addView(gridView);

				//氏名
				final ObservableScrollView nameScrollView = findViewById(R.id.nameScrollView);

				nameView = new NameView(FamilyTreeTimelineActivity.this);
				nameScrollView.addView(nameView);

				timelineView = new TimelineView(FamilyTreeTimelineActivity.this);
				timelineScrollView.addView(timelineView);

				//スクロール同期
				timelineScrollView.setOnScrollViewListener(new BothScrollView.ScrollViewListener() {
					@Override
					public void onScrollChanged(int x, int y, int oldx, int oldy)
					{
						gridScrollView.setScrollX(timelineScrollView.getScrollX());
						nameScrollView.setScrollY(timelineScrollView.getScrollY());
					}
				});
			}

			// 通信終了後、ダイアログを消す
			Handler delayHandler = new Handler();
			// delayHandler is created in handleMessage on the main thread, so the cancel it posts
			// runs there. The sleeping thread keeps the progress dialog up at least two seconds
			// after the views are added.
			Runnable delayRunnable = new Runnable(){

				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}

					delayHandler.post(new Runnable() {
						@Override
						public void run() {
							if(progressDialog != null){
								progressDialog.cancel();
							}
						}
					});
				}
			};
			Thread delayedThread = new Thread(delayRunnable);
			delayedThread.start();
		}
	};

	/**
	 * Draws the bar pane, in this paint order: background stripes, each person's events and life
	 * bar, today's red line, and dashed year lines. Its size comes only from the shared width and
	 * height fields. Its touch listener feeds the pinch detector that changes drawScale.
	 */
	public class TimelineView extends View implements View.OnTouchListener{
		PinchGestureDetector pinchGestureDetector = new PinchGestureDetector(new ScaleListener());
		public TimelineView(Context context) {
			super(context);
			setOnTouchListener(this);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

			// The parent's specs are ignored. The view is always exactly the shared pixel size,
			// which is how a zoom change widens the scrollable area.
			int width = (int)timelineViewWidth;
			int height = (int)timelineViewHeight;

			int wspec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int hspec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

			super.onMeasure( wspec, hspec );
		}

		@Override
		protected void onDraw(Canvas canvas) {
			try{
				canvas.drawColor(Color.WHITE);

				//表示範囲によって縞の間隔を変えて描画
				Paint paint;
				paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFFF2EEE4);

				// The stripe loop walks a copy of startDate forward and recomputes x from it each
				// pass, stopping once x reaches the view width. Each zoom band picks its own step
				// and stripe period.
				Calendar calendar = (Calendar)startDate.clone();

				int x = 0;
				//画面の横幅分繰り返す
				while(x < getWidth()){
					// diffYear counts calendar years only, diffDay counts whole days from the
					// millisecond difference, and diffMonth is the month field that
					// differenceMonth returns.
					int diffYear =  calendar.get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
					int diffMonth =  differenceMonth(calendar.getTime(),startDate.getTime());
					long diffMillis = calendar.getTimeInMillis() - startDate.getTimeInMillis();
					int diffDay =  (int)(diffMillis / 86400000);

					if(drawScale < 0.03){
						//100年間隔で縞表示
						x = (int)(diffYear * 2 * drawScale * 100);
						// Both bands below 0.07 step 100 years and draw a stripe half that period
						// wide. At 0.05 a year is 10 dp, so a 500 dp stripe starts every 1000 dp.
						if(diffYear % 50 == 0){
							if (diffYear % 100 == 0) {
								canvas.drawRect(x * viewDensity, 0, (x + drawScale * 100 * 100) * viewDensity, canvas.getHeight(), paint);
							}
						}
						calendar.add(Calendar.YEAR, 100);
					}
					else if(drawScale >= 0.03 && drawScale < 0.07){
						//100年間隔で縞表示
						x = (int)(diffYear * 2 * drawScale * 100);
						if(diffYear % 50 == 0){
							if (diffYear % 100 == 0) {
								canvas.drawRect(x * viewDensity, 0, (x + drawScale * 100 * 100) * viewDensity, canvas.getHeight(), paint);
							}
						}
						calendar.add(Calendar.YEAR, 100);
					}
					else if(drawScale >= 0.07 && drawScale < 0.17){
						//10年間隔で縞表示
						x = (int)(diffYear * 2 * drawScale * 100);
						// From 0.07 to 0.6 the step is 10 years, and each stripe covers 5 of them,
						// drawScale × 1000 dp wide. At 0.1 that is a 100 dp stripe every 200 dp.
						calendar.add(Calendar.YEAR, 10);
						if(diffYear % 5 == 0){
							if (diffYear % 10 == 0) {
								canvas.drawRect(x * viewDensity, 0, (x + drawScale * 10 * 100) * viewDensity, canvas.getHeight(), paint);
							}
						}

					}
					else if(drawScale >= 0.17 && drawScale < 0.6){
						//10年間隔で縞表示
						x = (int)(diffYear * 2 * drawScale * 100);
						calendar.add(Calendar.YEAR, 10);
						if(diffYear % 5 == 0){
							if (diffYear % 10 == 0) {
								canvas.drawRect(x * viewDensity, 0, (x + drawScale * 10 * 100) * viewDensity, canvas.getHeight(), paint);
							}
						}
					}
					else if(drawScale >= 0.6 && drawScale < 0.9){
						//2年間隔で縞表示
						x = (int)((diffYear * 2 + diffMonth/(float)12 * 2) * drawScale * 100);
						calendar.add(Calendar.MONTH, 24);
						if(diffMonth % 12 == 0){
							if (diffMonth % 24 == 0) {
								canvas.drawRect(x * viewDensity, 0, (x + differenceMonth(calendar.getTime(),startDate.getTime()) * 2 * drawScale * 100) * viewDensity, canvas.getHeight(), paint);
							}
						}
					}
					else if(drawScale >= 0.9){
						x = (int)((diffYear * 2 + diffMonth/(float)12 * 2) * drawScale * 100);
						calendar.add(Calendar.MONTH, 1);
						if(diffDay % 12 == 0){
							if (diffDay % 24 == 0) {
								canvas.drawRect(x * viewDensity, 0, (x + 2L * (diffMillis / 86400000) * drawScale * 100) * viewDensity, canvas.getHeight(), paint);
							}
						}

					}

				}

				//一覧の回数分繰り返す
				Paint rectPaint;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				// i is incremented before drawing, so the first person draws in the top band, in
				// the same order NameView draws names.
				int i = 0;
				Calendar startEventDate = null;
				Calendar endEventDate = null;
				for(Object timelineObject :timelineList){
					Map timeline = (Map)timelineObject;
					i++;

					String title = timeline.get("title").toString();
					String sex = timeline.get("sex").toString();

					List eventList = (List)timeline.get("events");
					Iterator<Map> eventItr = eventList.iterator();
					int count = 0;
					startEventDate = null;
					endEventDate = null;
					// Both dates are reset for each person. eventPreX starts at -50 so the 50 dp
					// spacing test below compares against a point left of the view.
					int eventPreX = -50;
					while (eventItr.hasNext()) {
						Map event = eventItr.next();
						count++;

						// The bar starts at the first event not dated "today" and ends at the last
						// event, which may be "today". The order of the server's list decides
						// both.
						if(startEventDate == null && !event.get("startdate").toString().equals("today")){
							startEventDate = new GregorianCalendar();
							startEventDate.setTime(format.parse(event.get("startdate").toString()));
						}
						if(count == eventList.size()){
							if(event.get("startdate").toString().equals("today")){
								endEventDate = Calendar.getInstance();
							}
							else{
								endEventDate = new GregorianCalendar();
								endEventDate.setTime(format.parse(event.get("startdate").toString()));
							}
						}

						Calendar eventDate;
						//日付が「today」の場合、今日の日付を取得
						if(event.get("startdate").toString().equals("today")){
							eventDate = Calendar.getInstance();
						}
						else{
							eventDate = new GregorianCalendar();
							eventDate.setTime(format.parse(event.get("startdate").toString()));
						}

						int diffYear =  eventDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
						long diffDay =  (eventDate.getTimeInMillis() - startDate.getTimeInMillis()) / 86400000;
						// Markers use the calendar-year difference only, so all events in one year
						// share one x. Bars below use a day count instead.
						int eventX = (int)(diffYear * 2 * drawScale * 100);

						//前に描画したイベントから離れていて、イベントのタイトルが空白ではない場合
						if(eventPreX + 50 < eventX && event.get("title").toString().trim().length() != 0){
							// A marker is drawn only with a non-blank title and more than 50 dp
							// right of the last drawn marker. At 10 dp a year, an event 5 years
							// after the last drawn lands exactly 50 dp away and is skipped; one 6
							// years after is drawn. Skipped events do not move eventPreX.
							Paint circlePaint = new Paint();
							circlePaint.setStyle(Paint.Style.FILL);
							circlePaint.setColor(0xFFB3B3B3);
							// The circle's centre is 6 dp below the row top, with a 6 dp radius.
							// The title starts 7 dp right of the centre, and its baseline is 6 dp
							// lower.
							canvas.drawCircle(eventX * viewDensity,(personScale * (i - 1) + 6) * viewDensity,  6 * viewDensity, circlePaint);

							String letter = event.get("title").toString();
							Paint pt = new Paint();
							pt.setARGB(255, 0, 0, 0);
							pt.setTextSize(12 * viewDensity);
							pt.setColor(Color.BLACK);
							pt.setAntiAlias(true);
							canvas.drawText(letter, (eventX + 7) * viewDensity, ((personScale * (i - 1) + 6) * viewDensity + 12 * viewDensity / 2), pt);

							eventPreX = eventX;
						}
					}
					//イベントのバー
					rectPaint = new Paint();
					rectPaint.setStyle(Paint.Style.FILL);

					// Bar ends use days / 365, so they fall between whole-year marks. 3652 days
					// after the start gives 10.005 years, which is 100 dp at drawScale 0.05.
					int startX = (int)((int)((startEventDate.getTimeInMillis() - startDate.getTimeInMillis()) / 86400000) / (double)365 * 2 * drawScale * 100);
					int endX = (int)((int)((endEventDate.getTimeInMillis() - startDate.getTimeInMillis()) / 86400000) / (double)365 * 2 * drawScale * 100);

					// Gradation
					if((startEventDate.get(Calendar.YEAR) == 1 && endEventDate.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) || (Calendar.getInstance().get(Calendar.YEAR) - startEventDate.get(Calendar.YEAR)) > 130){
						// A bar fades out over its last fifth in two cases: its start year is 1
						// and it ends in the current year, or it starts more than 130 years before
						// now. Other bars are one flat colour. Sex "0" uses the blue pair, and any
						// other value the pink pair.
						int[] colors;
						if(sex.equals("0")){
							colors = new int[] {0xFF797FC6, 0xFF797FC6, 0x00797FC6};
						}
						else{
							colors = new int[] {0xFFCE8D9F, 0xFFCE8D9F, 0x00CE8D9F};
						}
						float[] positions = new float[] {0, 0.8f, 1};

						// startX is floored at 0 only for faded bars. A year-1 start lies far
						// before startDate and would otherwise begin far left of the view.
						if(startX < 0){
							startX = 0;
						}
						// The gradient runs from the bar's top-left corner to its bottom-right
						// corner. CLAMP keeps the end colours past those points.
						Shader shader = new LinearGradient(startX * viewDensity, (personScale * (i - 1) + 15) * viewDensity, endX * viewDensity, ((personScale * (i - 1) + 15) + personScale / 2) * viewDensity, colors, positions, Shader.TileMode.CLAMP);
						rectPaint.setDither(true);
						rectPaint.setShader(shader);
					}
					else{
						if(sex.equals("0")){
							rectPaint.setColor(Color.rgb(0x79, 0x7F, 0xC6));
						}
						else{
							rectPaint.setColor(Color.rgb(0xCE, 0x8D, 0x9F));
						}
					}

					// Bars fill 15 dp to 35 dp of each 40 dp row, below the event markers, which
					// span 0 to 12 dp.
					canvas.drawRect(startX * viewDensity, (personScale * (i - 1) + 15) * viewDensity, endX * viewDensity, ((personScale * (i - 1) + 15) + personScale / 2) * viewDensity, rectPaint);

				}


				//本日分の線
				int lineX =(int)((int)((new java.util.Date().getTime() - startDate.getTimeInMillis()) / 86400000) / (double)365 * 2 * drawScale * 100);
				// Today's line uses the same days / 365 formula as the bars, so a bar ending
				// "today" meets it.
				Paint linePaint = new Paint();
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setColor(0xFFFF0000);
				linePaint.setStrokeWidth(2 * viewDensity);
				canvas.drawLine(lineX * viewDensity, 0,  lineX * viewDensity, canvas.getHeight(), linePaint);

				//グリッド
				//点線を描画
				DashPathEffect effects = new DashPathEffect(new float[]{4*viewDensity,4*viewDensity}, 0);
				Paint dashPaint = new Paint();
				dashPaint.setPathEffect(effects);
				dashPaint.setStyle(Paint.Style.STROKE);
				dashPaint.setStrokeWidth(2 * viewDensity);
				dashPaint.setColor(0xFF603813);

				// The dashed lines repeat the ruler's long ticks across the bar pane. They fall
				// every 50 years below 0.07 and every 5 years up to 0.6, counted from startDate.
				// The start itself, at offset 0, gets no line.
				calendar = (Calendar)startDate.clone();

				x = 0;
				//画面の横幅分繰り返す
				while(x < getWidth()){
					int diffYear =  calendar.get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
					int diffMonth =  differenceMonth(calendar.getTime(),startDate.getTime());
					int diffDay =  (int)((calendar.getTimeInMillis() - startDate.getTimeInMillis()) / 86400000);
					if(drawScale < 0.03){
						x = (int)(diffYear * 2 * drawScale * 100);
						if(diffYear != 0){
							if(diffYear % 50 == 0){
								canvas.drawLine(x * viewDensity, 0,  x * viewDensity, canvas.getHeight(), dashPaint);
							}
						}
						calendar.add(Calendar.YEAR, 5);
					}
					else if(drawScale >= 0.03 && drawScale < 0.07){
						x = (int)(diffYear * 2 * drawScale * 100);
						if(diffYear != 0){
							if(diffYear % 50 == 0){
								canvas.drawLine(x * viewDensity, 0,  x * viewDensity, canvas.getHeight(), dashPaint);
							}
						}
						calendar.add(Calendar.YEAR, 5);
					}
					else if(drawScale >= 0.07 && drawScale < 0.17){
						x = (int)(diffYear * 2 * drawScale * 100);
						if(diffYear != 0){
							if(diffYear % 5 == 0){
								canvas.drawLine(x * viewDensity, 0,  x * viewDensity, canvas.getHeight(), dashPaint);
							}
						}
						calendar.add(Calendar.YEAR, 1);
					}
					else if(drawScale >= 0.17 && drawScale < 0.6){
						x = (int)(diffYear * 2 * drawScale * 100);
						if(diffYear != 0){
							if(diffYear % 5 == 0){
								canvas.drawLine(x * viewDensity, 0,  x * viewDensity, canvas.getHeight(), dashPaint);
							}
						}
						calendar.add(Calendar.YEAR, 1);
					}
					else if(drawScale >= 0.6 && drawScale < 0.9){
						x = (int)((diffYear * 2 + diffMonth/(float)12 * 2) * drawScale * 100);
						if(diffMonth != 0){
							if(diffMonth % 12 == 0){
								canvas.drawLine(x * viewDensity, 0,  x * viewDensity, canvas.getHeight(), dashPaint);
							}
						}
						calendar.add(Calendar.MONTH, 1);
					}
					else if(drawScale >= 0.9){
						x = (int)((diffYear * 2 + diffMonth/(float)12 * 2) * drawScale * 100);
						if(diffDay != 0){
							if(diffDay % 12 == 0){
								canvas.drawLine(x * viewDensity, 0,  x * viewDensity, canvas.getHeight(), dashPaint);
							}
						}
						calendar.add(Calendar.MONTH, 1);
					}

				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		/***
		 * タッチイベントが呼ばれた場合の処理
		 * @param view
		 * @param event
		 * @return true：イベントの処理が終了したことを通知
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event){
			// Every event goes to the pinch detector first. ACTION_POINTER_UP fires when one of
			// several fingers lifts, ending the pinch, and it commits drawScale into scale so the
			// next pinch or seek-bar change starts from it. Returning true claims every touch for
			// this view.
			pinchGestureDetector.onTouchEvent(event);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_UP:
					scale = drawScale;
					break;
			}
			return true;
		}

		/**
		 * Pinchジェスチャーリスナ
		 */
		private class ScaleListener implements PinchGestureDetector.PinchGestureListener {

			/**
			 * Pinchイベント
			 * @param detector
			 */
			@Override
			public void onPinchGestureListener(PinchGestureDetector detector) {

				//現在の2本の指の距離と、前回の2本の指の距離の倍率を計算
				float nowScale = detector.getDistance() / detector.getPreDistance();

				//最大スケールの場合、処理を終了
				if(scale * nowScale > 0.4){
					return;
				}
				// drawScale is the committed scale times the detector's distance ratio, and
				// products above 0.4 were rejected just above. With scale 0.05 and a ratio of 2,
				// drawScale becomes 0.1 and a year spans 20 dp.
				drawScale = nowScale * scale;

				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

				//家系図の幅を再セット
				int nowYear =  Calendar.getInstance().get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
				BothScrollView timelineScrollView = FamilyTreeTimelineActivity.this.findViewById(R.id.timelineScrollView);
				//シークバー
				SeekBar seekBar = FamilyTreeTimelineActivity.this.findViewById(R.id.seekBar);

				// The same sizes as handleMessage and the seek bar give, at the new drawScale.
				timelineViewWidth = (nowYear * 2 * drawScale * 100 + 50) * viewDensity;
				timelineViewHeight = timelineList.size() * personScale * viewDensity;

				//スクロールビューの幅より小さい場合、スクロールビューの幅に初期設定
				if(timelineViewWidth < timelineScrollView.getWidth()){
					timelineViewWidth = timelineScrollView.getWidth();
				}
				timelineView.invalidate();
				gridView.invalidate();

			}
		}
	}

	/**
	 * Draws the 60 dp ruler above the bars from the same startDate and drawScale. Its width is the
	 * shared timeline width, and its scroll view is kept in step with the bar pane.
	 */
	public class GridView extends View {
		public GridView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

			int width = (int)timelineViewWidth;
			int height = (int)(60 * viewDensity);

			int wspec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int hspec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

			super.onMeasure( wspec, hspec );
		}

		@Override
		protected void onDraw(Canvas canvas) {
			try{
				canvas.drawColor(0xffccc8b4);

				// Long ticks carry the full date in yyyy/MM/dd. In the 0.03–0.07 and 0.17–0.9
				// bands, short ticks also carry the year or month number.
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
				Calendar calendar = (Calendar)startDate.clone();

				Paint longTickPaint;

				longTickPaint = new Paint();
				longTickPaint.setStyle(Paint.Style.STROKE);
				longTickPaint.setColor(Color.DKGRAY);
				longTickPaint.setStrokeWidth(2 * viewDensity);

				Paint shortTickPaint = new Paint();
				shortTickPaint.setStyle(Paint.Style.STROKE);
				shortTickPaint.setColor(Color.DKGRAY);
				shortTickPaint.setStrokeWidth(1 * viewDensity);

				Paint paint3 = new Paint();
				paint3.setStyle(Paint.Style.STROKE);
				paint3.setColor(Color.GRAY);
				paint3.setStrokeWidth(1);

				//目盛りの文字
				Paint textPaint = new Paint();
				textPaint.setARGB(255, 0, 0, 0);
				textPaint.setTextSize(12 * viewDensity);
				textPaint.setColor(Color.BLACK);
				textPaint.setAntiAlias(true);

				int x = 0;
				//画面の横幅分繰り返す
				while(x < getWidth()){
					int diffYear =  calendar.get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
					int diffMonth =  differenceMonth(calendar.getTime(),startDate.getTime());
					int diffDay =  (int)((calendar.getTimeInMillis() - startDate.getTimeInMillis()) / 86400000);

					// Below 0.07 ticks are 5 years apart, and every tenth tick is long, which is
					// every 50 years from startDate. At 0.05 that is a tick every 50 dp and a date
					// every 500 dp. When startDate is a decade start, labels fall on years ending
					// in 0.
					if(drawScale < 0.03){
						//5年ごとの目盛り、50年ごとに日付表示
						x = (int)(diffYear * 2 * drawScale * 100);
						if(diffYear % 50 == 0){
							// Long ticks run from 10 to 60 dp with the date baseline at 11 dp.
							// Short ticks run from 20 to 60 dp, and their number's baseline is at
							// 25 dp.
							canvas.drawLine(x * viewDensity, 10 * viewDensity,  x * viewDensity, 60 * viewDensity, longTickPaint);
							canvas.drawText(format.format(calendar.getTime()),(x + 2) * viewDensity, 11 * viewDensity, textPaint);
						}
						else{
							canvas.drawLine(x * viewDensity, 20 * viewDensity,  x * viewDensity, 60 * viewDensity, shortTickPaint);
						}
						calendar.add(Calendar.YEAR, 5);
					}
					else if(drawScale >= 0.03 && drawScale < 0.07){
						//5年ごとの目盛りと年表示、50年ごとに日付表示
						x = (int)(diffYear * 2 * drawScale * 100);
						if(diffYear % 50 == 0){
							canvas.drawLine(x * viewDensity, 10 * viewDensity,  x * viewDensity,  60 * viewDensity, longTickPaint);
							canvas.drawText(format.format(calendar.getTime()),(x + 2) * viewDensity, 11 * viewDensity, textPaint);
						}
						else{
							canvas.drawLine(x * viewDensity, 20 * viewDensity,  x * viewDensity, 60 * viewDensity, shortTickPaint);
							canvas.drawText(calendar.get(Calendar.YEAR)+"",(x + 2) * viewDensity, 25 * viewDensity, textPaint);
						}
						calendar.add(Calendar.YEAR, 5);
					}
					else if(drawScale >= 0.07 && drawScale < 0.17){
						//1年ごとの目盛り、5年ごとに日付表示
						x = (int)(diffYear * 2 * drawScale * 100);
						// From 0.07 to 0.6 ticks are yearly and every fifth is long. At 0.1 they
						// are 20 dp apart, with a date every 100 dp.
						if(diffYear % 5 == 0){
							canvas.drawLine(x * viewDensity, 10 * viewDensity,  x * viewDensity,  60 * viewDensity, longTickPaint);
							canvas.drawText(format.format(calendar.getTime()),(x + 2) * viewDensity, 11 * viewDensity, textPaint);

						}
						else{
							canvas.drawLine(x * viewDensity, 20 * viewDensity,  x * viewDensity, 60 * viewDensity, shortTickPaint);
						}
						calendar.add(Calendar.YEAR, 1);
					}
					else if(drawScale >= 0.17 && drawScale < 0.6){
						//1年ごとの目盛りと年表示、5年ごとに日付表示
						x = (int)(diffYear * 2 * drawScale * 100);
						if(diffYear % 5 == 0){
							canvas.drawLine(x * viewDensity, 10 * viewDensity,  x * viewDensity,  60 * viewDensity, longTickPaint);
							canvas.drawText(format.format(calendar.getTime()),(x + 2) * viewDensity, 11 * viewDensity, textPaint);
						}
						else{
							canvas.drawLine(x * viewDensity, 20 * viewDensity,  x * viewDensity, 60 * viewDensity, shortTickPaint);
							canvas.drawText(calendar.get(Calendar.YEAR)+"",(x + 2) * viewDensity, 25 * viewDensity, textPaint);
						}
						calendar.add(Calendar.YEAR, 1);
					}
					else if(drawScale >= 0.6 && drawScale < 0.9){
						//1か月ごとの目盛りと月表示、12か月ごとに日付表示
						x = (int)((diffYear * 2 + diffMonth/(float)12 * 2) * drawScale * 100);
						if(diffMonth % 12 == 0){
							canvas.drawLine(x * viewDensity, 10 * viewDensity,  x * viewDensity,  60 * viewDensity, longTickPaint);
							canvas.drawText(format.format(calendar.getTime()),(x + 2) * viewDensity, 11 * viewDensity, textPaint);
						}
						else{
							canvas.drawLine(x * viewDensity, 20 * viewDensity,  x * viewDensity, 60 * viewDensity, shortTickPaint);
							// Calendar months are 0-based, hence the + 1 in the label.
							canvas.drawText((calendar.get(Calendar.MONTH) + 1) + "",(x + 2) * viewDensity, 25 * viewDensity, textPaint);
						}
						calendar.add(Calendar.MONTH, 1);
					}
					else if(drawScale >= 0.9){
						x = (int)((diffYear * 2 + diffMonth/(float)12 * 2) * drawScale * 100);
						if(diffDay % 12 == 0){
							canvas.drawLine(x * viewDensity, 10 * viewDensity,  x * viewDensity,  60 * viewDensity, longTickPaint);
							canvas.drawText(format.format(calendar.getTime()),(x + 2) * viewDensity, 11 * viewDensity, textPaint);
						}
						else{
							canvas.drawLine(x * viewDensity, 20 * viewDensity,  x * viewDensity, 60 * viewDensity, shortTickPaint);
							canvas.drawText((calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE),(x + 2), 25 * viewDensity, textPaint);
						}
						calendar.add(Calendar.MONTH, 1);
					}

				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Draws the 80 dp column of names with ages, one per row in timelineList order, and opens the
	 * person dialog on a tap. Its height is the shared timelineViewHeight, so its rows line up
	 * with the bar pane.
	 */
	public class NameView extends View {
		public NameView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

			int width = (int)(80 * viewDensity);
			int height = (int)timelineViewHeight;

			int wspec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int hspec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

			super.onMeasure( wspec, hspec );
		}

		@Override
		protected void onDraw(Canvas canvas) {
			try{
				canvas.drawColor(0xffccc8b4);

				int i = 0;
				//一覧の回数分繰り返す
				for(Object timelineObject :timelineList){
					Map timeline = (Map)timelineObject;
					i++;
					String letter = "";

					//イベントリストを取得
					List eventList = (List)timeline.get("events");
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					//イベントの開始～終了日付を算出
					Iterator<Map> eventItr = eventList.iterator();
					int count = 0;
					Calendar startEventDate = null;
					Calendar endEventDate = null;
					while (eventItr.hasNext()) {
						Map event = eventItr.next();
						count++;

						// Start and end dates are found the same way TimelineView finds its bar
						// ends.
						if(startEventDate == null && !event.get("startdate").toString().equals("today")){
							startEventDate = new GregorianCalendar();
							startEventDate.setTime(format.parse(event.get("startdate").toString()));
						}
						if(count == eventList.size()){
							if(event.get("startdate").toString().equals("today")){
								endEventDate = Calendar.getInstance();
							}
							else{
								endEventDate = new GregorianCalendar();
								endEventDate.setTime(format.parse(event.get("startdate").toString()));
							}

						}
					}

					//年齢の算出
					int done;
					/* 誕生日を迎えていれば完了となる */
					if (endEventDate.get(Calendar.MONTH) > startEventDate.get(Calendar.MONTH)) {
						// done is 1 when the end's month and day are on or after the start's;
						// otherwise one is taken off the year difference. A start on the 10th of
						// the third month and an end on the 5th of the same month, 80 years apart,
						// gives done 0 and an age of 79.
						done = 1;
					} else if (endEventDate.get(Calendar.MONTH) == startEventDate.get(Calendar.MONTH)) {
						done = (endEventDate.get(Calendar.DATE) >= startEventDate.get(Calendar.DATE)) ? 1 : 0;
					} else {
						done = 0;
					}

					/* 経過年数から1引く */
					int age = (endEventDate.get(Calendar.YEAR) - startEventDate.get(Calendar.YEAR)) - (done == 1 ? 0 : 1);

					if(timeline.get("title") != null){
						letter = timeline.get("title").toString();
					}
					// Ages of 130 or more are left off, which hides the very large ages a year-1
					// start produces.
					if(age < 130){
						letter += "(" + age + "歳)";
					}
					//表示幅に収まる文字サイズ
					int fontSize = getTextSize(80 * viewDensity, letter);
					// The font is the largest whole size that keeps name and age under 80 dp,
					// capped here at 16 dp.
					if(fontSize > 16 * viewDensity){
						fontSize =  (int)(16 * viewDensity);
					}

					Paint pt = new Paint();
					pt.setARGB(255, 0, 0, 0);
					pt.setTextSize(fontSize);
					pt.setColor(Color.BLACK);
					pt.setAntiAlias(true);

					// The baseline sits the font size in pixels below a point 10 dp into the row.
					canvas.drawText(letter, 0, fontSize + (personScale / 4 + (i - 1) * personScale) * viewDensity, pt);
				}

			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		/*
		 * 指定幅に収まる文字サイズを取得します
		 */
		int getTextSize(float width,String letter){

			//文字表示しない場合
			if(letter == null || letter.length() == 0){
				return 1;
			}
			// Counts up from 1 while the text measures narrower than width, then backs off one. If
			// size 14 fits and 15 does not, 14 is returned. The loop's cost grows with the result.
			// The cap below keeps the result under one row height in pixels.
			boolean check = true;
			int textSize = 1;
			while(check){
				Paint pt = new Paint();
				pt.setTextSize(textSize);

				if (pt.measureText(letter) < width) {
					textSize++;
				} else {
					textSize--;
					check = false;
				}
			}
			if(textSize > personScale * viewDensity){
				textSize = (int)(personScale * viewDensity) - 1;
			}

			return textSize;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event){

			// Returning true for every action, including ACTION_DOWN, is what lets the view
			// receive the matching ACTION_UP. Only the lift opens a person.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				//タップしたY座標
				float tapY = (int) event.getY();
				// Rows are personScale dp tall, so the row index is tapY / (40 × density). With
				// density 2 and tapY 250, 250 / 80 = 3.125, which selects index 3, the fourth row.
				// Taps at or below the last row's bottom return false and open nothing.
				if(tapY / (personScale * viewDensity) < 0 || tapY / (personScale * viewDensity) >= timelineList.size()){
					return false;
				}
				// The row's map supplies only the id; the dialog content comes from the requests
				// below.
				Map timeline = (Map)timelineList.get((int)(tapY / (personScale * viewDensity)));

				//アクセス実行
				new AsyncTask<Void, Void, Void>(){
					// Set in doInBackground and read in onPostExecute and the adapter. It stays
					// null when the person request fails.
					HashMap personMap;

					@Override
					protected void onPreExecute() {
						//通信中を表示
						progressDialog = MyProgressFragment.newInstance("データ取得中…");
						progressDialog.show(getSupportFragmentManager(), "Tag");
					}

					@Override
					protected Void doInBackground(Void... voids) {

						try {
							StringBuilder url = new StringBuilder();
							url.append(getText(R.string.https)).append(getText(R.string.serverUrl)).append("/familyTree/familyTreePersonJSON.htm?");

							List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
							// The timeline row id carries a "familyTimeline-" prefix that the
							// person request does not take, so "familyTimeline-57" is sent as 57.
							paramsList.add(new BasicNameValuePair("personId", timeline.get("id").toString().replace("familyTimeline-", "")));
							String params = URLEncodedUtils.format(paramsList, "UTF-8");

							new DefaultHttpClient();
							HttpGet get = new HttpGet(url.append(params).toString());
							DefaultHttpClient client = new DefaultHttpClient();
							client.setCookieStore(SerializableCookieStore.cookieStore);
							HttpResponse response = client.execute(get);
							SerializableCookieStore.cookieStore = client.getCookieStore();

							if(response.getStatusLine().getStatusCode() != 200){
								throw new Exception("");
							}

							//JSONデータを取得
							String json = EntityUtils.toString(response.getEntity(), "UTF-8");

							// An empty body or the failure object leaves personMap null. The next
							// line then throws and the empty catch ends the work. onPostExecute
							// fails the same way after closing the progress dialog, so no dialog
							// opens.
							if(json == null || json.length() == 0 || json.equals("{\"result\":\"fail\"}")){

							}
							else{
								JSONObject jsonObject = new JSONObject(json);

								HashMap map = new HashMap<String,String>();

								//項目を取得
								Iterator keysI = jsonObject.keys();
								while(keysI.hasNext()){
									String keyString = keysI.next().toString();
									//nullの場合
									if(jsonObject.get(keyString).equals(JSONObject.NULL)){
										map.put(keyString, "");
									}
									else{
										map.put(keyString,jsonObject.getString(keyString));
									}
								}

								personMap = map;
							}
							// The creator's persons are loaded on this background thread before
							// the task returns, so the dialog's parent row can find names in
							// familyTreePersons.
							getFamilyTreePerson(Integer.parseInt(personMap.get("createdUserId").toString()));
						} catch (Exception e) {
						}

						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						try {
							// 通信終了後、ダイアログを消す
							if(progressDialog != null){
								progressDialog.cancel();
							}

							final Dialog dialog = new Dialog(FamilyTreeTimelineActivity.this);
							dialog.setContentView(R.layout.person_info_dialog);
							// A surname of "不明" together with a given name shows the given name
							// alone. Otherwise surname and given name are joined.
							if(personMap.get("myojiKanji").toString().equals("不明") && personMap.get("namae").toString().length() != 0){
								((TextView)dialog.findViewById(R.id.title)).setText(personMap.get("namae").toString() + "さん");
							}
							else{
								((TextView)dialog.findViewById(R.id.title)).setText(personMap.get("myojiKanji").toString() + personMap.get("namae").toString() + "さん");
							}

							final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							ListView listView = dialog.findViewById(R.id.listView);

							// Event rows arrive asynchronously. The method replaces
							// selectedFamilyTreePersonEvent and notifies the adapter when done.
							// Until then the rows show whatever that list held before.
							getFamilyTreePersonEvent(Integer.parseInt(personMap.get("personId").toString()),listView);

							listView.setAdapter( new BaseAdapter(){

								public int getCount() {
									// Rows 0 to 12 are fixed, then one row per event, then the
									// death row. With 2 events the count is 16: events take
									// positions 13 and 14, and the death row takes 15. The count
									// follows the list's size on each call, so it grows when the
									// event request finishes.
									return 13 + 1 + selectedFamilyTreePersonEvent.size();
								}

								public Object getItem(int position) {
									return position;
								}

								public long getItemId(int position) {
									return position;
								}

								public View getView(int position, View convertView, ViewGroup parent) {
									View view = null;

									// Each call inflates a new row and does not reuse convertView.
									if(position == 0){
										view = layoutInflater.inflate(R.layout.familytree_person_info_header, null);

										TextView textView = view.findViewById(R.id.textView);
										textView.setText("人物情報");
									}
									else if(position == 1){
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										if(personMap.get("image1") != null && personMap.get("image1").toString().length() != 0){
											// Person photos are under /familyTree/uploadImages/,
											// while event photos below use /uploadImages/
											// directly.
											String imageUrl = getText(R.string.https).toString()+getText(R.string.serverUrl).toString()+"/familyTree/uploadImages/"+personMap.get("image1").toString();
											ImageView imageView = view.findViewById(R.id.imageView);
											//キャッシュ処理
											Picasso.get()
													.load(imageUrl)
													.fit()
													.centerCrop()
													.into(imageView);

											imageView.setVisibility(View.VISIBLE);
										}

										TextView textView = view.findViewById(R.id.textView);
										if(personMap.get("myojiKanji").toString().equals("不明") && personMap.get("namae").toString().length() != 0){
											textView.setText(personMap.get("namae").toString());
										}
										else{
											textView.setText(personMap.get("myojiKanji") + " " + personMap.get("namae"));
										}

										//旧姓が設定されている場合
										if(personMap.get("oldMyojiKanji") != null && personMap.get("oldMyojiKanji").toString().length() != 0){
											// A former surname replaces the text set above with
											// surname(former surname) given name, even when the
											// surname is "不明".
											textView.setText(personMap.get("myojiKanji") + "(" + personMap.get("oldMyojiKanji") + ") " + personMap.get("namae"));
										}
									}
									else if(position == 2){
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										TextView textView = view.findViewById(R.id.textView);
										// Sex code "0" reads male and "1" female; any other value
										// reads unknown.
										if(personMap.get("sex") != null && personMap.get("sex").toString().equals("0")){
											textView.setText("性別：男性");
										}
										else if(personMap.get("sex").toString().equals("1")){
											textView.setText("性別：女性");
										}
										else{
											textView.setText("性別：不明");
										}
									}
									else if(position == 3){
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										TextView textView = view.findViewById(R.id.textView);


										//不明の場合
										if(personMap.get("birthYear").toString().equals("1") && personMap.get("birthMonth").toString().equals("1") && personMap.get("birthDay").toString().equals("1") || personMap.get("birthYear").toString().equals("1") && personMap.get("birthMonth").toString().equals("0") && personMap.get("birthDay").toString().equals("0")){
											// The code treats year 1 with month and day both 1, or
											// both 0, as an unknown birth date.
											textView.setText("生年月日：不明");
										}
										else{
											int greYear = Integer.parseInt(personMap.get("birthYear").toString());
											int greMonth = Integer.parseInt(personMap.get("birthMonth").toString());
											int greDay = Integer.parseInt(personMap.get("birthDay").toString());
											// greToJpn receives the raw parts, so a 0 month or day
											// still selects an era by year, and by year and month
											// from 明治 on.
											String jpnDate = greToJpn(greYear,greMonth,greDay);

											Calendar birthDate = new GregorianCalendar();
											birthDate.set(Integer.parseInt(personMap.get("birthYear").toString()),Integer.parseInt(personMap.get("birthMonth").toString())-1,Integer.parseInt(personMap.get("birthDay").toString()));

											//年齢の基準日（今日）
											Calendar nowDate = Calendar.getInstance();
											//死亡日を設定
											if(personMap.get("deathYear") != null && personMap.get("deathYear").toString().length() != 0){
												// The age is measured to today, or to the death date
												// when a death year is set. A missing death month or
												// day is taken as 0 before Calendar.set.
												int deathMonth;
												int deathDay;
												if(personMap.get("deathMonth") == null || personMap.get("deathMonth").toString().length() == 0){
													deathMonth = 0;
												}
												else{
													deathMonth = Integer.parseInt(personMap.get("deathMonth").toString());
												}
												if(personMap.get("deathDay") == null || personMap.get("deathDay").toString().length() == 0){
													deathDay = 0;
												}
												else{
													deathDay = Integer.parseInt(personMap.get("deathDay").toString());
												}
												nowDate.set(Integer.parseInt(personMap.get("deathYear").toString()),deathMonth - 1,deathDay);
											}

											int done;
											/* 誕生日を迎えていれば完了となる */
											if (nowDate.get(Calendar.MONTH) > birthDate.get(Calendar.MONTH)) {
												done = 1;
											} else if (nowDate.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH)) {
												done = (nowDate.get(Calendar.DATE) >= birthDate.get(Calendar.DATE)) ? 1 : 0;
											} else {
												done = 0;
											}

											/* 経過年数から1引く */
											int age = (nowDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR)) - (done == 1 ? 0 : 1);

											String displayDate = "生年月日：";
											// A year of 1 and a month or day of 0 are left out of
											// the text, so a date with only the year known reads
											// as year(era)年.
											if(!personMap.get("birthYear").toString().equals("1")){
												displayDate += personMap.get("birthYear") + "(" + jpnDate + ")年";
											}
											if(!personMap.get("birthMonth").toString().equals("0")){
												displayDate += personMap.get("birthMonth") + "月";
											}
											if(!personMap.get("birthDay").toString().equals("0")){
												displayDate += personMap.get("birthDay") + "日";
											}

											//生年が設定されていて、没年が設定されているか没年月日がいずれも未設定の場合、年齢を表示する
											if(!personMap.get("birthYear").toString().equals("1") && ((personMap.get("deathYear") != null && personMap.get("deathYear").toString().length() != 0) || ((personMap.get("deathYear") == null || personMap.get("deathYear").toString().length() == 0) && (personMap.get("deathMonth") == null || personMap.get("deathMonth").toString().length() == 0) && (personMap.get("deathDay") == null || personMap.get("deathDay").toString().length() == 0))) && age < 130){
												// The age is added when the birth year is known, the
												// age is under 130, and either a death year is set
												// or no death field is set at all. A death month or
												// day without a year hides the age.
												displayDate += " (" + age + "歳)";
											}
											textView.setText(displayDate);
										}

									}
									else if(position == 4){
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										TextView textView = view.findViewById(R.id.textView);

										//なんらかの没年月日が設定されている場合
										if(personMap.get("deathYear") != null && personMap.get("deathYear").toString().length() != 0 || personMap.get("deathMonth") != null && personMap.get("deathMonth").toString().length() != 0 || personMap.get("deathDay") != null && personMap.get("deathDay").toString().length() != 0){

											// Missing or zero death parts become 1 only for the
											// era lookup. The text below leaves them out.
											int greYear;
											int greMonth;
											int greDay;
											if(personMap.get("deathYear") == null || personMap.get("deathYear").toString().length() == 0 || Integer.parseInt(personMap.get("deathYear").toString()) == 0){
												greYear = 1;
											}
											else{
												greYear = Integer.parseInt(personMap.get("deathYear").toString());
											}
											if(personMap.get("deathMonth") == null || personMap.get("deathMonth").toString().length() == 0 || Integer.parseInt(personMap.get("deathMonth").toString()) == 0){
												greMonth = 1;
											}
											else{
												greMonth = Integer.parseInt(personMap.get("deathMonth").toString());
											}
											if(personMap.get("deathDay") == null || personMap.get("deathDay").toString().length() == 0 || Integer.parseInt(personMap.get("deathDay").toString()) == 0){
												greDay = 1;
											}
											else{
												greDay = Integer.parseInt(personMap.get("deathDay").toString());
											}

											String jpnDate = greToJpn(greYear,greMonth,greDay);

											String displayDate = "没年月日：";
											if(personMap.get("deathYear") != null && personMap.get("deathYear").toString().length() != 0 && !personMap.get("deathYear").toString().equals("0")){
												displayDate += personMap.get("deathYear") + "(" + jpnDate + ")年";
											}
											if(personMap.get("deathMonth") != null && personMap.get("deathMonth").toString().length() != 0 && !personMap.get("deathMonth").toString().equals("0")){
												displayDate += personMap.get("deathMonth") + "月";
											}
											if(personMap.get("deathDay") != null && personMap.get("deathDay").toString().length() != 0 && !personMap.get("deathDay").toString().equals("0")){
												displayDate += personMap.get("deathDay") + "日";
											}

											textView.setText(displayDate);
										}
										else{
											textView.setText("没年月日：―");
										}
									}
									else if(position == 5){
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										TextView textView = view.findViewById(R.id.textView);
										textView.setText("続柄：" + personMap.get("relationship").toString());
									}
									else if(position == 6){
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										TextView textView = view.findViewById(R.id.textView);
										String text = "その他：";

										//親情報表示
										if(personMap.get("fatherId") != null && personMap.get("fatherId").toString().length() != 0 && familyTreePersons != null){
											// Each parent id is matched against personId across
											// familyTreePersons, which getFamilyTreePerson filled
											// before this dialog opened. A candidate whose own
											// matching parent key is missing is passed over.
											for(int i = 0;i < familyTreePersons.size();i++){
												Map familyTreePerson = ((Map)familyTreePersons.get(i));

												//親人物の場合
												if(familyTreePerson.get("fatherId") != null && Integer.parseInt(personMap.get("fatherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())){

													text += "父:";
													text += familyTreePerson.get("myojiKanji");
													text += familyTreePerson.get("namae");
													text += "　";
												}
											}
										}
										if(personMap.get("motherId") != null && personMap.get("motherId").toString().length() != 0 && familyTreePersons != null){
											for(int i = 0;i < familyTreePersons.size();i++){
												Map familyTreePerson = ((Map)familyTreePersons.get(i));

												//親人物の場合
												if(familyTreePerson.get("motherId") != null && Integer.parseInt(personMap.get("motherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())){

													text += "母:";
													text += familyTreePerson.get("myojiKanji");
													text += familyTreePerson.get("namae");
													text += "　";
												}
											}
										}
										if(personMap.get("realFatherId") != null && personMap.get("realFatherId").toString().length() != 0 && familyTreePersons != null){
											for(int i = 0;i < familyTreePersons.size();i++){
												Map familyTreePerson = ((Map)familyTreePersons.get(i));

												//親人物の場合
												if(familyTreePerson.get("realFatherId") != null && Integer.parseInt(personMap.get("realFatherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())){
													text += "実父:";
													text += familyTreePerson.get("myojiKanji");
													text += familyTreePerson.get("namae");
													text += "　";
												}
											}
										}
										if(personMap.get("realMotherId") != null && personMap.get("realMotherId").toString().length() != 0 && familyTreePersons != null){
											for(int i = 0;i < familyTreePersons.size();i++){
												Map familyTreePerson = ((Map)familyTreePersons.get(i));

												//親人物の場合
												if(familyTreePerson.get("realMotherId") != null && Integer.parseInt(personMap.get("realMotherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())){
													text += "実母:";
													text += familyTreePerson.get("myojiKanji");
													text += familyTreePerson.get("namae");
													text += "　";
												}
											}
										}
										if(personMap.get("adoptedFlg") != null && personMap.get("adoptedFlg").toString().equals("1")){
											text += "養子";
										}
										if(personMap.get("job") != null && personMap.get("job").toString().length() != 0){
											text += "\n";
											text += "職業：";
											text += personMap.get("job").toString();
										}

										textView.setText(text);
									}
									else if(position == 7){
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										TextView textView = view.findViewById(R.id.textView);
										String text = "";
										// The display name comes from the last countryList entry
										// whose value equals birthCountry. With no match, only the
										// prefecture and the address follow the label.
										for (int i = 0; i < countryList.size(); i++) {
											Map map = countryList.get(i);
											if(map.get("value").toString().equals(personMap.get("birthCountry"))){
												text = map.get("key").toString();
											}
										}
										// birthPrefecture must parse to an index from 0 to 47 of
										// prefectureStrings.
										text = "出生地：" + text + " " + prefectureStrings[Integer.parseInt(personMap.get("birthPrefecture").toString())] + personMap.get("birthAddress");
										textView.setText(text);
									}
									else if(position == 8){
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										TextView textView = view.findViewById(R.id.textView);
										String text = "備考：";
										text += personMap.get("comments").toString();
										textView.setText(text);
									}
									else if(position == 9){
										view = layoutInflater.inflate(R.layout.familytree_sns_list, null);

										TextView textView = view.findViewById(R.id.textView);
										String text = "他の";
										text += personMap.get("myojiKanji").toString();
										text += "さんとやりとりする";
										textView.setText(text);
									}
									else if(position == 10){
										view = layoutInflater.inflate(R.layout.familytree_roll_list, null);

										TextView textView = view.findViewById(R.id.textView);
										String text = "巻物家系図について";
										textView.setText(text);
									}
									else if(position == 11){
										view = layoutInflater.inflate(R.layout.familytree_person_info_header, null);

										TextView textView = view.findViewById(R.id.textView);
										textView.setText("イベント");
									}
									else if(position == 12){
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										TextView textView = view.findViewById(R.id.textView);

										//不明の場合
										if(personMap.get("birthYear").toString().equals("1") && personMap.get("birthMonth").toString().equals("1") && personMap.get("birthDay").toString().equals("1") || personMap.get("birthYear").toString().equals("1") && personMap.get("birthMonth").toString().equals("0") && personMap.get("birthDay").toString().equals("0")){
											textView.setText("生年月日：不明");
										}
										else{
											int greYear = Integer.parseInt(personMap.get("birthYear").toString());
											int greMonth = Integer.parseInt(personMap.get("birthMonth").toString());
											int greDay = Integer.parseInt(personMap.get("birthDay").toString());
											String jpnDate = greToJpn(greYear,greMonth,greDay);

											String displayDate = "";
											if(!personMap.get("birthYear").toString().equals("1")){
												displayDate += personMap.get("birthYear") + "(" + jpnDate + ")年";
											}
											if(!personMap.get("birthMonth").toString().equals("0")){
												displayDate += personMap.get("birthMonth") + "月";
											}
											if(!personMap.get("birthDay").toString().equals("0")){
												displayDate += personMap.get("birthDay") + "日";
											}

											textView.setText(displayDate + " 生");
										}

									}
									else if(position == selectedFamilyTreePersonEvent.size() + 12 + 1){
										// The death row comes after every event. It is hidden when
										// no death field is present or when all three are empty.
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										TextView textView = view.findViewById(R.id.textView);

										//没年月日が設定されていない場合は非表示
										if(personMap.get("deathYear") == null && personMap.get("deathMonth") == null && personMap.get("deathDay") == null || personMap.get("deathYear").toString().length() == 0 && personMap.get("deathMonth").toString().length() == 0 && personMap.get("deathDay").toString().length() == 0){
											view.setVisibility(View.GONE);
										}
										else{
											int greYear;
											int greMonth;
											int greDay;
											if(personMap.get("deathYear") == null || personMap.get("deathYear").toString().length() == 0 || Integer.parseInt(personMap.get("deathYear").toString()) == 0){
												greYear = 1;
											}
											else{
												greYear = Integer.parseInt(personMap.get("deathYear").toString());
											}
											if(personMap.get("deathMonth") == null || personMap.get("deathMonth").toString().length() == 0 || Integer.parseInt(personMap.get("deathMonth").toString()) == 0){
												greMonth = 1;
											}
											else{
												greMonth = Integer.parseInt(personMap.get("deathMonth").toString());
											}
											if(personMap.get("deathDay") == null || personMap.get("deathDay").toString().length() == 0 || Integer.parseInt(personMap.get("deathDay").toString()) == 0){
												greDay = 1;
											}
											else{
												greDay = Integer.parseInt(personMap.get("deathDay").toString());
											}

											String jpnDate = greToJpn(greYear,greMonth,greDay);


											String displayDate = "";
											if(personMap.get("deathYear") != null && personMap.get("deathYear").toString().length() != 0 && !personMap.get("deathYear").toString().equals("0")){
												displayDate += personMap.get("deathYear") + "(" + jpnDate + ")年";
											}
											if(personMap.get("deathMonth") != null && personMap.get("deathMonth").toString().length() != 0 && !personMap.get("deathMonth").toString().equals("0")){
												displayDate += personMap.get("deathMonth") + "月";
											}
											if(personMap.get("deathDay") != null && personMap.get("deathDay").toString().length() != 0 && !personMap.get("deathDay").toString().equals("0")){
												displayDate += personMap.get("deathDay") + "日";
											}

											textView.setText(displayDate + " 死去");
										}

									}
									else if(position > 12 && position < selectedFamilyTreePersonEvent.size() + 12 + 1){
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										// Position 13 maps to element 0 of
										// selectedFamilyTreePersonEvent, and each later position
										// to the next element.
										Map eventMap = (Map)selectedFamilyTreePersonEvent.get(position - 12 - 1);

										if(eventMap.get("image1") != null && eventMap.get("image1").toString().length() != 0){
											String imageUrl = getText(R.string.https).toString()+getText(R.string.serverUrl).toString()+"/uploadImages/"+eventMap.get("image1").toString();
											ImageView imageView = view.findViewById(R.id.imageView);
											//キャッシュ処理
											Picasso.get()
													.load(imageUrl)
													.fit()
													.centerCrop()
													.into(imageView);
											imageView.setVisibility(View.VISIBLE);
										}

										TextView textView = view.findViewById(R.id.textView);

										String text = "";
										// eventKind codes 01 to 06 prefix a fixed label. Any other
										// code adds none, and only the event name follows the
										// date.
										if(eventMap.get("eventKind").toString().equals("01")){
											text += "入学 ";
										}
										else if(eventMap.get("eventKind").toString().equals("02")){
											text += "卒業 ";
										}
										else if(eventMap.get("eventKind").toString().equals("03")){
											text += "就職 ";
										}
										else if(eventMap.get("eventKind").toString().equals("04")){
											text += "退職 ";
										}
										else if(eventMap.get("eventKind").toString().equals("05")){
											text += "結婚 ";
										}
										else if(eventMap.get("eventKind").toString().equals("06")){
											text += "離婚 ";
										}

										int greYear = Integer.parseInt(eventMap.get("eventYear").toString());
										int greMonth = Integer.parseInt(eventMap.get("eventMonth").toString());
										int greDay = Integer.parseInt(eventMap.get("eventDay").toString());
										String jpnDate = greToJpn(greYear,greMonth,greDay);

										String displayDate = eventMap.get("eventYear") + "(" + jpnDate + ")年";
										displayDate += eventMap.get("eventMonth") + "月";
										displayDate += eventMap.get("eventDay") + "日";
										displayDate += " " + text + eventMap.get("eventName");

										textView.setText(displayDate);
									}
									else{
										view = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

										TextView textView = view.findViewById(R.id.textView);

										textView.setText("");
									}

									return view;
								}
							});
							listView.setOnItemClickListener(new ListView.OnItemClickListener(){
								//Snsへ遷移
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
									// Position 9 opens the message screen; only super-premium
									// users get the creator as recipient and a request for a new
									// thread. Position 10 opens FamilyTreeRollActivity.
									if(position == 9){
										Intent intent = new Intent(FamilyTreeTimelineActivity.this, SetFragmentActivity.class);
										intent.putExtra("fragment", SnsFragment.class.getName());

										//スーパープレミアム会員の場合、人物の作成ユーザとのスレッドを作成
										MyojiFamilyTreeNipponApplication application = (MyojiFamilyTreeNipponApplication)getApplication();
										if(application.isSuperPremium.equals("1")){
											intent.putExtra("toUserId",Integer.parseInt(personMap.get("createdUserId").toString()));
											intent.putExtra("threadCreate",true);
											intent.putExtra("superPremium","1");
										}
										startActivity(intent);
									}
									else if(position == 10){
										Intent intent = new Intent(FamilyTreeTimelineActivity.this, FamilyTreeRollActivity.class);
										startActivity(intent);
									}
								}
							});

							//決定ボタンを非表示に
							View okButton = dialog.findViewById(R.id.positive_button);
							// The layout's positive button is hidden, and its neutral button only
							// closes the dialog.
							okButton.setVisibility(View.GONE);

							View cancelButton = dialog.findViewById(R.id.neutral_button);
							cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

							//背景を透明に
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
							dialog.show();
						} catch (Exception e) {
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}

			return true;
		}
	}

	/**
	 * Index of the banner chosen in getButtonLink. The banner's click listener reads it again when
	 * tapped.
	 */
	int rand;

	/**
	 * Fetches a banner page on a new thread and collects the text of every div by its id. A
	 * main-looper handler then builds up to three banners from the ids bannerFamilyTree1 to 3 with
	 * image, url and analytics suffixes, keeping those with an image. A failed request leaves the
	 * map empty, and no banner appears.
	 */
	void getButtonLink(){
		final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			Map linkMap = new HashMap();

			@Override
			public void run() {

				try {
					//通信
					HttpGet get = new HttpGet("https://banner.publisher.example/android/myojiFamilyTreeNippon/bannerLink.html");
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(get);

					if(response.getStatusLine().getStatusCode() != 200){
						throw new Exception("");
					}

					//通信情報を取得
					String result = EntityUtils.toString(response.getEntity(), "UTF-8");

					org.jsoup.nodes.Document doc = Jsoup.parse(result);


					Elements elements = doc.select("div");

					if (elements.size() != 0) {

						for (Element element : elements) {
							// When two divs share an id, the later div's text is kept.
							linkMap.put(element.id(), element.text());
						}
					}
				} catch (Exception e) {
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							//設定を取得
							List bannerList = new ArrayList();
							//バナーの設定情報があれば追加
							if(linkMap.get("bannerFamilyTree1image") != null && ((String)linkMap.get("bannerFamilyTree1image")).length() != 0){
								//配列情報を作成
								Map map = new HashMap();

								map.put("image", linkMap.get("bannerFamilyTree1image"));
								map.put("url", linkMap.get("bannerFamilyTree1url"));
								map.put("analytics", linkMap.get("bannerFamilyTree1analytics"));

								bannerList.add(map);
							}
							if(linkMap.get("bannerFamilyTree2image") != null && ((String)linkMap.get("bannerFamilyTree2image")).length() != 0){
								//配列情報を作成
								Map map = new HashMap();

								map.put("image", linkMap.get("bannerFamilyTree2image"));
								map.put("url", linkMap.get("bannerFamilyTree2url"));
								map.put("analytics", linkMap.get("bannerFamilyTree2analytics"));

								bannerList.add(map);
							}
							if(linkMap.get("bannerFamilyTree3image") != null && ((String)linkMap.get("bannerFamilyTree3image")).length() != 0){
								//配列情報を作成
								Map map = new HashMap();

								map.put("image", linkMap.get("bannerFamilyTree3image"));
								map.put("url", linkMap.get("bannerFamilyTree3url"));
								map.put("analytics", linkMap.get("bannerFamilyTree3analytics"));

								bannerList.add(map);
							}


							//設定が設定されている場合
							if(!bannerList.isEmpty()){
								//ランダムでバナー表示
								rand = (int)(Math.random() * bannerList.size());

								// rand was drawn just above as Math.random() × count, truncated,
								// giving 0 to count − 1. With 3 banners, a draw of 0.7 gives index
								// 2.
								ImageButton linkButton = findViewById(R.id.familyTreeBannerButton);
								linkButton.setVisibility(View.VISIBLE);

								if(((Map)bannerList.get(rand)).get("image") == null || ((String)((Map)bannerList.get(rand)).get("image")).length() == 0){

								}
								else{
									//gifの場合、picassoで読み込まない
									if(((String)((Map)bannerList.get(rand)).get("image")).endsWith(".gif")){
										// Animated .gif images load through Glide, and other
										// images through Picasso.
										Glide.with(FamilyTreeTimelineActivity.this).load((String)((Map)bannerList.get(rand)).get("image")).into(linkButton);
									}
									else{
										Picasso
												.get()
												.load((String)((Map)bannerList.get(rand)).get("image"))
												.into(linkButton);
									}
								}

								if(((Map)bannerList.get(rand)).get("url") == null || ((String)((Map)bannerList.get(rand)).get("url")).length() == 0){

								}
								else{
									linkButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {

											// A tap logs a SELECT_CONTENT event with the banner's
											// analytics id when one is set. It then routes:
											// referenceDownload.htm and familyTreeRollIntro.htm
											// links open in-app screens after hiding the keyboard,
											// and any other url opens through ACTION_VIEW.
											if(((Map)bannerList.get(rand)).get("analytics") == null || ((String)((Map)bannerList.get(rand)).get("analytics")).length() == 0){

											}
											else{
												//FirebaseAnalytics関連
												FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FamilyTreeTimelineActivity.this);
												Bundle bundle = new Bundle();
												bundle.putString(FirebaseAnalytics.Param.ITEM_ID, (String)((Map)bannerList.get(rand)).get("analytics"));
												bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
												bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "bannerFamilyTree");
												firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
											}

											//資料ダウンロードへのリンクの場合
											if(((String)((Map)bannerList.get(rand)).get("url")).contains("referenceDownload.htm")){
												InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
												Intent intent = new Intent(FamilyTreeTimelineActivity.this, SetFragmentActivity.class);
												intent.putExtra("fragment", ReferenceDownloadFragment.class.getName());
												startActivity(intent);
											}
											//巻物家系図紹介へのリンクの場合
											else if(((String)((Map)bannerList.get(rand)).get("url")).contains("familyTreeRollIntro.htm")){
												InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
												Intent intent = new Intent(FamilyTreeTimelineActivity.this, FamilyTreeRollActivity.class);
												startActivity(intent);
											}
											else{
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)((Map)bannerList.get(rand)).get("url")));
												startActivity(intent);
											}
										}
									});
								}
							}



						}
						catch(Exception e){
							e.printStackTrace();
						}
					}});

			}
		}).start();
	}

	@Override
	public void onMyDialogSucceeded(int requestCode, int which, Bundle extras) {
		// 101 is the request code of the premium prompt that onOptionsItemSelected shows for the
		// search item.
		if (requestCode == 101) {
			if (which == Dialog.BUTTON_POSITIVE) {
				Intent intent = new Intent(this, SetFragmentActivity.class);
				intent.putExtra("fragment", JoinPremiumFragment.class.getName());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onMyDialogCancelled(int requestCode, Bundle extras) {

	}

	//西暦を和暦に変換
	String greToJpn(int year,int month,int day){
		String jpnDate = "";
		// date packs the parts as yyyymmdd: year 1200, month 7, day 4 gives 12000704. Before 明治
		// only the year decides the era. From 明治 on the packed date is compared, so a month or day
		// of 0 still sorts within its year.
		int date = year * 10000 + month * 100 + day;

		// Each pre-明治 era covers the years after its base up to its end, and the era year is the
		// year minus that base. 1600 falls in (1595, 1614] and gives 慶長5. Years of 70 or less
		// match no branch and give an empty string.
		if(year > 70 && year <= 130){
			jpnDate = "景行" + (year - 70);
		}
		else if(year > 130 && year <= 191){
			jpnDate = "成務" + (year - 130);
		}
		else if(year > 191 && year <= 200){
			jpnDate = "仲哀" + (year - 191);
		}
		else if(year > 200 && year <= 269){
			jpnDate = "神功" + (year - 200);
		}
		else if(year > 269 && year <= 312){
			jpnDate = "応神" + (year - 269);
		}
		else if(year > 312 && year <= 399){
			jpnDate = "仁徳" + (year - 312);
		}
		else if(year > 399 && year <= 405){
			jpnDate = "履中" + (year - 399);
		}
		else if(year > 405 && year <= 411){
			jpnDate = "反正" + (year - 405);
		}
		else if(year > 411 && year <= 453){
			jpnDate = "允恭" + (year - 411);
		}
		else if(year > 453 && year <= 456){
			jpnDate = "安康" + (year - 453);
		}
		else if(year > 456 && year <= 479){
			jpnDate = "雄略" + (year - 456);
		}
		else if(year > 479 && year <= 484){
			jpnDate = "清寧" + (year - 479);
		}
		else if(year > 484 && year <= 487){
			jpnDate = "顕宗" + (year - 484);
		}
		else if(year > 487 && year <= 498){
			jpnDate = "仁賢" + (year - 487);
		}
		else if(year > 498 && year <= 506){
			jpnDate = "武烈" + (year - 498);
		}
		else if(year > 506 && year <= 533){
			jpnDate = "継体" + (year - 506);
		}
		else if(year > 533 && year <= 535){
			jpnDate = "安閑" + (year - 533);
		}
		else if(year > 535 && year <= 539){
			jpnDate = "宣化" + (year - 535);
		}
		else if(year > 539 && year <= 571){
			jpnDate = "欽明" + (year - 539);
		}
		else if(year > 571 && year <= 585){
			jpnDate = "敏達" + (year - 571);
		}
		else if(year > 585 && year <= 587){
			jpnDate = "用明" + (year - 585);
		}
		else if(year > 587 && year <= 592){
			jpnDate = "崇峻" + (year - 587);
		}
		else if(year > 592 && year <= 628){
			jpnDate = "推古" + (year - 592);
		}
		else if(year > 628 && year <= 641){
			jpnDate = "舒明" + (year - 628);
		}
		else if(year > 641 && year <= 644){
			jpnDate = "皇極" + (year - 641);
		}
		else if(year > 644 && year <= 649){
			jpnDate = "大化" + (year - 644);
		}
		else if(year > 649 && year <= 654){
			jpnDate = "白雉" + (year - 649);
		}
		else if(year > 654 && year <= 661){
			jpnDate = "斉明" + (year - 654);
		}
		else if(year > 661 && year <= 671){
			jpnDate = "天智" + (year - 661);
		}
		else if(year > 671 && year <= 685){
			jpnDate = "天武" + (year - 671);
		}
		else if(year > 685 && year <= 686){
			jpnDate = "朱鳥" + (year - 685);
		}
		else if(year > 686 && year <= 696){
			jpnDate = "持統" + (year - 686);
		}
		else if(year > 696 && year <= 700){
			jpnDate = "文武" + (year - 696);
		}
		else if(year > 700 && year <= 703){
			jpnDate = "大宝" + (year - 700);
		}
		else if(year > 703 && year <= 707){
			jpnDate = "慶雲" + (year - 703);
		}
		else if(year > 707 && year <= 714){
			jpnDate = "和銅" + (year - 707);
		}
		else if(year > 714 && year <= 716){
			jpnDate = "霊亀" + (year - 714);
		}
		else if(year > 716 && year <= 723){
			jpnDate = "養老" + (year - 716);
		}
		else if(year > 723 && year <= 728){
			jpnDate = "神亀" + (year - 723);
		}
		else if(year > 728 && year <= 748){
			jpnDate = "天平" + (year - 728);
		}
		else if(year > 748 && year <= 756){
			jpnDate = "天平勝宝" + (year - 748);
		}
		else if(year > 756 && year <= 764){
			jpnDate = "天平宝字" + (year - 756);
		}
		else if(year > 764 && year <= 766){
			jpnDate = "天平神護" + (year - 764);
		}
		else if(year > 766 && year <= 769){
			jpnDate = "神護景雲" + (year - 766);
		}
		else if(year > 769 && year <= 780){
			jpnDate = "宝亀" + (year - 769);
		}
		else if(year > 780 && year <= 781){
			jpnDate = "天応" + (year - 780);
		}
		else if(year > 781 && year <= 805){
			jpnDate = "延暦" + (year - 781);
		}
		else if(year > 805 && year <= 809){
			jpnDate = "大同" + (year - 805);
		}
		else if(year > 809 && year <= 823){
			jpnDate = "弘仁" + (year - 809);
		}
		else if(year > 823 && year <= 833){
			jpnDate = "天長" + (year - 823);
		}
		else if(year > 833 && year <= 847){
			jpnDate = "承和" + (year - 833);
		}
		else if(year > 847 && year <= 850){
			jpnDate = "嘉祥" + (year - 847);
		}
		else if(year > 850 && year <= 853){
			jpnDate = "仁寿" + (year - 850);
		}
		else if(year > 853 && year <= 856){
			jpnDate = "斉衡" + (year - 853);
		}
		else if(year > 856 && year <= 858){
			jpnDate = "天安" + (year - 856);
		}
		else if(year > 858 && year <= 876){
			jpnDate = "貞観" + (year - 858);
		}
		else if(year > 876 && year <= 884){
			jpnDate = "元慶" + (year - 876);
		}
		else if(year > 884 && year <= 888){
			jpnDate = "仁和" + (year - 884);
		}
		else if(year > 888 && year <= 897){
			jpnDate = "寛平" + (year - 888);
		}
		else if(year > 897 && year <= 900){
			jpnDate = "昌泰" + (year - 897);
		}
		else if(year > 900 && year <= 922){
			jpnDate = "延喜" + (year - 900);
		}
		else if(year > 922 && year <= 930){
			jpnDate = "延長" + (year - 922);
		}
		else if(year > 930 && year <= 937){
			jpnDate = "承平" + (year - 930);
		}
		else if(year > 937 && year <= 946){
			jpnDate = "天慶" + (year - 937);
		}
		else if(year > 946 && year <= 956){
			jpnDate = "天暦" + (year - 946);
		}
		else if(year > 956 && year <= 960){
			jpnDate = "天徳" + (year - 956);
		}
		else if(year > 960 && year <= 963){
			jpnDate = "応和" + (year - 960);
		}
		else if(year > 963 && year <= 967){
			jpnDate = "康保" + (year - 963);
		}
		else if(year > 967 && year <= 969){
			jpnDate = "安和" + (year - 967);
		}
		else if(year > 969 && year <= 972){
			jpnDate = "天禄" + (year - 969);
		}
		else if(year > 972 && year <= 975){
			jpnDate = "天延" + (year - 972);
		}
		else if(year > 975 && year <= 977){
			jpnDate = "貞元" + (year - 975);
		}
		else if(year > 977 && year <= 982){
			jpnDate = "天元" + (year - 977);
		}
		else if(year > 982 && year <= 984){
			jpnDate = "永観" + (year - 982);
		}
		else if(year > 984 && year <= 986){
			jpnDate = "寛和" + (year - 984);
		}
		else if(year > 986 && year <= 988){
			jpnDate = "永延" + (year - 986);
		}
		else if(year > 988 && year <= 989){
			jpnDate = "永祚" + (year - 988);
		}
		else if(year > 989 && year <= 994){
			jpnDate = "正暦" + (year - 989);
		}
		else if(year > 994 && year <= 998){
			jpnDate = "長徳" + (year - 994);
		}
		else if(year > 998 && year <= 1003){
			jpnDate = "長保" + (year - 998);
		}
		else if(year > 1003 && year <= 1011){
			jpnDate = "寛弘" + (year - 1003);
		}
		else if(year > 1011 && year <= 1016){
			jpnDate = "長和" + (year - 1011);
		}
		else if(year > 1016 && year <= 1020){
			jpnDate = "寛仁" + (year - 1016);
		}
		else if(year > 1020 && year <= 1023){
			jpnDate = "治安" + (year - 1020);
		}
		else if(year > 1023 && year <= 1027){
			jpnDate = "万寿" + (year - 1023);
		}
		else if(year > 1027 && year <= 1036){
			jpnDate = "長元" + (year - 1027);
		}
		else if(year > 1036 && year <= 1039){
			jpnDate = "長暦" + (year - 1036);
		}
		else if(year > 1039 && year <= 1043){
			jpnDate = "長久" + (year - 1039);
		}
		else if(year > 1043 && year <= 1045){
			jpnDate = "寛徳" + (year - 1043);
		}
		else if(year > 1045 && year <= 1052){
			jpnDate = "永承" + (year - 1045);
		}
		else if(year > 1052 && year <= 1057){
			jpnDate = "天喜" + (year - 1052);
		}
		else if(year > 1057 && year <= 1064){
			jpnDate = "康平" + (year - 1057);
		}
		else if(year > 1064 && year <= 1068){
			jpnDate = "治暦" + (year - 1064);
		}
		else if(year > 1068 && year <= 1073){
			jpnDate = "延久" + (year - 1068);
		}
		else if(year > 1073 && year <= 1076){
			jpnDate = "承保" + (year - 1073);
		}
		else if(year > 1076 && year <= 1080){
			jpnDate = "承暦" + (year - 1076);
		}
		else if(year > 1080 && year <= 1083){
			jpnDate = "永保" + (year - 1080);
		}
		else if(year > 1083 && year <= 1086){
			jpnDate = "応徳" + (year - 1083);
		}
		else if(year > 1086 && year <= 1093){
			jpnDate = "寛治" + (year - 1086);
		}
		else if(year > 1093 && year <= 1095){
			jpnDate = "嘉保" + (year - 1093);
		}
		else if(year > 1095 && year <= 1096){
			jpnDate = "永長" + (year - 1095);
		}
		else if(year > 1096 && year <= 1098){
			jpnDate = "承徳" + (year - 1096);
		}
		else if(year > 1098 && year <= 1103){
			jpnDate = "康和" + (year - 1098);
		}
		else if(year > 1103 && year <= 1105){
			jpnDate = "長治" + (year - 1103);
		}
		else if(year > 1105 && year <= 1107){
			jpnDate = "嘉承" + (year - 1105);
		}
		else if(year > 1107 && year <= 1109){
			jpnDate = "天仁" + (year - 1107);
		}
		else if(year > 1109 && year <= 1112){
			jpnDate = "天永" + (year - 1109);
		}
		else if(year > 1112 && year <= 1117){
			jpnDate = "永久" + (year - 1112);
		}
		else if(year > 1117 && year <= 1119){
			jpnDate = "元永" + (year - 1117);
		}
		else if(year > 1119 && year <= 1123){
			jpnDate = "保安" + (year - 1119);
		}
		else if(year > 1123 && year <= 1125){
			jpnDate = "天治" + (year - 1123);
		}
		else if(year > 1125 && year <= 1130){
			jpnDate = "大治" + (year - 1125);
		}
		else if(year > 1130 && year <= 1131){
			jpnDate = "天承" + (year - 1130);
		}
		else if(year > 1131 && year <= 1134){
			jpnDate = "長承" + (year - 1131);
		}
		else if(year > 1134 && year <= 1140){
			jpnDate = "保延" + (year - 1134);
		}
		else if(year > 1140 && year <= 1141){
			jpnDate = "永治" + (year - 1140);
		}
		else if(year > 1141 && year <= 1143){
			jpnDate = "康治" + (year - 1141);
		}
		else if(year > 1143 && year <= 1144){
			jpnDate = "天養" + (year - 1143);
		}
		else if(year > 1144 && year <= 1150){
			jpnDate = "久安" + (year - 1144);
		}
		else if(year > 1150 && year <= 1153){
			jpnDate = "仁平" + (year - 1150);
		}
		else if(year > 1153 && year <= 1155){
			jpnDate = "久寿" + (year - 1153);
		}
		else if(year > 1155 && year <= 1158){
			jpnDate = "保元" + (year - 1155);
		}
		else if(year > 1158 && year <= 1159){
			jpnDate = "平治" + (year - 1158);
		}
		else if(year > 1159 && year <= 1160){
			jpnDate = "永暦" + (year - 1159);
		}
		else if(year > 1160 && year <= 1162){
			jpnDate = "応保" + (year - 1160);
		}
		else if(year > 1162 && year <= 1164){
			jpnDate = "長寛" + (year - 1162);
		}
		else if(year > 1164 && year <= 1165){
			jpnDate = "永万" + (year - 1164);
		}
		else if(year > 1165 && year <= 1168){
			jpnDate = "仁安" + (year - 1165);
		}
		else if(year > 1168 && year <= 1170){
			jpnDate = "嘉応" + (year - 1168);
		}
		else if(year > 1170 && year <= 1174){
			jpnDate = "承安" + (year - 1170);
		}
		else if(year > 1174 && year <= 1176){
			jpnDate = "安元" + (year - 1174);
		}
		else if(year > 1176 && year <= 1180){
			jpnDate = "治承" + (year - 1176);
		}
		else if(year > 1180 && year <= 1181){
			jpnDate = "養和" + (year - 1180);
		}
		else if(year > 1181 && year <= 1183){
			jpnDate = "寿永" + (year - 1181);
		}
		else if(year > 1183 && year <= 1184){
			jpnDate = "元暦" + (year - 1183);
		}
		else if(year > 1184 && year <= 1189){
			jpnDate = "文治" + (year - 1184);
		}
		else if(year > 1189 && year <= 1198){
			jpnDate = "建久" + (year - 1189);
		}
		else if(year > 1198 && year <= 1200){
			jpnDate = "正治" + (year - 1198);
		}
		else if(year > 1200 && year <= 1203){
			jpnDate = "建仁" + (year - 1200);
		}
		else if(year > 1203 && year <= 1205){
			jpnDate = "元久" + (year - 1203);
		}
		else if(year > 1205 && year <= 1206){
			jpnDate = "建永" + (year - 1205);
		}
		else if(year > 1206 && year <= 1210){
			jpnDate = "承元" + (year - 1206);
		}
		else if(year > 1210 && year <= 1212){
			jpnDate = "建暦" + (year - 1210);
		}
		else if(year > 1212 && year <= 1218){
			jpnDate = "建保" + (year - 1212);
		}
		else if(year > 1218 && year <= 1221){
			jpnDate = "承久" + (year - 1218);
		}
		else if(year > 1221 && year <= 1223){
			jpnDate = "貞応" + (year - 1221);
		}
		else if(year > 1223 && year <= 1224){
			jpnDate = "元仁" + (year - 1223);
		}
		else if(year > 1224 && year <= 1226){
			jpnDate = "嘉禄" + (year - 1224);
		}
		else if(year > 1226 && year <= 1228){
			jpnDate = "安貞" + (year - 1226);
		}
		else if(year > 1228 && year <= 1231){
			jpnDate = "寛喜" + (year - 1228);
		}
		else if(year > 1231 && year <= 1232){
			jpnDate = "貞永" + (year - 1231);
		}
		else if(year > 1232 && year <= 1233){
			jpnDate = "天福" + (year - 1232);
		}
		else if(year > 1233 && year <= 1234){
			jpnDate = "文暦" + (year - 1233);
		}
		else if(year > 1234 && year <= 1237){
			jpnDate = "嘉禎" + (year - 1234);
		}
		else if(year > 1237 && year <= 1238){
			jpnDate = "暦仁" + (year - 1237);
		}
		else if(year > 1238 && year <= 1239){
			jpnDate = "延応" + (year - 1238);
		}
		else if(year > 1239 && year <= 1242){
			jpnDate = "仁治" + (year - 1239);
		}
		else if(year > 1242 && year <= 1246){
			jpnDate = "寛元" + (year - 1242);
		}
		else if(year > 1246 && year <= 1248){
			jpnDate = "宝治" + (year - 1246);
		}
		else if(year > 1248 && year <= 1255){
			jpnDate = "建長" + (year - 1248);
		}
		else if(year > 1255 && year <= 1256){
			jpnDate = "康元" + (year - 1255);
		}
		else if(year > 1256 && year <= 1258){
			jpnDate = "正嘉" + (year - 1256);
		}
		else if(year > 1258 && year <= 1259){
			jpnDate = "正元" + (year - 1258);
		}
		else if(year > 1259 && year <= 1260){
			jpnDate = "文応" + (year - 1259);
		}
		else if(year > 1260 && year <= 1263){
			jpnDate = "弘長" + (year - 1260);
		}
		else if(year > 1263 && year <= 1274){
			jpnDate = "文永" + (year - 1263);
		}
		else if(year > 1274 && year <= 1277){
			jpnDate = "建治" + (year - 1274);
		}
		else if(year > 1277 && year <= 1287){
			jpnDate = "弘安" + (year - 1277);
		}
		else if(year > 1287 && year <= 1292){
			jpnDate = "正応" + (year - 1287);
		}
		else if(year > 1292 && year <= 1298){
			jpnDate = "永仁" + (year - 1292);
		}
		else if(year > 1298 && year <= 1301){
			jpnDate = "正安" + (year - 1298);
		}
		else if(year > 1301 && year <= 1302){
			jpnDate = "乾元" + (year - 1301);
		}
		else if(year > 1302 && year <= 1305){
			jpnDate = "嘉元" + (year - 1302);
		}
		else if(year > 1305 && year <= 1307){
			jpnDate = "徳治" + (year - 1305);
		}
		else if(year > 1307 && year <= 1310){
			jpnDate = "延慶" + (year - 1307);
		}
		else if(year > 1310 && year <= 1311){
			jpnDate = "応長" + (year - 1310);
		}
		else if(year > 1311 && year <= 1316){
			jpnDate = "正和" + (year - 1311);
		}
		else if(year > 1316 && year <= 1318){
			jpnDate = "文保" + (year - 1316);
		}
		else if(year > 1318 && year <= 1320){
			jpnDate = "元応" + (year - 1318);
		}
		else if(year > 1320 && year <= 1323){
			jpnDate = "元亨" + (year - 1320);
		}
		else if(year > 1323 && year <= 1325){
			jpnDate = "正中" + (year - 1323);
		}
		else if(year > 1325 && year <= 1328){
			jpnDate = "嘉暦" + (year - 1325);
		}
		else if(year > 1328 && year <= 1330){
			jpnDate = "元徳" + (year - 1328);
		}
		else if(year > 1330 && year <= 1333){
			jpnDate = "元弘" + (year - 1330);
		}
		else if(year > 1333 && year <= 1335){
			jpnDate = "建武" + (year - 1333);
		}
		else if(year > 1335 && year <= 1339){
			jpnDate = "延元" + (year - 1335);
		}
		else if(year > 1339 && year <= 1345){
			jpnDate = "興国" + (year - 1339);
		}
		else if(year > 1345 && year <= 1369){
			jpnDate = "正平" + (year - 1345);
		}
		else if(year > 1369 && year <= 1371){
			jpnDate = "建徳" + (year - 1369);
		}
		else if(year > 1371 && year <= 1374){
			jpnDate = "文中" + (year - 1371);
		}
		else if(year > 1374 && year <= 1380){
			jpnDate = "天授" + (year - 1374);
		}
		else if(year > 1380 && year <= 1383){
			jpnDate = "弘和" + (year - 1380);
		}
		else if(year > 1383 && year <= 1389){
			jpnDate = "元中" + (year - 1383);
		}
		else if(year > 1389 && year <= 1393){
			jpnDate = "明徳" + (year - 1389);
		}
		else if(year > 1393 && year <= 1427){
			jpnDate = "応永" + (year - 1393);
		}
		else if(year > 1427 && year <= 1428){
			jpnDate = "正長" + (year - 1427);
		}
		else if(year > 1428 && year <= 1440){
			jpnDate = "永享" + (year - 1428);
		}
		else if(year > 1440 && year <= 1443){
			jpnDate = "嘉吉" + (year - 1440);
		}
		else if(year > 1443 && year <= 1448){
			jpnDate = "文安" + (year - 1443);
		}
		else if(year > 1448 && year <= 1451){
			jpnDate = "宝徳" + (year - 1448);
		}
		else if(year > 1451 && year <= 1454){
			jpnDate = "享徳" + (year - 1451);
		}
		else if(year > 1454 && year <= 1456){
			jpnDate = "康正" + (year - 1454);
		}
		else if(year > 1456 && year <= 1459){
			jpnDate = "長禄" + (year - 1456);
		}
		else if(year > 1459 && year <= 1465){
			jpnDate = "寛正" + (year - 1459);
		}
		else if(year > 1465 && year <= 1466){
			jpnDate = "文正" + (year - 1465);
		}
		else if(year > 1466 && year <= 1468){
			jpnDate = "応仁" + (year - 1466);
		}
		else if(year > 1468 && year <= 1486){
			jpnDate = "文明" + (year - 1468);
		}
		else if(year > 1486 && year <= 1488){
			jpnDate = "長享" + (year - 1486);
		}
		else if(year > 1488 && year <= 1491){
			jpnDate = "延徳" + (year - 1488);
		}
		else if(year > 1491 && year <= 1500){
			jpnDate = "明応" + (year - 1491);
		}
		else if(year > 1500 && year <= 1503){
			jpnDate = "文亀" + (year - 1500);
		}
		else if(year > 1503 && year <= 1520){
			jpnDate = "永正" + (year - 1503);
		}
		else if(year > 1520 && year <= 1527){
			jpnDate = "大永" + (year - 1520);
		}
		else if(year > 1527 && year <= 1531){
			jpnDate = "享禄" + (year - 1527);
		}
		else if(year > 1531 && year <= 1554){
			jpnDate = "天文" + (year - 1531);
		}
		else if(year > 1554 && year <= 1557){
			jpnDate = "弘治" + (year - 1554);
		}
		else if(year > 1557 && year <= 1569){
			jpnDate = "永禄" + (year - 1557);
		}
		else if(year > 1569 && year <= 1572){
			jpnDate = "元亀" + (year - 1569);
		}
		else if(year > 1572 && year <= 1591){
			jpnDate = "天正" + (year - 1572);
		}
		else if(year > 1591 && year <= 1595){
			jpnDate = "文禄" + (year - 1591);
		}
		else if(year > 1595 && year <= 1614){
			jpnDate = "慶長" + (year - 1595);
		}
		else if(year > 1614 && year <= 1623){
			jpnDate = "元和" + (year - 1614);
		}
		else if(year > 1623 && year <= 1643){
			jpnDate = "寛永" + (year - 1623);
		}
		else if(year > 1643 && year <= 1647){
			jpnDate = "正保" + (year - 1643);
		}
		else if(year > 1647 && year <= 1651){
			jpnDate = "慶安" + (year - 1647);
		}
		else if(year > 1651 && year <= 1654){
			jpnDate = "承応" + (year - 1651);
		}
		else if(year > 1654 && year <= 1657){
			jpnDate = "明暦" + (year - 1654);
		}
		else if(year > 1657 && year <= 1660){
			jpnDate = "万治" + (year - 1657);
		}
		else if(year > 1660 && year <= 1672){
			jpnDate = "寛文" + (year - 1660);
		}
		else if(year > 1672 && year <= 1680){
			jpnDate = "延宝" + (year - 1672);
		}
		else if(year > 1680 && year <= 1683){
			jpnDate = "天和" + (year - 1680);
		}
		else if(year > 1683 && year <= 1687){
			jpnDate = "貞享" + (year - 1683);
		}
		else if(year > 1687 && year <= 1703){
			jpnDate = "元禄" + (year - 1687);
		}
		else if(year > 1703 && year <= 1710){
			jpnDate = "宝永" + (year - 1703);
		}
		else if(year > 1710 && year <= 1715){
			jpnDate = "正徳" + (year - 1710);
		}
		else if(year > 1715 && year <= 1735){
			jpnDate = "享保" + (year - 1715);
		}
		else if(year > 1735 && year <= 1740){
			jpnDate = "元文" + (year - 1735);
		}
		else if(year > 1740 && year <= 1743){
			jpnDate = "寛保" + (year - 1740);
		}
		else if(year > 1743 && year <= 1747){
			jpnDate = "延享" + (year - 1743);
		}
		else if(year > 1747 && year <= 1750){
			jpnDate = "寛延" + (year - 1747);
		}
		else if(year > 1750 && year <= 1763){
			jpnDate = "宝暦" + (year - 1750);
		}
		else if(year > 1763 && year <= 1771){
			jpnDate = "明和" + (year - 1763);
		}
		else if(year > 1771 && year <= 1780){
			jpnDate = "安永" + (year - 1771);
		}
		else if(year > 1780 && year <= 1788){
			jpnDate = "天明" + (year - 1780);
		}
		else if(year > 1788 && year <= 1800){
			jpnDate = "寛政" + (year - 1788);
		}
		else if(year > 1800 && year <= 1803){
			jpnDate = "享和" + (year - 1800);
		}
		else if(year > 1803 && year <= 1817){
			jpnDate = "文化" + (year - 1803);
		}
		else if(year > 1817 && year <= 1829){
			jpnDate = "文政" + (year - 1817);
		}
		else if(year > 1829 && year <= 1843){
			jpnDate = "天保" + (year - 1829);
		}
		else if(year > 1843 && year <= 1847){
			jpnDate = "弘化" + (year - 1843);
		}
		else if(year > 1847 && year <= 1853){
			jpnDate = "嘉永" + (year - 1847);
		}
		else if(year > 1853 && year <= 1859){
			jpnDate = "安政" + (year - 1853);
		}
		else if(year > 1859 && year <= 1860){
			jpnDate = "万延" + (year - 1859);
		}
		else if(year > 1860 && year <= 1863){
			jpnDate = "文久" + (year - 1860);
		}
		else if(year > 1863 && year <= 1864){
			jpnDate = "元治" + (year - 1863);
		}
		else if(year > 1864 && year <= 1867){
			jpnDate = "慶應" + (year - 1864);
		}
		else if(year > 1867 && date <= 19120729){
			// From here the packed date decides the era. Year 1912, month 7, day 0 packs to
			// 19120700, which is still 明治45.
			jpnDate = "明治" + (year - 1867);
		}
		else if(date >= 19120730 && date <= 19261224){
			// Each era's base is the calendar year before its first year, so that first year reads
			// as year 1. 大正 uses 1911, so 1912 gives 大正1.
			jpnDate = "大正" + (year - 1911);
		}
		else if(date >= 19261225 && date <= 19890107){
			jpnDate = "昭和" + (year - 1925);
		}
		else if(date >= 19890108 && date <= 20190430){
			jpnDate = "平成" + (year - 1988);
		}
		else if(date >= 20190501){
			jpnDate = "令和" + (year - 2018);
		}
		else{
			jpnDate = "";
		}
		return jpnDate;
	}

	/**
	 * Fetches one person's events on the thread pool, then puts them in
	 * selectedFamilyTreePersonEvent and refreshes the given list.
	 */
	void getFamilyTreePersonEvent(int personId,ListView listView){


		//アクセス実行
		new AsyncTask<Void, Void, Void>(){

			// Holds the last response body read; nothing outside doInBackground reads it.
			String json = "";
			// Filled here and handed to the adapter in onPostExecute, on the main thread.
			ArrayList events = null;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... voids) {

				try {
					StringBuilder url = new StringBuilder();
					url.append(getText(R.string.https)).append(getText(R.string.serverUrl)).append("/familyTree/familyTreePersonEventJSON.htm?");

					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					// Besides personId, the request sends the logged-in user, the selected user
					// and the tree number, which is zero when none is set.
					paramsList.add(new BasicNameValuePair("personId", Integer.toString(personId)));
					paramsList.add(new BasicNameValuePair("userId", Integer.toString(loginUserId)));
					paramsList.add(new BasicNameValuePair("selectedUserId", Integer.toString(selectedUserId)));
					paramsList.add(new BasicNameValuePair("treeNo", Integer.toString(treeNo)));
					String params = URLEncodedUtils.format(paramsList, "UTF-8");

					HttpGet get = new HttpGet(url.append(params).toString());
					DefaultHttpClient client = new DefaultHttpClient();
					// store.cookieStore is the same static store the other requests use, reached
					// through this instance.
					client.setCookieStore(store.cookieStore);
					HttpResponse response = client.execute(get);
					store.cookieStore = client.getCookieStore();


					//イベントリストを取得
					if(response.getStatusLine().getStatusCode() == 200){
						//JSONデータを取得
						json = EntityUtils.toString(response.getEntity(), "UTF-8");

						// Only a 200 answer creates the list. Any other status leaves events null,
						// and onPostExecute keeps the old list.
						events = new ArrayList();

						if(json == null || json.length() == 0 || json.equals("{\"result\":\"fail\"}")){

						}
						else{
							// The body is an object whose "list" array holds one object per event.
							// Values are copied as strings, with JSON null stored as an empty
							// string. If parsing fails partway, the events parsed so far still
							// replace the list.
							JSONObject jsonObject = new JSONObject(json);

							JSONArray jsonArray = jsonObject.getJSONArray("list");
							//通信して取得したイベントの件数分繰り返す
							for(int i = 0; i < jsonArray.length(); i++){
								HashMap map = new HashMap<String,String>();

								//項目を取得
								Iterator keysI = jsonArray.getJSONObject(i).keys();
								while(keysI.hasNext()){
									String keyString = keysI.next().toString();
									map.put(keyString,jsonArray.getJSONObject(i).get(keyString).equals(JSONObject.NULL) ? "" : jsonArray.getJSONObject(i).getString(keyString));
								}

								events.add(map);
							}

						}
					}
				} catch (Exception e) {
				}

				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if(events == null){

				}
				else{
					// Any 200 answer replaces the list, and the adapter is told its count changed.
					selectedFamilyTreePersonEvent = events;
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs its requests on the caller's thread, here the dialog's background task. It replaces
	 * familyTreePersons with the persons of userId's tree, builds the combo lists for the
	 * logged-in user's own persons, and loads the links. For the viewer's own or selected tree it
	 * then merges persons and spouses from each actively linked creator.
	 */
	public void getFamilyTreePerson(int userId){
		try{
			StringBuilder url = new StringBuilder();
			url.append(getText(R.string.https)).append(getText(R.string.serverUrl)).append("/familyTree/familyTreePersons3JSON.htm?");

			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("createdUserId", Integer.toString(userId)));
			//家系図Noがある場合、家系図Noを付加
			if(treeNo != 0){
				paramsList.add(new BasicNameValuePair("treeNo", Integer.toString(treeNo)));
			}
			String params = URLEncodedUtils.format(paramsList, "UTF-8");

			HttpGet get = new HttpGet(url.append(params).toString());
			DefaultHttpClient client = new DefaultHttpClient();
			client.setCookieStore(SerializableCookieStore.cookieStore);
			HttpResponse response = client.execute(get);
			SerializableCookieStore.cookieStore = client.getCookieStore();

			if(response.getStatusLine().getStatusCode() != 200){
				throw new Exception("");
			}

			//JSONデータを取得
			String familyTreePersonsJson = EntityUtils.toString(response.getEntity(), "UTF-8");

			// The three lists are replaced before parsing. A failure below leaves them empty or
			// partly filled, not holding the previous person's tree.
			familyTreePersons = new ArrayList();
			familyTreePersonMenCombo = new ArrayList();
			familyTreePersonWomenCombo = new ArrayList();

			if(familyTreePersonsJson == null || familyTreePersonsJson.length() == 0 || familyTreePersonsJson.equals("{\"result\":\"fail\"}")){

			}
			else{
				JSONObject jsonObject = new JSONObject(familyTreePersonsJson);

				JSONArray jsonArray = jsonObject.getJSONArray("list");
				//通信して取得した家系図データの人数分繰り返す
				for(int i = 0; i < jsonArray.length(); i++){
					HashMap map = new HashMap<String,String>();

					//項目を取得
					Iterator keysI = jsonArray.getJSONObject(i).keys();
					while(keysI.hasNext()){
						String keyString = keysI.next().toString();
						//nullの場合
						map.put(keyString,jsonArray.getJSONObject(i).get(keyString).equals(JSONObject.NULL) ? "" : jsonArray.getJSONObject(i).getString(keyString));
					}
					familyTreePersons.add(map);

				}


				// With no persons the method ends here, skipping the link request and the merge.
				if(familyTreePersons.size() == 0){
					return;
				}

				//人物コンボボックスを作成
				if(loginUserId == userId){
					// The combos are built only for the logged-in user's own persons. Each map
					// holds one entry, personId to display name; a "不明" surname is dropped when a
					// given name exists.
					for(int i = 0;i < familyTreePersons.size();i++){
						Map familyTreePerson = ((Map)familyTreePersons.get(i));
						String sex = familyTreePerson.get("sex").toString();
						HashMap map = new HashMap<String,String>();


						if(familyTreePerson.get("myojiKanji").toString().equals("不明") && familyTreePerson.get("namae").toString().length() != 0){
							map.put(familyTreePerson.get("personId").toString(), familyTreePerson.get("namae").toString());
						}
						else{
							map.put(familyTreePerson.get("personId").toString(), familyTreePerson.get("myojiKanji").toString() + " " + familyTreePerson.get("namae").toString());
						}

						if(sex.equals("0")){
							familyTreePersonMenCombo.add(map);
						}
						else{
							familyTreePersonWomenCombo.add(map);
						}
					}
				}
			}

			// Links are loaded before the merge below reads them. The merge runs for the logged-in
			// user's own persons when no tree number is set, or whenever userId is the selected
			// user.
			getFamilyTreeLink();

			//自分の家系図もしくは選択したユーザの家系図の場合、連結先の人物を取得
			if((treeNo == 0 && loginUserId == userId) || selectedUserId == userId){
				// Only links with stateFlg "1" are followed. Each linked creator's persons are
				// fetched once, tracked in fetchedUserIds.
				if(familyTreeLink != null){
					//取得済みの連結先ユーザID
					HashSet fetchedUserIds = new HashSet();
					for(Object linkObject : familyTreeLink){
						Map linkMap = (Map)linkObject;

						//連結されている人物を取得した場合
						if(linkMap.get("stateFlg").equals("1")){

							if(!fetchedUserIds.contains(linkMap.get("createdUserId"))){
								fetchedUserIds.add(linkMap.get("createdUserId"));
								//人物リストを取得
								url = new StringBuilder();
								url.append(getText(R.string.https)).append(getText(R.string.serverUrl)).append("/familyTree/familyTreePersons2JSON.htm?");

								paramsList = new ArrayList<NameValuePair>();
								paramsList.add(new BasicNameValuePair("createdUserId", linkMap.get("createdUserId").toString()));
								//家系図Noがある場合、家系図Noを付加
								if(treeNo != 0){
									paramsList.add(new BasicNameValuePair("treeNo", Integer.toString(treeNo)));
								}
								params = URLEncodedUtils.format(paramsList, "UTF-8");

								get = new HttpGet(url.append(params).toString());
								client = new DefaultHttpClient();
								client.setCookieStore(SerializableCookieStore.cookieStore);
								response = client.execute(get);
								SerializableCookieStore.cookieStore = client.getCookieStore();

								// A non-200 answer for any linked tree throws. The catch at the
								// end then stops the whole merge, keeping whatever was merged
								// before it.
								if(response.getStatusLine().getStatusCode() != 200){
									throw new Exception("");
								}

								//JSONデータを取得
								familyTreePersonsJson = EntityUtils.toString(response.getEntity(), "UTF-8");

								if(familyTreePersonsJson == null || familyTreePersonsJson.length() == 0 || familyTreePersonsJson.equals("{\"result\":\"fail\"}")){
								}
								else{
									JSONObject jsonObject = new JSONObject(familyTreePersonsJson);

									JSONArray jsonArray = jsonObject.getJSONArray("list");

									ArrayList tmpPersons = new ArrayList();

									for(int i = 0; i < jsonArray.length(); i++){
										HashMap map = new HashMap<String,String>();

										//項目を取得
										Iterator keysI = jsonArray.getJSONObject(i).keys();
										while(keysI.hasNext()){
											String keyString = keysI.next().toString();
											//nullの場合
											map.put(keyString,jsonArray.getJSONObject(i).get(keyString).equals(JSONObject.NULL) ? "" : jsonArray.getJSONObject(i).getString(keyString));

										}
										tmpPersons.add(map);
									}

									// Worked example: a link runs from local person 10 to person
									// 200 in another user's tree, which also holds 201 and 202.
									// Person 10's list gains 201 and 202 unless an active link
									// already targets them. 200 itself is not added. If person 10
									// has neither father nor mother, 200's parents are stored on
									// 10 as fatherIdForView and motherIdForView.
									for(int i = 0;i < familyTreePersons.size();i++){

										Map familyTreePerson = ((Map)familyTreePersons.get(i));

										//連結元の人物の場合
										if(Integer.parseInt(familyTreePerson.get("personId").toString()) == Integer.parseInt(linkMap.get("fromPersonId").toString())){
											for(int j = 0;j < tmpPersons.size();j++){
												Map tmpPerson = ((Map)tmpPersons.get(j));

												//連結先の人物以外の場合
												if(Integer.parseInt(tmpPerson.get("personId").toString()) != Integer.parseInt(linkMap.get("toPersonId").toString())){
													boolean addPersonFlg = true;//ID追加フラグ制御

													//連結済みの人物の場合、追加しない
													for(int k = 0;k < familyTreeLink.size();k++){
														if(Integer.parseInt(tmpPerson.get("personId").toString()) == Integer.parseInt(((Map)familyTreeLink.get(k)).get("toPersonId").toString()) && ((Map)familyTreeLink.get(k)).get("stateFlg").equals("1")){
															addPersonFlg = false;
														}
													}

													if(addPersonFlg){
														//人物を追加
														familyTreePersons.add(tmpPerson);
													}
												}
												//連結先の人物で、連結元に父母が設定されていない場合、連結先の父母を表示用に設定
												else if((familyTreePerson.get("fatherId") == null || familyTreePerson.get("fatherId").toString().length() == 0) && (familyTreePerson.get("motherId") == null || familyTreePerson.get("motherId").toString().length() == 0)){
													familyTreePerson.put("fatherIdForView", tmpPerson.get("fatherId"));
													familyTreePerson.put("motherIdForView", tmpPerson.get("motherId"));
												}
											}
										}

									}
								}

								//配偶者リストを取得
								url = new StringBuilder();
								url.append(getText(R.string.https)).append(getText(R.string.serverUrl)).append("/familyTree/familyTreeSpouseJSON.htm?");

								paramsList = new ArrayList<NameValuePair>();
								paramsList.add(new BasicNameValuePair("createdUserId", linkMap.get("createdUserId").toString()));
								params = URLEncodedUtils.format(paramsList, "UTF-8");

								get = new HttpGet(url.append(params).toString());
								client = new DefaultHttpClient();
								client.setCookieStore(SerializableCookieStore.cookieStore);
								response = client.execute(get);
								SerializableCookieStore.cookieStore = client.getCookieStore();

								if(response.getStatusLine().getStatusCode() != 200){
									throw new Exception("");
								}

								//JSONデータを取得
								familyTreePersonsJson = EntityUtils.toString(response.getEntity(), "UTF-8");

								if(familyTreePersonsJson == null || familyTreePersonsJson.length() == 0 || familyTreePersonsJson.equals("fail")){

								}
								else{
									JSONObject jsonObject = new JSONObject(familyTreePersonsJson);

									JSONArray jsonArray = jsonObject.getJSONArray("list");

									ArrayList tmpSpouse = new ArrayList();
									//通信して取得した配偶者データの件数分繰り返す
									for(int i = 0; i < jsonArray.length(); i++){
										HashMap map = new HashMap<String,String>();

										//項目を取得
										Iterator keysI = jsonArray.getJSONObject(i).keys();
										while(keysI.hasNext()){
											String keyString = keysI.next().toString();
											//nullの場合
											map.put(keyString,jsonArray.getJSONObject(i).get(keyString).equals(JSONObject.NULL) ? "" : jsonArray.getJSONObject(i).getString(keyString));

										}
										tmpSpouse.add(map);
									}

									// For the linking person, every spouse row from the linked
									// tree is added. A row whose husband or wife is the link
									// target is first rewritten to point at the local person, so
									// in the example 200's marriage appears on 10.
									for(int i = 0;i < familyTreePersons.size();i++){
										Map familyTreePerson = ((Map)familyTreePersons.get(i));

										//連結している人物の場合
										if(Integer.parseInt(familyTreePerson.get("personId").toString()) == Integer.parseInt(linkMap.get("fromPersonId").toString())){
											for(int j = 0;j < tmpSpouse.size();j++){
												Map tmpSpouseMap = ((Map)tmpSpouse.get(j));

												//夫のIDが連結先の人物IDの場合
												if(Integer.parseInt(tmpSpouseMap.get("husbandId").toString()) == Integer.parseInt(linkMap.get("toPersonId").toString())){
													//夫IDをつなぎ元のIDに変更し、配偶者リストに追加
													((Map)tmpSpouse.get(j)).put("husbandId", familyTreePerson.get("personId"));
													familyTreeSpouse.add(tmpSpouse.get(j));
												}
												//妻のIDが連結先の人物IDの場合
												else if(Integer.parseInt(tmpSpouseMap.get("wifeId").toString()) == Integer.parseInt(linkMap.get("toPersonId").toString())){
													//妻IDをつなぎ元のIDに変更し、配偶者リストに追加
													((Map)tmpSpouse.get(j)).put("wifeId", familyTreePerson.get("personId"));
													familyTreeSpouse.add(tmpSpouse.get(j));
												}
												else{
													//配偶者情報を追加
													familyTreeSpouse.add(tmpSpouse.get(j));
												}

											}
										}

									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends every current personId as a repeated query parameter and appends each returned link
	 * row to familyTreeLink.
	 */
	public void getFamilyTreeLink(){

		try{
			//人物IDのパラメータを作成
			Iterator personIds = familyTreePersons.iterator();
			String personIdParams = "";
			while(personIds.hasNext()){
				personIdParams += "personId="+((Map)personIds.next()).get("personId").toString()+"&";
			}
			// Drops the trailing &: persons 3 and 8 give personId=3&personId=8. With no persons
			// the string is empty, substring(0, -1) throws, and the silent catch sends no request.
			personIdParams = personIdParams.substring(0,personIdParams.length() - 1);


			StringBuilder url = new StringBuilder();
			url.append(getText(R.string.https)).append(getText(R.string.serverUrl)).append("/familyTree/familyTreeLinkJSON.htm?");

			HttpGet get = new HttpGet(url.append(personIdParams).toString());
			DefaultHttpClient client = new DefaultHttpClient();
			client.setCookieStore(SerializableCookieStore.cookieStore);
			HttpResponse response = client.execute(get);
			SerializableCookieStore.cookieStore = client.getCookieStore();

			if(response.getStatusLine().getStatusCode() != 200){
				throw new Exception("");
			}

			//JSONデータを取得
			String familyTreeLinkJson = EntityUtils.toString(response.getEntity(), "UTF-8");

			if(familyTreeLinkJson == null || familyTreeLinkJson.length() == 0 || familyTreeLinkJson.equals("{\"result\":\"fail\"}")){

			}
			else{
				JSONObject jsonObject = new JSONObject(familyTreeLinkJson);

				// The body is an object with a "list" array. Its rows are appended after any rows
				// already in familyTreeLink.
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				//通信して取得した連結データの件数分繰り返す
				for(int i = 0; i < jsonArray.length(); i++){
					HashMap map = new HashMap<String,String>();

					//項目を取得
					Iterator keysI = jsonArray.getJSONObject(i).keys();
					while(keysI.hasNext()){
						String keyString = keysI.next().toString();
						//nullの場合
						map.put(keyString,jsonArray.getJSONObject(i).get(keyString).equals(JSONObject.NULL) ? "" : jsonArray.getJSONObject(i).getString(keyString));
					}
					familyTreeLink.add(map);

				}
			}
		}catch(Exception e){
		}
	}

	/**
	 * Routes the no-account dialog. Positive opens the preference screen, neutral opens the user
	 * registration screen, and negative returns to TopActivity.
	 */
	public class NoLoginListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent;
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					intent = new Intent(FamilyTreeTimelineActivity.this, SetFragmentActivity.class);
					intent.putExtra("fragment", PreferenceFragment.class.getName());
					startActivity(intent);
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					intent = new Intent(FamilyTreeTimelineActivity.this, SetFragmentActivity.class);
					intent.putExtra("fragment", UserRegistFragment.class.getName());
					startActivity(intent);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					intent = new Intent(FamilyTreeTimelineActivity.this, TopActivity.class);
					startActivity(intent);
					break;
			}
		}
	}


	//2つの日付の差（年未満の月数）
	public static int differenceMonth(Date from, Date to) {
		// Returns only the months field of the Joda Period from `from` to `to`, not a total month
		// count; years and days are dropped. When `from` is later, as in every call here, the
		// fields are negative. A `from` 14 months later gives −1 year and −2 months, so −2 is
		// returned.
		DateTime fromTime = new DateTime(from);
		DateTime toTime = new DateTime(to);

		Period p = new Period(fromTime, toTime);

		return p.getMonths();
	}
}
