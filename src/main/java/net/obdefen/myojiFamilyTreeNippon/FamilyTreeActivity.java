package net.obdefen.myojiFamilyTreeNippon;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.obdefen.util.network.SerializableCookieStore;
import net.obdefen.util.widget.MyDialogFragment;
import net.obdefen.util.widget.MyProgressFragment;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;
import com.google.android.gms.ads.AdRequest;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.takusemba.spotlight.Spotlight;
import java.io.FileNotFoundException;
import java.net.URLDecoder;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.CustomTarget;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Set;
import net.obdefen.util.string.StringUtil;
import net.obdefen.util.widget.BothScrollView;
import android.view.ContextThemeWrapper;
import android.view.Window;
import cz.msebera.android.httpclient.HttpStatus;
import org.json.JSONObject;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import java.io.UnsupportedEncodingException;
import org.json.JSONArray;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.InputMethodManager;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import android.Manifest;
import android.graphics.Canvas;
import android.provider.Settings;
import android.widget.RadioGroup;
import android.widget.Spinner;
import androidx.core.app.ActivityCompat;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import android.widget.ArrayAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import androidx.core.content.FileProvider;
import cz.msebera.android.httpclient.HttpEntity;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;



/**
 * Family tree screen, built on TemplateFamilyTreeActivity and serving as its own
 * MyDialogFragment.Callback. People are laid out as PersonViews on a grid of cells in the
 * FrameLayout R.id.frameLayout; a person can be dragged to a new cell, and tapping a person opens a
 * menu. The screen also offers pinch and button zoom, a settings dialog, distant-relative links,
 * undo, the add and edit dialog for a person, and listeners that let the user switch between
 * family trees or add a new one by name.
 *
 * A person in grid cell (x, y) sits at dp offsets gridSize_x*x and gridSize_y*y; in horizontal
 * mode the two screen axes swap. The spouse, parent-to-child and dotted link connectors are plain
 * Views with a 2 or 3 dp thick background, placed by their top-left margins in R.id.frameLayout.
 * Every offset is built from these two sizes in dp and then multiplied by the display density.
 *
 * Family tree data is loaded from the server into the fields below, and person positions and
 * edits are sent back over HTTP, mostly from asynchronous tasks. The requests share the static
 * cookie store, so all calls run in the same server session; the edits send the tree selection
 * only when treeNo is nonzero.
 *
 * Dialogs built with MyDialogFragment report back through its Callback by request code, for
 * example 100, 103 and 114. Most branches either post an edit to the server or clear the layout
 * state and reload it through getData. The class also converts Gregorian dates into Japanese era
 * labels.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback  {
	// ====================================================================================
	// ここから変数定義
	// ====================================================================================
	private static final int CHOOSE_FILE_CODE = 3;
	static final int REQUEST_CODE = 1;
	/**
	 * The dialog whose input views the handlers below read. It must still be the dialog that
	 * raised the request code being handled.
	 */
	Dialog dialog;
	View drawingView;
	/**
	 * Parent ids sent as they are by request 114.
	 */
	int fatherId;
	GestureDetector gestureDetector;
	private ScaleGestureDetector mScaleDetector;
	View menuButtonView;
	int motherId;
	int rand;
	int realFatherId;
	int realMotherId;
	int selectedImage;//選択したイメージをセットする用
	/**
	 * The person the open dialog acts on. Request 114 reads its personId, so it must be set before
	 * that dialog is answered.
	 */
	//現在選択中の１人表示のView
	PersonView selectedPersonView;
	// 選択中のユーザー
	//現在選択中のユーザ
	int selectedUserId;
	/**
	 * Each entry is a map whose "kind" names the action that reverses a change, not the change
	 * itself.
	 */
	SharedUndoManager undoManager;
	/**
	 * 0 selects the login user's own tree. Any other value selects the tree of selectedUserId and
	 * makes most requests also send selectedUserId and treeNo; while this is zero, both are left
	 * out.
	 */
	// 家系図選択
	//選択した家系図の識別番号
	//ツリーNo
	int treeNo = 0;
	/**
	 * Combo lists hold single-entry maps from personId to its display label. Men and women are kept
	 * in separate lists. They feed the parent and spouse pickers.
	 */
	//家族メンバー選択コンボ用
	ArrayList familyTreePersonMenCombo = new ArrayList();		// 人物選択プルダウン 男
	/**
	 * Each element is a Map. Its values are shown as spouse labels, and its keys are matched
	 * against an event's spouseId.
	 */
	ArrayList familyTreePersonWomenCombo = new ArrayList();		// 人物選択プルダウン 女
	/**
	 * Link rows as parsed from the server. drawLinkLine needs "stateFlg", "fromPersonId" and
	 * "toPersonId" in each one; other code also reads createdUserId. This list and the layout
	 * state below are filled while the tree is drawn. Requests 110, 117 and 118 replace all of these
	 * before getData, so nothing from the old layout carries into the redraw.
	 */
	//動的描画
	//家系図上の関係を二次元(X,Y軸)グリッドで確保（親子関係　関係性を示す縦線に使う）
	//リンクリスト・人リスト
	ArrayList familyTreeLink = new ArrayList();				// 他ユーザーの家系図リンク
	/**
	 * One map per person, in display order, of that person's fields keyed by name ("personId",
	 * "birthYear", …); realFatherId and realMotherId may be present. The server's values are
	 * Strings, except the "newData" flag, which holds Boolean true, and a move stores x and y as
	 * Integers, so values are read through toString(). drawChildLine visits every entry once per
	 * call.
	 */
	ArrayList familyTreePersons = new ArrayList();				// 家系図人物一覧
	/**
	 * Each entry is a Map with "husbandId" and "wifeId". Both are read through toString() and
	 * looked up as String keys in personList. A father-mother pair not listed here gets its own
	 * connecting line.
	 */
	//家系図上の関係を二次元(X,Y軸)グリッドで確保（夫婦関係　関係性を示す横線に使う)
	ArrayList familyTreeSpouse = new ArrayList();
	ArrayList unlinkPersons = new ArrayList();
	ArrayList familyTreeMulti = new ArrayList();			// 複数家系図のユーザー一覧
	HashMap<String,String> familyTreeSettings = new HashMap<String, String>();			// 家系図設定項目
	//親子関係を記録する
	HashMap parentChildLinkList = new HashMap();
	/**
	 * Grid cells occupied by persons as "x,y" strings, e.g. "3,2". A spouse line takes a detour
	 * when a cell between the pair is in this set. move() rebuilds it from the PersonViews after
	 * every shift. This and the grid, line and count fields below, down to spouseLineNum, are
	 * cleared together on reload and recreated at the start of every getData call.
	 */
	HashSet usedGrid = new HashSet();
	/**
	 * Ids of persons already placed, stored as strings, so drawPerson skips anyone already placed
	 * and a person is drawn only once per layout pass.
	 */
	HashSet drawnPersonId = new HashSet();
	/**
	 * Line-drawing bookkeeping. Key "husbandRow_wifeRow" relative to minY, value the last shift
	 * slot ("0" to "4") as a String. drawSpouseLine never clears it, so slots keep cycling across
	 * calls; it is reset before every redraw after a drop.
	 */
	Map drawnSpouseLineYGridCount = new HashMap();
	/**
	 * Key "husbandPersonId_wifePersonId" maps to the shift slot used for that couple's spouse line.
	 * The slot lifts the child drop point by slot*gridSize_y/33 dp.
	 */
	Map drawnSpouseLineId = new HashMap();
	HashSet drawnChildLine = new HashSet();
	int childLineNum = 0; //垂直線が何本引かれたか
	/**
	 * Key is the parent-coordinate string; value is the offset "0" to "4" as a String. It lives
	 * across calls, so a repeat call reuses the same offsets.
	 */
	Map drawnChildLineParentPosition = new HashMap(); //親の位置を記録
	/**
	 * Key is the row index as an Integer; value is the last offset string handed out on that row.
	 */
	Map drawnChildLineYGridCount = new HashMap(); //x座標ごとにgrid count数を記録(寝ている線がかぶる場合用)
	/**
	 * Key is personId as a String; value is a Map with x and y grid cells, personId and an
	 * optional "newData" marker. x and y must parse as int, or Integer.parseInt throws
	 * NumberFormatException. A LinkedHashMap, so persons are iterated in insertion order.
	 */
	LinkedHashMap personList = new LinkedHashMap();
	int max_y = 0;
	boolean newData = false;		//登録ボタンから遷移してきたかのflg
	/**
	 * Cleared when the server's answer to an added person contains "abnormal". It is never set
	 * back to true here.
	 */
	boolean normalPosition = true;
	/**
	 * 0 means unset. Any other value makes getFamilyTreeData load that user's tree.
	 */
	int createdUserId = 0;
	int spouseLineNum = 0;
	/**
	 * 進捗ダイアログのフラグメント
	 *
	 * Shared by every save task. Each onPreExecute replaces it and each onPostExecute cancels it,
	 * so two tasks running together cancel only the later one.
	 */
	private MyProgressFragment progressDialog;
	/**
	 * The requests in this class read and write the static SerializableCookieStore.cookieStore,
	 * not any state of this instance: the cookieStore read through it is the same static field
	 * that requests 115 and 116 assign through the class name.
	 */
	private SerializableCookieStore store = new SerializableCookieStore();
	private AdView adView;
	// 縮小率（デフォルトは 1）
	private float mScale = 1.0F;
	/**
	 * One grid step in dp, used by move(): a person goes to x*gridSize+17 dp from the left and
	 * y*gridSize dp from the top.
	 */
	int gridSize = 100;
	/**
	 * Cell size in dp between persons, before scaling by display density; a PersonView takes this
	 * size while it is dragged or shifted by move(). drawPerson, drawSpouseLine and every
	 * drawChildLine call reset it from isHorizontal, to 50x150 in horizontal mode and 50x100 in
	 * vertical mode. All derived offsets use integer division. With 50 and 100, gridSize_x * 2 / 5
	 * is 20, gridSize_y / 10 and gridSize_y * 2 / 20 are 10, gridSize_y / 4 is 25 and
	 * gridSize_y * 4 / 33 is 12.
	 */
	int gridSize_x = 50;
	int gridSize_y = 100;
	int minX = 0;
	/**
	 * Subtracted from rows in the slot key, so row minY becomes 1.
	 */
	int minY = 0;
	int maxX = 0;
	int maxY = 0;
	//リンクに長押しタッチ検出ちえっく
	boolean isTouched = false;
	/**
	 * When true, a person's row y runs along the screen's x axis and column x along its y axis:
	 * grid x sets the top margin and grid y the left margin; when false it is the other way round.
	 * The line drawing draws the same paths in both cases, transposed.
	 */
	boolean isHorizontal = false; //左右だとtrue
	/**
	 * Set by scroll or fling and cleared once a drop is handled.
	 */
	boolean onMoving = false;
	boolean showMenu = false;
	// 選択した人の配偶者数
	int spouseCount = 0;
	/**
	 * Events of the person whose detail dialog is open. The detail list has this many rows plus
	 * 15.
	 */
	ArrayList selectedFamilyTreePersonEvent = new ArrayList();
	//countries for the birthplace
	/**
	 * Each entry holds "key" as the display label and "value" as the stored country code.
	 */
	ArrayList<Map<String, String>> countryList = new ArrayList<Map<String, String>>();
	ArrayList<String> countryStringsList = new ArrayList<String>();
	private String[] prefectureStrings = {"", "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県",
			"茨城県", "栃木県", "群馬県", "埼玉県", "千葉県", "東京都", "神奈川県", "新潟県",
			"富山県", "石川県", "福井県", "山梨県", "長野県", "岐阜県", "静岡県", "愛知県",
			"三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県", "鳥取県",
			"島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県", "高知県",
			"福岡県", "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県"};
	private String[] relationshipStrings = {"", "長男", "二男", "三男", "四男", "五男", "六男", "七男", "八男", "九男", "十男",
			"長女", "二女", "三女", "四女", "五女", "六女", "七女", "八女", "九女", "十女"};
	//元号の一覧
	ArrayList<Map<String, String>> jpnEraList = new ArrayList<Map<String, String>>();
	//和暦元号コンボ用
	ArrayList<String> jpnEraStringsList = new ArrayList<String>();
	/**
	 * The order is fixed: positions 0 to 5 pair with event kind codes "01" to "06", and position 6
	 * pairs with "99", when an existing event is loaded.
	 */
	private String[] eventStrings = {"入学", "卒業", "就職", "退職", "結婚", "離婚", "その他"};
	//アップロードするファイル
	File uploadFile = null;
	boolean uploadFileChanged = false;
	//event image
	Bitmap bitmap = null;
	/**
	 * Each bitmap is uploaded only while its flag is true. A successful save clears both the flag
	 * and the bitmap, so a failed save keeps the picked image for a retry.
	 */
	boolean imageChanged = false;
	//person image
	Bitmap bitmap1 = null;
	boolean imageChanged1 = false;
	//family crest image
	Bitmap bitmap3 = null;
	boolean imageChanged3 = false;


	View.OnClickListener familyTreeSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if(((MyojiFamilyTreeNipponApplication) getApplication()).isPremium.equals("0")) {
				new MyDialogFragment.Builder(FamilyTreeActivity.this)
						.title("家系図切り替え")
						.message("プレミアム会員になりますと、複数の家系図が作成できるようになります。こちらよりプレミアム会員登録をお願いいたします。")
						.requestCode(101)
						.positive("プレミアム会員登録")
						.negative("キャンセル")
						.show();

			} else {

				List<String> items = new ArrayList<String>();
				for(Iterator ite = familyTreeMulti.iterator(); ite.hasNext();){
					Map elem = (Map)ite.next();
					items.add(elem.get("myoji") + "家");
				}
				items.add("家系図を追加");

				AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);
				builder.setTitle("家系図切り替え")
						.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, final int which) {

								if (which == familyTreeMulti.size()) { //Myoji追加ボタンを選んだ場合
									final Dialog myojiDialog = new Dialog(FamilyTreeActivity.this);
									myojiDialog.setContentView(R.layout.myoji_dialog);
									((TextView) myojiDialog.findViewById(R.id.title)).setText("名字登録");
									((TextView) myojiDialog.findViewById(R.id.message)).setText("家系図に表示する名字を入力してください");
									myojiDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											final String myoji = ((TextView) myojiDialog.findViewById(R.id.myojiText)).getText().toString();
											if (myoji.length() == 0) {
												new AlertDialog.Builder(FamilyTreeActivity.this)
														.setTitle("お知らせ")
														.setMessage("家系図に表示する名字を入力してください")
														.setPositiveButton("OK", null)
														.show();
											} else {
												new AsyncTask<Void, Void, Void>() {

													String result = "";

													@Override
													protected void onPreExecute() {
														progressDialog = MyProgressFragment.newInstance("データ保存中。しばらくお待ちください。");
														progressDialog.show(getSupportFragmentManager(), "Tag");
													}

													@Override
													protected Void doInBackground(Void... voids) {
														try {
															String api_url;

															SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
															api_url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/insertFamilyTreeMulti.htm";

															List<NameValuePair> params = new ArrayList<NameValuePair>();
															params.add(new BasicNameValuePair("email", prefs.getString(getText(R.string.email).toString(), "")));
															params.add(new BasicNameValuePair("hashedPassword", prefs.getString(getText(R.string.hashedPassword).toString(), "")));
															params.add(new BasicNameValuePair("myoji", myoji));

															HttpPost httpPost = new HttpPost(api_url);
															httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
															HttpClient httpClient = new DefaultHttpClient();

															((DefaultHttpClient) httpClient).setCookieStore(store.cookieStore);
															HttpResponse httpResponse = httpClient.execute(httpPost);
															store.cookieStore = ((DefaultHttpClient) httpClient).getCookieStore();
															if (httpResponse.getStatusLine().getStatusCode() == 200) {
																result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
															} else {
																throw new Exception("");
															}
														} catch (Exception e) {
															//do nothing
														}
														return null;
													}

													@Override
													protected void onPostExecute(Void v) {
														try {
															if (progressDialog != null) {
																progressDialog.cancel();
															}
															if (result != null && result.equals("success")) {
																myojiDialog.dismiss();
																new MyDialogFragment.Builder(FamilyTreeActivity.this)
																		.title("お知らせ")
																		.message("家系図を追加しました。\n再度家名をタップすると切り替えできます。")
																		.requestCode(102)
																		.positive("OK")
																		.show();
															} else {
																new MyDialogFragment.Builder(FamilyTreeActivity.this)
																		.title("お知らせ")
																		.message("登録できませんでした。しばらくお待ちいただき、再度お試しください。")
																		.requestCode(100)
																		.positive("OK")
																		.show();
															}
														} catch (Exception e) {
															//do nothing
														}
													}
												}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											}
										}
									});
									myojiDialog.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											myojiDialog.dismiss();
										}
									});
									myojiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									myojiDialog.show();
								} else {

									Map e = (Map) familyTreeMulti.get(which);
									treeNo = Integer.parseInt(e.get("treeNo").toString());
									selectedUserId = Integer.parseInt(e.get("userId").toString());

									familyTreePersonMenCombo = new ArrayList();
									familyTreePersonWomenCombo = new ArrayList();
									familyTreeLink = new ArrayList();
									familyTreePersons = new ArrayList();
									familyTreeSpouse = new ArrayList();
									max_y = 0;
									usedGrid = new HashSet();
									drawnPersonId = new HashSet();
									spouseLineNum = 0;
									childLineNum = 0;
									drawnChildLine = new HashSet();
									drawnChildLineParentPosition = new HashMap();
									drawnChildLineYGridCount = new HashMap();
									getData();
								}
							}
						})
						.setCancelable(true);

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
	};

	//メディアスキャン完了時のログ出力
	MediaScannerConnection.OnScanCompletedListener mScanCompletedListener =
			new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
					Log.v("OnScanCompletedListener", "Scan completed: path = " + path);
				}
			};
	// ====================================================================================
	// ここまで変数定義
	// ====================================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.familytree);

	    // Intent extras are read only on a fresh start. After recreation with saved state the
	    // shown tree comes from onSaveInstanceState.
	    if (savedInstanceState == null || savedInstanceState.isEmpty()) {
	    	// createdUserIdがnullでない場合取得
	    	if(getIntent().getExtras() != null && getIntent().getExtras().get("createdUserId") != null) {
	    		createdUserId = getIntent().getExtras().getInt("createdUserId");
	    	}
	    	// newDataがnullでない場合取得
	    	if(getIntent().getExtras() != null && getIntent().getExtras().get("newData") != null) {
	    		newData = getIntent().getExtras().getBoolean("newData");

	    		// newDataがある場合、normalPositionもnullでなければ取得
	    		if(getIntent().getExtras() != null && getIntent().getExtras().get("normalPosition") != null) {
		    		normalPosition = getIntent().getExtras().getBoolean("normalPosition");
		    	}
	    	}
	    	// selectedUserIdを取得
	    	if(getIntent().getExtras() != null && getIntent().getExtras().get("selectedUserId") != null) {
	    		selectedUserId = getIntent().getExtras().getInt("selectedUserId");
	    	}
	    	// treeNoを取得
	    	if(getIntent().getExtras() != null && getIntent().getExtras().get("treeNo") != null) {
	    		treeNo = getIntent().getExtras().getInt("treeNo");
	    	}
	    	// loginUserIdを取得
	    	if(getIntent().getExtras() != null && getIntent().getExtras().get("loginUserId") != null) {
	    		loginUserId = getIntent().getExtras().getInt("loginUserId");
	    	}
	    } else {
	    	createdUserId = savedInstanceState.getInt("createdUserId");
	    	selectedUserId = savedInstanceState.getInt("selectedUserId");
	    	treeNo = savedInstanceState.getInt("treeNo");
	    }
	    // インスタンス作成
	    undoManager = SharedUndoManager.getInstance();



        //国リスト
        //国csvから情報を取得
        InputStream is = null;
        // Each CSV line is split on commas, with column 0 stored as "value" and column 1 as "key"
        // and as the shown label. A line without a comma throws, and the swallowed exception stops
        // loading with the lines read so far. A missing asset leaves the lists empty.
        BufferedReader br = null;
        try {
            is = this.getResources().getAssets().open("country.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                String[] splits = line.split(",");
                Map<String, String> m = new HashMap<String, String>();
                m.put("value", splits[0]);
                m.put("key", splits[1]);
                countryList.add(m);
                countryStringsList.add(splits[1]);
            }
        } catch (Exception e) {

        } finally {
            // Streams are closed only if the reader was created.
            if (br != null) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        //日本暦リスト
        is = null;
        br = null;
        try {
            is = this.getResources().getAssets().open("jpnEra.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                String[] splits = line.split(",");
                Map<String, String> m = new HashMap<String, String>();
                m.put("value", splits[0]);
                m.put("key", splits[1]);
                jpnEraList.add(m);
                jpnEraStringsList.add(splits[1]);
            }
        } catch (Exception e) {

        } finally {
            if (br != null) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }


		gestureDetector = new GestureDetector(this,new GestureListener());

		//スケール検出器
		mScaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float oldScale = mScale;
						// Pinch is applied additively to mScale, and the tree is shown at
						// 1/mScale, so spreading the fingers (factor above 1) lowers mScale and
						// enlarges the tree. A factor of 1.1 from mScale 1.0 gives 0.9, which
						// shows the tree at about 1.11x.
						mScale += (1.0f - detector.getScaleFactor());
						// mScale stays within 0.7 to 5, so the tree is shown between 0.2x (1/5)
						// and about 1.43x (1/0.7) of its size.
						if (mScale < 0.7f) mScale = 0.7f;
						if (mScale > 5f) mScale = 5f;

						FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
				        // Animates from the old inverse scale to the new one with the pivot fixed
				        // at the top-left corner, so zooming keeps the tree's origin in place
				        // instead of shifting it around the center.
				        ObjectAnimator scalePlus = ObjectAnimator.ofPropertyValuesHolder(frameLayout,
				        										PropertyValuesHolder.ofFloat("scaleX",1f/oldScale,1f/mScale),
				        										PropertyValuesHolder.ofFloat("scaleY",1f/oldScale,1f/mScale),
				        										PropertyValuesHolder.ofFloat("pivotX",0,0),
				        										PropertyValuesHolder.ofFloat("pivotY",0,0));

				        // A zero duration applies the new scale at once, and every gesture step
				        // starts a fresh animator.
				        scalePlus.setDuration(0);
				        scalePlus.start();
				        return true;
					}
				});

		Button button = (Button)findViewById(R.id.familyTreeSettingButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Settings are refused when the first person's creator differs from the login user
				// on tree 0, or from the selected user when one is set. A null or empty person
				// list skips this check and opens the dialog.
				if (familyTreePersons != null
						&& familyTreePersons.size() != 0
						&& ((treeNo == 0
								&& Integer.parseInt(((Map)familyTreePersons.get(0)).get("createdUserId").toString())
									!= loginUserId)
						|| (selectedUserId != 0
								&& Integer.parseInt(((Map)familyTreePersons.get(0)).get("createdUserId").toString())
									!= selectedUserId))){
					// Request codes tell the callback which dialog answered: 100 is a plain notice
					// and 101 the premium sign-up prompt.
					new MyDialogFragment.Builder(FamilyTreeActivity.this)
					.title("お知らせ")
					.message("自分の系図ではないため、設定変更はできません")
					.requestCode(100)
					.positive("OK")
					.show();
					return;
				}

				dialog = new Dialog(FamilyTreeActivity.this);
				dialog.setContentView(R.layout.familytree_settings_dialog);
				((EditText)dialog.findViewById(R.id.myojiEditText))
						.setText(familyTreeSettings.get("myoji"));
				((EditText)dialog.findViewById(R.id.memoEditText))
						.setText(familyTreeSettings.get("memo"));
				// Only "1" selects the horizontal layout. A missing or any other value falls back
				// to radio0.
				if (familyTreeSettings.get("horizontal") != null &&
						familyTreeSettings.get("horizontal").equals("1")){
					((RadioButton)dialog.findViewById(R.id.radio1)).setChecked(true);
				} else {
					((RadioButton)dialog.findViewById(R.id.radio0)).setChecked(true);
				}

				// bgcolorId "0" to "5" map to the six color buttons and "6" to "9" to the four
				// design buttons. Null counts as "0", and an unknown value leaves no button
				// pressed. The selection lives in each button's pressed flag, which the OK handler
				// reads back.
				if (familyTreeSettings.get("bgcolorId") == null ||
						familyTreeSettings.get("bgcolorId").equals("0")){
					dialog.findViewById(R.id.bgcolor0Button).setPressed(true);
				} else {
					if (familyTreeSettings.get("bgcolorId").equals("1")){
						dialog.findViewById(R.id.bgcolor1Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("2")){
						dialog.findViewById(R.id.bgcolor2Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("3")){
						dialog.findViewById(R.id.bgcolor3Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("4")){
						dialog.findViewById(R.id.bgcolor4Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("5")){
						dialog.findViewById(R.id.bgcolor5Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("6")){
						dialog.findViewById(R.id.bgdesign0Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("7")){
						dialog.findViewById(R.id.bgdesign1Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("8")){
						dialog.findViewById(R.id.bgdesign2Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("9")){
						dialog.findViewById(R.id.bgdesign3Button).setPressed(true);
					}
				}
				// paperId "0" to "3" map to paper0 to paper3, and null counts as "0".
				if (familyTreeSettings.get("paperId") == null ||
						familyTreeSettings.get("paperId").equals("0")){
					dialog.findViewById(R.id.paper0Button).setPressed(true);
				} else {
					if (familyTreeSettings.get("paperId").equals("1")){
						dialog.findViewById(R.id.paper1Button).setPressed(true);
					} else if (familyTreeSettings.get("paperId").equals("2")){
						dialog.findViewById(R.id.paper2Button).setPressed(true);
					} else if (familyTreeSettings.get("paperId").equals("3")){
						dialog.findViewById(R.id.paper3Button).setPressed(true);
					}
				}
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				// Both display options default to "1", so birthday and age are shown until the
				// user turns them off.
				if (prefs.getString("showBirthday", "1").equals("1")){
					((CheckBox)dialog.findViewById(R.id.birthdayCheckBox)).setChecked(true);
				}
				if (prefs.getString("showAge", "1").equals("1")){
					((CheckBox)dialog.findViewById(R.id.ageCheckBox)).setChecked(true);
				}

				//ダウンロードボタン
				Button downloadButton = (Button)dialog.findViewById(R.id.downloadButton);
				// With an uploaded file the dialog offers download and hides upload. Without one
				// it hides download and the delete checkbox.
				if (familyTreeSettings.get("filename") != null &&
						familyTreeSettings.get("filename").length() != 0){
					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(FamilyTreeActivity.this.getText(R.string.https).toString() + FamilyTreeActivity.this.getText(R.string.serverUrl).toString() + "/familyTree/uploadFiles/" + familyTreeSettings.get("filename")));
							startActivity(intent);
						}
					});
					dialog.findViewById(R.id.uploadButton).setVisibility(View.GONE);
				} else {
					downloadButton.setVisibility(View.GONE);
					dialog.findViewById(R.id.delCheckBox).setVisibility(View.GONE);
					}


				//アップロードボタン
				dialog.findViewById(R.id.uploadButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only isPremium "1" may pick a file. The chosen file comes back to
						// onActivityResult under request code 3.
						if (((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("1")) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("*/*");
							startActivityForResult(intent, CHOOSE_FILE_CODE);
						} else {
							new MyDialogFragment.Builder(FamilyTreeActivity.this)
							.title("資料アップロード")
							.message("プレミアム会員になりますと、資料のアップロードができますので、こちらよりプレミアム会員登録をお願いいたします。")
							.requestCode(101)
							.positive("プレミアム会員登録")
							.negative("キャンセル")
							.show();
							return;
						}
					}
				});

				//系図保存ボタン
				dialog.findViewById(R.id.pdfButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new MyDialogFragment.Builder(FamilyTreeActivity.this)
						.title("家系図を保存")
						.message("家系図を保存できます。画像での保存を選択した場合、フォトライブラリに保存されます。PDFでの保存を選択した場合、連携できるアプリが開きますので、そちらで印刷を行ってください。\n\n※Adobe Acrobat Readerで表示が乱れる等により閲覧できない場合、Google PDFビューア等、他のアプリをご利用いただくか、パソコン等へメールで送信ください。最新版へのバージョンアップで改善される場合もございますのでお試しくださいませ。")
						.requestCode(107)
						.positive("PDFで保存")
						.negative("画像で保存")
						.show();
					}
				});

				//位置リセットボタン
				dialog.findViewById(R.id.positionResetButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new MyDialogFragment.Builder(FamilyTreeActivity.this)
						.title("位置リセット")
						.message("左上に系図が戻ります。画面の上下左右から系図が消えた方は画面上に系図が戻ります。\n"
								+ "よろしいですか？")
						.requestCode(108)
						.positive("OK")
						.negative("キャンセル")
						.show();
					}
				});

				// Consuming ACTION_DOWN is what makes ACTION_UP reach this listener. On UP every
				// color and design button is cleared and only the touched one stays pressed, so
				// colors and designs share a single selection.
				View.OnTouchListener onTouchBgColor = new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							return true;
						}
						if (event.getAction() != MotionEvent.ACTION_UP) {
							return false;
						}

						dialog.findViewById(R.id.bgcolor0Button).setPressed(false);
						dialog.findViewById(R.id.bgcolor1Button).setPressed(false);
						dialog.findViewById(R.id.bgcolor2Button).setPressed(false);
						dialog.findViewById(R.id.bgcolor3Button).setPressed(false);
						dialog.findViewById(R.id.bgcolor4Button).setPressed(false);
						dialog.findViewById(R.id.bgcolor5Button).setPressed(false);
						dialog.findViewById(R.id.bgdesign0Button).setPressed(false);
						dialog.findViewById(R.id.bgdesign1Button).setPressed(false);
						dialog.findViewById(R.id.bgdesign2Button).setPressed(false);
						dialog.findViewById(R.id.bgdesign3Button).setPressed(false);

						v.setPressed(true);

						return true;
					 }
				 };
				 // Handles touches the same way as the color listener and clears the same ten
				 // buttons, keeping one selection across both groups.
				 View.OnTouchListener onTouchBgDesign = new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								return true;
							}
							if (event.getAction() != MotionEvent.ACTION_UP) {
								return false;
							}

							dialog.findViewById(R.id.bgcolor0Button).setPressed(false);
							dialog.findViewById(R.id.bgcolor1Button).setPressed(false);
							dialog.findViewById(R.id.bgcolor2Button).setPressed(false);
							dialog.findViewById(R.id.bgcolor3Button).setPressed(false);
							dialog.findViewById(R.id.bgcolor4Button).setPressed(false);
							dialog.findViewById(R.id.bgcolor5Button).setPressed(false);
							dialog.findViewById(R.id.bgdesign0Button).setPressed(false);
							dialog.findViewById(R.id.bgdesign1Button).setPressed(false);
							dialog.findViewById(R.id.bgdesign2Button).setPressed(false);
							dialog.findViewById(R.id.bgdesign3Button).setPressed(false);

							v.setPressed(true);

							return true;
						 }
					 };
				 // Paper buttons form their own group, independent of the background selection.
				 View.OnTouchListener onTouchPaper = new View.OnTouchListener() {
					 public boolean onTouch(View v, MotionEvent event) {
						 if (event.getAction() == MotionEvent.ACTION_DOWN) {
							 return true;
						 }
						 if (event.getAction() != MotionEvent.ACTION_UP) {
							 return false;
						 }

						 dialog.findViewById(R.id.paper0Button).setPressed(false);
						 dialog.findViewById(R.id.paper1Button).setPressed(false);
						 dialog.findViewById(R.id.paper2Button).setPressed(false);
						 dialog.findViewById(R.id.paper3Button).setPressed(false);

						 v.setPressed(true);

						 return true;
					 }
				 };
				dialog.findViewById(R.id.bgcolor0Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgcolor1Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgcolor2Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgcolor3Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgcolor4Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgcolor5Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgdesign0Button).setOnTouchListener(onTouchBgDesign);
				dialog.findViewById(R.id.bgdesign1Button).setOnTouchListener(onTouchBgDesign);
				dialog.findViewById(R.id.bgdesign2Button).setOnTouchListener(onTouchBgDesign);
				dialog.findViewById(R.id.bgdesign3Button).setOnTouchListener(onTouchBgDesign);
				dialog.findViewById(R.id.paper0Button).setOnTouchListener(onTouchPaper);
				dialog.findViewById(R.id.paper1Button).setOnTouchListener(onTouchPaper);
				dialog.findViewById(R.id.paper2Button).setOnTouchListener(onTouchPaper);
				dialog.findViewById(R.id.paper3Button).setOnTouchListener(onTouchPaper);

			    dialog.show();
			    dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		        		// This local map is the same object as the field, so the puts below change
		        		// the activity's settings directly.
		        		Map familyTreeSettings = FamilyTreeActivity.this.familyTreeSettings;
		        		familyTreeSettings.put("myoji",
		        					((EditText)dialog.findViewById(R.id.myojiEditText))
		        							.getText().toString());
		        		familyTreeSettings.put("memo",
	        							((EditText)dialog.findViewById(R.id.memoEditText))
	        									.getText().toString());
		        		familyTreeSettings.put("horizontal",
		        				(((RadioButton)dialog.findViewById(R.id.radio1)).isChecked() ? "1" : "0"));
		        		isHorizontal =
		        				(((RadioButton)dialog.findViewById(R.id.radio1)).isChecked() ? true : false);

						// The first pressed button in this order wins. If none is pressed,
						// bgcolorId keeps its previous value, and paperId below behaves the same
						// way.
						if (dialog.findViewById(R.id.bgcolor0Button).isPressed()) {
							familyTreeSettings.put("bgcolorId", "0");
						} else if (dialog.findViewById(R.id.bgcolor1Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "1");
						} else if (dialog.findViewById(R.id.bgcolor2Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "2");
						} else if (dialog.findViewById(R.id.bgcolor3Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "3");
						} else if (dialog.findViewById(R.id.bgcolor4Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "4");
						} else if (dialog.findViewById(R.id.bgcolor5Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "5");
						} else if (dialog.findViewById(R.id.bgdesign0Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "6");
						} else if (dialog.findViewById(R.id.bgdesign1Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "7");
						} else if (dialog.findViewById(R.id.bgdesign2Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "8");
						} else if (dialog.findViewById(R.id.bgdesign3Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "9");
						}

						if (dialog.findViewById(R.id.paper0Button).isPressed()) {
							familyTreeSettings.put("paperId", "0");
						} else if (dialog.findViewById(R.id.paper1Button).isPressed()){
							familyTreeSettings.put("paperId", "1");
						} else if (dialog.findViewById(R.id.paper2Button).isPressed()){
							familyTreeSettings.put("paperId", "2");
						} else if (dialog.findViewById(R.id.paper3Button).isPressed()){
							familyTreeSettings.put("paperId", "3");
						}
						// Stored as "1"/"0" strings to match the "1" defaults read when the dialog
						// opens.
						String showBirthday = (((CheckBox)dialog.findViewById(R.id.birthdayCheckBox)).isChecked() ? "1" : "0");
						String showAge = (((CheckBox)dialog.findViewById(R.id.ageCheckBox)).isChecked() ? "1" : "0");
						String delFile = (((CheckBox)dialog.findViewById(R.id.delCheckBox)).isChecked() ? "1" : "0");
						familyTreeSettings.put("del", delFile);

						SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("showBirthday", showBirthday);
						editor.putString("showAge", showAge);
						// commit() writes synchronously, so both flags are stored before the save
						// and the reload start.
						editor.commit();

						progressDialog = MyProgressFragment.newInstance("データ取得中…");
				        progressDialog.show(getSupportFragmentManager(), "Tag");
		        		// The progress fragment shown above stays up until the redraw below
		        		// cancels it.
		        		insertFamilyTreeSettings(familyTreeSettings);

						final Handler handler = new Handler(Looper.getMainLooper());
						Thread thread = new Thread(new Runnable(){
							public void run() {
								try{
									// The reload runs on a worker thread and starts two seconds
									// after the save is started.
									Thread.sleep(2000);

									// Settings are reloaded for createdUserId when it is set,
									// otherwise for the login user on tree 0, otherwise for the
									// selected user.
									if (createdUserId != 0){
										getFamilyTreeSettings(createdUserId);
									} else if (treeNo == 0) {
										getFamilyTreeSettings(loginUserId);
									} else {
										getFamilyTreeSettings(selectedUserId);
									}

									//UIスレッドで系図を描き直す
									handler.post(new Runnable(){
										public void run() {
											try{
												FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
												frameLayout.removeAllViews();

												// All drawing bookkeeping is reset before
												// drawFamilyTree, so the new layout does not inherit
												// grid cells, drawn ids or line counts from the
												// previous one.
												max_y = 0;
												usedGrid = new HashSet();
												drawnPersonId = new HashSet();
												spouseLineNum = 0;
												drawnSpouseLineYGridCount = new HashMap();
												drawnSpouseLineId = new HashMap();
												drawnChildLine = new HashSet();
												childLineNum = 0;
												drawnChildLineParentPosition = new HashMap();
												drawnChildLineYGridCount = new HashMap();

												changeDesign();
												drawFamilyTree();

												// The dialogs are closed only after a successful
												// redraw. An exception leaves both the settings
												// dialog and the progress fragment showing.
												dialog.dismiss();
												if (progressDialog != null)
													progressDialog.cancel();
												if (drawingView != null){
													drawingView.invalidate();
													drawingView.requestLayout();
												}
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									});
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
						thread.start();
		            }
		        });

			    dialog.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	dialog.dismiss();
		            }
		        });

				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			    dialog.show();
			}
		});

		button = (Button)findViewById(R.id.relationshipButton);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ArrayList existLinkArray = new ArrayList();

				// Only links with stateFlg "0" are listed. Links with other flags still count when
				// deciding whether any link exists.
				for(int i = 0; i < familyTreeLink.size(); i++) {
					Map data = (Map)familyTreeLink.get(i);
					if (data.get("stateFlg").toString().equals("0")) {
						existLinkArray.add(data);
					}
				}
				// The premium check runs only when at least one link exists, including links that
				// are not listed.
				if (familyTreeLink.size() != 0) {
					if (((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("1")) {
						// One extra slot holds the past-links entry, always last at index
						// existLinkArray.size(), so a tap on that index means that entry rather
						// than a link.
						final CharSequence[] items = new CharSequence[existLinkArray.size()+1];
						for (int i = 0; i < existLinkArray.size(); i++) {
							Map data = (Map)existLinkArray.get(i);
							// birthPrefecture 0 means the birthplace is unknown. Any other value
							// indexes prefectureStrings directly.
							int birthPrefecture = Integer.parseInt(data.get("birthPrefecture").toString());
							if (birthPrefecture == 0)
								items[i] = "出生地不明の方";
							else
								items[i] = prefectureStrings[birthPrefecture] + "の方";
						}
						items[existLinkArray.size()] = "過去のつながりリスト";
						LinkDialogListener listener = new LinkDialogListener();
						AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);
						builder.setTitle("遠縁の方が見つかりました")
								.setItems(items, listener)
								.setCancelable(true);
						// Any key on the list, including back, clears isTouched. Returning false
						// still lets the dialog handle the key.
						builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								isTouched = false;
								return false;
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						new MyDialogFragment.Builder(FamilyTreeActivity.this)
						.title("遠縁検索")
						.message("プレミアム会員になりますと、繋がることができますので、こちらよりプレミアム会員登録をお願いいたします。")
						.requestCode(101)
						.positive("プレミアム会員登録")
						.negative("キャンセル")
						.show();
					}
				}else{
					new MyDialogFragment.Builder(FamilyTreeActivity.this)
					.title("遠縁")
					.message("まだ遠縁候補の方が見つかっていません。公開設定で人物をたくさん登録していきましょう。")
					.requestCode(100)
					.positive("OK")
					.show();
				}
			}
		});

		button = (Button)findViewById(R.id.undoButton);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirmation is asked only when the shared manager has something to undo.
				// Otherwise a toast is shown.
				if (undoManager.canUndo()){
					new MyDialogFragment.Builder(FamilyTreeActivity.this)
					.title("1つ前に戻す")
					.message("直前の操作を取り消します。よろしいですか？")
					.requestCode(104)
					.positive("OK")
					.negative("キャンセル")
					.show();
				} else{
					Toast toast = Toast.makeText(
							FamilyTreeActivity.this, "これ以上戻せません", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		ImageButton imageButton = (ImageButton)findViewById(R.id.premiumButton);
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FamilyTreeActivity.this,
	    				SetFragmentActivity.class);
	    		intent.putExtra("fragment", JoinPremiumFragment.class.getName());
	    		startActivity(intent);
			}
		});


		button = (Button)findViewById(R.id.helpButtonTop);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FamilyTreeActivity.this, SetFragmentActivity.class);
		    	intent.putExtra("fragment", FamilyTreeHowToCreateFragment.class.getName());
		    	startActivity(intent);
			}
		});
		button = (Button)findViewById(R.id.helpButtonLeft);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FamilyTreeActivity.this, SetFragmentActivity.class);
		    	intent.putExtra("fragment", FamilyTreeHowToCreateFragment.class.getName());
		    	startActivity(intent);
			}
		});

		button = (Button)findViewById(R.id.zoomInButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					float oldScale = mScale;
					// Zooming in multiplies mScale by 0.8, which grows the shown size by 1.25.
					// From 1.0 the shown size goes to 1.25, then to 1/0.7 ≈ 1.43 after the clamp,
					// so only two presses take effect from the default.
					mScale *= 0.8f;
					if (mScale < 0.7f) mScale = 0.7f;
					if (mScale > 5f) mScale = 5f;

					FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
			        ObjectAnimator scalePlus = ObjectAnimator.ofPropertyValuesHolder(frameLayout,
			        										PropertyValuesHolder.ofFloat("scaleX",1f/oldScale,1f/mScale),
			        										PropertyValuesHolder.ofFloat("scaleY",1f/oldScale,1f/mScale),
			        										PropertyValuesHolder.ofFloat("pivotX",0,0),
			        										PropertyValuesHolder.ofFloat("pivotY",0,0));

			        scalePlus.setDuration(0);
			        scalePlus.start();
			}
		});

		button = (Button)findViewById(R.id.zoomOutButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					float oldScale = mScale;
					// Zooming out multiplies mScale by 1.2, which shrinks the shown size to about
					// 0.83 per press. From 1.0 it hits the cap of 5 (0.2x) on the ninth press.
					mScale *= 1.2f;
					if (mScale < 0.7f) mScale = 0.7f;
					if (mScale > 5f) mScale = 5f;

					FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
			        ObjectAnimator scalePlus = ObjectAnimator.ofPropertyValuesHolder(frameLayout,
			        										PropertyValuesHolder.ofFloat("scaleX",1f/oldScale,1f/mScale),
			        										PropertyValuesHolder.ofFloat("scaleY",1f/oldScale,1f/mScale),
			        										PropertyValuesHolder.ofFloat("pivotX",0,0),
			        										PropertyValuesHolder.ofFloat("pivotY",0,0));

			        scalePlus.setDuration(0);
			        scalePlus.start();
			}
		});

		//ロールボタン
		button = (Button)findViewById(R.id.rollButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FamilyTreeActivity.this,
		    				FamilyTreeRollActivity.class);
			    	startActivity(intent);
			}
		});

		// getButtonLink runs only when isPremium is "0". Any other value skips it.
		if (((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("0")){
			getButtonLink();
		}

		getSupportActionBar().setTitle("家系図");

	    getData();
	    getReceiveMessage();

		//広告の設置
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		ViewGroup parentView = (ViewGroup)adView.getParent();
		// The AdView from the layout is replaced by one built in code with the unit id and size.
		// It is appended to the same parent, so it becomes that parent's last child.
		parentView.removeView(adView); // 一旦広告を削除

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(getAdSize());

		parentView.addView(adView); // 広告を追加

		adView.loadAd(adRequest);
	}
	/**
	 * Returning true from onDown claims the touch stream, so the later events of the gesture,
	 * including the second tap, still reach the detector.
	 */
	private class GestureListener extends android.view.GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent event) { return true; } // doubleTap, onSingleTapUp, onShowPress, onLongPress, onScrollを行うために必要

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double taps are consumed with no action.
			return true;
		}
	};

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig) ;
        // Any exception from closing the spotlight is swallowed, so a configuration change always
        // completes.
        try {
            Spotlight.with(this).closeSpotlight();
        }
        catch(Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("createdUserId", createdUserId);
        outState.putInt("selectedUserId", selectedUserId);
        outState.putInt("treeNo", treeNo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // The ad is paused before the activity's own pause handling.
        if (adView != null) {
            adView.pause();
        }
        super.onPause() ;
    }

    @Override
    public void onDestroy() {
        // isShown() is false for a view that is GONE, so an ad hidden in onResume does not reach
        // destroy() here.
        if(adView != null && adView.isShown()){
            adView.destroy();
        }
        super.onDestroy() ;
    }

    @Override
    public void onResume(){
        super.onResume() ;
        if(adView != null) {
            // Premium only hides the ad. resume() is still called either way.
            if (((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("1")) {
                adView.setVisibility(View.GONE);
            }
            adView.resume();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_familytree, menu);
		return true ;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent ;
		switch (item.getItemId()) {
			case R.id.menu_search:
                //プレミアム会員じゃないと、遠縁検索へはいけません
                if(((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("0")) {
                    new MyDialogFragment.Builder(this)
                            .title("遠縁検索")
                            .message("プレミアム会員になりますと、遠縁検索が利用できます。こちらよりプレミアム会員登録をお願いいたします。")
                            .requestCode(101)
                            .positive("プレミアム会員登録")
                            .negative("キャンセル")
                            .show();
                    break ;
                }
                //遠縁検索画面を表示
				intent = new Intent(FamilyTreeActivity.this, FamilyTreeSearchActivity.class) ;
				intent.putExtra("loginUserId",loginUserId) ;
				startActivity(intent) ;
				break ;
			case R.id.menu_timeline:
				//年表表示画面を表示
				intent = new Intent(FamilyTreeActivity.this, FamilyTreeTimelineActivity.class) ;
                intent.putExtra("isPremium",((MyojiFamilyTreeNipponApplication)getApplication()).isPremium) ;
                intent.putExtra("loginUserId",loginUserId) ;
                intent.putExtra("selectedUserId",selectedUserId) ;
                intent.putExtra("treeNo",treeNo) ;
				startActivity(intent) ;
				break ;
			case android.R.id.home:
				startActivity(new Intent(FamilyTreeActivity.this, TopActivity.class)) ;
                break ;
		}
		// Every item, handled or not, is reported as consumed.
		return true ;
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The super call runs first so child views still receive the touch. The scale detector
        // then sees every event whether or not a child consumed it. The result of super is
        // dropped.
        super.dispatchTouchEvent(ev);

        //ズーム用のイベントを実行する
        mScaleDetector.onTouchEvent(ev);
        return false;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent) ;
		if (resultCode != RESULT_OK) {
			// キャンセルされた場合は何もしない
			return;
		}

		//画像が対象
		switch (requestCode) {
			// Codes 1 and 2 share the image path. The inner switch picks the target view from
			// selectedImage: 1 is imageView1, 3 is the family crest, 4 is the event image.
			case 1:
			case 2:
			    //イメージを選択した際の動作
				switch(selectedImage) {
					case 1:
						try {
							InputStream in = getContentResolver().openInputStream(intent.getData());
                            bitmap1 = BitmapFactory.decodeStream(in) ;
							in.close(); // ここで一度閉じる

							// 先頭列の値を回転角度として使う
							String[] orientationColumn = {MediaStore.Images.ImageColumns.ORIENTATION} ;
							Cursor cursor = getContentResolver().query(intent.getData(), orientationColumn, null, null, null) ;
							cursor.moveToFirst() ;
							ImageView imageView = dialog.findViewById(R.id.imageView1) ;
							int orientation = cursor.getInt(0) ;  // Matrix オブジェクトを生成
							cursor.close() ;
							Matrix matrix = new Matrix() ;  // 取得した角度を回転角度に指定
                            matrix.postRotate(orientation) ;
							// 画像サイズを変更
							bitmap1 = Bitmap.createScaledBitmap(bitmap1,240,240*bitmap1.getHeight()/bitmap1.getWidth(),false);
                            // Bitmap を再生成
                            bitmap1 = Bitmap.createBitmap(bitmap1,0,0,bitmap1.getWidth(),bitmap1.getHeight(),matrix,true) ;
                            imageView.setImageBitmap(bitmap1) ;
                            imageChanged1 = true ;
						}
						catch (FileNotFoundException e) {
							e.printStackTrace() ;
						}
						catch(Exception e) {
							e.printStackTrace() ;
						}
						break ;
					case 3: //家紋のイメージを選択した場合
                        // Non-premium users get the upgrade dialog. The break leaves only the
                        // inner switch, so bitmap3 and imageChanged3 stay as they were.
                        if(((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("0")) {
                            new MyDialogFragment.Builder(this)
                                    .title("お知らせ")
                                    .message("家紋登録はプレミアム会員のみご利用いただけます。こちらよりプレミアム会員登録をお願いいたします。")
                                    .requestCode(101)
                                    .positive("プレミアム会員登録")
                                    .negative("キャンセル")
                                    .show();
                            break;
                        }
                        try {
                            // Request code 1 decodes the picked content. Request code 2 takes a
                            // URL from the "image" extra instead.
                            if(requestCode == 1) {
                                InputStream in = getContentResolver().openInputStream(intent.getData());
                                bitmap3 = BitmapFactory.decodeStream(in);
                                in.close(); // ここで一度閉じる

                                // 先頭列の値を回転角度として使う
                                String[] orientationColumn = {MediaStore.Images.ImageColumns.ORIENTATION};
                                Cursor cursor = getContentResolver().query(intent.getData(), orientationColumn, null, null, null);
                                cursor.moveToFirst();
                                ImageView imageView = dialog.findViewById(R.id.imageView3);
                                int orientation = cursor.getInt(0);  // Matrix オブジェクトを生成
                                cursor.close();
                                Matrix matrix = new Matrix();  // 取得した角度を回転角度に指定
                                matrix.postRotate(orientation);
                                // 画像サイズを変更
                                bitmap3 = Bitmap.createScaledBitmap(bitmap3, 240, 240 * bitmap3.getHeight() / bitmap3.getWidth(), false);
                                // Bitmap を再生成
                                bitmap3 = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(), bitmap3.getHeight(), matrix, true);
                                imageView.setImageBitmap(bitmap3);
                                imageChanged3 = true;
                            }
                            else if(requestCode == 2) {

                                Bundle bundle = intent.getExtras();
                                String url = bundle.getString("image");
                                final ImageView imageView3 = dialog.findViewById(R.id.imageView3);
                                // The flag is set only once Picasso has the image. If the load
                                // fails, bitmap3 and the flag keep their previous values.
                                Picasso.get().load(url).into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
                                        // 読み込み成功時の処理
                                        bitmap3 = loadedBitmap ;
                                        imageView3.setImageBitmap(bitmap3);
                                        imageChanged3 = true;
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        // 読み込み失敗時の処理

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        // 読み込み中の処理
                                    }
                                });
                            }
                        }
                        catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
						break ;
					case 4: //イベントイメージを選択した場合
						try {
							InputStream in = getContentResolver().openInputStream(intent.getData());
                            bitmap = BitmapFactory.decodeStream(in) ;
							in.close(); // ここで一度閉じる

							// 先頭列の値を回転角度として使う
							String[] orientationColumn = {MediaStore.Images.ImageColumns.ORIENTATION} ;
							Cursor cursor = getContentResolver().query(intent.getData(), orientationColumn, null, null, null) ;
							cursor.moveToFirst() ;
							ImageView imageView = dialog.findViewById(R.id.event1ImageView) ;
							int orientation = cursor.getInt(0) ;  // Matrix オブジェクトを生成
							cursor.close() ;
							Matrix matrix = new Matrix() ;  // 取得した角度を回転角度に指定
                            matrix.postRotate(orientation) ;
							// 画像サイズを変更
							bitmap = Bitmap.createScaledBitmap(bitmap,240,240*bitmap.getHeight()/bitmap.getWidth(),false);
                            // Bitmap を再生成
                            bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true) ;
                            imageView.setImageBitmap(bitmap) ;
                            imageChanged = true ;
						}
						catch (FileNotFoundException e) {
							e.printStackTrace() ;
						}
						catch(Exception e) {
							e.printStackTrace() ;
						}
						break ;
				}
				break ;

				//ファイルが対象
			case CHOOSE_FILE_CODE:

				try {
					String path = URLDecoder.decode(intent.getDataString().replace("file://", ""),"utf-8");
                    uploadFile = new File(path) ;
					// A decoded content URI is not a real path, so the DATA column is queried for
					// one. If there is no row or the value is null, uploadFile keeps the decoded
					// string.
					if(path.contains("content:")){
						String[] filePathColumn = { MediaStore.MediaColumns.DATA };
						Cursor cursor = getContentResolver().query(Uri.parse(path), filePathColumn, null, null, null);
						if (cursor != null) {
							String filePath = null;
							if (cursor.moveToFirst()) {
								filePath = cursor.getString(0);
							}
							cursor.close();
							if (filePath != null) {
                                uploadFile = new File(filePath);
							}
						}
					}
                    // This is set only after the path steps finish without an exception, even when
                    // no filesystem path was found.
                    uploadFileChanged = true ;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break ;
		}
	}

    /**
     * 家系図のデザインを設定に合わせて変更する
     */
    private void changeDesign() {

        // Once the map is non-empty, the keys "horizontal", "bgcolorId", "paperId" and "myoji"
        // must all be present. A missing key makes get() return null and the equals call throws.
        if(familyTreeSettings != null && familyTreeSettings.size() != 0) {
            //縦横の切り替え
            if(familyTreeSettings.get("horizontal").equals("0")) {
                findViewById(R.id.frameLayoutTop).setVisibility(View.VISIBLE);
                findViewById(R.id.frameLayoutLeft).setVisibility(View.GONE);
            }
            else if(familyTreeSettings.get("horizontal").equals("1")) {
                findViewById(R.id.frameLayoutTop).setVisibility(View.GONE);
                findViewById(R.id.frameLayoutLeft).setVisibility(View.VISIBLE);
            }

            //背景色、背景デザイン
            if(familyTreeSettings.get("bgcolorId").equals("0")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#ffffff"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#ffffff"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("1")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#808080"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#808080"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("2")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#CEBE2C"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#CEBE2C"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("3")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#5B8E55"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#5B8E55"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("4")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#3B6AE0"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#3B6AE0"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("5")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#ED4B43"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#ED4B43"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("6")) {
                findViewById(R.id.familyTreeTop).setBackgroundResource(R.drawable.bgdesign0_tile);
                findViewById(R.id.familyTreeLeft).setBackgroundResource(R.drawable.bgdesign0_tile);
            }
            else if(familyTreeSettings.get("bgcolorId").equals("7")) {
                findViewById(R.id.familyTreeTop).setBackgroundResource(R.drawable.bgdesign1_tile);
                findViewById(R.id.familyTreeLeft).setBackgroundResource(R.drawable.bgdesign1_tile);
            }
            else if(familyTreeSettings.get("bgcolorId").equals("8")) {
                findViewById(R.id.familyTreeTop).setBackgroundResource(R.drawable.bgdesign2_tile);
                findViewById(R.id.familyTreeLeft).setBackgroundResource(R.drawable.bgdesign2_tile);
            }
            else if(familyTreeSettings.get("bgcolorId").equals("9")) {
                findViewById(R.id.familyTreeTop).setBackgroundResource(R.drawable.bgdesign3_tile);
                findViewById(R.id.familyTreeLeft).setBackgroundResource(R.drawable.bgdesign3_tile);
            }

            //用紙
            FrameLayout layout = (FrameLayout) findViewById(R.id.backgroundFrameLayout);
            if(familyTreeSettings.get("paperId").equals("0")) {
                layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            else if(familyTreeSettings.get("paperId").equals("1")) {
                layout.setBackgroundResource(R.drawable.paper1_tile);
            }
            else if(familyTreeSettings.get("paperId").equals("2")) {
                layout.setBackgroundResource(R.drawable.paper2_tile);
            }
            else if(familyTreeSettings.get("paperId").equals("3")) {
                layout.setBackgroundResource(R.drawable.paper3_tile);
            }

            //名字ボタンの表示
            if(!familyTreeSettings.get("myoji").toString().equals("")) {
                ((Button) findViewById(R.id.myojiButtonTop)).setText(familyTreeSettings.get("myoji").toString() + "家");
                ((Button) findViewById(R.id.myojiButtonLeft)).setText(familyTreeSettings.get("myoji").toString() + "家");
            }
        }

        // The surname buttons open the tree selector only when createdUserId is 0. Otherwise this
        // method attaches no listener.
        if(createdUserId == 0) {
            findViewById(R.id.myojiButtonTop).setOnClickListener(familyTreeSelectListener);
            findViewById(R.id.myojiButtonLeft).setOnClickListener(familyTreeSelectListener);
        }
    }

    /**
     * 家系図を描く
     */
    private void drawFamilyTree() {

        // Both a null list and an empty list return before personList or any lines are touched.
        if(familyTreePersons == null || familyTreePersons.isEmpty()){
            return ;
        }
        //Listをmapにして、あとはxy座標でitemを描く
        for(int i=0;i<familyTreePersons.size();i++){
            Map person = (Map)familyTreePersons.get(i) ;
            // Keys are personId strings, in list order. A duplicate personId overwrites the
            // earlier person. This loop must finish before parent links are built, since they look
            // parents up here.
            personList.put(person.get("personId").toString(),person) ;

            if(person.get("x") != null) {
                person.get("y") ;
            }
        }

        //horizontalの設定があれば反映する
        if(familyTreeSettings.get("horizontal") != null && familyTreeSettings.get("horizontal").length() != 0){
            isHorizontal = familyTreeSettings.get("horizontal").equals("1") ;
        }
        //線を引く準備
        for(int i=0;i<familyTreePersons.size();i++){
            Map person = (Map)familyTreePersons.get(i) ;

            if((person.get("fatherIdForView") != null && person.get("fatherIdForView").toString().length() != 0) ||
                    (person.get("motherIdForView") != null && person.get("motherIdForView").toString().length() != 0)) {

                Map parentChild = new HashMap<String,String>() ;
                if(person.get("fatherIdForView") != null) {
                    // A parent id that is not in this tree is stored as null, so lines are drawn
                    // only between people shown on this tree.
                    if(personList.containsKey(person.get("fatherIdForView").toString())){
                        parentChild.put("fatherId",person.get("fatherIdForView").toString()) ;
                    }
                    else {
                        parentChild.put("fatherId",null) ;
                    }
                }
                else {
                    parentChild.put("fatherId",null) ;
                }
                if(person.get("motherIdForView") != null) {
                    if(personList.containsKey(person.get("motherIdForView").toString())){
                        parentChild.put("motherId",person.get("motherIdForView").toString()) ;
                    }
                    else {
                        parentChild.put("motherId",null) ;
                    }
                }
                else {
                    parentChild.put("motherId",null) ;
                }
                //どちらかがnullでないときのみセットする
                if(parentChild.get("fatherId") != null || parentChild.get("motherId") != null) {
                    parentChildLinkList.put(person.get("personId").toString(), parentChild);
                }
            }
        }

        //件数分レイアウトにfor文で追加していく
        for(int i=0;i<familyTreePersons.size();i++) {
            // Elements here must be HashMap instances with numeric "x" and "y". A missing value
            // throws NullPointerException, and a non-numeric one throws NumberFormatException.
            HashMap person = (HashMap) familyTreePersons.get(i);
            int x = Integer.parseInt(person.get("x").toString());
            int y = Integer.parseInt(person.get("y").toString());
            // Every person is placed before any lines are drawn.
            drawPerson(x, y, person);

        }

        //配偶者との線を引く
        drawSpouseLine();

        //子供と親との線を引く
        drawChildLine(parentChildLinkList);

        //他の家系図への線を引く
        if(familyTreeLink != null){
            drawLinkLine();
        }

    }

    /**
     * Adds one person card to frameLayout at grid cell (x, y) and attaches drag and tap handling.
     * The map must hold personId, ownFlg and createdUserId, plus x, y and other fields for the
     * handlers. Returns x, or 0 when the person was already drawn.
     */
    int drawPerson(int x, int y, HashMap familyTreePerson) {

        // すでに描画済みの場合は表示しない
        if (drawnPersonId.contains(familyTreePerson.get("personId").toString())) {
            // A value of 0 is returned when the person was already drawn. A person drawn at column
            // 0 also returns 0.
            return 0;
        }

        // 登録者 ID が数値であることの確認（結果は使わない）
        if (familyTreePerson.get("ownFlg").equals("1")
                && (treeNo != 0 || loginUserId != Integer.parseInt(familyTreePerson.get("createdUserId").toString()))) {
            Integer.parseInt(familyTreePerson.get("createdUserId").toString());
        }

        // max_y keeps the deepest row drawn so far.
        if (max_y < y) {
            max_y = y;
        }

        // 描画した人の ID を保存
        drawnPersonId.add(familyTreePerson.get("personId").toString());

        // 描画したグリッドを保存
        usedGrid.add(x + "," + y);

        // Density converts dp to pixels. For example, at density 2.0 a vertical person at x 3 gets
        // a left margin of 3 * 50 * 2 = 300 px.
        final float scale = getResources().getDisplayMetrics().density;

        // 表示中の家系図の登録者
        int createdUserId = 0;
        // In tree 0 cards are built for the login user. In any other tree they are built for
        // selectedUserId.
        if (treeNo == 0) {
            createdUserId = loginUserId;
        } else {
            createdUserId = selectedUserId;
        }
        PersonView personView = new PersonView(this, familyTreePerson, createdUserId, isHorizontal);

        // アニメーションでだんだん表れる処理
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(700);
        personView.startAnimation(animation);

        // Elevation 対応（Android API 21 以上のみ）
        if (Build.VERSION.SDK_INT >= 21) {
            personView.setZ(2);
        }

        // 画面に追加
        FrameLayout frameLayout = findViewById(R.id.frameLayout);

        // Horizontal mode swaps the axes: the row (y) sets the left margin with 150 dp rows, and
        // the column (x) sets the top margin. For example, x 2 and y 1 at density 2 place the view
        // at left 300 px and top 200 px. Person cards are 102x50 dp here and 50x73 dp in vertical
        // mode.
        if (isHorizontal) {
            // The grid size fields are reassigned on every call. Drag and drop math elsewhere
            // reads them, so they always match the orientation of the last person drawn.
            gridSize_x = 50;
            gridSize_y = 150;

            // 配置する
            FrameLayout.LayoutParams frameParams1 =
                    new FrameLayout.LayoutParams((int) (102.0f * scale), (int) (50.0f * scale));
            frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
            frameParams1.setMargins(
                    (int) (y * gridSize_y * scale),
                    (int) (x * gridSize_x * scale),
                    0, 0);
            personView.setLayoutParams(frameParams1);

            frameLayout.addView(personView);
        } else {
            gridSize_x = 50;
            gridSize_y = 100;

            // 配置する
            FrameLayout.LayoutParams frameParams1 =
                    new FrameLayout.LayoutParams((int) (50.0f * scale), (int) (73.0f * scale));
            frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
            frameParams1.setMargins(
                    (int) (x * gridSize_x * scale),
                    (int) (y * gridSize_y * scale),
                    0, 0);
            personView.setLayoutParams(frameParams1);

            frameLayout.addView(personView);
        }

        // ジェスチャーリスナの登録
        final GestureDetector detector =
                new GestureDetector(
                        this, new GestureDetector.OnGestureListener() {
                    // タッチを検出したときに呼ばれる
                    public boolean onDown(MotionEvent e) {
                        // onDown() は必ず true を返す
                        return true;
                    }

                    // 指でフリックしたときに呼ばれる
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Marks a drag so that ACTION_UP in onTouch runs the drop logic.
                        onMoving = true;

                        return true;
                    }

                    // 長押しされた時に呼ばれる
                    public void onLongPress(MotionEvent e) {
                    }

                    public void onShowPress(MotionEvent e) {
                    }

                    // 指一本でスクロールした時に呼ばれる
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {

                        // 他人の家系図の場合は移動できない
                        if (familyTreePersons != null && familyTreePersons.size() != 0 &&
                                ((treeNo == 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != loginUserId) ||
                                (selectedUserId != 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != selectedUserId))) {
                            return false;
                        }

                        int gridX = Integer.parseInt(personView.personMap.get("x").toString());
                        int gridY = Integer.parseInt(personView.personMap.get("y").toString());

                        onMoving = true;

                        BothScrollView scrollView = findViewById(R.id.scrollView1);

                        // ScrollView との相対位置を取得
                        int[] scrollViewPoints = new int[2];
                        scrollView.getLocationOnScreen(scrollViewPoints);

                        if (isHorizontal) {
                            // While dragging, the view is sized from the grid cell (for example
                            // 50x100 dp in vertical mode), not from the 50x73 dp card size it gets
                            // once placed.
                            FrameLayout.LayoutParams frameParams1 =
                                    new FrameLayout.LayoutParams((int) (gridSize_y * scale), (int) (gridSize_x * scale));
                            frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                            frameParams1.setMargins(
                                    (int) (e2.getRawX() * mScale + scrollView.getScrollX() * mScale - mScale * 150.0f - scrollViewPoints[0] - gridSize_y * scale / 2.0f * mScale),
                                    (int) (e2.getRawY() * mScale + scrollView.getScrollY() * mScale - scrollViewPoints[1] - gridSize_x * scale / 2.0f * mScale),
                                    0, 0);
                            personView.setLayoutParams(frameParams1);
                        } else {
                            FrameLayout.LayoutParams frameParams1 =
                                    new FrameLayout.LayoutParams((int) (gridSize_x * scale), (int) (gridSize_y * scale));
                            frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                            frameParams1.setMargins(
                                    (int) (e2.getRawX() * mScale + scrollView.getScrollX() * mScale - mScale * 150.0f - scrollViewPoints[0] - gridSize_x * scale / 2.0f * mScale),
                                    (int) (e2.getRawY() * mScale + scrollView.getScrollY() * mScale - scrollViewPoints[1] - gridSize_y * scale / 2.0f * mScale),
                                    0, 0);
                            personView.setLayoutParams(frameParams1);
                        }

                        return false;
                    }

                    // 指でタッチしてすぐに離した時に呼ばれる
                    public boolean onSingleTapUp(MotionEvent e) {

                        // A second tap on the selected person closes the menu. A tap on another
                        // person while a menu is open is ignored, and a tap with no menu open
                        // opens one.
                        if (showMenu == true && selectedPersonView.equals(personView)) {
                            showMenu = false;
                        } else if (showMenu == true) {
                            return true;
                        } else {
                            showMenu = true;
                        }

                        // メニューを閉じた場合はここで終了
                        if (showMenu == false) {
                            return true;
                        }

                        // 一つの人物を選択した状態にする
                        selectedPersonView = personView;

                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Passing a fresh FrameLayout as root attaches the inflated layout to it
                        // and returns that FrameLayout. menuButtonView is therefore the wrapper,
                        // which is later handed to the spotlight as its overlay.
                        menuButtonView = layoutInflater.inflate(R.layout.familytree_person_button, new FrameLayout(FamilyTreeActivity.this));

                        Button personDetailButton = (Button) menuButtonView.findViewById(R.id.personDetailButton);
                        Button personLinkButton = (Button) menuButtonView.findViewById(R.id.personLinkButton);
                        Button personDeleteButton = (Button) menuButtonView.findViewById(R.id.personDeleteButton);

                        View addMotherButton = menuButtonView.findViewById(R.id.addMotherButton);
                        addMotherButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Adding is allowed when the tree is empty, when treeNo is not 0,
                                // or when the selected person was created by the login user or by
                                // selectedUserId.
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    if (selectedPersonView.personMap.get("motherId") != null && selectedPersonView.personMap.get("motherId").toString().length() != 0) {
                                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                                .title("お知らせ")
                                                .message("母親はすでに登録されています。")
                                                .requestCode(100)
                                                .positive("OK")
                                                .show();
                                        return;
                                    }
                                    // Sex code "1" is passed for a mother and "0" for a father,
                                    // matching the "0" male and "1" female codes used in the
                                    // detail rows.
                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "1", "mother", 0, 0);
                                }
                            }
                        });

                        View addFatherButton = menuButtonView.findViewById(R.id.addFatherButton);
                        addFatherButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    if (selectedPersonView.personMap.get("fatherId") != null && selectedPersonView.personMap.get("fatherId").toString().length() != 0) {
                                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                                .title("お知らせ")
                                                .message("父親はすでに登録されています。")
                                                .requestCode(100)
                                                .positive("OK")
                                                .show();
                                        return;
                                    }
                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "0", "father", 0, 0);
                                }
                            }
                        });

                        View addRealFatherButton = menuButtonView.findViewById(R.id.addRealFatherButton);
                        addRealFatherButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    if (selectedPersonView.personMap.get("realFatherId") != null && selectedPersonView.personMap.get("realFatherId").toString().length() != 0) {
                                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                                .title("お知らせ")
                                                .message("実父はすでに登録されています。")
                                                .requestCode(100)
                                                .positive("OK")
                                                .show();
                                        return;
                                    }
                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "0", "realFather", 0, 0);
                                }
                            }
                        });

                        View addSiblingButton = menuButtonView.findViewById(R.id.addSiblingButton);
                        addSiblingButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {

                                    // A parent id stays 0 when the selected person has no such
                                    // parent recorded. The new sibling then gets no link on that
                                    // side.
                                    Integer motherId = 0;
                                    if (selectedPersonView.personMap.get("motherId") != null && selectedPersonView.personMap.get("motherId").toString().length() != 0) {
                                        motherId = Integer.parseInt(selectedPersonView.personMap.get("motherId").toString());
                                    }

                                    Integer fatherId = 0;
                                    if (selectedPersonView.personMap.get("fatherId") != null && selectedPersonView.personMap.get("fatherId").toString().length() != 0) {
                                        fatherId = Integer.parseInt(selectedPersonView.personMap.get("fatherId").toString());
                                    }

                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "", "sibling", fatherId, motherId);
                                }
                            }
                        });

                        View addChildButton = menuButtonView.findViewById(R.id.addChildButton);
                        addChildButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    int fatherId = 0;
                                    int motherId = 0;
                                    // The selected person becomes the father when sex is "0" and
                                    // the mother otherwise. The other parent is taken from the
                                    // spouse list; with several spouses, the last match wins.
                                    if (selectedPersonView.personMap.get("sex").equals("0")) {
                                        fatherId = Integer.parseInt(selectedPersonView.personMap.get("personId").toString());
                                        for (int i = 0; i < familyTreeSpouse.size(); i++) {
                                            Map familyTreeSpouseMap = (Map) familyTreeSpouse.get(i);
                                            if (Integer.parseInt(familyTreeSpouseMap.get("husbandId").toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())) {
                                                // The spouse is filled in only when the selected
                                                // person was created by the login user in tree 0, or
                                                // by selectedUserId. Otherwise the second parent
                                                // stays 0.
                                                if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                        || (Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)) {
                                                    motherId = Integer.parseInt(familyTreeSpouseMap.get("wifeId").toString());
                                                }
                                            }
                                        }
                                    } else {
                                        motherId = Integer.parseInt(selectedPersonView.personMap.get("personId").toString());
                                        for (int i = 0; i < familyTreeSpouse.size(); i++) {
                                            Map familyTreeSpouseMap = (Map) familyTreeSpouse.get(i);
                                            if (Integer.parseInt(familyTreeSpouseMap.get("wifeId").toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())) {
                                                if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                        || (Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)) {
                                                    fatherId = Integer.parseInt(familyTreeSpouseMap.get("husbandId").toString());
                                                }
                                            }
                                        }
                                    }
                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "", "child", fatherId, motherId);
                                }
                            }
                        });

                        View addSpouseButton = menuButtonView.findViewById(R.id.addSpouseButton);
                        addSpouseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    // Any sex other than "0" is treated as female, so the new
                                    // spouse gets "0".
                                    String sex = "";
                                    if (selectedPersonView.personMap.get("sex").equals("0")) {
                                        sex = "1";
                                    } else {
                                        sex = "0";
                                    }

                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, sex, "spouse", 0, 0);
                                }
                            }
                        });

                        View addRealMotherButton = menuButtonView.findViewById(R.id.addRealMotherButton);
                        addRealMotherButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    if (selectedPersonView.personMap.get("realMotherId") != null && selectedPersonView.personMap.get("realMotherId").toString().length() != 0) {
                                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                                .title("お知らせ")
                                                .message("実母はすでに登録されています。")
                                                .requestCode(100)
                                                .positive("OK")
                                                .show();
                                        return;
                                    }
                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "1", "realMother", 0, 0);
                                }
                            }
                        });

                        // Linking and deleting are offered only for people created by the login
                        // user in tree 0, or by selectedUserId.
                        if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                || (Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)) {
                            personLinkButton.setVisibility(View.VISIBLE);
                            personDeleteButton.setVisibility(View.VISIBLE);
                        } else {
                            personLinkButton.setVisibility(View.GONE);
                            personDeleteButton.setVisibility(View.GONE);
                        }

                        personDetailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This local dialog is separate from the activity's dialog field.
                                // The handlers below close this one.
                                final Dialog dialog = new Dialog(FamilyTreeActivity.this);
                                dialog.setContentView(R.layout.person_info_dialog);

                                TextView title = (TextView) dialog.findViewById(R.id.title);
                                title.setText(selectedPersonView.personMap.get("myojiKanji").toString() + selectedPersonView.personMap.get("namae").toString() + "さん");

                                final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                                getFamilyTreePersonEvent(listView);
                                listView.setAdapter(new BaseAdapter() {
                                    public int getCount() {
                                        // Row order in this list: 0 header, 1 name, 2 sex, 3 birth
                                        // date, 4 death date, 5 relationship, 6 birthplace, 7
                                        // parents and other, 8 remarks, 9 messaging, 10 scroll
                                        // family tree, 11 event header, 12 add event, 13 birth,
                                        // then one row per event, then death. With 2 events this
                                        // gives 17 rows: the events are at 14 and 15 and death is
                                        // at 16.
                                        return selectedFamilyTreePersonEvent.size() + 14 + 1;
                                    }

                                    public Object getItem(int position) {
                                        return position;
                                    }

                                    public long getItemId(int position) {
                                        return position;
                                    }

                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        // Each row is inflated fresh, and convertView is never
                                        // reused.
                                        if (position == 0) {
                                            View headerView = layoutInflater.inflate(R.layout.familytree_person_info_header, null);

                                            TextView textView = (TextView) headerView.findViewById(R.id.textView);
                                            textView.setText("人物情報");

                                            return headerView;
                                        }

                                        if (position == 1) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            if (selectedPersonView.personMap.get("image1") != null && selectedPersonView.personMap.get("image1").toString().length() != 0) {
                                                String imageUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/" + selectedPersonView.personMap.get("image1").toString();

                                                ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
                                                Picasso.get().load(imageUrl).fit().centerInside().into(imageView);
                                                imageView.setVisibility(View.VISIBLE);
                                            }

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            // A surname of "不明" with a given name present shows
                                            // only the given name.
                                            if (selectedPersonView.personMap.get("myojiKanji").toString().equals("不明") && selectedPersonView.personMap.get("namae").toString().length() != 0) {
                                                textView.setText(selectedPersonView.personMap.get("namae").toString());
                                            } else {
                                                textView.setText(selectedPersonView.personMap.get("myojiKanji") + " " + selectedPersonView.personMap.get("namae"));
                                            }

                                            // When an old surname exists, it replaces the text set
                                            // just above and is shown in parentheses.
                                            if (selectedPersonView.personMap.get("oldMyojiKanji") != null && selectedPersonView.personMap.get("oldMyojiKanji").toString().length() != 0) {
                                                textView.setText(selectedPersonView.personMap.get("myojiKanji") + "(" + selectedPersonView.personMap.get("oldMyojiKanji") + ") " + selectedPersonView.personMap.get("namae"));
                                            }

                                            return rowView;
                                        }

                                        if (position == 2) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            if (selectedPersonView.personMap.get("sex") != null && selectedPersonView.personMap.get("sex").toString().equals("0")) {
                                                textView.setText("性別：男性");
                                            } else if (selectedPersonView.personMap.get("sex").toString().equals("1")) {
                                                textView.setText("性別：女性");
                                            } else {
                                                textView.setText("性別：不明");
                                            }

                                            return rowView;
                                        }

                                        if (position == 3) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            // A birth date counts as unknown when year, month and
                                            // day are all 1, or when the year is 1 and month and
                                            // day are both 0.
                                            if ((selectedPersonView.personMap.get("birthYear").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthMonth").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthDay").toString().equals("1"))
                                                    || (selectedPersonView.personMap.get("birthYear").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthMonth").toString().equals("0")
                                                    && selectedPersonView.personMap.get("birthDay").toString().equals("0"))) {
                                                textView.setText("生年月日：不明");
                                            } else {
                                                String jpnYear = greToJpn(
                                                        Integer.parseInt(selectedPersonView.personMap.get("birthYear").toString())
                                                        , Integer.parseInt(selectedPersonView.personMap.get("birthMonth").toString())
                                                        , Integer.parseInt(selectedPersonView.personMap.get("birthDay").toString()));

                                                // 年齢 表示
                                                Calendar birth = new GregorianCalendar();
                                                // Calendar months are zero-based, hence the -1 on
                                                // the stored month.
                                                birth.set(Integer.parseInt(selectedPersonView.personMap.get("birthYear").toString())
                                                        , Math.max(Integer.parseInt(selectedPersonView.personMap.get("birthMonth").toString()), 1) - 1
                                                        , Math.max(Integer.parseInt(selectedPersonView.personMap.get("birthDay").toString()), 1));
                                                Calendar now = Calendar.getInstance();

                                                // 亡くなっている場合は没年月日までの年齢
                                                if (selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0 ) {
                                                    int deathMonth = 1;
                                                    if (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0) {
                                                        deathMonth = Integer.parseInt(selectedPersonView.personMap.get("deathMonth").toString());
                                                    }

                                                    int deathDay = 1;
                                                    if (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0) {
                                                        deathDay = Integer.parseInt(selectedPersonView.personMap.get("deathDay").toString());
                                                    }

                                                    // For a deceased person, "now" is replaced by the
                                                    // death date. Missing death month or day become 1
                                                    // before this call.
                                                    now.set(Integer.parseInt(selectedPersonView.personMap.get("deathYear").toString()), deathMonth - 1, deathDay);
                                                }

                                                // Example: born 1980-05-10, measured at 2020-03-01.
                                                // The year difference is 40, and March comes before
                                                // May, so the age becomes 39.
                                                int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                                                if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
                                                        now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                                                                now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
                                                    age--;
                                                }

                                                String birthInfo = "生年月日：";

                                                if (!selectedPersonView.personMap.get("birthYear").toString().equals("1")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthYear") + "(" + jpnYear + ")" + "年";
                                                }

                                                if (!selectedPersonView.personMap.get("birthMonth").toString().equals("0")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthMonth") + "月";
                                                }

                                                if (!selectedPersonView.personMap.get("birthDay").toString().equals("0")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthDay") + "日";
                                                }

                                                // No age is shown when the birth year is unknown. An
                                                // age is shown when a death year exists, or when no
                                                // death field is set at all. Ages of 130 or more are
                                                // never shown.
                                                if ((selectedPersonView.personMap.get("birthYear").toString().equals("1"))) {

                                                } else if ((selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0)
                                                        || ((selectedPersonView.personMap.get("deathYear") == null || selectedPersonView.personMap.get("deathYear").toString().length() == 0)
                                                        && (selectedPersonView.personMap.get("deathMonth") == null || selectedPersonView.personMap.get("deathMonth").toString().length() == 0)
                                                        && (selectedPersonView.personMap.get("deathDay") == null || selectedPersonView.personMap.get("deathDay").toString().length() == 0))) {
                                                    if (age < 130) {
                                                        birthInfo += " (" + age + "歳)";
                                                    }
                                                }

                                                textView.setText(birthInfo);
                                            }

                                            return rowView;
                                        }

                                        if (position == 4) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            if ((selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0)
                                                    || (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0)
                                                    || (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0)) {
                                                // Missing or zero parts default to 1 only for the
                                                // era conversion. The text below prints only the
                                                // parts that are present and non-zero.
                                                int deathYear = 1;
                                                int deathMonth = 1;
                                                int deathDay = 1;

                                                if (selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathYear").toString()) != 0) {
                                                    deathYear = Integer.parseInt(selectedPersonView.personMap.get("deathYear").toString());
                                                }

                                                if (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathMonth").toString()) != 0) {
                                                    deathMonth = Integer.parseInt(selectedPersonView.personMap.get("deathMonth").toString());
                                                }

                                                if (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathDay").toString()) != 0) {
                                                    deathDay = Integer.parseInt(selectedPersonView.personMap.get("deathDay").toString());
                                                }

                                                String jpnYear = greToJpn(deathYear, deathMonth, deathDay);

                                                String deathInfo = "没年月日：";

                                                if (selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathYear").toString().equals("0")) {
                                                    deathInfo += selectedPersonView.personMap.get("deathYear") + "(" + jpnYear + ")" + "年";
                                                }

                                                if (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathMonth").toString().equals("0")) {
                                                    deathInfo += selectedPersonView.personMap.get("deathMonth") + "月";
                                                }

                                                if (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathDay").toString().equals("0")) {
                                                    deathInfo += selectedPersonView.personMap.get("deathDay") + "日";
                                                }
                                                textView.setText(deathInfo);
                                            } else {
                                                textView.setText("没年月日：―");
                                            }

                                            return rowView;
                                        }

                                        if (position == 5) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            textView.setText("続柄：" + selectedPersonView.personMap.get("relationship").toString());

                                            return rowView;
                                        }

                                        if (position == 6) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            String birthCountry = "";
                                            for (int i = 0; i < countryList.size(); i++) {
                                                Map<String, String> country = countryList.get(i);
                                                // countryList entries map a stored code in "value"
                                                // to a display name in "key". If several entries
                                                // match, the last one wins.
                                                if (country.get("value").toString().equals(selectedPersonView.personMap.get("birthCountry"))) {
                                                    birthCountry = country.get("key").toString();
                                                }
                                            }

                                            // A numeric birthPrefecture is used directly as an
                                            // index into prefectureStrings.
                                            if (selectedPersonView.personMap.get("birthPrefecture") != null && StringUtil.isNumber(selectedPersonView.personMap.get("birthPrefecture").toString())) {
                                                textView.setText("出生地：" + birthCountry + " " + prefectureStrings[Integer.parseInt(selectedPersonView.personMap.get("birthPrefecture").toString())] + selectedPersonView.personMap.get("birthAddress"));
                                            } else {
                                                textView.setText("出生地：" + birthCountry + " " + selectedPersonView.personMap.get("birthAddress"));
                                            }

                                            return rowView;
                                        }

                                        if (position == 7) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            String otherStr = "その他：";

                                            if (selectedPersonView.personMap.get("fatherId") != null && selectedPersonView.personMap.get("fatherId").toString().length() != 0
                                                    && familyTreePersons != null) {
                                                for (int i = 0; i < familyTreePersons.size(); i++) {
                                                    Map familyTreePerson = (Map) familyTreePersons.get(i);
                                                    if (familyTreePerson.get("fatherId") != null) {
                                                        if (Integer.parseInt(selectedPersonView.personMap.get("fatherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                            otherStr += "父:";
                                                            otherStr += familyTreePerson.get("myojiKanji");
                                                            otherStr += familyTreePerson.get("namae");
                                                            otherStr += "　";
                                                        }
                                                    }
                                                }
                                            }

                                            if (selectedPersonView.personMap.get("motherId") != null && selectedPersonView.personMap.get("motherId").toString().length() != 0
                                                    && familyTreePersons != null) {
                                                for (int i = 0; i < familyTreePersons.size(); i++) {
                                                    Map familyTreePerson = (Map) familyTreePersons.get(i);
                                                    if (familyTreePerson.get("motherId") != null) {
                                                        if (Integer.parseInt(selectedPersonView.personMap.get("motherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                            otherStr += "母:";
                                                            otherStr += familyTreePerson.get("myojiKanji");
                                                            otherStr += familyTreePerson.get("namae");
                                                            otherStr += "　";
                                                        }
                                                    }
                                                }
                                            }

                                            if (selectedPersonView.personMap.get("realFatherId") != null && selectedPersonView.personMap.get("realFatherId").toString().length() != 0
                                                    && familyTreePersons != null) {
                                                for (int i = 0; i < familyTreePersons.size(); i++) {
                                                    Map familyTreePerson = (Map) familyTreePersons.get(i);
                                                    if (familyTreePerson.get("realFatherId") != null) {
                                                        if (Integer.parseInt(selectedPersonView.personMap.get("realFatherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                            otherStr += "実父:";
                                                            otherStr += familyTreePerson.get("myojiKanji");
                                                            otherStr += familyTreePerson.get("namae");
                                                            otherStr += "　";
                                                        }
                                                    }
                                                }
                                            }

                                            if (selectedPersonView.personMap.get("realMotherId") != null && selectedPersonView.personMap.get("realMotherId").toString().length() != 0
                                                    && familyTreePersons != null) {
                                                for (int i = 0; i < familyTreePersons.size(); i++) {
                                                    Map familyTreePerson = (Map) familyTreePersons.get(i);
                                                    if (familyTreePerson.get("realMotherId") != null) {
                                                        if (Integer.parseInt(selectedPersonView.personMap.get("realMotherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                            otherStr += "実母:";
                                                            otherStr += familyTreePerson.get("myojiKanji");
                                                            otherStr += familyTreePerson.get("namae");
                                                            otherStr += "　";
                                                        }
                                                    }
                                                }
                                            }

                                            if (selectedPersonView.personMap.get("adoptedFlg") != null && selectedPersonView.personMap.get("adoptedFlg").toString().equals("1")) {
                                                otherStr += "養子";
                                            }

                                            if (selectedPersonView.personMap.get("job") != null && selectedPersonView.personMap.get("job").toString().length() != 0) {
                                                otherStr += "\n";
                                                otherStr += "職業：";
                                                otherStr += selectedPersonView.personMap.get("job").toString();
                                            }

                                            textView.setText(otherStr);

                                            return rowView;
                                        }

                                        if (position == 8) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            textView.setText("備考：" + selectedPersonView.personMap.get("comments").toString());

                                            return rowView;
                                        }

                                        if (position == 9) {
                                            View snsView = layoutInflater.inflate(R.layout.familytree_sns_list, null);

                                            TextView textView = (TextView) snsView.findViewById(R.id.textView);

                                            // The wording depends on whether isSuperPremium is
                                            // "0".
                                            if (((MyojiFamilyTreeNipponApplication) getApplication()).isSuperPremium.equals("0")) {
                                                textView.setText("他の" + selectedPersonView.personMap.get("myojiKanji").toString() + "さんとやりとりする");
                                            } else {
                                                textView.setText(selectedPersonView.personMap.get("myojiKanji").toString() + "さんの登録者にメッセージを送る");
                                            }

                                            return snsView;
                                        }

                                        if (position == 10) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_roll_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            textView.setText("巻物家系図について");

                                            return rowView;
                                        }

                                        if (position == 11) {
                                            View headerView = layoutInflater.inflate(R.layout.familytree_person_info_header, null);

                                            TextView textView = (TextView) headerView.findViewById(R.id.textView);

                                            textView.setText("イベント");

                                            return headerView;
                                        }

                                        if (position == 12) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            textView.setText("イベント追加");

                                            return rowView;
                                        }

                                        // 13: 誕生, 14 以降: イベント, 最後: 死去
                                        if (position == selectedFamilyTreePersonEvent.size() + 13 + 1) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            // The death row is hidden when the death fields are
                                            // all null or all empty.
                                            if (((selectedPersonView.personMap.get("deathYear") == null && selectedPersonView.personMap.get("deathMonth") == null && selectedPersonView.personMap.get("deathDay") == null)
                                                    || (selectedPersonView.personMap.get("deathYear").toString().length() == 0 && selectedPersonView.personMap.get("deathMonth").toString().length() == 0 && selectedPersonView.personMap.get("deathDay").toString().length() == 0))) {
                                                rowView.setVisibility(View.GONE);
                                            } else {
                                                TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                                int deathYear = 1;
                                                int deathMonth = 1;
                                                int deathDay = 1;

                                                if (selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathYear").toString()) != 0) {
                                                    deathYear = Integer.parseInt(selectedPersonView.personMap.get("deathYear").toString());
                                                }

                                                if (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathMonth").toString()) != 0) {
                                                    deathMonth = Integer.parseInt(selectedPersonView.personMap.get("deathMonth").toString());
                                                }

                                                if (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathDay").toString()) != 0) {
                                                    deathDay = Integer.parseInt(selectedPersonView.personMap.get("deathDay").toString());
                                                }

                                                String jpnYear = greToJpn(deathYear, deathMonth, deathDay);

                                                String eventInfo = "";

                                                if (selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathYear").toString().equals("0")) {
                                                    eventInfo += selectedPersonView.personMap.get("deathYear") + "(" + jpnYear + ")" + "年";
                                                }

                                                if (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathMonth").toString().equals("0")) {
                                                    eventInfo += selectedPersonView.personMap.get("deathMonth") + "月";
                                                }

                                                if (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathDay").toString().equals("0")) {
                                                    eventInfo += selectedPersonView.personMap.get("deathDay") + "日";
                                                }

                                                eventInfo += " 死去";

                                                textView.setText(eventInfo);
                                            }

                                            return rowView;
                                        } else if (position == 13) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            if (selectedPersonView.personMap.get("birthYear").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthMonth").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthDay").toString().equals("1")
                                                    || (selectedPersonView.personMap.get("birthYear").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthMonth").toString().equals("0")
                                                    && selectedPersonView.personMap.get("birthDay").toString().equals("0"))) {
                                                textView.setText("生年月日：不明");
                                            } else {

                                                String jpnYear = greToJpn(
                                                        Integer.parseInt(selectedPersonView.personMap.get("birthYear").toString())
                                                        , Integer.parseInt(selectedPersonView.personMap.get("birthMonth").toString())
                                                        , Integer.parseInt(selectedPersonView.personMap.get("birthDay").toString()));

                                                String birthInfo = "";

                                                if (!selectedPersonView.personMap.get("birthYear").toString().equals("1")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthYear") + "(" + jpnYear + ")" + "年";
                                                }

                                                if (!selectedPersonView.personMap.get("birthMonth").toString().equals("0")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthMonth") + "月";
                                                }

                                                if (!selectedPersonView.personMap.get("birthDay").toString().equals("0")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthDay") + "日";
                                                }

                                                birthInfo += " 生";

                                                textView.setText(birthInfo);
                                            }

                                            return rowView;
                                        } else if (position > 13 && position < selectedFamilyTreePersonEvent.size() + 13 + 1) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            // Event rows start at position 14, so position 14 maps
                                            // to event index 0.
                                            Map map = (Map) selectedFamilyTreePersonEvent.get(position - 14);

                                            if (map.get("image1") != null && map.get("image1").toString().length() != 0) {
                                                String imageUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/" + map.get("image1").toString();

                                                ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
                                                Picasso.get().load(imageUrl).fit().centerCrop().into(imageView);
                                                imageView.setVisibility(View.VISIBLE);
                                            }

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            String eventKindName = "";

                                            // Event kinds "01" to "06" get a label. Any other code
                                            // shows only the date and event name.
                                            if (map.get("eventKind").toString().equals("01")) {
                                                eventKindName = "入学 ";
                                            } else if (map.get("eventKind").toString().equals("02")) {
                                                eventKindName = "卒業 ";
                                            } else if (map.get("eventKind").toString().equals("03")) {
                                                eventKindName = "就職 ";
                                            } else if (map.get("eventKind").toString().equals("04")) {
                                                eventKindName = "退職 ";
                                            } else if (map.get("eventKind").toString().equals("05")) {
                                                eventKindName = "結婚 ";
                                            } else if (map.get("eventKind").toString().equals("06")) {
                                                eventKindName = "離婚 ";
                                            }

                                            // Event year, month and day must all parse as
                                            // integers.
                                            String jpnYear = greToJpn(
                                                    Integer.parseInt(map.get("eventYear").toString())
                                                    , Integer.parseInt(map.get("eventMonth").toString())
                                                    , Integer.parseInt(map.get("eventDay").toString()));

                                            String eventInfo = "";

                                            eventInfo += map.get("eventYear") + "(" + jpnYear + ")" + "年";

                                            eventInfo += map.get("eventMonth") + "月";

                                            eventInfo += map.get("eventDay") + "日";

                                            eventInfo += " ";

                                            eventInfo += eventKindName;

                                            eventInfo += map.get("eventName");

                                            textView.setText(eventInfo);

                                            return rowView;
                                        } else {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            textView.setText("");

                                            return rowView;
                                        }
                                    }
                                });

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (position == 1) {
                                            CharSequence[] items = {
                                                    "人物編集",
                                                    "名字の情報"
                                            };
                                            AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                            builder.setTitle(selectedPersonView.personMap.get("myojiKanji").toString() + " " + selectedPersonView.personMap.get("namae").toString())
                                                    .setItems(items, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            if (which == 0) {
                                                                if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                                        || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                                                    dialog.dismiss();

                                                                    showPersonEditDialog(selectedPersonView.personMap, "", false, "", "", 0, 0);
                                                                } else {
                                                                    new AlertDialog.Builder(FamilyTreeActivity.this)
                                                                            .setMessage("ご自分が登録した人物でない場合は編集できません")
                                                                            .setNeutralButton("OK", null)
                                                                            .show();
                                                                }
                                                            } else if (which == 1) {
                                                                String myoji = selectedPersonView.personMap.get("myojiKanji").toString();

                                                                PackageManager pm = getPackageManager();
                                                                try {
                                                                    // myojiAndroid のインストールを確認
                                                                    pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);

                                                                    // MyojiAndroid を名字が入力された状態で起動する
                                                                    Intent i;

                                                                    i = new Intent();
                                                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                                                                    // With a surname, the search screen opens
                                                                    // pre-filled. Otherwise the package's launch intent
                                                                    // is used.
                                                                    if (myoji != null && myoji.length() != 0) {
                                                                        i.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
                                                                        i.putExtra("myojiKanji", myoji);
                                                                        i.putExtra("eval", false);
                                                                    } else {
                                                                        // パッケージ名からアプリケーションを起動する
                                                                        i = pm.getLaunchIntentForPackage("net.obdefen.myojiAndroid");
                                                                    }

                                                                    startActivity(i);
                                                                } catch (PackageManager.NameNotFoundException e) {
                                                                    // インストールされていない場合
                                                                    confirmMarketMyojiAndroid();
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(true);

                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        } else if (position == 6) {
                                            if (selectedPersonView.personMap.get("birthPrefecture") != null && StringUtil.isNumber(selectedPersonView.personMap.get("birthPrefecture").toString()) && selectedPersonView.personMap.get("birthAddress") != null) {
                                                final ArrayList params = new ArrayList();
                                                params.add(new BasicNameValuePair("q", prefectureStrings[Integer.parseInt(selectedPersonView.personMap.get("birthPrefecture").toString())] + selectedPersonView.personMap.get("birthAddress").toString()));
                                                // Builds the query as q=prefecture+address,
                                                // URL-encoded in UTF-8.
                                                final String paramStr = URLEncodedUtils.format(params, "UTF-8");
                                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + paramStr));
                                                startActivity(intent);
                                            }
                                        } else if (position == 9) {
                                            Intent intent = new Intent(FamilyTreeActivity.this, SetFragmentActivity.class);

                                            intent.putExtra("fragment", SnsFragment.class.getName());

                                            // Super-premium users open a new thread addressed to
                                            // the person's creator. Other users open the messaging
                                            // screen without a recipient.
                                            if (((MyojiFamilyTreeNipponApplication) getApplication()).isSuperPremium.equals("1")) {
                                                intent.putExtra("toUserId", Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()));
                                                intent.putExtra("threadCreate", true);
                                                intent.putExtra("superPremium", "1");
                                            }

                                            startActivity(intent);
                                        } else if (position == 10) {
                                            Intent intent = new Intent(FamilyTreeActivity.this, FamilyTreeRollActivity.class);

                                            startActivity(intent);
                                        } else if (position == 12) {
                                            if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                    || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                                // The info dialog is closed before the event editor
                                                // opens.
                                                dialog.dismiss();

                                                showPersonEventEditDialog(selectedPersonView.personMap, true, null, 0, 0);
                                            } else {
                                                new AlertDialog.Builder(FamilyTreeActivity.this)
                                                        .setMessage("ご自分が登録した人物でない場合は追加できません")
                                                        .setNeutralButton("OK", null)
                                                        .show();
                                            }
                                        } else if (position == selectedFamilyTreePersonEvent.size() + 13 + 1) {

                                        } else if (position >= 14 && selectedFamilyTreePersonEvent != null && position < selectedFamilyTreePersonEvent.size() + 14) {
                                            if (((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                    || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)
                                                    && selectedFamilyTreePersonEvent != null && selectedFamilyTreePersonEvent.size() != 0) {
                                                dialog.dismiss();

                                                Map map = (Map) selectedFamilyTreePersonEvent.get(position - 14);

                                                // Passes the event's branchNo and its index in
                                                // selectedFamilyTreePersonEvent.
                                                showPersonEventEditDialog(selectedPersonView.personMap, false, map, Integer.parseInt(map.get("branchNo").toString()),(position - 14));
                                            } else {
                                                new AlertDialog.Builder(FamilyTreeActivity.this)
                                                        .setMessage("ご自分が登録した人物でない場合は編集できません")
                                                        .setNeutralButton("OK", null)
                                                        .show();
                                            }
                                        }
                                    }
                                });

                                dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();

                                        if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                            showPersonEditDialog(selectedPersonView.personMap, "", false, "", "", 0, 0);
                                        } else {
                                            new AlertDialog.Builder(FamilyTreeActivity.this)
                                                    .setMessage("ご自分が登録した人物でない場合は編集できません")
                                                    .setNeutralButton("OK", null)
                                                    .show();
                                        }
                                    }
                                });

                                dialog.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                // A transparent background lets the layout's own shape show,
                                // instead of the default dialog frame.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                dialog.show();
                            }
                        });

                        personLinkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Dialog dialog = new Dialog(FamilyTreeActivity.this);
                                dialog.setContentView(R.layout.person_info_dialog);

                                TextView title = (TextView) dialog.findViewById(R.id.title);
                                title.setText(selectedPersonView.personMap.get("myojiKanji").toString() + selectedPersonView.personMap.get("namae").toString() + "さん");
                                // Copies, so that taking this person out of the choices below
                                // leaves the lists whole for the next dialog.
                                final ArrayList familyTreePersonMenCombo = new ArrayList(FamilyTreeActivity.this.familyTreePersonMenCombo);
                                final ArrayList familyTreePersonWomenCombo = new ArrayList(FamilyTreeActivity.this.familyTreePersonWomenCombo);

                                // Kept in activity fields rather than locals, because the picker
                                // callbacks below change them and the adapter reads them when it
                                // redraws.
                                if (selectedPersonView.personMap.get("fatherId") != null && selectedPersonView.personMap.get("fatherId").toString().length() != 0) {
                                    fatherId = Integer.parseInt(selectedPersonView.personMap.get("fatherId").toString());
                                } else {
                                    fatherId = 0;
                                }
                                if (selectedPersonView.personMap.get("motherId") != null && selectedPersonView.personMap.get("motherId").toString().length() != 0) {
                                    motherId = Integer.parseInt(selectedPersonView.personMap.get("motherId").toString());
                                } else {
                                    motherId = 0;
                                }
                                if (selectedPersonView.personMap.get("realFatherId") != null && selectedPersonView.personMap.get("realFatherId").toString().length() != 0) {
                                    realFatherId = Integer.parseInt(selectedPersonView.personMap.get("realFatherId").toString());
                                } else {
                                    realFatherId = 0;
                                }
                                if (selectedPersonView.personMap.get("realMotherId") != null && selectedPersonView.personMap.get("realMotherId").toString().length() != 0) {
                                    realMotherId = Integer.parseInt(selectedPersonView.personMap.get("realMotherId").toString());
                                } else {
                                    realMotherId = 0;
                                }

                                // Only spouse records whose createdUserId equals loginUserId are
                                // listed, even when a different user's tree is on screen.
                                final ArrayList spouseArray = new ArrayList();
                                spouseCount = 0;
                                if (selectedPersonView.personMap.get("sex").equals("0")) {
                                    for (int i = 0; i < familyTreeSpouse.size(); i++) {
                                        Map familyTreeSpouseMap = (Map) familyTreeSpouse.get(i);
                                        if (Integer.parseInt(familyTreeSpouseMap.get("husbandId").toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())
                                                && Integer.parseInt(familyTreeSpouseMap.get("createdUserId").toString()) == loginUserId) {
                                            spouseArray.add(familyTreeSpouseMap.get("wifeId"));
                                            spouseCount++;
                                        }
                                    }
                                    // 自分自身を選択肢から外す
                                    for (int i = familyTreePersonMenCombo.size() - 1; i >= 0; i--) {
                                        Map map = (Map) familyTreePersonMenCombo.get(i);
                                        Set keySet = map.keySet();
                                        if (Integer.parseInt(keySet.iterator().next().toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())) {
                                            familyTreePersonMenCombo.remove(i);
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < familyTreeSpouse.size(); i++) {
                                        Map familyTreeSpouseMap = (Map) familyTreeSpouse.get(i);
                                        if (Integer.parseInt(familyTreeSpouseMap.get("wifeId").toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())
                                                && Integer.parseInt(familyTreeSpouseMap.get("createdUserId").toString()) == loginUserId) {
                                            spouseArray.add(familyTreeSpouseMap.get("husbandId"));
                                            spouseCount++;
                                        }
                                    }
                                    // 自分自身を選択肢から外す
                                    for (int i = familyTreePersonWomenCombo.size() - 1; i >= 0; i--) {
                                        Map map = (Map) familyTreePersonWomenCombo.get(i);
                                        Set keySet = map.keySet();
                                        if (Integer.parseInt(keySet.iterator().next().toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())) {
                                            familyTreePersonWomenCombo.remove(i);
                                        }
                                    }
                                }

                                final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                                listView.setAdapter(new BaseAdapter() {
                                    public int getCount() {
                                        // Row order in this list: 0 header, 1 father, 2 mother, 3
                                        // birth father, 4 birth mother, 5 marriage header, 6 add
                                        // spouse, then one row per spouse. With spouseCount 2
                                        // there are 9 rows, and positions 7 and 8 read spouseArray
                                        // indexes 0 and 1.
                                        return 7 + spouseCount;
                                    }

                                    public Object getItem(int position) {
                                        return null;
                                    }

                                    public long getItemId(int position) {
                                        return position;
                                    }

                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        if (position == 0) {
                                            View separaterView = layoutInflater.inflate(R.layout.familytree_person_info_header, null);

                                            TextView textView = (TextView) separaterView.findViewById(R.id.textView);

                                            textView.setText("親の情報");

                                            return separaterView;
                                        }

                                        if (position == 1) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            String fatherInfo = "父: ";
                                            if (fatherId != 0) {
                                                // When no person has this id, the row shows only its
                                                // label.
                                                for (Map familyTreePerson : (ArrayList<Map>) familyTreePersons) {
                                                    if (fatherId == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                        fatherInfo += familyTreePerson.get("myojiKanji");
                                                        fatherInfo += familyTreePerson.get("namae");
                                                    }
                                                }
                                            }
                                            textView.setText(fatherInfo);

                                            return rowView;
                                        }

                                        if (position == 2) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            String motherInfo = "母: ";
                                            if (motherId != 0) {
                                                for (Map familyTreePerson : (ArrayList<Map>) familyTreePersons) {
                                                    if (motherId == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                        motherInfo += familyTreePerson.get("myojiKanji");
                                                        motherInfo += familyTreePerson.get("namae");
                                                    }
                                                }
                                            }
                                            textView.setText(motherInfo);

                                            return rowView;
                                        }

                                        if (position == 3) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            String realFatherInfo = "実父: ";
                                            if (realFatherId != 0) {
                                                for (Map familyTreePerson : (ArrayList<Map>) familyTreePersons) {
                                                    if (realFatherId == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                        realFatherInfo += familyTreePerson.get("myojiKanji");
                                                        realFatherInfo += familyTreePerson.get("namae");
                                                    }
                                                }
                                            }
                                            textView.setText(realFatherInfo);

                                            return rowView;
                                        }

                                        if (position == 4) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            String realMotherInfo = "実母: ";
                                            if (realMotherId != 0) {
                                                for (Map familyTreePerson : (ArrayList<Map>) familyTreePersons) {
                                                    if (realMotherId == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                        realMotherInfo += familyTreePerson.get("myojiKanji");
                                                        realMotherInfo += familyTreePerson.get("namae");
                                                    }
                                                }
                                            }
                                            textView.setText(realMotherInfo);

                                            return rowView;
                                        }

                                        if (position == 5) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_header, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            textView.setText("結婚情報");

                                            return rowView;
                                        }

                                        if (position == 6) {
                                            View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                            textView.setText("結婚情報を追加");
                                            textView.setTextColor(Color.RED);

                                            return rowView;
                                        }

                                        View rowView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                        TextView textView = (TextView) rowView.findViewById(R.id.textView);

                                        String spouseInfo = "配偶者: ";
                                        for (Map familyTreePerson : (ArrayList<Map>) familyTreePersons) {
                                            // A row added through "add spouse" but not yet picked
                                            // has no spouseArray entry. For example, with size 1
                                            // and position 8, the test 1 >= 2 fails and the row
                                            // shows only the label.
                                            if (spouseArray.size() >= position - 6 && Integer.parseInt(spouseArray.get(position - 7).toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                spouseInfo += familyTreePerson.get("myojiKanji");
                                                spouseInfo += familyTreePerson.get("namae");
                                            }
                                        }
                                        textView.setText(spouseInfo);

                                        return rowView;
                                    }
                                });

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                        if (position == 1) {
                                            ArrayList items = new ArrayList();
                                            items.add("なし(削除)");
                                            for (int i = 0; i < familyTreePersonMenCombo.size(); i++) {
                                                Map map = (Map) familyTreePersonMenCombo.get(i);
                                                Collection values = map.values();
                                                for (Object value : values) {
                                                    items.add(value.toString());
                                                }
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                            builder.setTitle("父親を選択")
                                                    .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, final int which) {
                                                            // Item 0 is the "none (delete)" choice and clears
                                                            // the id to 0. Every other item is shifted by one,
                                                            // so item n maps to combo entry n-1.
                                                            if (which == 0) {
                                                                fatherId = 0;
                                                                listView.invalidateViews();
                                                            } else {
                                                                Map map = (Map) familyTreePersonMenCombo.get(which - 1);
                                                                Set keySet = map.keySet();
                                                                // Each combo entry is a single-entry map whose key
                                                                // is the person id and whose value is the label
                                                                // shown in the list.
                                                                fatherId = Integer.parseInt((keySet.toArray())[0].toString());

                                                                listView.invalidateViews();
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(true);
                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        } else if (position == 2) {
                                            ArrayList items = new ArrayList();
                                            items.add("なし(削除)");
                                            for (int i = 0; i < familyTreePersonWomenCombo.size(); i++) {
                                                Map map = (Map) familyTreePersonWomenCombo.get(i);
                                                Collection values = map.values();
                                                for (Object value : values) {
                                                    items.add(value.toString());
                                                }
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                            builder.setTitle("母親を選択")
                                                    .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, final int which) {
                                                            if (which == 0) {
                                                                motherId = 0;
                                                                listView.invalidateViews();
                                                            } else {
                                                                Map map = (Map) familyTreePersonWomenCombo.get(which - 1);
                                                                Set keySet = map.keySet();
                                                                motherId = Integer.parseInt((keySet.toArray())[0].toString());

                                                                listView.invalidateViews();
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(true);
                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        } else if (position == 3) {
                                            ArrayList items = new ArrayList();
                                            items.add("なし(削除)");
                                            for (int i = 0; i < familyTreePersonMenCombo.size(); i++) {
                                                Map map = (Map) familyTreePersonMenCombo.get(i);
                                                Collection values = map.values();
                                                for (Object value : values) {
                                                    items.add(value.toString());
                                                }
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                            builder.setTitle("実父を選択")
                                                    .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, final int which) {
                                                            if (which == 0) {
                                                                realFatherId = 0;
                                                                listView.invalidateViews();
                                                            } else {
                                                                Map map = (Map) familyTreePersonMenCombo.get(which - 1);
                                                                Set keySet = map.keySet();
                                                                realFatherId = Integer.parseInt((keySet.toArray())[0].toString());

                                                                listView.invalidateViews();
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(true);
                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        } else if (position == 4) {
                                            ArrayList items = new ArrayList();
                                            items.add("なし(削除)");
                                            for (int i = 0; i < familyTreePersonWomenCombo.size(); i++) {
                                                Map map = (Map) familyTreePersonWomenCombo.get(i);
                                                Collection values = map.values();
                                                for (Object value : values) {
                                                    items.add(value.toString());
                                                }
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                            builder.setTitle("実母を選択")
                                                    .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, final int which) {
                                                            if (which == 0) {
                                                                realMotherId = 0;
                                                                listView.invalidateViews();
                                                            } else {
                                                                Map map = (Map) familyTreePersonWomenCombo.get(which - 1);
                                                                Set keySet = map.keySet();
                                                                realMotherId = Integer.parseInt((keySet.toArray())[0].toString());

                                                                listView.invalidateViews();
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(true);
                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        } else if (position == 6) {
                                            // Only the row count grows here. spouseArray gains an
                                            // entry when a person or "none" is picked for the new
                                            // row.
                                            spouseCount++;
                                            listView.invalidateViews();
                                        } else if (position > 6) {
                                            if (selectedPersonView.personMap.get("sex").equals("0")) {
                                                ArrayList items = new ArrayList();
                                                items.add("なし(削除)");
                                                for (int i = 0; i < familyTreePersonWomenCombo.size(); i++) {
                                                    Map map = (Map) familyTreePersonWomenCombo.get(i);
                                                    Collection values = map.values();
                                                    for (Object value : values) {
                                                        items.add(value.toString());
                                                    }
                                                }

                                                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                                builder.setTitle("配偶者を選択")
                                                        .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, final int which) {
                                                                if (which == 0) {
                                                                    // 追加した行の場合は末尾に追加、既存の行は置き換え
                                                                    if (spouseArray.size() < position - 6) {
                                                                        spouseArray.add(0);
                                                                    } else {
                                                                        spouseArray.set(position - 7, 0);
                                                                    }

                                                                    listView.invalidateViews();
                                                                } else {
                                                                    Map map = (Map) familyTreePersonWomenCombo.get(which - 1);
                                                                    Set keySet = map.keySet();

                                                                    if (spouseArray.size() < position - 6) {
                                                                        spouseArray.add(Integer.parseInt((keySet.toArray())[0].toString()));
                                                                    } else {
                                                                        spouseArray.set(position - 7, Integer.parseInt((keySet.toArray())[0].toString()));
                                                                    }

                                                                    listView.invalidateViews();
                                                                }
                                                            }
                                                        })
                                                        .setCancelable(true);
                                                AlertDialog alertDialog = builder.create();
                                                alertDialog.show();

                                            } else {
                                                ArrayList items = new ArrayList();
                                                items.add("なし(削除)");
                                                for (int i = 0; i < familyTreePersonMenCombo.size(); i++) {
                                                    Map map = (Map) familyTreePersonMenCombo.get(i);
                                                    Collection values = map.values();
                                                    for (Object value : values) {
                                                        items.add(value.toString());
                                                    }
                                                }

                                                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                                builder.setTitle("配偶者を選択")
                                                        .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, final int which) {
                                                                if (which == 0) {
                                                                    // 追加した行の場合は末尾に追加、既存の行は置き換え
                                                                    if (spouseArray.size() < position - 6) {
                                                                        spouseArray.add(0);
                                                                    } else {
                                                                        spouseArray.set(position - 7, 0);
                                                                    }

                                                                    listView.invalidateViews();
                                                                } else {
                                                                    Map map = (Map) familyTreePersonMenCombo.get(which - 1);
                                                                    Set keySet = map.keySet();

                                                                    if (spouseArray.size() < position - 6) {
                                                                        spouseArray.add(Integer.parseInt((keySet.toArray())[0].toString()));
                                                                    } else {
                                                                        spouseArray.set(position - 7, Integer.parseInt((keySet.toArray())[0].toString()));
                                                                    }

                                                                    listView.invalidateViews();
                                                                }
                                                            }
                                                        })
                                                        .setCancelable(true);
                                                AlertDialog alertDialog = builder.create();
                                                alertDialog.show();
                                            }
                                        }
                                    }
                                });

                                Button button = dialog.findViewById(R.id.positive_button);
                                // Relabels the shared dialog layout's positive button for saving
                                // links.
                                button.setText("保存");
                                dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Stores the link dialog in the activity field so it is
                                        // still reachable after the confirmation sent with request
                                        // code 114 returns.
                                        FamilyTreeActivity.this.dialog = dialog;

                                        Bundle params = new Bundle();
                                        // spouseArray is an ArrayList, so it can travel in the
                                        // Bundle as a Serializable.
                                        params.putSerializable("spouseArray", spouseArray);

                                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                                .title("登録済みの人とつなげる")
                                                .message("保存してもよろしいですか？")
                                                .requestCode(114)
                                                .params(params)
                                                .positive("保存")
                                                .negative("キャンセル")
                                                .show();
                                    }
                                });

                                dialog.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                dialog.show();
                            }
                        });

                        personDeleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reselects this person so that the delete confirmation (request
                                // code 103) acts on the view whose menu was used.
                                selectedPersonView = personView;

                                new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                        .title(personView.personMap.get("myojiKanji").toString() + personView.personMap.get("namae").toString())
                                        .message("削除してもよろしいですか？")
                                        .requestCode(103)
                                        .positive("削除")
                                        .negative("キャンセル")
                                        .show();
                            }
                        });

                        BothScrollView scrollView = findViewById(R.id.scrollView1);

                        // 選択した人が中央付近に来るようにスクロール
                        if (isHorizontal) {
                            // Scrolls so the selected person sits near the middle of the view. For
                            // example, in vertical mode with x 10, density 2, mScale 1, a view
                            // width of 1080 px and a person width of 100 px: 10 * 50 * 2 - 540 +
                            // 200 = 660 px.
                            scrollView.scrollTo(
                                    (int) (Integer.parseInt(selectedPersonView.personMap.get("y").toString()) * gridSize_y * scale / mScale - (scrollView.getWidth() / 2) + personView.getWidth() * 1.5 / mScale),
                                    (int) (Integer.parseInt(selectedPersonView.personMap.get("x").toString()) * gridSize_x * scale / mScale - (scrollView.getHeight() / 2) + personView.getHeight() / 2 / mScale));
                        } else {
                            scrollView.scrollTo(
                                    (int) (Integer.parseInt(selectedPersonView.personMap.get("x").toString()) * gridSize_x * scale / mScale - (scrollView.getWidth() / 2) + personView.getWidth() * 2 / mScale),
                                    (int) (Integer.parseInt(selectedPersonView.personMap.get("y").toString()) * gridSize_y * scale / mScale - (scrollView.getHeight() / 2) + personView.getHeight() / 2 / mScale));
                        }

                        int[] menuLinearLayoutPoints = new int[2];
                        personView.getLocationInWindow(menuLinearLayoutPoints);

                        View linearLayout = menuButtonView.findViewById(R.id.linearLayout);

                        // 他人の家系図の場合は追加ボタンを隠す
                        if (familyTreePersons != null && familyTreePersons.size() != 0 &&
                                ((treeNo == 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != loginUserId) ||
                                (selectedUserId != 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != selectedUserId))) {
                            menuButtonView.findViewById(R.id.frameLayout).setVisibility(View.INVISIBLE);
                        }

                        FrameLayout.LayoutParams frameParams1 =
                                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        frameParams1.gravity = Gravity.TOP | Gravity.LEFT;

                        if (isHorizontal) {
                            // Places the menu centred on the person, assuming a menu 224 dp wide,
                            // with its top 125 dp above the person's centre. For example, at
                            // density 2 with a window x of 300 and a person width of 100: 300 + 50
                            // - 224 = 126 px. Both branches use the same formula.
                            frameParams1.setMargins(
                                    (int) (menuLinearLayoutPoints[0] + personView.getWidth() / 2 / mScale - 224 * scale / 2),
                                    (int) (menuLinearLayoutPoints[1] + personView.getHeight() / 2 / mScale - 125 * scale),
                                    0, 0);
                        } else {
                            frameParams1.setMargins(
                                    (int) (menuLinearLayoutPoints[0] + personView.getWidth() / 2 / mScale - 224 * scale / 2),
                                    (int) (menuLinearLayoutPoints[1] + personView.getHeight() / 2 / mScale - 125 * scale),
                                    0, 0);
                        }
                        linearLayout.setLayoutParams(frameParams1);

                        Animation animation = new AlphaAnimation(0, 1);
                        animation.setDuration(300);
                        menuButtonView.startAnimation(animation);

                        // The spotlight circle has a radius of 150 px and is centred on the
                        // person. Touching outside it closes the spotlight, which runs onEnded
                        // below.
                        CustomTarget customTarget = new CustomTarget.Builder(FamilyTreeActivity.this)
                                .setPoint(menuLinearLayoutPoints[0] + personView.getWidth() / 2 / mScale, menuLinearLayoutPoints[1] + personView.getHeight() / 2 / mScale)
                                .setShape(new Circle(150.0f))
                                .setDuration(100L)
                                .setOverlay(menuButtonView)
                                .setOnSpotlightStartedListener(new OnTargetStateChangedListener<CustomTarget>() {
                                    @Override
                                    public void onStarted(CustomTarget target) {

                                    }

                                    @Override
                                    public void onEnded(CustomTarget target) {

                                    }
                                })
                                .build();
                        Spotlight.with(FamilyTreeActivity.this)
                                .setOverlayColor(R.color.personSelect)
                                .setDuration(100L)
                                .setAnimation(new DecelerateInterpolator(2f))
                                .setTargets(customTarget)
                                .setClosedOnTouchedOutside(true)
                                .setOnSpotlightStateListener(new OnSpotlightStateChangedListener() {
                                    @Override
                                    public void onStarted() {

                                    }

                                    @Override
                                    public void onEnded() {
                                        // Stops the blink and clears showMenu, so the next tap on
                                        // any person opens a menu again.
                                        View animationView = personView.findViewById(R.id.animationView);
                                        animationView.setAlpha(0);
                                        animationView.setAnimation(null);
                                        showMenu = false;
                                    }
                                })
                                .start();

                        // 選択中の人を点滅させる
                        View animationView = personView.findViewById(R.id.animationView);
                        // Blinks between alpha 0.1 and 0.5 every 500 ms with no end. onEnded
                        // clears it when the spotlight closes.
                        animationView.setAlpha(1);
                        animation = new AlphaAnimation(0.1f,0.5f);
                        animation.setDuration(500);
                        animation.setRepeatMode(Animation.REVERSE);
                        animation.setRepeatCount(Animation.INFINITE);
                        animationView.startAnimation(animation);

                        return true;
                    }
                });

        personView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ドラッグ後に指を離した場合
                if (onMoving == true && event.getAction() == MotionEvent.ACTION_UP) {

                    // 他人の家系図の場合は移動できない
                    if (familyTreePersons != null && familyTreePersons.size() != 0 &&
                            ((treeNo == 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != loginUserId) ||
                            (selectedUserId != 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != selectedUserId))) {
                        onMoving = false;
                        return detector.onTouchEvent(event);
                    }

                    // 置かれた位置に最も近いグリッド
                    int gridX = (int) Math.floor(personView.getLeft() / (gridSize_x * scale) + 0.5);
                    int gridY = (int) Math.floor(personView.getTop() / (gridSize_y * scale) + 0.5);
                    // In horizontal mode the axes are swapped. The top edge gives the column (x)
                    // over 50 dp cells, and the left edge gives the row (y) over 150 dp cells.
                    if (isHorizontal) {
                        gridX = (int) Math.floor(personView.getTop() / (gridSize_x * scale) + 0.5);
                        gridY = (int) Math.floor(personView.getLeft() / (gridSize_y * scale) + 0.5);
                    }

                    // edit: 元の位置に戻さない場合 true、insert: 隣に別の人がいて割り込む場合 true
                    boolean edit = true;
                    boolean insert = false;

                    for (int i = 0; i < familyTreePersons.size(); i++) {
                        Map person = (Map) familyTreePersons.get(i);

                        // 同じ行の隣接グリッドに別の人がいる場合は割り込み
                        if (Integer.parseInt(person.get("x").toString()) >= gridX - 1 && Integer.parseInt(person.get("x").toString()) <= gridX + 1 && Integer.parseInt(person.get("y").toString()) == gridY
                                && Integer.parseInt(person.get("personId").toString()) != (Integer.parseInt(personView.personMap.get("personId").toString()))) {
                            insert = true;
                            break;
                        }

                        // 自分自身が元の位置か範囲外に置かれた場合以外は次へ
                        if (((Integer.parseInt(person.get("x").toString()) != gridX || Integer.parseInt(person.get("y").toString()) != gridY) && gridX >= 0 && gridY >= 0)
                                || Integer.parseInt(person.get("personId").toString()) != (Integer.parseInt(personView.personMap.get("personId").toString()))) {
                            continue;
                        }

                        // 元の位置に戻す
                        int gridx = Integer.parseInt(personView.personMap.get("x").toString());
                        int gridy = Integer.parseInt(personView.personMap.get("y").toString());

                        TranslateAnimation animation;
                        if (isHorizontal) {
                            animation = new TranslateAnimation(
                                    0, (gridy * gridSize_y * scale) - personView.getX(),
                                    0, (gridx * gridSize_x * scale) - personView.getY());
                        } else {
                            animation = new TranslateAnimation(
                                    0, (gridx * gridSize_x * scale) - personView.getX(),
                                    0, (gridy * gridSize_y * scale) - personView.getY());
                        }
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation anim) {
                            }

                            public void onAnimationRepeat(Animation anim) {
                            }

                            public void onAnimationEnd(Animation anim) {
                                // アニメーションを終了
                                personView.setAnimation(null);

                                // アニメーションが終了し動いた箇所に表示
                                FrameLayout.LayoutParams frameParams1;
                                if (isHorizontal) {
                                    frameParams1 =
                                            new FrameLayout.LayoutParams((int) (102.0f * scale), (int) (50.0f * scale));
                                } else {
                                    frameParams1 =
                                            new FrameLayout.LayoutParams((int) (50.0f * scale), (int) (73.0f * scale));
                                }
                                frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                                if (isHorizontal) {
                                    frameParams1.setMargins(
                                            (int) (gridy * gridSize_y * scale),
                                            (int) (gridx * gridSize_x * scale),
                                            0, 0);
                                } else {
                                    frameParams1.setMargins(
                                            (int) (gridx * gridSize_x * scale),
                                            (int) (gridy * gridSize_y * scale),
                                            0, 0);
                                }
                                personView.setLayoutParams(frameParams1);

                                // 振動アニメーション作成
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.02f,
                                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                translateAnimation.setDuration(50);
                                translateAnimation.setRepeatMode(Animation.REVERSE);
                                translateAnimation.setRepeatCount(8);
                                // ビューにアニメーション設定
                                personView.startAnimation(translateAnimation);
                            }
                        });
                        animation.setDuration(200);
                        animation.setFillAfter(true);
                        personView.startAnimation(animation);

                        edit = false;
                        break;
                    }

                    boolean sameRow = false;
                    if (gridY == Integer.parseInt(personView.personMap.get("y").toString())) {
                        sameRow = true;
                    }

                    if (edit) {

                        // 同じ行で移動先に人がいる場合は入れ替え
                        if (sameRow && usedGrid.contains(gridX + "," + gridY)) {
                            for (int i = 0; i < familyTreePersons.size(); i++) {
                                Map person = (Map) familyTreePersons.get(i);

                                int personX = Integer.parseInt(person.get("x").toString());
                                int personY = Integer.parseInt(person.get("y").toString());
                                if (personX == gridX && personY == gridY) {
                                    for (int j = frameLayout.getChildCount() - 1; j >= 0; j--) {
                                        View childView = frameLayout.getChildAt(j);
                                        // A view is matched to a person by comparing its tag to
                                        // the map's personId with equals. The tag must therefore
                                        // hold a value of the same type as that map entry.
                                        if (childView.getTag() != null && childView.getTag().equals(person.get("personId"))) {
                                            int gridx = Integer.parseInt(personView.personMap.get("x").toString());

                                            PersonView otherPersonView = (PersonView) childView;

                                            TranslateAnimation animation;
                                            if (isHorizontal) {
                                                animation = new TranslateAnimation(
                                                        0, (personY * gridSize_y * scale) - otherPersonView.getX(),
                                                        0, (gridx * gridSize_x * scale) - otherPersonView.getY());
                                            } else {
                                                animation = new TranslateAnimation(
                                                        0, (gridx * gridSize_x * scale) - otherPersonView.getX(),
                                                        0, (personY * gridSize_y * scale) - otherPersonView.getY());
                                            }
                                            animation.setAnimationListener(new Animation.AnimationListener() {
                                                public void onAnimationStart(Animation anim) {
                                                }

                                                public void onAnimationRepeat(Animation anim) {
                                                }

                                                public void onAnimationEnd(Animation anim) {

                                                    // アニメーションを終了
                                                    childView.setAnimation(null);

                                                    // アニメーションが終了し動いた箇所に表示
                                                    FrameLayout.LayoutParams frameParams1;
                                                    if (isHorizontal) {
                                                        frameParams1 =
                                                                new FrameLayout.LayoutParams((int) (102.0f * scale), (int) (50.0f * scale));
                                                    } else {
                                                        frameParams1 =
                                                                new FrameLayout.LayoutParams((int) (50.0f * scale), (int) (73.0f * scale));
                                                    }
                                                    frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                                                    if (isHorizontal) {
                                                        frameParams1.setMargins(
                                                                (int) (personY * gridSize_y * scale),
                                                                (int) (gridx * gridSize_x * scale),
                                                                0, 0);
                                                    } else {
                                                        frameParams1.setMargins(
                                                                (int) (gridx * gridSize_x * scale),
                                                                (int) (personY * gridSize_y * scale),
                                                                0, 0);
                                                    }
                                                    childView.setLayoutParams(frameParams1);
                                                }
                                            });

                                            animation.setDuration(200);
                                            animation.setFillAfter(true);
                                            otherPersonView.startAnimation(animation);

                                            // The undo entry stores the swapped person's
                                            // coordinates before its map is overwritten. Undo
                                            // therefore restores the position it had before this
                                            // drop.
                                            Map undoData = new HashMap();

                                            undoData.put("kind", "personMove");
                                            undoData.put("personView", otherPersonView);
                                            undoData.put("x", new Integer(otherPersonView.personMap.get("x").toString()));
                                            undoData.put("y", new Integer(otherPersonView.personMap.get("y").toString()));

                                            undoManager.addUndoList(undoData);

                                            otherPersonView.personMap.put("x", gridx);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // 隣に人がいる場合は、移動先より右側の人を 2 グリッドずらす
                        else if (insert) {
                            for (int i = 0; i < familyTreePersons.size(); i++) {
                                Map person = (Map) familyTreePersons.get(i);

                                int personX = Integer.parseInt(person.get("x").toString());
                                int personY = Integer.parseInt(person.get("y").toString());

                                if (personX >= gridX && personY == gridY) {
                                    usedGrid.remove(personX + "," + personY);
                                    int newX = personX + 2;

                                    for (int j = frameLayout.getChildCount() - 1; j >= 0; j--) {
                                        View childView = frameLayout.getChildAt(j);
                                        if (childView.getTag() != null && childView.getTag().equals(person.get("personId"))) {
                                            PersonView otherPersonView = (PersonView) childView;

                                            TranslateAnimation animation;
                                            if (isHorizontal) {
                                                animation = new TranslateAnimation(
                                                        0, (personY * gridSize_y * scale) - otherPersonView.getX(),
                                                        0, (newX * gridSize_x * scale) - otherPersonView.getY());
                                            } else {
                                                animation = new TranslateAnimation(
                                                        0, (newX * gridSize_x * scale) - otherPersonView.getX(),
                                                        0, (personY * gridSize_y * scale) - otherPersonView.getY());
                                            }
                                            animation.setAnimationListener(new Animation.AnimationListener() {
                                                public void onAnimationStart(Animation anim) {
                                                }

                                                public void onAnimationRepeat(Animation anim) {
                                                }

                                                public void onAnimationEnd(Animation anim) {

                                                    // アニメーションを終了
                                                    childView.setAnimation(null);

                                                    // アニメーションが終了し動いた箇所に表示
                                                    FrameLayout.LayoutParams frameParams1;
                                                    if (isHorizontal) {
                                                        frameParams1 =
                                                                new FrameLayout.LayoutParams((int) (102.0f * scale), (int) (50.0f * scale));
                                                    } else {
                                                        frameParams1 =
                                                                new FrameLayout.LayoutParams((int) (50.0f * scale), (int) (73.0f * scale));
                                                    }
                                                    frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                                                    if (isHorizontal) {
                                                        frameParams1.setMargins(
                                                                (int) (personY * gridSize_y * scale),
                                                                (int) (newX * gridSize_x * scale),
                                                                0, 0);
                                                    } else {
                                                        frameParams1.setMargins(
                                                                (int) (newX * gridSize_x * scale),
                                                                (int) (personY * gridSize_y * scale),
                                                                0, 0);
                                                    }
                                                    childView.setLayoutParams(frameParams1);
                                                }
                                            });

                                            animation.setDuration(200);
                                            animation.setFillAfter(true);
                                            otherPersonView.startAnimation(animation);

                                            Map undoData = new HashMap();

                                            undoData.put("kind", "personMove");
                                            undoData.put("personView", otherPersonView);
                                            undoData.put("x", new Integer(otherPersonView.personMap.get("x").toString()));
                                            undoData.put("y", new Integer(otherPersonView.personMap.get("y").toString()));

                                            undoManager.addUndoList(undoData);

                                            otherPersonView.personMap.put("x", newX);
                                        }
                                    }
                                    // Both the view's own map and the list entry are given the new
                                    // column, so later row scans see the shifted position.
                                    person.put("x", newX);
                                }
                            }

                            // Re-adds the occupied-cell keys in a separate pass after every shift
                            // is done. Adding them inside the shift loop would break it: with
                            // people at columns 4 and 6, moving the first to 6 would add "6,y",
                            // and then moving the second would remove "6,y" again.
                            for (int k = 0; k < familyTreePersons.size(); k++) {
                                Map person = (Map) familyTreePersons.get(k);

                                int personX = Integer.parseInt(person.get("x").toString());
                                int personY = Integer.parseInt(person.get("y").toString());
                                if (personX >= gridX && personY == gridY) {
                                    usedGrid.add(personX + "," + personY);
                                }
                            }
                        }

                        // The dragged person's undo entry is recorded before its map x and y are
                        // replaced with the new cell. The entry keeps the pre-drop position.
                        Map undoData = new HashMap();

                        undoData.put("kind", "personMove");
                        undoData.put("personView", personView);
                        undoData.put("x", new Integer(personView.personMap.get("x").toString()));
                        undoData.put("y", new Integer(personView.personMap.get("y").toString()));

                        undoManager.addUndoList(undoData);

                        // 移動先に別の人がいるか
                        int anotherPerson = 0;
                        for (int i = 0; i < familyTreePersons.size(); i++) {
                            Map person = (Map) familyTreePersons.get(i);
                            if (Integer.parseInt(person.get("x").toString()) == gridX
                                    && Integer.parseInt(person.get("y").toString()) == gridY
                                    && Integer.parseInt(person.get("personId").toString()) != (Integer.parseInt(personView.personMap.get("personId").toString()))) {
                                anotherPerson = 1;
                                break;
                            }
                        }
                        if (anotherPerson == 0) {
                            usedGrid.remove(personView.personMap.get("x").toString() + "," + personView.personMap.get("y").toString());
                        }

                        // 自分の位置を更新
                        {
                            // The map is updated before the animation starts. The listener uses
                            // the final copies below, because gridX and gridY are not effectively
                            // final.
                            personView.personMap.put("x", gridX);
                            personView.personMap.put("y", gridY);

                            final int finalX = gridX;
                            final int finalY = gridY;

                            TranslateAnimation animation;
                            if (isHorizontal) {
                                animation = new TranslateAnimation(
                                        0, (gridY * gridSize_y * scale) - personView.getX(),
                                        0, (gridX * gridSize_x * scale) - personView.getY());
                            } else {
                                animation = new TranslateAnimation(
                                        0, (gridX * gridSize_x * scale) - personView.getX(),
                                        0, (gridY * gridSize_y * scale) - personView.getY());
                            }
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation anim) {
                                }

                                public void onAnimationRepeat(Animation anim) {
                                }

                                public void onAnimationEnd(Animation anim) {
                                    // アニメーションを終了
                                    personView.setAnimation(null);

                                    // アニメーションが終了し動いた箇所に表示
                                    FrameLayout.LayoutParams frameParams1;
                                    if (isHorizontal) {
                                        frameParams1 =
                                                new FrameLayout.LayoutParams((int) (102.0f * scale), (int) (50.0f * scale));
                                    } else {
                                        frameParams1 =
                                                new FrameLayout.LayoutParams((int) (50.0f * scale), (int) (73.0f * scale));
                                    }
                                    frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                                    if (isHorizontal) {
                                        frameParams1.setMargins(
                                                (int) (finalY * gridSize_y * scale),
                                                (int) (finalX * gridSize_x * scale),
                                                0, 0);
                                    } else {
                                        frameParams1.setMargins(
                                                (int) (finalX * gridSize_x * scale),
                                                (int) (finalY * gridSize_y * scale),
                                                0, 0);
                                    }
                                    personView.setLayoutParams(frameParams1);

                                    // 振動アニメーション作成
                                    TranslateAnimation translateAnimation = new TranslateAnimation(
                                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.02f,
                                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                    translateAnimation.setDuration(50);
                                    translateAnimation.setRepeatMode(Animation.REVERSE);
                                    translateAnimation.setRepeatCount(8);
                                    // ビューにアニメーション設定
                                    personView.startAnimation(translateAnimation);
                                }
                            });

                            animation.setDuration(200);
                            animation.setFillAfter(true);
                            personView.startAnimation(animation);

                            // The target cell is marked as occupied whether or not the old cell
                            // was released above.
                            usedGrid.add(gridX + "," + gridY);

                            setPersonPosition(false, false);
                        }
                    }

                    FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout);

                    // 線をすべて消して描き直す
                    for (int i = layout.getChildCount() - 1; i >= 0; --i) {
                        View child = layout.getChildAt(i);
                        if (child.getTag() != null && child.getTag().equals("line")) {
                            layout.removeViewAt(i);
                        }
                    }

                    // ドラッグアンドドロップ処理が終わったことを知らせる
                    onMoving = false;

                    // Line bookkeeping is replaced with empty collections so the redraw below
                    // starts from nothing instead of the state left by the previous layout.
                    drawnSpouseLineYGridCount = new HashMap();
                    drawnSpouseLineId = new HashMap();
                    drawnChildLine = new HashSet();
                    childLineNum = 0;
                    drawnChildLineParentPosition = new HashMap();
                    drawnChildLineYGridCount = new HashMap();
                    drawSpouseLine();
                    drawChildLine(parentChildLinkList);

                    if (familyTreeLink != null) {
                        drawLinkLine();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // ドラッグ中に ScrollView が
                    // タッチイベントを横取りしないようにする
                    personView.getParent().requestDisallowInterceptTouchEvent(true);
                }

                // タッチ時のイベントを登録した GestureDetector に渡し、
                // GestureDetector 側にタッチイベントを処理させる
                return detector.onTouchEvent(event);
            }
        });

        // Returns the column the person was drawn in.
        return x;
    }

	/**
	 * Draws the lines joining each pair of spouses onto the family tree layout.
	 */
	void drawSpouseLine(){
		// Rows are 150 dp apart in horizontal mode and 100 dp in vertical mode; columns are 50 dp
		// in both.
		if(isHorizontal){
			gridSize_x=50;
			gridSize_y=150;
		}else{
			gridSize_x=50;
			gridSize_y=100;
		}

		for(int a=0; a<familyTreeSpouse.size(); a++){
			Map relationA = (Map)familyTreeSpouse.get(a);

			// A pair is skipped when either spouse has no entry in personList, so spouses outside
			// the drawn tree get no line.
			if(!personList.containsKey(relationA.get("husbandId").toString()) || !personList.containsKey(relationA.get("wifeId").toString())){
				continue;
			}

			Map husbandCoordinate = (Map)personList.get(relationA.get("husbandId").toString());
			Map wifeCoordinate = (Map)personList.get(relationA.get("wifeId").toString());

			// Null entries and entries without "x" are skipped as well; "y" and "personId" are
			// then read without a check.
			if(husbandCoordinate==null || wifeCoordinate==null || !husbandCoordinate.containsKey("x") || !wifeCoordinate.containsKey("x")){
				continue;
			}

			// order the pair so that leftCoordinate has the smaller x
			Map leftCoordinate;
			Map rightCoordinate;
			// Ties on x keep the husband on the left. From here on, left.x never exceeds right.x.
			if(Integer.parseInt(husbandCoordinate.get("x").toString()) > Integer.parseInt(wifeCoordinate.get("x").toString())){
				leftCoordinate = wifeCoordinate;
				rightCoordinate = husbandCoordinate;
			}else{
				leftCoordinate = husbandCoordinate;
				rightCoordinate = wifeCoordinate;
			}

			/**
			 * how many spouse lines are already drawn between the same pair of rows (up to 4);
			 * each further line uses its own drawable and is shifted a little
			 */
			String drawnSpouseLineYGridCountKey = (Integer.parseInt(husbandCoordinate.get("y").toString())-minY+1 + "_" + (Integer.parseInt(wifeCoordinate.get("y").toString())-minY+1));
			// The key uses husband then wife, so it depends on which spouse is in which row, not
			// on left or right. Example: minY = -1, husband row 0, wife row 1 gives "2_3".
			String drawnSpouseLineIdKey = (husbandCoordinate.get("personId").toString() + '_' + wifeCoordinate.get("personId").toString());
			String tempCount = "0";
			// The slot cycles 0,1,2,3,4,0: a missing entry or a stored "4" gives "0", anything
			// else gives the stored value plus one.
			if((drawnSpouseLineYGridCount.get(drawnSpouseLineYGridCountKey)!=null && Integer.parseInt(drawnSpouseLineYGridCount.get(drawnSpouseLineYGridCountKey).toString())<4)){
				tempCount = Integer.toString(Integer.parseInt(drawnSpouseLineYGridCount.get(drawnSpouseLineYGridCountKey).toString())+1);
			}

			// This check runs before the slot is stored, so a pair with both persons at cell (0,0)
			// uses up no slot.
			if(Integer.parseInt(leftCoordinate.get("x").toString())==0 && Integer.parseInt(leftCoordinate.get("y").toString())==0 && Integer.parseInt(rightCoordinate.get("x").toString())==0 && Integer.parseInt(rightCoordinate.get("y").toString())==0){
				continue;
			}
			drawnSpouseLineYGridCount.put(drawnSpouseLineYGridCountKey, tempCount);
			drawnSpouseLineId.put(drawnSpouseLineIdKey, tempCount);

			// Slot n selects spouse_line0 to spouse_line4. It also shifts the line n*gridSize_y/33
			// dp toward the top of the row, in int arithmetic. With gridSize_y 100, slot 1 gives 3
			// dp and slot 4 gives 12; with 150, slot 4 gives 18.
			int drawnSpouseLineDrawable_id = R.drawable.spouse_line0;
			if(tempCount.equals("1")){
				drawnSpouseLineDrawable_id = R.drawable.spouse_line1;
			}else if(tempCount.equals("2")){
				drawnSpouseLineDrawable_id = R.drawable.spouse_line2;
			}else if(tempCount.equals("3")){
				drawnSpouseLineDrawable_id = R.drawable.spouse_line3;
			}else if(tempCount.equals("4")){
				drawnSpouseLineDrawable_id = R.drawable.spouse_line4;
			}

			// If either spouse carries "newData", this drawable replaces the slot one; the slot
			// shift still applies.
			if(husbandCoordinate.containsKey("newData") || wifeCoordinate.containsKey("newData")){
				drawnSpouseLineDrawable_id = R.drawable.spouse_line_new;
			}

			FrameLayout.LayoutParams lparams;
			// Every size below is in dp, multiplied by density and truncated to int pixels.
			float scale = getResources().getDisplayMetrics().density;
			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

			// is any grid cell between the two persons on the left person's row occupied?
			boolean intermediatePerson = false;
			// Scans only the columns strictly between the two, on the left person's row. With
			// equal or adjacent columns the loop does not run.
			for(int i=0;i<Integer.parseInt(rightCoordinate.get("x").toString()) - Integer.parseInt(leftCoordinate.get("x").toString())-1;i++){
				if(usedGrid.contains((Integer.parseInt(leftCoordinate.get("x").toString())+i+1) + "," +Integer.parseInt(leftCoordinate.get("y").toString()))){
					intermediatePerson = true;
				}
			}

			// Both branches draw the same paths. Horizontal mode swaps width with height and left
			// margin with top margin, so the row coordinate goes to the left margin. Every stroke
			// is 3 dp thick.
			if(isHorizontal){
				if(Integer.parseInt(leftCoordinate.get("y").toString())==Integer.parseInt(rightCoordinate.get("y").toString())){
					if(intermediatePerson){
						// detour around the persons in between
						View pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( gridSize_x * 2 / 5 * scale ) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						// Same-row detour in five strokes: stub out of the left person, up to the
						// detour track just above the row, across, down, then a stub into the
						// right person. A row's line sits at gridSize_y/10 + gridSize_y*y +
						// gridSize_y/4 - shift. Its detour track sits at gridSize_y/10 +
						// gridSize_y*y - gridSize_y*2/20 - gridSize_y*4/33, which is 150*y - 18
						// here.
						lparams.setMargins( (int) ( (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						// Runs from the detour track to the row line; the +3 stretches it over the
						// thickness of the stroke it meets.
						lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) + 3 ) * scale), (int) ( 3 * scale ) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3 + gridSize_x * 2 / 5 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + 3 + gridSize_x * 2 / 5 ) ) * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3 + gridSize_x * 2 / 5 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) ) * scale), (int) ( 3 * scale ) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( gridSize_x * 2 / 5 * scale ) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}else{
						// straight line between the two persons
						View pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						// Spans only the gap cells, from the left person's far edge
						// gridSize_x*(left.x+1) to the right person's near edge. Adjacent columns
						// give length 0.
						lparams = new FrameLayout.LayoutParams( (int) (3 * scale ), (int) ( ( Integer.parseInt(rightCoordinate.get("x").toString()) - Integer.parseInt(leftCoordinate.get("x").toString()) -1 ) * gridSize_x * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) * scale), (int) (gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}
				}else{
					View pen = new View(this);
					pen.setBackgroundResource(drawnSpouseLineDrawable_id);
					// First stroke of every different-row path: a stub out of the left person
					// along its own row line. Its length is 2/5 of a cell plus 3 dp.
					lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * 2 / 5 + 3) * scale ) );
					lparams.gravity=Gravity.TOP | Gravity.LEFT;
					lparams.setMargins( (int) ( (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) * scale ), (int) (gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) * scale),0,0);
					pen.setLayoutParams(lparams);
					pen.setTag("line");
					frameLayout.addView(pen);

					// Extends the earlier scan to the right person's row as well. The flag keeps
					// any hit from the first scan.
					for(int i=1;i<Integer.parseInt(rightCoordinate.get("x").toString())-Integer.parseInt(leftCoordinate.get("x").toString());i++){
						if(usedGrid.contains((Integer.parseInt(leftCoordinate.get("x").toString())+i) + "," +Integer.parseInt(leftCoordinate.get("y").toString()))){
							intermediatePerson = true;
						}
						if(usedGrid.contains((Integer.parseInt(leftCoordinate.get("x").toString())+i) + "," +Integer.parseInt(rightCoordinate.get("y").toString()))){
							intermediatePerson = true;
						}
					}

					// the two persons are at most one grid apart in x
					boolean isSpouse = false;
					// Since left.x <= right.x, this holds exactly when the columns are equal or
					// adjacent. Then there is no room for a bend between them, so the detour path
					// is used.
					if(Integer.parseInt(leftCoordinate.get("x").toString())>=Integer.parseInt(rightCoordinate.get("x").toString()) -1 && Integer.parseInt(leftCoordinate.get("x").toString()) <= Integer.parseInt(rightCoordinate.get("x").toString())+1 ){
						isSpouse = true;
					}

					// Direct path in two strokes: across the rows at gridSize_x*(left.x+1) +
					// gridSize_x*2/5, then along the right person's row line into it.
					if(!intermediatePerson && !isSpouse){
						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						// The stroke starts at whichever row line comes first on screen, so its
						// length stays positive; the slot shift cancels out of the length.
						if(Integer.parseInt(rightCoordinate.get("y").toString())>Integer.parseInt(leftCoordinate.get("y").toString())){
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale ), (int) ( ( gridSize_x * (Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5) * scale ),0,0);
						}else{
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale ), (int) ( ( gridSize_x * (Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5) * scale ),0,0);
						}
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale ), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5) * scale ),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}else{
						// detour around the persons in between
						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);

						// The detour track runs just above the row with the larger y. When the
						// right person's row is further along, the path drops to that row's track
						// and follows it.
						if(Integer.parseInt(rightCoordinate.get("y").toString())>Integer.parseInt(leftCoordinate.get("y").toString())){
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) + 3 ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5) * scale),0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							// Equal or adjacent columns: the track segment runs back from the bend
							// to gridSize_x*right.x - gridSize_x*2/5, so the line enters the right
							// person from its near side.
							if(isSpouse){
								lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 - ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) ) * scale) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}else{
								lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale),0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}

							// Final bend, from the track to the right row's line, before the
							// closing stub.
							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);
						}else{
							// Right person on an earlier row: the track lies just above the left
							// person's row instead.
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33) ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5) * scale),0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							if(isSpouse){
								lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 - ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) ) * scale) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}else{
								lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale),0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}

							// Joins the right row's line to the track above the left row, at the
							// bend column in front of the right person.
							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);
						}

						// Closing stub into the right person, shared by both detour cases.
						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( gridSize_x * 2 / 5 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}
				}
			}else{
				// Vertical mode: column x goes to the left margin and row y to the top margin. In
				// the examples below, grid is 50 by 100 and slot is 0, so row 1's line is at 135
				// dp, row 2's at 235 dp, and row 2's track at 188 dp.
				if(Integer.parseInt(leftCoordinate.get("y").toString())==Integer.parseInt(rightCoordinate.get("y").toString())){
					if(intermediatePerson){
						// detour around the persons in between
						View p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						// Example, left (1,2) and right (4,2): stub from x 103 to 123 at y 235,
						// then up at x 123 from 188 to 238. Then across from 123 to 180 at y 188,
						// down at x 180 to 235, and a stub from 180 to 200.
						lparams = new FrameLayout.LayoutParams( (int) ( gridSize_x * 2 / 5 * scale), (int) ( 3 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3) * scale ),(int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 )* scale),0,0);
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);

						p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						// The +3 lets this stroke cover the 3 dp row line it meets, so the corner
						// shows no gap.
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) + 3 ) * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3 + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), 0, 0 );
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);

						p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + 3 + gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3 + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), 0, 0 );
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);

						p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) ) * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), 0, 0 );
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);

						p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) (gridSize_x * 2 / 5 * scale), (int) ( 3 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33)* scale ),0,0);
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);
					}else{
						// straight line between the two persons
						View pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						// Example: left.x 1 and right.x 4 give a 100 dp line that starts 100 dp
						// from the left.
						lparams = new FrameLayout.LayoutParams( (int) ( ( Integer.parseInt(rightCoordinate.get("x").toString()) - Integer.parseInt(leftCoordinate.get("x").toString()) -1 ) * gridSize_x * scale), (int) (3 * scale ) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) (gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}
				}else{
					View pen = new View(this);
					pen.setBackgroundResource(drawnSpouseLineDrawable_id);
					// Stub 23 dp long (2/5 of 50, plus 3) from the left person's edge.
					lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * 2 / 5 + 3) * scale ), (int) (3 * scale) );
					lparams.gravity=Gravity.TOP | Gravity.LEFT;
					lparams.setMargins( (int) (gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) * scale), (int) ( (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) * scale) ,0,0);
					pen.setLayoutParams(lparams);
					pen.setTag("line");
					frameLayout.addView(pen);

					for(int i=1;i<Integer.parseInt(rightCoordinate.get("x").toString())-Integer.parseInt(leftCoordinate.get("x").toString());i++){
						if(usedGrid.contains((Integer.parseInt(leftCoordinate.get("x").toString())+i) + "," +Integer.parseInt(leftCoordinate.get("y").toString()))){
							intermediatePerson = true;
						}
						if(usedGrid.contains((Integer.parseInt(leftCoordinate.get("x").toString())+i) + "," +Integer.parseInt(rightCoordinate.get("y").toString()))){
							intermediatePerson = true;
						}
					}

					// the two persons are at most one grid apart in x
					boolean isSpouse = false;
					if(Integer.parseInt(leftCoordinate.get("x").toString())>=Integer.parseInt(rightCoordinate.get("x").toString()) -1 && Integer.parseInt(leftCoordinate.get("x").toString()) <= Integer.parseInt(rightCoordinate.get("x").toString())+1 ){
						isSpouse = true;
					}

					// Example, (1,1) to (4,2): stub from 100 to 123 at y 135, down at x 120 from
					// 135 to 235, then across from 120 to 200.
					if(!intermediatePerson && !isSpouse){
						View p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);

						if(Integer.parseInt(rightCoordinate.get("y").toString())>Integer.parseInt(leftCoordinate.get("y").toString())){
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale) ,(int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33)* scale) ,0,0);
						}else{
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale) ,(int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33)* scale) ,0,0);
						}
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);

						p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33)* scale),0,0);
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);
					}else{
						// detour around the persons in between
						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);

						// Example, (2,1) to (3,2): drop at x 170 from 135 to 191, then back along
						// y 188 from 170 to 130. Then down at x 130 to 237, and a stub from 130 to
						// 150 into the right person.
						if(Integer.parseInt(rightCoordinate.get("y").toString())>Integer.parseInt(leftCoordinate.get("y").toString())){
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) + 3 ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 )* scale) ,0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							if(isSpouse){
								lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 - ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale ) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale) ,0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}else{
								lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale ) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale ) ,0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							// The +2 makes this stroke reach 2 dp into the 3 dp row line below it.
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) + 2 ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale) , 0, 0 );
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);
						}else{
							// Example, (2,2) to (3,1): up at x 170 from 235 to 188, then along y
							// 188 from 170 to 130. Then at x 130 from row 1's line at 135 down to
							// 190, and a stub into the right person at y 135.
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33) ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale) ,0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							if(isSpouse){
								lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 - ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale ) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale) ,0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}else{
								lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale ) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale ) ,0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							// The +2 again lets this stroke overlap the track stroke it meets at
							// the corner.
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) + 2 ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale) , 0, 0 );
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);
						}

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( gridSize_x * 2 / 5 * scale), (int) (3 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5)* scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33)* scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}
				}
			}
		}
	}

    /**
     * Draws, for each person, black lines to the parents given in parentIdRelation (child personId
     * string to a Map with fatherId and motherId), then red lines to realFatherId and
     * realMotherId. The lines are drawn in that order for each child. Both phases share the offset
     * maps, so the order of familyTreePersons decides which pair gets which offset on a row.
     */
    void drawChildLine(Map parentIdRelation) {
    	int i;

        // Reset on every call, so a change of isHorizontal takes effect on the next draw.
        // Horizontal rows are 150 dp deep to fit the swapped layout; columns stay 50 dp.
        if (isHorizontal) {
            gridSize_x = 50;
            gridSize_y = 150;
        } else {
            gridSize_x = 50;
            gridSize_y = 100;
        }

        for (i=0; i < familyTreePersons.size(); i++){
	    	float density;
	    	Map child = (Map)familyTreePersons.get(i);
			// Every person in familyTreePersons must have an entry in personList keyed by the
			// string form of its personId. The x and y values of that entry are read later.
			Map childData = (Map)personList.get(child.get("personId").toString());

			// lines to the parents given in parentIdRelation
			Map fatherMotherId = null;
			// A child without an entry in parentIdRelation gets no black lines. It can still get
			// red real-parent lines below.
			if (parentIdRelation.containsKey(child.get("personId").toString())){
				fatherMotherId = (Map)parentIdRelation.get(child.get("personId").toString());
			}

			if (fatherMotherId != null){
				Map parent_fatherData = null;
				Map parent_motherData = null;
				if (fatherMotherId.get("fatherId") != null && personList.get(fatherMotherId.get("fatherId").toString()) != null){
					parent_fatherData = (Map)personList.get(fatherMotherId.get("fatherId").toString());
				}
				if (fatherMotherId.get("motherId") != null && personList.get(fatherMotherId.get("motherId")) != null){
					parent_motherData = (Map)personList.get(fatherMotherId.get("motherId").toString());
				}

				// Grid coordinates are read through toString, so Integer and numeric String values
				// both work. A non-numeric value throws NumberFormatException.
				int tree_x = Integer.parseInt(childData.get("x").toString());
				int tree_y = Integer.parseInt(childData.get("y").toString());
				int fs_x = 0;
				int fs_y = 0;
				int ms_x = 0;
				int ms_y = 0;
				if (parent_fatherData != null){
					fs_x = Integer.parseInt(parent_fatherData.get("x").toString());
					fs_y = Integer.parseInt(parent_fatherData.get("y").toString());
				}
				if (parent_motherData != null){
					ms_x = Integer.parseInt(parent_motherData.get("x").toString());
					ms_y = Integer.parseInt(parent_motherData.get("y").toString());
				}

				int parent_x;
				int parent_y;
				boolean isEmptyOther = false;
				// At least one of fatherId or motherId must resolve in personList. If neither
				// does, parent_motherData is null here and the lookup throws NullPointerException.
				if (parent_fatherData == null){
					parent_x = Integer.parseInt(parent_motherData.get("x").toString());
					parent_y = Integer.parseInt(parent_motherData.get("y").toString());
					isEmptyOther = true;
				} else if (parent_motherData == null) {
					parent_x = Integer.parseInt(parent_fatherData.get("x").toString());
					parent_y = Integer.parseInt(parent_fatherData.get("y").toString());
					isEmptyOther = true;
				} else if (Integer.parseInt(parent_fatherData.get("x").toString()) < Integer.parseInt(parent_motherData.get("x").toString())) {
					parent_x = Integer.parseInt(parent_fatherData.get("x").toString());
					parent_y = Integer.parseInt(parent_fatherData.get("y").toString());
					Integer.parseInt(parent_motherData.get("x").toString());
				} else {
					parent_x = Integer.parseInt(parent_motherData.get("x").toString());
					parent_y = Integer.parseInt(parent_motherData.get("y").toString());
					Integer.parseInt(parent_fatherData.get("x").toString());
				}

				// The key is built from the parents' grid coordinates, with 0_0 standing in for a
				// missing parent. A father alone at (3,2) gives "3_2_0_0". Every sibling with the
				// same parent cells builds the same key, so they reuse one offset and meet one
				// shared bar.
				String spousePosition = fs_x + "_" + fs_y + "_" + ms_x + "_" + ms_y;

				String parentDownCount = null;
				if (drawnChildLineParentPosition.get(spousePosition) != null) {
					parentDownCount = drawnChildLineParentPosition.get(spousePosition).toString();
				}

				String lineOffset = null;

				// a new parent pair takes the next of five line offsets on its row
				if (parentDownCount == null) {
					String lastRowOffset = null;

					// The row map is keyed by the parent's row index as an Integer. A pair whose
					// left parent sits on row 2 competes for offsets with every other pair
					// anchored on row 2.
					if (this.drawnChildLineYGridCount.get(parent_y) != null) {
						lastRowOffset = this.drawnChildLineYGridCount.get(parent_y).toString();
					}

					if (lastRowOffset == null) {
						lineOffset = "0";
					} else {
						int lastRowOffsetNumber = Integer.parseInt(lastRowOffset);
						// Offsets run 0, 1, 2, 3, 4 and then wrap to 0, so a sixth new parent pair
						// on one row shares offset 0 with the first. The row map stores the last
						// offset handed out, not a count: after five pairs on row 2 it holds "4"
						// and the next pair gets "0".
						if (lastRowOffsetNumber < 4) {
							lineOffset = Integer.toString(Integer.parseInt(lastRowOffset)+1);
						} else {
							lineOffset = "0";
						}
					}

					// Both maps are written before drawing, so a later sibling takes the else
					// branch and reuses this offset rather than advancing the row counter again.
					drawnChildLineParentPosition.put(spousePosition, lineOffset);
					this.drawnChildLineYGridCount.put(parent_y, lineOffset);
				} else {
					lineOffset = parentDownCount;
				}

				// A couple already joined by a spouse line lifts its drop point by
				// spouseLineOffset*gridSize_y/33. For example, 2*100/33 = 6 dp higher in vertical
				// mode. If the pair has no entry in drawnSpouseLineId, or one parent is missing,
				// the value stays 0.
				int spouseLineOffset = 0;

				if (parent_fatherData != null && parent_motherData != null){
					String spousePositionKey = parent_fatherData.get("personId") + "_" + parent_motherData.get("personId");
					// The key is "fatherPersonId_motherPersonId" taken from the personList
					// entries, in that order. A pair stored wife-first would not match.
					if (drawnSpouseLineId.get(spousePositionKey) != null && drawnSpouseLineId.containsKey(spousePositionKey))
						spouseLineOffset = Integer.parseInt(drawnSpouseLineId.get(spousePositionKey).toString());
				}

				// A child is added here for its registered parents and again for real parents; the
				// set keeps one entry. childLineNum counts both, so it can exceed the number of
				// children.
				drawnChildLine.add(child.get("personId").toString());
				childLineNum++;

				// The offset picks one of five child_line drawables, so bars at different heights
				// on the same row also differ in appearance. Any other value falls back to
				// child_line0.
				int childLine = R.drawable.child_line0;

				if (lineOffset.equals("1")) {
					childLine = R.drawable.child_line1;
				} else if (lineOffset.equals("2")) {
					childLine = R.drawable.child_line2;
				} else if (lineOffset.equals("3")) {
					childLine = R.drawable.child_line3;
				} else if (lineOffset.equals("4")) {
					childLine = R.drawable.child_line4;
				}

				// A "newData" key on either parent or on the child replaces the offset drawable
				// with child_line_new. Only the key's presence is tested, not its value.
				if ((parent_fatherData != null && parent_fatherData.containsKey("newData")) ||
						(parent_motherData != null && parent_motherData.containsKey("newData")) ||
						(childData.containsKey("newData"))){
					childLine = R.drawable.child_line_new;
				}

				// Sizes are computed in dp with integer arithmetic first, then scaled by density
				// and truncated. At density 2.0, 291 dp becomes 582 px. Fractions of a dp are
				// already lost before the scaling.
				density = getResources().getDisplayMetrics().density;

				Context context = getApplicationContext();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// This method only adds views to the layout and never removes earlier ones.
				// Calling it twice for the same data stacks a second set of identical lines.
				FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout);
				View grid;
				FrameLayout.LayoutParams params;

				if (isHorizontal) {
					if (parent_y < tree_y) {
						// With one parent, the line leaves the middle of that parent's own cell.
						// Couples instead use a point between the two cells. Three segments
						// follow: drop, bar, stub into the child.
						if (isEmptyOther) {
							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// Horizontal mode swaps the axes: the y grid index becomes the left
							// margin and x becomes the top margin, and rows are 150 dp deep. The
							// lone-parent line leaves at 102/150 of the parent column instead of
							// 73/100.
							params = new FrameLayout.LayoutParams((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33 - (gridSize_y * parent_y+gridSize_y * 102/150)+2) * density), (int) (2 * density));
							// LEFT|TOP gravity makes the margins absolute offsets from the
							// layout's top-left corner. The right and bottom margins stay 0.
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y*parent_y+gridSize_y*102/150)*density), (int)((gridSize_x*1/2+gridSize_x*parent_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// The bar's margin starts at the smaller of the two x positions so its
							// length stays positive.
							if (tree_x > parent_x) {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x * tree_x-gridSize_x * parent_x) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*parent_x)*density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x * parent_x-gridSize_x * tree_x) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// Horizontal final stub: 150*15/100 = 22, minus (offset+1)*150/33.
							// That gives 22 - 4 = 18 dp at offset 0 and 22 - 22 = 0 at offset 4.
							// Integer division runs left to right, so (offset+1)*gridSize_y is
							// multiplied out before dividing by 33.
							params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+tree_y * gridSize_y - gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// Stub length gridSize_x*1/2 = 25 dp; the multiply runs before the
							// divide, so odd cell sizes round down once.
							params = new FrameLayout.LayoutParams((int) (2 * density), (int) (gridSize_x * 1/2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							// The couple form starts at the right edge of the left parent's cell,
							// gridSize_x*(parent_x+1), and reaches half a cell further right. For
							// a left parent at (2,1) with spouseLineOffset 0, the stub runs from x 150
							// to 175 at y 10 + 100 + 25 = 135 dp.
							params.setMargins((int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33) * density), (int)(gridSize_x*(parent_x+1)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// The drop runs from the couple level down to the bar, plus 2 dp of
							// overlap. Worked numbers with the pair above and the child at (4,3),
							// offset 1: 300 - 25 + 6 - (100 + 25 - 0) + 2 = 158, which ends at 135
							// + 158 = 293. The 10 dp gridSize_y/10 term cancels because it appears
							// in both the start margin and the bar position.
							params = new FrameLayout.LayoutParams((int)((gridSize_y*tree_y -gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33-(gridSize_y*parent_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33)+2) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -spouseLineOffset * gridSize_y / 33) * density), (int)((gridSize_x*(parent_x+1)+gridSize_x*1/2)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							if (tree_x > parent_x) {
								// The bar length is measured from the drop column
								// (parent_x+1)*gridSize_x + gridSize_x/2 to the child's column
								// centre. With parent_x 2 and a child at x 4 that is 225 - 175 =
								// 50 dp. The else branch swaps start and end so the width never
								// goes negative.
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x*1/2+gridSize_x * tree_x-(gridSize_x*(parent_x+1)+gridSize_x*1/2)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int)(((parent_x+1)*gridSize_x+gridSize_x*1/2)*density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)(((parent_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*tree_x))*density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+tree_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						}
					} else {
						grid = new View(this);
						grid.setBackgroundResource(childLine);
						params = new FrameLayout.LayoutParams((int) (2 * density), (int) (gridSize_x * 1/2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33) * density), (int)(gridSize_x*(parent_x+1)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						// Reversed length for a child above: (parent_y*gridSize_y + gridSize_y/4 -
						// lift + 2) - (tree_y*gridSize_y - gridSize_y/4 +
						// (offset+1)*gridSize_y/33). The top margin is the child's bar, so the
						// segment grows downward from the bar to the couple level.
						params = new FrameLayout.LayoutParams((int)((gridSize_y * parent_y+gridSize_y / 4 -spouseLineOffset * gridSize_y / 33+2-gridSize_y * tree_y+gridSize_y / 4-(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y -gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*(parent_x+1)+gridSize_x*1/2)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						if (tree_x > parent_x) {
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x*1/2+gridSize_x * tree_x-(gridSize_x*(parent_x+1)+gridSize_x*1/2)) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int)(((parent_x+1)*gridSize_x+gridSize_x*1/2)*density), 0, 0);
						} else {
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)(((parent_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*tree_x))*density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
						}
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+tree_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);
					}
				} else {
					if (parent_y < tree_y) {
						if (isEmptyOther) {
							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// Worked numbers for vertical mode (gridSize_y 100, gridSize_x 50). A
							// child at (4,3) with offset 1 gets its bar at 10 + 300 - 25 +
							// 2*100/33 (=6) = 291 dp, 9 dp above the child row. A lone parent at
							// (2,1) drops from 100 + 73 = 173 dp at x 25 + 100 = 125. The length
							// 291 - 173 + 2 = 120 ends at 293, 2 dp past the bar top, so the 2 dp
							// lines overlap and leave no gap.
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33 - (gridSize_y * parent_y+gridSize_y * 73/100)+2) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*parent_x)*density), (int)((gridSize_y*parent_y+gridSize_y*73/100)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							if (tree_x > parent_x) {
								params = new FrameLayout.LayoutParams((int)((gridSize_x * tree_x-gridSize_x * parent_x) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								// The bar runs from the parent's column centre to the child's
								// column centre, gridSize_x*1/2 + gridSize_x*col. When the child
								// is left of the parent, the margin starts at the child so the
								// width stays positive.
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*parent_x)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int)((gridSize_x * parent_x-gridSize_x * tree_x) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// Final stub into the child: gridSize_y*21/100 -
							// (offset+1)*gridSize_y/33. With offset 1 that is 21 - 6 = 15 dp, so
							// it ends at 291 + 15 = 306 dp, just inside the child row at 300. Bars
							// with a higher offset sit lower and get shorter stubs, so all stubs
							// end at about the same depth.
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+tree_y * gridSize_y - gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							grid = new View(this);
							grid.setBackgroundResource(childLine);
							params = new FrameLayout.LayoutParams((int) (gridSize_x * 1/2 * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)(gridSize_x*(parent_x+1)*density), (int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y*tree_y -gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33-(gridSize_y*parent_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33)+2) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*(parent_x+1)+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -spouseLineOffset * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							if (tree_x > parent_x) {
								params = new FrameLayout.LayoutParams((int)((gridSize_x*1/2+gridSize_x * tree_x-(gridSize_x*(parent_x+1)+gridSize_x*1/2)) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)(((parent_x+1)*gridSize_x+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int)(((parent_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*tree_x))*density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+tree_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						}
					} else {
						grid = new View(this);
						grid.setBackgroundResource(childLine);
						params = new FrameLayout.LayoutParams((int) (gridSize_x * 1/2 * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)(gridSize_x*(parent_x+1)*density), (int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * parent_y+gridSize_y / 4 -spouseLineOffset * gridSize_y / 33+2-gridSize_y * tree_y+gridSize_y / 4-(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_x*(parent_x+1)+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * tree_y -gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						if (tree_x > parent_x) {
							params = new FrameLayout.LayoutParams((int)((gridSize_x*1/2+gridSize_x * tree_x-(gridSize_x*(parent_x+1)+gridSize_x*1/2)) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)(((parent_x+1)*gridSize_x+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), 0, 0);
						} else {
							params = new FrameLayout.LayoutParams((int)(((parent_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*tree_x))*density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), 0, 0);
						}
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+tree_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(lineOffset) + 1) * gridSize_y / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);
					}
				}

				// A parent id counts only if it is present and found in personList; 0 means absent
				// here. The extra couple line below is drawn only when both keys are non-zero.
				int key_fatherId = 0;
				int key_motherId = 0;
				if (fatherMotherId.get("fatherId") != null && personList.get(fatherMotherId.get("fatherId").toString()) != null )
					key_fatherId = Integer.parseInt(fatherMotherId.get("fatherId").toString());
				if (fatherMotherId.get("motherId") != null && personList.get(fatherMotherId.get("motherId")) != null )
					key_motherId = Integer.parseInt(fatherMotherId.get("motherId").toString());
				if (key_fatherId != 0 && key_motherId != 0) {
					Boolean registeredAsSpouses = false;
					// The match is directional: the father must be husbandId and the mother
					// wifeId. The scan runs over the whole list even after a match.
					for (int k = 0; k < familyTreeSpouse.size(); k++){
						Map spouse = (Map)familyTreeSpouse.get(k);
						if (Integer.parseInt(spouse.get("husbandId").toString()) == key_fatherId && Integer.parseInt(spouse.get("wifeId").toString()) == key_motherId)
							registeredAsSpouses = true;
					}
					// parents not registered as spouses get their own connecting line
					if (registeredAsSpouses == false) {
						// Parents on the same row get one straight 3 dp line. Parents on different
						// rows get a five-segment route.
						int rowDifference = fs_y-ms_y;
						if (rowDifference == 0) {
							grid = new View(this);
							grid.setBackgroundResource(childLine);
							if (isHorizontal) {
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) ((tree_x-parent_x-1)*gridSize_x*density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								// The unregistered-couple line sits at gridSize_y/10 +
								// gridSize_y*parent_y + gridSize_y/4 - offset*gridSize_y/33. This
								// is the couple level without the +1 used for bars. For row 1 at
								// offset 2 that is 135 - 6 = 129 dp. It is 3 dp thick, one more
								// than the child lines.
								params.setMargins((int)((gridSize_y / 10+gridSize_y * parent_y +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33)*density), (int)((gridSize_x * (parent_x + 1)) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) ((tree_x-parent_x-1)*gridSize_x*density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x * (parent_x + 1)) * density), (int)((gridSize_y / 10+gridSize_y * parent_y +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							Map leftParent;
							Map rightParent;
							// leftParent is the parent with the smaller x; on equal x it is the
							// mother. The route always starts from leftParent's right edge and ends
							// at the other parent's left edge.
							if (fs_x < ms_x) {
								leftParent = parent_fatherData;
								rightParent = parent_motherData;
							} else {
								leftParent = parent_motherData;
								rightParent = parent_fatherData;
							}

							if (isHorizontal) {
								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) (gridSize_x * 2/5 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								// First segment: a stub gridSize_x*2/5 = 20 dp long leaving
								// leftParent's right edge at its couple level.
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33) * density), (int)(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								// The branch depends on which parent is lower, so the segment is
								// placed starting from the upper of the two levels.
								if (Integer.parseInt(rightParent.get("y").toString()) > Integer.parseInt(leftParent.get("y").toString())) {
									params = new FrameLayout.LayoutParams((int)((Integer.parseInt(lineOffset) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3-(gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString())+gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33)) * density), (int) (3 * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									// The routing level used by the middle segments is
									// gridSize_y/10 + gridSize_y*row - gridSize_y*2/20 -
									// gridSize_y*4/33 on the other parent's row. With gridSize_y
									// 100 that is 10 + 100*row - 10 - 12, i.e. 12 dp above that
									// row. With 150 it is 15 + 150*row - 15 - 18.
									params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1) * density), 0, 0);
								} else {
									params = new FrameLayout.LayoutParams((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3) * density), (int) (3 * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33)*density), (int)(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1) * density), 0, 0);
								}
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								// The run along the routing level starts 20 dp right of leftParent's
								// cell edge and stops 20 dp left of the other parent's cell. For x
								// 1 and x 5 with gridSize_x 50 that is 120 to 230, i.e. 110 dp.
								params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_x*Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5-(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1)+gridSize_x*2/5)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)((gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1)+gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int)((gridSize_y * Integer.parseInt(rightParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)) * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)((gridSize_x*Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) (gridSize_x * 2/5 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								// Last segment: a 20 dp stub ending at the other parent's left
								// cell edge, at that parent's couple level for the same offset.
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33) * density), (int)((gridSize_x * Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);
							} else {
								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int) (gridSize_x * 2/5 * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								if (Integer.parseInt(rightParent.get("y").toString()) > Integer.parseInt(leftParent.get("y").toString())) {
									params = new FrameLayout.LayoutParams((int) (3 * density), (int)((Integer.parseInt(lineOffset) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3-(gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString())+gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33)) * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								} else {
									params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3) * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33)*density), 0, 0);
								}
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int)((gridSize_x*Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5-(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1)+gridSize_x*2/5)) * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1)+gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_y * Integer.parseInt(rightParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int) (gridSize_x * 2/5 * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x * Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(lineOffset) * gridSize_y / 33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);
							}
						}
					}
				}
			}

			// red lines to the real parents
			if (child.get("realFatherId") != null && child.get("realFatherId").toString().length() != 0 && Integer.parseInt(child.get("realFatherId").toString()) != 0
					|| child.get("realMotherId") != null && child.get("realMotherId").toString().length() != 0 && Integer.parseInt(child.get("realMotherId").toString()) != 0) {

				// Each real-parent id must be present, non-empty and not 0 before it is parsed.
				// The empty-string test keeps parseInt from seeing "". An id that is given but not
				// in personList leaves that side null.
				Map realParent_fatherData;
				if (child.get("realFatherId") != null && child.get("realFatherId").toString().length() != 0 && Integer.parseInt(child.get("realFatherId").toString()) != 0)
					realParent_fatherData = (Map)personList.get(child.get("realFatherId").toString());
				else
					realParent_fatherData = null;
				Map realParent_motherData;
				if (child.get("realMotherId") != null && child.get("realMotherId").toString().length() != 0 && Integer.parseInt(child.get("realMotherId").toString()) != 0)
					realParent_motherData = (Map)personList.get(child.get("realMotherId").toString());
				else
					realParent_motherData = null;
				if (realParent_fatherData == null && realParent_motherData == null)
					continue;
				int child_x = Integer.parseInt(childData.get("x").toString());
				int child_y = Integer.parseInt(childData.get("y").toString());
				int real_parent_fa_x = 0;
				int real_parent_fa_y = 0;
				int real_parent_mo_x = 0;
				int real_parent_mo_y = 0;

				if (realParent_fatherData != null){
					real_parent_fa_x = Integer.parseInt(realParent_fatherData.get("x").toString());
					real_parent_fa_y = Integer.parseInt(realParent_fatherData.get("y").toString());
				}

				if (realParent_motherData != null){
					real_parent_mo_x = Integer.parseInt(realParent_motherData.get("x").toString());
					real_parent_mo_y = Integer.parseInt(realParent_motherData.get("y").toString());
				}

				boolean isEmptyOther = false;
				int other_x;
				int other_y;

				if (realParent_fatherData == null){
					other_x = Integer.parseInt(realParent_motherData.get("x").toString());
					other_y = Integer.parseInt(realParent_motherData.get("y").toString());
					isEmptyOther = true;
				} else if (realParent_motherData == null) {
					other_x = Integer.parseInt(realParent_fatherData.get("x").toString());
					other_y = Integer.parseInt(realParent_fatherData.get("y").toString());
					isEmptyOther = true;
				} else if (Integer.parseInt(realParent_fatherData.get("x").toString()) < Integer.parseInt(realParent_motherData.get("x").toString())) {
					other_x = Integer.parseInt(realParent_fatherData.get("x").toString());
					other_y = Integer.parseInt(realParent_fatherData.get("y").toString());
					Integer.parseInt(realParent_motherData.get("x").toString());
				} else {
					other_x = Integer.parseInt(realParent_motherData.get("x").toString());
					other_y = Integer.parseInt(realParent_motherData.get("y").toString());
					Integer.parseInt(realParent_fatherData.get("x").toString());
				}

				// Real parents share the same offset maps as registered parents. If the real
				// parents sit in the same cells as the registered ones, the key matches and the
				// earlier offset is reused. A different pair on the same row takes the next
				// offset, so its bar does not lie on top of the other.
				String string_position = real_parent_fa_x + "_" + real_parent_fa_y + "_" + real_parent_mo_x + "_" + real_parent_mo_y;
				String parent_position = null;

				if (drawnChildLineParentPosition.get(string_position) != null) {
					parent_position = drawnChildLineParentPosition.get(string_position).toString();
				}

				// The same 0-4 cycle as for registered parents, counted on the row of the real
				// parent that anchors the line.
				if (parent_position == null) {
					String lastRowOffset = null;
					if (this.drawnChildLineYGridCount.get(other_y) != null) {
						lastRowOffset = this.drawnChildLineYGridCount.get(other_y).toString();
					}
					if (lastRowOffset == null) {
						parent_position = "0";
					} else {
						int lastRowOffsetNumber = Integer.parseInt(lastRowOffset);
						if (lastRowOffsetNumber < 4) {
							parent_position = Integer.toString(Integer.parseInt(lastRowOffset)+1);
						} else {
							parent_position = "0";
						}
					}

					drawnChildLineParentPosition.put(string_position, parent_position);
					this.drawnChildLineYGridCount.put(other_y, parent_position);
				}

				int spouseLineOffset = 0;
				if (realParent_fatherData != null && realParent_motherData != null){
					// This key uses the raw realFatherId and realMotherId values of the child. It
					// matches drawnSpouseLineId only if they print the same as the personId values
					// used to build that map.
					String spousePositionKey = child.get("realFatherId") + "_" + child.get("realMotherId");
					if (drawnSpouseLineId.get(spousePositionKey) != null && drawnSpouseLineId.containsKey(spousePositionKey))
						spouseLineOffset = Integer.parseInt(drawnSpouseLineId.get(spousePositionKey).toString());
				}

				drawnChildLine.add(child.get("personId").toString());
				childLineNum++;
				// Real-parent lines use red_child_line regardless of offset; only "newData"
				// changes it. Bars at different offsets here differ in height only, not in
				// drawable.
				int redLine = R.drawable.red_child_line;

				if ((realParent_fatherData != null && realParent_fatherData.containsKey("newData")) ||
						(realParent_motherData != null && realParent_motherData.containsKey("newData")) ||
						(childData.containsKey("newData"))){
					redLine = R.drawable.child_line_new;
				}

				density = getResources().getDisplayMetrics().density;

				Context context = getApplicationContext();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout);
				View grid;
				FrameLayout.LayoutParams params;

				if (isHorizontal) {
					if (other_y < child_y) {
						if (isEmptyOther) {
							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33 - (gridSize_y * other_y+gridSize_y * 102/150)+2) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y*other_y+gridSize_y*102/150)*density), (int)((gridSize_x*1/2+gridSize_x*other_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							if (child_x > other_x) {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x * child_x-gridSize_x * other_x) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*other_x)*density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x * other_x-gridSize_x * child_x) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+child_y * gridSize_y - gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int) (gridSize_x * 1/2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33) * density), (int)(gridSize_x*(other_x+1)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int)((gridSize_y*child_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33-(gridSize_y*other_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33)+2) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -spouseLineOffset * gridSize_y / 33) * density), (int)((gridSize_x*(other_x+1)+gridSize_x*1/2)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							if (child_x > other_x) {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x*1/2+gridSize_x * child_x-(gridSize_x*(other_x+1)+gridSize_x*1/2)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)(((other_x+1)*gridSize_x+gridSize_x*1/2)*density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)(((other_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*child_x))*density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							// Same stub as the registered-parent case, placed on the child's
							// column centre at its bar level.
							params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(parent_position) + 1)*gridSize_y/33) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+child_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						}
					} else {
						grid = new View(this);
						grid.setBackgroundResource(redLine);
						params = new FrameLayout.LayoutParams((int) (2 * density), (int) (gridSize_x * 1/2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33) * density), (int)(gridSize_x*(other_x+1)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						params = new FrameLayout.LayoutParams((int)((gridSize_y * other_y+gridSize_y / 4 -spouseLineOffset * gridSize_y / 33+2-gridSize_y * child_y+gridSize_y / 4-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*(other_x+1)+gridSize_x*1/2)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						if (child_x > other_x) {
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x*1/2+gridSize_x * child_x-(gridSize_x*(other_x+1)+gridSize_x*1/2)) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)(((other_x+1)*gridSize_x+gridSize_x*1/2)*density), 0, 0);
						} else {
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)(((other_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*child_x))*density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
						}
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+child_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);
					}
				} else {
					// The test is written the other way round from the registered-parent branch. A
					// real parent on the same row as the child or a later row gets the upward
					// couple form. A lone real parent uses the centre drop only when the child is
					// on a later row.
					if (other_y >= child_y) {
						grid = new View(this);
						grid.setBackgroundResource(redLine);
						params = new FrameLayout.LayoutParams((int) (gridSize_x * 1/2 * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)(gridSize_x*(other_x+1)*density), (int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						// Upward length as for registered parents: couple level + 2 minus the bar
						// level, with the top margin at the child's bar.
						params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * other_y+gridSize_y / 4 -spouseLineOffset * gridSize_y / 33+2-gridSize_y * child_y+gridSize_y / 4-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_x*(other_x+1)+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * child_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						if (child_x > other_x) {
							params = new FrameLayout.LayoutParams((int)((gridSize_x*1/2+gridSize_x * child_x-(gridSize_x*(other_x+1)+gridSize_x*1/2)) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)(((other_x+1)*gridSize_x+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
						} else {
							params = new FrameLayout.LayoutParams((int)(((other_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*child_x))*density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
						}
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+child_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);
					} else {
						if (isEmptyOther) {
							grid = new View(this);
							grid.setBackgroundResource(redLine);
							// Same numbers as the registered case. A lone real parent at (2,1) and
							// a child at (4,3) with offset 1 give a drop from 173 dp of length
							// 120.
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33 - (gridSize_y * other_y+gridSize_y * 73/100)+2) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*other_x)*density), (int)((gridSize_y*other_y+gridSize_y*73/100)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							if (child_x > other_x) {
								params = new FrameLayout.LayoutParams((int)((gridSize_x * child_x-gridSize_x * other_x) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*other_x)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int)((gridSize_x * other_x-gridSize_x * child_x) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+child_y * gridSize_y - gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int) (gridSize_x * 1/2 * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)(gridSize_x*(other_x+1)*density), (int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y*child_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33-(gridSize_y*other_y+gridSize_y / 4 -gridSize_y * spouseLineOffset / 33)+2) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*(other_x+1)+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -spouseLineOffset * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							if (child_x > other_x) {
								params = new FrameLayout.LayoutParams((int)((gridSize_x*1/2+gridSize_x * child_x-(gridSize_x*(other_x+1)+gridSize_x*1/2)) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)(((other_x+1)*gridSize_x+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int)(((other_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*child_x))*density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(parent_position) + 1)*gridSize/33) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+child_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						}
					}
				}

				// The first lookup uses the string form and the second the raw value, the same
				// pattern as for registered parents. A side counts only when its lookup returns
				// non-null.
				int key_real_parent_fa = 0;
				int key_real_parent_mo = 0;
				if (child.get("realFatherId") != null && personList.get(child.get("realFatherId").toString()) != null )
					key_real_parent_fa = Integer.parseInt(child.get("realFatherId").toString());
				if (child.get("realMotherId") != null && personList.get(child.get("realMotherId")) != null )
					key_real_parent_mo = Integer.parseInt(child.get("realMotherId").toString());
				if (key_real_parent_fa != 0 && key_real_parent_mo != 0) {
					Boolean registeredAsSpouses = false;
					for (int k = 0; k < familyTreeSpouse.size(); k++){
						Map spouse = (Map)familyTreeSpouse.get(k);
						if (Integer.parseInt(spouse.get("husbandId").toString()) == key_real_parent_fa && Integer.parseInt(spouse.get("wifeId").toString()) == key_real_parent_mo)
							registeredAsSpouses = true;
					}
					// real parents not registered as spouses get their own connecting line
					if (registeredAsSpouses == false) {
						// The same-row versus different-row split matches the registered-parent
						// couple line. It uses the real parents' own rows and the real-parent
						// offset.
						int rowDifference = real_parent_fa_y-real_parent_mo_y;
						if (rowDifference == 0) {
							grid = new View(this);
							grid.setBackgroundResource(redLine);
							if (isHorizontal) {
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) ((child_x-other_x-1)*gridSize_x*density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * other_y +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)*density), (int)((gridSize_x * (other_x + 1)) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) ((child_x-other_x-1)*gridSize_x*density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x * (other_x + 1)) * density), (int)((gridSize_y / 10+gridSize_y * other_y +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							Map leftParent;
							Map rightParent;
							// On equal x the real mother becomes leftParent and anchors the route.
							if (real_parent_fa_x < real_parent_mo_x) {
								leftParent = realParent_fatherData;
								rightParent = realParent_motherData;
							} else {
								leftParent = realParent_motherData;
								rightParent = realParent_fatherData;
							}

							if (isHorizontal) {
								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) (gridSize_x * 2/5 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33) * density), (int)(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								if (Integer.parseInt(rightParent.get("y").toString()) > Integer.parseInt(leftParent.get("y").toString())) {
									params = new FrameLayout.LayoutParams((int)((Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3-(gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString())+gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)) * density), (int) (3 * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1) * density), 0, 0);
								} else {
									params = new FrameLayout.LayoutParams((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3) * density), (int) (3 * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)*density), (int)(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1) * density), 0, 0);
								}
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_x*Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5-(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1)+gridSize_x*2/5)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)((gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1)+gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int)((gridSize_y * Integer.parseInt(rightParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)) * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)((gridSize_x*Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) (gridSize_x * 2/5 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33) * density), (int)((gridSize_x * Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);
							} else {
								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (gridSize_x * 2/5 * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								// The vertical first stub starts 3 dp further right than its
								// registered-parent counterpart. Its level uses the real-parent
								// offset without the +1 step.
								params.setMargins((int)((gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1)+3) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								if (Integer.parseInt(rightParent.get("y").toString()) > Integer.parseInt(leftParent.get("y").toString())) {
									params = new FrameLayout.LayoutParams((int) (3 * density), (int)((Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3-(gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString())+gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)) * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								} else {
									params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3) * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(leftParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)*density), 0, 0);
								}
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int)((gridSize_x*Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5-(gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1)+gridSize_x*2/5)) * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*(Integer.parseInt(leftParent.get("x").toString()) + 1)+gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_y * Integer.parseInt(rightParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(rightParent.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (gridSize_x * 2/5 * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x * Integer.parseInt(rightParent.get("x").toString())-gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(rightParent.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);
							}
						}
					}
				}
			}
        }
    }

    // Draws the dotted connector lines for every active link between two persons.
    void drawLinkLine() {
        // Any exception leaves the whole loop, for example a link to an id missing from personList
        // or a non-numeric coordinate. Links after it are not drawn, and views already added stay
        // in the frame.
        try {
            for (Map familyTreeLinkRecord : (ArrayList<Map>) familyTreeLink) {

            // Only links whose stateFlg prints as "1" are drawn; all others are skipped.
            if (familyTreeLinkRecord.get("stateFlg").toString().equals("1")) {
                String fromPersonId = familyTreeLinkRecord.get("fromPersonId").toString();
                String toPersonId = familyTreeLinkRecord.get("toPersonId").toString();

                Map fromPerson = (Map) personList.get(fromPersonId);
                Map toPerson = (Map) personList.get(toPersonId);

                // c1_Person is the person with the smaller x position
                Map c1_Person;
                Map c2_Person;
                int pos_x11, pos_x12, pos_y11, pos_y12;

                // On equal x, toPerson becomes c1. Every span below assumes pos_x11 <= pos_x12,
                // which this ordering guarantees.
                if( Integer.parseInt(fromPerson.get("x").toString()) < Integer.parseInt(toPerson.get("x").toString()) ) {
                    c1_Person = fromPerson;
                    c2_Person = toPerson;
                } else {
                    c1_Person = toPerson;
                    c2_Person = fromPerson;
                }
                pos_x11 = Integer.parseInt(c1_Person.get("x").toString());
                pos_y11 = Integer.parseInt(c1_Person.get("y").toString());
                pos_x12 = Integer.parseInt(c2_Person.get("x").toString());
                pos_y12 = Integer.parseInt(c2_Person.get("y").toString());

                // Density converts dp to pixels. Each product is cast to int, so fractional pixels
                // are dropped.
                float scale = getResources().getDisplayMetrics().density;
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

                // thickness of a dotted line
                int lineWidth = (int)(3.0F * scale);

                if ( isHorizontal == true) {
                    // vertical stub leaving c1
                    View line2 = new View(this);
                    line2.setBackgroundResource(R.drawable.dotted_line5);

                    FrameLayout.LayoutParams prm;

                    // This stub is 23 dp, 3 dp longer than the entering stub. The cross line sits
                    // 20 dp past c1's edge and is 3 dp thick, so the stub covers that full
                    // thickness and closes the corner.
                    prm = new FrameLayout.LayoutParams(lineWidth, (int)((gridSize_x * 2 / 5 + 3) * scale));
                    prm.gravity = Gravity.TOP | Gravity.LEFT;
                    prm.setMargins(
                            (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4) * scale),
                            (int)(gridSize_x * (pos_x11 + 1) * scale),
                            0,0);

                    line2.setLayoutParams( prm );
                    line2.setTag("line");

                    frameLayout.addView(line2);

                    for(int e = 1; e < pos_x12 - pos_x11; e++) {
                        usedGrid.contains((pos_x11 + e) + "," + pos_y11);
                        usedGrid.contains((pos_x11 + e) + "," + pos_y12);
                    }

                    // the two persons are at most one grid apart in x
                    boolean flagXclose = (pos_x11 >= pos_x12 - 1 && pos_x11 <= pos_x12 + 1);

                    View line3 = new View(this);
                    line3.setBackgroundResource(R.drawable.dotted_line5);

                    // With the grid values, a person's connector row lies at 100 * y + 35 and its
                    // detour row at 100 * y - 12, 47 dp before it. When c2 has the smaller y, this
                    // segment spans from c2's detour row to c1's connector row, 100 * (y11 - y12)
                    // + 47 dp long.
                    if( pos_y12 < pos_y11 ) {
                        FrameLayout.LayoutParams prm2 = new FrameLayout.LayoutParams(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale),
                                lineWidth);
                        prm2.gravity = Gravity.TOP | Gravity.LEFT;
                        prm2.setMargins(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                0,0);
                        line3.setLayoutParams( prm2 );
                        line3.setTag("line");
                        frameLayout.addView(line3);

                        View line4 = new View(this);
                        line4.setBackgroundResource(R.drawable.dotted_line5);

                        // Here x12 - x11 is 0 or 1, so c2's entering line at 50 * x12 - 20 comes
                        // before c1's cross line at 50 * (x11 + 1) + 20. The span is measured the
                        // other way so it stays positive: 40 dp for a gap of 1 and 90 dp for a gap
                        // of 0. The formula in the else branch would give -40 or -90.
                        if(flagXclose) {
                            FrameLayout.LayoutParams prm3 = new FrameLayout.LayoutParams(lineWidth,
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5 - (gridSize_x * pos_x12 - gridSize_x * 2 / 5)) * scale));
                            prm3.gravity = Gravity.TOP | Gravity.LEFT;
                            prm3.setMargins(
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                    0,0);
                            line4.setLayoutParams( prm3 );
                            line4.setTag("line");
                            frameLayout.addView(line4);
                        } else {
                            // Gap of 2 or more. The segment runs from c1's cross line to c2's
                            // entering line, 50 * (x12 - x11) - 90 dp long. For x11 = 1 and x12 =
                            // 3 that is 10 dp, from 120 to 130.
                            FrameLayout.LayoutParams prm3 = new FrameLayout.LayoutParams(lineWidth,
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5 - (gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5)) * scale));
                            prm3.gravity = Gravity.TOP | Gravity.LEFT;
                            prm3.setMargins(
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                    0,0);
                            line4.setLayoutParams( prm3 );
                            line4.setTag("line");
                            frameLayout.addView(line4);
                        }

                        View line5 = new View(this);
                        line5.setBackgroundResource(R.drawable.dotted_line5);

                        FrameLayout.LayoutParams line5_prm;
                        line5_prm = new FrameLayout.LayoutParams(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale),
                                lineWidth);
                        line5_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line5_prm.setMargins(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                0,0);
                        line5.setLayoutParams( line5_prm );

                        line5.setTag("line");
                        frameLayout.addView(line5);

                    } else {
                        // c2 has the same or a larger y, so the detour row is c1's own. This is a
                        // 47 dp segment from 100 * y11 - 12 to 100 * y11 + 35.
                        FrameLayout.LayoutParams line4_prm;

                        line4_prm = new FrameLayout.LayoutParams(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale),
                                lineWidth);
                        line4_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line4_prm.setMargins(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                0,0);
                        line3.setLayoutParams( line4_prm );

                        line3.setTag("line");
                        frameLayout.addView(line3);

                        View line5 = new View(this);
                        line5.setBackgroundResource(R.drawable.dotted_line5);

                        if(flagXclose == true) {
                            FrameLayout.LayoutParams prm4 = new FrameLayout.LayoutParams(lineWidth,
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5 - (gridSize_x * pos_x12 - gridSize_x * 2 / 5)) * scale));
                            prm4.gravity = Gravity.TOP | Gravity.LEFT;
                            prm4.setMargins(
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                    0,0);

                            line5.setLayoutParams( prm4 );
                            line5.setTag("line");
                            frameLayout.addView(line5);

                        } else {
                            FrameLayout.LayoutParams prm4 = new FrameLayout.LayoutParams(lineWidth,
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5 - (gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5)) * scale));
                            prm4.gravity = Gravity.TOP | Gravity.LEFT;
                            prm4.setMargins(
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                    0,0);

                            line5.setLayoutParams( prm4 );
                            line5.setTag("line");
                            frameLayout.addView(line5);
                        }

                        View line6 = new View(this);
                        line6.setBackgroundResource(R.drawable.dotted_line5);

                        FrameLayout.LayoutParams line6_prm;
                        // Runs from c1's detour row to c2's connector row, 100 * (y12 - y11) + 47
                        // dp long; that is 47 when both share a row.
                        line6_prm = new FrameLayout.LayoutParams(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale),
                                lineWidth);
                        line6_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line6_prm.setMargins(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                0,0);
                        line6.setLayoutParams( line6_prm );

                        line6.setTag("line");
                        frameLayout.addView(line6);
                    }

                    // vertical stub entering c2
                    View line7 = new View(this);
                    line7.setBackgroundResource(R.drawable.dotted_line5);

                    FrameLayout.LayoutParams line7_prm;
                    // Starts 20 dp before 50 * x12, where the detour segments meet, and ends
                    // exactly on the start of c2's cell.
                    line7_prm = new FrameLayout.LayoutParams(lineWidth, (int)(gridSize_x * 2 / 5 * scale));
                    line7_prm.gravity = Gravity.TOP | Gravity.LEFT;

                    line7_prm.setMargins(
                            (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4) * scale),
                            (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                            0,0);
                    line7.setLayoutParams( line7_prm );
                    line7.setTag("line");
                    frameLayout.addView(line7);
                }
                else {
                    // horizontal stub leaving c1
                    View line6 = new View(this);
                    line6.setBackgroundResource(R.drawable.dotted_line5);

                    FrameLayout.LayoutParams prm6;

                    // Worked example at scale 1 with x11 = 1, x12 = 3 and y11 = y12 = 2. This stub
                    // covers 100 to 123 at 235. The rise at 120 runs from 188 to 235. The cross
                    // row at 188 runs from 120 to 130. The drop at 130 runs from 188 to 235. The
                    // entering stub covers 130 to 150 at 235.
                    prm6 = new FrameLayout.LayoutParams ( (int)((gridSize_x * 2 / 5 + 3) * scale), lineWidth );
                    prm6.gravity = Gravity.TOP | Gravity.LEFT;
                    prm6.setMargins(
                            (int)(gridSize_x * (pos_x11 + 1) * scale),
                            (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4) * scale),
                            0,0);

                    line6.setLayoutParams( prm6 );
                    line6.setTag("line");
                    frameLayout.addView(line6);

                    for (int a = 1; a < pos_x12 - pos_x11; a ++) {
                        usedGrid.contains((pos_x11 + a) + "," + pos_y11);
                        usedGrid.contains((pos_x11 + a) + "," + pos_y12);
                    }

                    // the two persons are at most one grid apart in x
                    boolean flagXclose = ( pos_x11 >= pos_x12 - 1 && pos_x11 <= pos_x12 + 1 );

                    // Same segments and spans as the other orientation with width and height
                    // swapped; the worked numbers above apply unchanged.
                    View line7 = new View(this);
                    line7.setBackgroundResource(R.drawable.dotted_line5);

                    if( pos_y12 < pos_y11 ) {
                        FrameLayout.LayoutParams line7_prm = new FrameLayout.LayoutParams(lineWidth,
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale));
                        line7_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line7_prm.setMargins(
                                (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                0,0);
                        line7.setLayoutParams( line7_prm );
                        line7.setTag("line");
                        frameLayout.addView(line7);

                        View line8 = new View(this);
                        line8.setBackgroundResource(R.drawable.dotted_line5);

                        // Gap of 0 or 1 in x: the span is reversed so the width stays positive, 40
                        // or 90 dp.
                        if(flagXclose == true) {
                            FrameLayout.LayoutParams line8_prm = new FrameLayout.LayoutParams(
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5 - (gridSize_x * pos_x12 - gridSize_x * 2 / 5)) * scale),
                                    lineWidth);
                            line8_prm.gravity = Gravity.TOP | Gravity.LEFT;
                            line8_prm.setMargins(
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    0,0);
                            line8.setLayoutParams( line8_prm );
                            line8.setTag("line");
                            frameLayout.addView(line8);
                        } else {
                            FrameLayout.LayoutParams line8_prm = new FrameLayout.LayoutParams(
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5 - (gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5)) * scale),
                                    lineWidth);
                            line8_prm.gravity = Gravity.TOP | Gravity.LEFT;
                            line8_prm.setMargins(
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    0,0);
                            line8.setLayoutParams( line8_prm );
                            line8.setTag("line");
                            frameLayout.addView(line8);
                        }

                        View line9 = new View(this);
                        line9.setBackgroundResource(R.drawable.dotted_line5);
                        FrameLayout.LayoutParams line9_prm = new FrameLayout.LayoutParams(lineWidth,
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale));
                        line9_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line9_prm.setMargins(
                                (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                0,0);
                        line9.setLayoutParams( line9_prm );
                        line9.setTag("line");
                        frameLayout.addView(line9);
                    } else {
                        // c2 has the same or a larger y, so this rise uses c1's detour row and is
                        // always 47 dp.
                        FrameLayout.LayoutParams line7_prm = new FrameLayout.LayoutParams(lineWidth,
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale));
                        line7_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line7_prm.setMargins(
                                (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                0,0);
                        line7.setLayoutParams( line7_prm );
                        line7.setTag("line");
                        frameLayout.addView(line7);

                        View line8 = new View(this);
                        line8.setBackgroundResource(R.drawable.dotted_line5);

                        if(flagXclose == true) {
                            FrameLayout.LayoutParams line8_prm = new FrameLayout.LayoutParams(
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5 - (gridSize_x * pos_x12 - gridSize_x * 2 / 5)) * scale),
                                    lineWidth);
                            line8_prm.gravity = Gravity.TOP | Gravity.LEFT;
                            line8_prm.setMargins(
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    0,0);
                            line8.setLayoutParams( line8_prm );
                            line8.setTag("line");
                            frameLayout.addView(line8);
                        } else {
                            FrameLayout.LayoutParams line8_prm = new FrameLayout.LayoutParams(
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5 - (gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5)) * scale),
                                    lineWidth);
                            line8_prm.gravity = Gravity.TOP | Gravity.LEFT;
                            line8_prm.setMargins(
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    0,0);
                            line8.setLayoutParams( line8_prm );
                            line8.setTag("line");
                            frameLayout.addView(line8);
                        }

                        View line9 = new View(this);
                        line9.setBackgroundResource(R.drawable.dotted_line5);
                        // Spans from c1's detour row to c2's connector row, 100 * (y12 - y11) + 47
                        // dp long.
                        FrameLayout.LayoutParams line9_prm = new FrameLayout.LayoutParams(lineWidth,
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale));
                        line9_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line9_prm.setMargins(
                                (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                0,0);
                        line9.setLayoutParams( line9_prm );
                        line9.setTag("line");
                        frameLayout.addView(line9);
                    }

                    // horizontal stub entering c2
                    View line10 = new View(this);
                    line10.setBackgroundResource(R.drawable.dotted_line5);
                    // Ends on 50 * x12, the start of c2's cell, matching the other orientation's
                    // entering stub.
                    FrameLayout.LayoutParams line10_prm = new FrameLayout.LayoutParams((int)(gridSize_x * 2 / 5 * scale), lineWidth);
                    line10_prm.gravity = Gravity.TOP | Gravity.LEFT;
                    line10_prm.setMargins(
                            (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                            (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4) * scale),
                            0,0);
                    line10.setLayoutParams( line10_prm );
                    line10.setTag("line");
                    frameLayout.addView(line10);
                }
            }
            }
        } catch (Exception e) {
            // Printing is the only handling. The method returns normally with whatever connectors
            // were drawn before the failure.
            e.printStackTrace();
        }
    }

    /*
    描画用のView
     */
    public class DrawingView extends View {
        public DrawingView(Context context) {
            super(context);
        }
        //画面密度に応じた固定サイズで測定する
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float scale = getResources().getDisplayMetrics().density;
            // EXACTLY ignores the parent's limits, so the canvas is always 8000 by 2500 dp. For
            // example, at a density of 2.0 that is 16000 by 5000 pixels.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (8000*scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (2500*scale), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Fetches on a new thread and then redraws on the main thread. Each call starts its own
     * thread, and the progress dialog is cancelled on every path that returns normally.
     */
    void getData(){
        progressDialog = MyProgressFragment.newInstance("データ取得中…");
        progressDialog.show(getSupportFragmentManager(), "Tag");
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // All drawing state is replaced before the fetch, so a reload never mixes persons,
                // links or grid slots from the previous tree.
                familyTreePersonMenCombo = new ArrayList();
                familyTreePersonWomenCombo = new ArrayList();
                familyTreeLink = new ArrayList();
                familyTreePersons = new ArrayList();
                familyTreeSpouse = new ArrayList();
                max_y = 0;
                usedGrid = new HashSet();
                drawnPersonId = new HashSet();
                spouseLineNum = 0;
                childLineNum = 0;
                drawnChildLine = new HashSet();
                drawnChildLineParentPosition = new HashMap();
                drawnChildLineYGridCount = new HashMap();
                drawnSpouseLineYGridCount = new HashMap();
                parentChildLinkList = new HashMap();
                try {
                    // A failure is reported and the UI step is skipped, so the user is not asked
                    // for a first person as if the tree were empty.
                    getFamilyTreeData();
                } catch(Exception e){
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog != null) progressDialog.cancel();
                            new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("データを取得できませんでした。しばらくお待ちいただき、再度お試しください。").requestCode(100).positive("OK").show();
                        }
                    });
                    return;
                }
                // Views may only be touched on the main thread, so all UI work is posted back
                // through the main looper.
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The null and empty checks must stay ahead of the get(0) calls so
                            // short-circuiting never indexes an empty list. Only the empty case
                            // acts here: it prompts for the first person and skips drawing.
                            if(familyTreePersons == null || familyTreePersons.size() == 0 || (treeNo == 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) == loginUserId) || Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) == selectedUserId ){
                                if( familyTreePersons == null || familyTreePersons.size() == 0 ) {
                                    // The progress dialog is closed before the edit dialog opens,
                                    // so it does not stay over the edit form.
                                    if(progressDialog != null) progressDialog.cancel();
                                    showPersonEditDialog(null, "1", true, "", "", 0, 0);
                                    getSupportActionBar().setTitle("家系図(0人)");
                                    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
                                    frameLayout.removeAllViews();
                                    changeDesign();
                                    return;
                                }
                            }
                            FamilyTreeActivity.this.getSupportActionBar().setTitle("家系図(" + familyTreePersons.size() + "人)");
                            // Defaults every key to "" so the get(...).toString() calls below
                            // cannot hit a missing entry when the server sent no settings.
                            if (familyTreeSettings == null || familyTreeSettings.isEmpty()) {
                                familyTreeSettings = new HashMap();
                                familyTreeSettings.put("myoji", "");
                                familyTreeSettings.put("memo", "");
                                familyTreeSettings.put("horizontal", "");
                                familyTreeSettings.put("paperId", "");
                                familyTreeSettings.put("bgcolorId", "");
                                familyTreeSettings.put("designId", "");
                            }
                            Button myojiButtonTop = (Button) findViewById(R.id.myojiButtonTop);
                            Button myojiButtonLeft = (Button) findViewById(R.id.myojiButtonLeft);
                            // Without a surname the buttons keep their existing text.
                            if (!familyTreeSettings.get("myoji").toString().equals("")) {
                                myojiButtonTop.setText(familyTreeSettings.get("myoji").toString() + "家");
                                myojiButtonLeft.setText(familyTreeSettings.get("myoji").toString() + "家");
                            }

                            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
                            // Old views are removed before redrawing so repeated loads do not
                            // stack trees on top of each other.
                            frameLayout.removeAllViews();
                            changeDesign();
                            drawFamilyTree();
                            if(progressDialog != null) progressDialog.cancel();

                            // 評価ダイアログ表示
                            final SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // Counts every load that gets this far, whether or not the dialog is
                            // shown.
                            int searchCount = prefs.getInt("SEARCH_COUNT", 0) + 1;
                            long lastTimeMillis = System.currentTimeMillis();
                            // On the first run only the timestamp is stored and no dialog is
                            // shown, so the first review prompt comes 14 days after the first
                            // load.
                            if (prefs.getLong("evalDialogTime", 0) == 0) {
                                editor.putLong("evalDialogTime", lastTimeMillis);
                                editor.commit();
                            } else if (prefs.getLong("evalDialogTime", 0) + (1000 * 60 * 60 * 24 * 14) < lastTimeMillis) {
                                    final Dialog dialog = new Dialog(new ContextThemeWrapper(FamilyTreeActivity.this, R.style.MyDialogTheme));
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.review_dialog);
                                    dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Uri uri = Uri.parse("market://details?id=net.obdefen.myojiFamilyTreeNippon");
                                            Intent i = new Intent(Intent.ACTION_VIEW,uri);
                                            startActivity(i);
                                        }
                                    });
                                    dialog.findViewById(R.id.reviewButton).setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Uri uri = Uri.parse("market://details?id=net.obdefen.myojiFamilyTreeNippon");
                                                    Intent i = new Intent(Intent.ACTION_VIEW,uri);
                                                    startActivity(i);
                                                }
                                            }
                                    );
                                    dialog.findViewById(R.id.reviewCloseButton).setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                                    dialog.show();
                                    // Showing the dialog restarts the 14-day wait.
                                    editor.putLong("evalDialogTime", lastTimeMillis);
                                    editor.commit();

                            }
                            editor.putInt("SEARCH_COUNT", searchCount);
                            editor.commit();

                            frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
                            // The drawing view is added only after drawFamilyTree, as the frame's
                            // last child.
                            drawingView = new DrawingView(FamilyTreeActivity.this);
                            frameLayout.addView(drawingView);
                            if(progressDialog != null) progressDialog.cancel();
                            int familyTreePersonsSize = 0;
                            if(familyTreePersons != null){
                                familyTreePersonsSize = familyTreePersons.size();
                            }
                            // The relationship panel is shown only when links exist and the tree
                            // belongs to the login user (own tree) or to the selected user. It is
                            // never hidden again here.
                            if(familyTreeLink.size() != 0 && familyTreePersons.size() != 0 && ((treeNo == 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) == loginUserId) || Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) == selectedUserId)){
                                findViewById(R.id.relationshipLinearLayout).setVisibility(View.VISIBLE);
                            }

                            isTouched = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            //系図表示に失敗しました。
                        }
                    }
                });
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Checks on a new thread whether the login user has SNS messages. The receive button is shown
     * only for "1" and hidden otherwise. Any error, an empty body, "fail" or a non-200 status
     * leaves the button unchanged.
     */
    void getReceiveMessage(){
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
                    String apiUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/familyTreeSns/receiveMessageJSON.htm?";
                    List<NameValuePair> params = new ArrayList<>();
                    // Credentials come from preferences and default to "" when absent. They travel
                    // URL-encoded in the query string.
                    params.add(new BasicNameValuePair("email", prefs.getString(getText(R.string.email).toString(), "")));
                    params.add(new BasicNameValuePair("hashedPassword", prefs.getString(getText(R.string.hashedPassword).toString(), "")));
                    String encodedParams = URLEncodedUtils.format(params, "UTF-8");
                    apiUrl += encodedParams;

                    HttpGet httpGet = new HttpGet(apiUrl);
                    httpGet.setHeader("ClientName", "myojiAndroid");
                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
                    // Each request replaces the stored cookie store with the cookies of its own
                    // new client.
                    store.cookieStore = defaultHttpClient.getCookieStore();
                    int status = httpResponse.getStatusLine().getStatusCode();
                    if (status == HttpStatus.SC_OK) {
                        String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        if(response == null || response.length() == 0 || response.equals("fail")){
                            return ;
                        }
                        JSONObject jsonData = new JSONObject(response);
                        final String hasSnsThread = jsonData.getString("hasSnsThread");
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Button receiveMessageButton = (Button) findViewById(R.id.receiveMessageButton);
                                    if(hasSnsThread.equals("1")) {
                                        receiveMessageButton.setVisibility(View.VISIBLE);
                                        receiveMessageButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(FamilyTreeActivity.this, SetFragmentActivity.class);
                                                intent.putExtra("fragment", net.obdefen.myojiFamilyTreeNippon.SnsFragment.class.getName());
                                                intent.putExtra("toUserId", loginUserId);
                                                startActivity(intent);
                                                boolean isPremium = ((MyojiFamilyTreeNipponApplication) getApplication()).isSuperPremium.equals("0")? false: true;
                                            }
                                        });
                                    } else {
                                        receiveMessageButton.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        return ;
                    }
                } catch (Exception e) {
                    return ;
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }



    /**
     * Runs on the calling thread and blocks on the network, so it is called from getData's worker
     * thread. An empty or "fail" reply sets familyTreePersons to null, which getData treats like
     * an empty tree. A non-200 status, a network error or an unreadable reply throws.
     */
    public void getFamilyTreeData(){
        try {
            SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            String apiUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/isPremiumJSON.htm?";

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("email", prefs.getString(getText(R.string.email).toString(), "")));
            params.add(new BasicNameValuePair("hashedPassword", prefs.getString(getText(R.string.hashedPassword).toString(), "")));
            String encodedParams = URLEncodedUtils.format(params, "UTF-8");
            apiUrl += encodedParams;

            HttpGet httpGet = new HttpGet(apiUrl);
            httpGet.setHeader("ClientName", "myojiAndroid");
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
            store.cookieStore = defaultHttpClient.getCookieStore();
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                if (response == null || response.length() == 0 || response.equals("fail")) {
                    familyTreePersons = null;
                    return ;
                }
                JSONObject jsonData = new JSONObject(response);
                // The login user id is taken from this reply before any tree is loaded, so the
                // owner comparisons in getData use the current account.
                loginUserId = jsonData.getInt("userId");
                int userId = loginUserId;
                // A nonzero createdUserId takes precedence over treeNo. In that case
                // getFamilyTreeMulti is not called.
                if(createdUserId != 0 ){
                    getFamilyTreeSpouse(createdUserId);
                    getFamilyTreePerson(  createdUserId  );
                    getFamilyTreeSettings(createdUserId);
                } else {
                    // treeNo 0 means the login user's own tree. Any other value loads the tree of
                    // selectedUserId.
                    if (treeNo == 0) {
                        getFamilyTreeSpouse(userId);
                        getFamilyTreePerson(userId);
                        getFamilyTreeSettings(userId);
                    } else {
                        getFamilyTreeSpouse(selectedUserId);
                        getFamilyTreePerson(selectedUserId);
                        getFamilyTreeSettings(selectedUserId);
                    }
                    getFamilyTreeMulti(loginUserId);
                }
            } else {
                throw new Exception("");
            }
            int familyTreePersonsSize = 0;
            if(familyTreePersons != null){
                familyTreePersonsSize = familyTreePersons.size();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


	@SuppressWarnings("unchecked")
	public void getFamilyTreePerson(int userId) {
		// Any failure here ends in the silent catch at the bottom: bad status, network error, bad
		// JSON or a missing key. The caller only sees whatever the lists hold at that point.
		try {
			String uri = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/familyTreePersons3JSON.htm?";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("createdUserId", Integer.toString(userId)));
			// A treeNo of 0 stands for the default tree, so the parameter is left out.
			if(treeNo != 0){
				params.add(new BasicNameValuePair("treeNo",Integer.toString(treeNo)));
			}
			if(selectedUserId==userId){
				params.add(new BasicNameValuePair("selectedUserId",Integer.toString(selectedUserId)));
			}
			String paramString = URLEncodedUtils.format(params, "UTF-8");
			HttpGet httpget = new HttpGet(uri + paramString);

			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.setCookieStore(SerializableCookieStore.cookieStore);

			HttpResponse response = httpclient.execute(httpget);

			// The client's cookie store is written back so the next request carries the same
			// session cookies.
			SerializableCookieStore.cookieStore = httpclient.getCookieStore();

			if(response.getStatusLine().getStatusCode() != 200){
				// This is thrown before the lists are reset, so a non-200 reply leaves the
				// previous persons and combos in place.
				throw new Exception("");
			}

			/* 通信した結果をJSONの値としてData変数に代入する */
			String Data = EntityUtils.toString(response.getEntity(), "UTF-8");

			// The lists are reset only after a 200 reply. From here on, a parse failure leaves
			// them empty or partly filled.
			familyTreePersons = new ArrayList();
			familyTreePersonMenCombo = new ArrayList();
			familyTreePersonWomenCombo = new ArrayList();

			if(Data == null || Data.length() == 0 || Data.equals("{\"result\":\"fail\"}")){
				familyTreePersons = new ArrayList();
			}else{
				JSONObject Json = new JSONObject(Data);

				JSONArray list = Json.getJSONArray("list");

				if(list != null){
					for(int i = 0; i < list.length(); i++){
						Map map = new HashMap();
						// star フィールドをマップに追加
						Iterator iterator = list.getJSONObject(i).keys();
						while(iterator.hasNext()) {
							String key = iterator.next().toString();
							// A JSON null becomes "", and any other value is kept as its string
							// form. Later code can therefore call toString() on the value without
							// a null check.
							String value = list.getJSONObject(i).get(key).equals(JSONObject.NULL) ?
									"" : list.getJSONObject(i).getString(key);
							map.put(key, value);
						}
						// finish フィールドをマップに追加
						familyTreePersons.add(map);
					}

					// An empty list returns at once, which skips the combos, the link fetch and
					// the linked persons.
					if(familyTreePersons.size() == 0){
						return;
					}

					//プルダウン用リストに追加
					if((treeNo == 0 && loginUserId == userId) || selectedUserId == userId){
						// The combos are only built for the login user's default tree or for the
						// selected user.
						for(Map person : (ArrayList<Map>)familyTreePersons){
							String sex = person.get("sex").toString();
							Map addElement = new HashMap();

							// 苗字が不明で名前が入力されていればID + 名前をコンボに入れる
							if(person.get("myojiKanji").toString().equals("不明") && person.get("namae").toString().length() != 0){
								// A surname of "不明" with a non-empty given name gives a label of
								// just the given name. Otherwise the label is surname, a space,
								// then given name. For example, person 12 becomes {"12": "山田 太郎"}.
								addElement.put(person.get("personId").toString(), person.get("namae").toString());
							}else{
								addElement.put(person.get("personId").toString(), person.get("myojiKanji").toString() + " " + person.get("namae").toString());
							}

							// A sex of "0" goes to the men combo. Any other value, including "",
							// goes to the women combo.
							if(sex.equals("0")){
								familyTreePersonMenCombo.add(addElement);
							}else{
								familyTreePersonWomenCombo.add(addElement);
							}
						}
					}

					//リンクを取得
					if((treeNo == 0 && loginUserId == userId) || selectedUserId==userId){
						// getFamilyTreeLink builds its query from familyTreePersons, so it must
						// run after that list is filled.
						getFamilyTreeLink() ;
					}

					// The flag goes on the last person of the user's own list. It is set before
					// linked persons are appended, so it never lands on a linked person.
					if(newData && familyTreePersons.size() != 0){
						((Map)familyTreePersons.get(familyTreePersons.size() - 1)).put("newData", true);
					}
				}

				//リンク済みの人物のデータを取得
				if(((treeNo == 0 && loginUserId == userId) || selectedUserId==userId) && ((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("1") &&
				 familyTreeLink != null){
					// Linked trees are fetched only for premium users ("1"), and only for links
					// whose stateFlg is "1".
					Set<String> personIdSet = new HashSet<String>();
					for(Map familyTree : (ArrayList<Map>)familyTreeLink){
						if(familyTree.get("stateFlg").equals("1")){
							if(!personIdSet.contains(familyTree.get("createdUserId"))){

								personIdSet.add((String) familyTree.get("createdUserId"));
								String uri2 = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/familyTreePersons4JSON.htm?";
								ArrayList<NameValuePair> params2 = new ArrayList<NameValuePair>();
								params2.add(new BasicNameValuePair("createdUserId", familyTree.get("createdUserId").toString()));
								// selectedUserId is sent only when the tree being loaded belongs
								// to the selected user.
								if(selectedUserId==userId){
									params2.add(new BasicNameValuePair("selectedUserId",Integer.toString(selectedUserId)));
								}
								String paramString2 = URLEncodedUtils.format(params2, "UTF-8");
								HttpGet httpget2 = new HttpGet(uri2 + paramString2);

								DefaultHttpClient httpclient2 = new DefaultHttpClient();
								httpclient2.setCookieStore(SerializableCookieStore.cookieStore);

								HttpResponse response2 = httpclient2.execute(httpget2);

								SerializableCookieStore.cookieStore = httpclient2.getCookieStore();

								if(response2.getStatusLine().getStatusCode() != 200){
									throw new Exception("");
								}

								/* 通信した結果をJSONの値としてData2変数に代入する */
								String Data2 = EntityUtils.toString(response2.getEntity(), "UTF-8");
								if(Data2 != null && Data2.length() != 0 && !Data2.equals("{\"result\":\"fail\"}")){
									JSONObject json2 = new JSONObject(Data2);

									JSONArray list2 = json2.getJSONArray("list");
									ArrayList persons = new ArrayList();
									for(int i2 = 0; i2 < list2.length(); i2++){
										Map map = new HashMap();
										// star フィールドをマップに追加
										Iterator iterator = list2.getJSONObject(i2).keys();
										while(iterator.hasNext()) {
											String key = iterator.next().toString();
											String value = list2.getJSONObject(i2).get(key).equals(JSONObject.NULL) ? "" : list2.getJSONObject(i2).getString(key);
											map.put(key, value);
										}
										persons.add(map);
									}
									// Linked persons go after the user's own persons in the same
									// list.
									familyTreePersons.addAll(persons);
								}
								//配偶者を取得
								String uri3 = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/familyTreeSpouseJSON.htm?";
								ArrayList<NameValuePair> params3 = new ArrayList<NameValuePair>();
								params3.add(new BasicNameValuePair("createdUserId", familyTree.get("createdUserId").toString()));
								String paramString3 = URLEncodedUtils.format(params3, "UTF-8");
								HttpGet httpget3 = new HttpGet(uri3 + paramString3);

								DefaultHttpClient httpclient3 = new DefaultHttpClient();
								httpclient3.setCookieStore(SerializableCookieStore.cookieStore);

								HttpResponse response3 = httpclient3.execute(httpget3);

								SerializableCookieStore.cookieStore = httpclient3.getCookieStore();

								if(response3.getStatusLine().getStatusCode() != 200){
									throw new Exception("");
								}

								/* 通信した結果をJSONの値としてData3変数に代入する */
								String Data3 = EntityUtils.toString(response3.getEntity(), "UTF-8");

								if(Data3 != null && Data3.length() != 0 && !Data3.equals("{\"result\":\"fail\"}")){
									JSONObject json3 = new JSONObject(Data3);
									JSONArray list3 = json3.getJSONArray("list");
									ArrayList spouse = new ArrayList();
									for(int i3 = 0; i3 < list3.length(); i3++){
										Map map = new HashMap();
										// star フィールドをマップに追加
										Iterator iterator = list3.getJSONObject(i3).keys();
										while(iterator.hasNext()) {
											String key = iterator.next().toString();
											String value = list3.getJSONObject(i3).get(key).equals(JSONObject.NULL) ? "" : list3.getJSONObject(i3).getString(key);
											map.put(key, value);
										}
										spouse.add(map);
									}
									// The spouse rows are added once for each person whose
									// personId equals the link's fromPersonId. A non-numeric id
									// throws NumberFormatException, and the outer catch swallows
									// it.
									for(int j = 0; j < familyTreePersons.size(); j++){
										if(Integer.parseInt(((Map)familyTreePersons.get(j)).get("personId").toString()) == Integer.parseInt(familyTree.get("fromPersonId").toString())){
											for(int k =0; k < spouse.size(); k++){
												Map map = (Map)spouse.get(k) ;
												familyTreeSpouse.add(map);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
            /* ここではエラーのときに何もしないもとい何もできない。 */
		}
	}

	@SuppressWarnings("unchecked")
	public void getFamilyTreeSpouse(int userId) {
		// This appends to familyTreeSpouse without clearing it. Callers reset the list first, as
		// the reload path does.
		try {
			String uri = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/familyTreeSpouseJSON.htm?";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("createdUserId", Integer.toString(userId)));
			String paramString = URLEncodedUtils.format(params, "UTF-8");
			HttpGet httpget = new HttpGet(uri + paramString);

			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.setCookieStore(SerializableCookieStore.cookieStore);

			HttpResponse response = httpclient.execute(httpget);

			SerializableCookieStore.cookieStore = httpclient.getCookieStore();

			if(response.getStatusLine().getStatusCode() != 200){
				throw new Exception("");
			}

			/* 通信した結果をJSONの値としてData変数に代入する */
			String Data = EntityUtils.toString(response.getEntity(), "UTF-8");

			if(Data != null && Data.length() != 0 && !Data.equals("{\"result\":\"fail\"}")){
				JSONObject json = new JSONObject(Data);

				JSONArray list = json.getJSONArray("list");

				for(int i = 0; i < list.length(); i++){
					Map map = new HashMap();
					// star フィールドをマップに追加
					Iterator iterator = list.getJSONObject(i).keys();
					while(iterator.hasNext()) {
						String key = iterator.next().toString();
						String value = list.getJSONObject(i).get(key).equals(JSONObject.NULL) ? "" : list.getJSONObject(i).getString(key);
						map.put(key, value);
					}
					familyTreeSpouse.add(map);
				}
			}
		} catch (Exception e) {
            /* ここではエラーのときに何もしないもとい何もできない。 */
		}
	}


	//家系図設定項目情報を取得
	public void getFamilyTreeSettings(int userId){
		try {
			String uri = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/familyTreeSettingsJSON.htm?";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", Integer.toString(userId)));
			String paramString = URLEncodedUtils.format(params, "UTF-8");
			HttpGet httpget = new HttpGet(uri + paramString);

			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.setCookieStore(SerializableCookieStore.cookieStore);

			HttpResponse response = httpclient.execute(httpget);

			SerializableCookieStore.cookieStore = httpclient.getCookieStore();

			if(response.getStatusLine().getStatusCode() != 200){
				throw new Exception("");
			}

			/* 通信した結果をJSONの値としてData変数に代入する */
			String Data = EntityUtils.toString(response.getEntity(), "UTF-8");

			// Settings are replaced only when a reply is parsed, so a failed call keeps the
			// previous map. Each top-level key becomes one String entry.
			if(Data == null || Data.length() == 0 || Data.equals("fail")){
				//設定項目データがない場合は何もしない
			}else{
				JSONObject Json = new JSONObject(Data);

				HashMap<String, String> map = new HashMap<String, String>();

				// star フィールドをマップに追加
				Iterator iterator = Json.keys();
				while(iterator.hasNext()) {
					String key = iterator.next().toString();
					String value = Json.get(key).equals(JSONObject.NULL) ? "" : Json.getString(key);
					map.put(key, value);
				}
				familyTreeSettings = map;

			}
		} catch (Exception e) {
            /* ここではエラーのときに何もしないもとい何もできない。 */
		}

	}


	//家系図を参照しているカオをとる
	public void getFamilyTreeLink(){
		try {
			// The list is cleared before the request, so any failure leaves it empty.
			familyTreeLink = new ArrayList(); //初期化
			String personId = "";
			// Each id becomes its own query pair. For ids 3 and 7 this gives
			// "personId=3&personId=7&", and the trailing "&" is cut off below. With no persons,
			// substring(0, -1) throws, the catch swallows it, and the link list stays empty.
			for(Map person:(ArrayList<Map>)familyTreePersons){
				personId += "personId=" + person.get("personId").toString() + "&";
			}
			personId = personId.substring(0, personId.length() - 1);

			String uri = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/familyTreeLinkJSON.htm?";
			HttpGet httpget = new HttpGet(uri + personId);

			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.setCookieStore(SerializableCookieStore.cookieStore);

			HttpResponse response = httpclient.execute(httpget);

			SerializableCookieStore.cookieStore = httpclient.getCookieStore();

			if(response.getStatusLine().getStatusCode() != 200){
				throw new Exception("");
			}

			/* 通信した結果をJSONの値としてData変数に代入する */
			String Data = EntityUtils.toString(response.getEntity(), "UTF-8");

			if(Data == null || Data.length() == 0 || Data.equals("{\"result\":\"fail\"}")){
				//リンクデータがない場合は空
			}else{
				JSONObject Json = new JSONObject(Data);

				JSONArray list = Json.getJSONArray("list");

				for(int i = 0; i < list.length(); i++){
					Map map = new HashMap();

					// star フィールドをマップに追加
					Iterator iterator = list.getJSONObject(i).keys();
					while(iterator.hasNext()) {
						String key = iterator.next().toString();
						String value = list.getJSONObject(i).get(key).equals(JSONObject.NULL) ? "" : list.getJSONObject(i).getString(key);
						map.put(key, value);
					}

					// finish フィールドをマップに追加
					familyTreeLink.add(map);
				}
			}


		} catch (Exception e) {
            /* ここではエラーのときに何もしないもとい何もできない。 */
		}
	}

	public void getFamilyTreeMulti(int userId) {
		try {
			String uri = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/familyTreeMultiJSON.htm?";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("masterUserId", Integer.toString(userId)));
			String paramString = URLEncodedUtils.format(params, "UTF-8");
			HttpGet httpget = new HttpGet(uri + paramString);

			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.setCookieStore(SerializableCookieStore.cookieStore);

			HttpResponse response = httpclient.execute(httpget);

			SerializableCookieStore.cookieStore = httpclient.getCookieStore();

			if(response.getStatusLine().getStatusCode() != 200){
				throw new Exception("");
			}

			/* 通信した結果をJSONの値としてData変数に代入する */
			String Data = EntityUtils.toString(response.getEntity(), "UTF-8");

			// familyTreeMulti is replaced only on a usable reply. Otherwise the previous list
			// stays.
			if(Data == null || Data.length() == 0 || Data.equals("{\"result\":\"fail\"}")){
				//データがない場合は何もしない
			}else{
				familyTreeMulti = new ArrayList();
				JSONObject Json = new JSONObject(Data);

				JSONArray list = Json.getJSONArray("list");

				for(int i = 0; i < list.length(); i++){
					Map map = new HashMap();

					// star フィールドをマップに追加
					Iterator iterator = list.getJSONObject(i).keys();
					while(iterator.hasNext()) {
						String key = iterator.next().toString();
						String value = list.getJSONObject(i).get(key).equals(JSONObject.NULL) ? "" : list.getJSONObject(i).getString(key);
						map.put(key, value);
					}

					// finish フィールドをマップに追加
					familyTreeMulti.add(map);
				}
			}
		} catch (Exception e) {
            /* ここではエラーのときに何もしないもとい何もできない。 */
		}
	}

	/**
	 * 人物位置登録を行う
	 */
	void setPersonPosition(boolean isMove, boolean reload){
		// doInBackground reads familyTreePersons on a worker thread. onPostExecute runs on the UI
		// thread and is the only place that reloads.
		android.os.AsyncTask<Void, Void, Void> task = new android.os.AsyncTask<Void, Void, Void>(){
			String result="";
			// 実行される処理
			protected Void doInBackground(Void... params) {
				try{
					String uri = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/insertMultiplePersonPosition.htm";

					DefaultHttpClient httpclient = new DefaultHttpClient();
					httpclient.setCookieStore(SerializableCookieStore.cookieStore);
					HttpPost httppost = new HttpPost(uri);

					List<NameValuePair> post = new ArrayList<NameValuePair>();

					JSONArray jsonArray = new JSONArray();
					// Every person needs "x" and "y" entries. If one is missing, the
					// NullPointerException is caught and nothing is posted.
					for(Map person:(ArrayList<Map>)familyTreePersons){
						JSONObject jsonData = new JSONObject();
						jsonData.put("personId", person.get("personId").toString());
						jsonData.put("x", person.get("x").toString());
						jsonData.put("y", person.get("y").toString());
						jsonArray.put(jsonData);
					}
					post.add(new BasicNameValuePair("json", jsonArray.toString()));
					// For a non-default tree, the server also gets the owner and the tree number.
					if(treeNo!=0){
						post.add(new BasicNameValuePair("selectedUserId", Integer.toString(selectedUserId)));
						post.add(new BasicNameValuePair("treeNo", Integer.toString(treeNo)));
					}

					try {
						httppost.setEntity(new UrlEncodedFormEntity(post, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					HttpResponse res = httpclient.execute(httppost);
					if(res.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
						throw new Exception("");
					}
					result =EntityUtils.toString(res.getEntity(), "UTF-8");
				}catch (Exception e){
					e.printStackTrace();
					result = null;
				}

				return null;
			}
			// 最初に実行される処理
			protected void onPreExecute() {
			}
			// 最後に実行される処理
			@SuppressWarnings("unchecked")
			protected void onPostExecute(Void paramVoid){

	            //プログレスダイアログの非表示
	            if (progressDialog != null) progressDialog.cancel();
	            // The positions could not be saved: the user is told.
	            if (result == null) {
	            	new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("保存できませんでした。しばらくお待ちいただき、再度お試しください。").requestCode(100).positive("OK").show();
	            }

	        	//親クラスのインスタンスを使う
			    if(reload){
		        	// Every list, set and counter used for drawing is reset before getData().
		        	// Otherwise the new data would be drawn on top of the old grid and line state.
		        	familyTreePersonMenCombo = new ArrayList();
		        	familyTreePersonWomenCombo = new ArrayList();
		        	familyTreeLink = new ArrayList();
		        	familyTreePersons = new ArrayList();
		        	familyTreeSpouse = new ArrayList();
		        	max_y = 0;
		          usedGrid = new HashSet();  //利用ずみのgrid
		          drawnPersonId = new HashSet();
		          spouseLineNum = 0;
		          childLineNum = 0;
		          drawnChildLine = new HashSet(); //利用済みの子の線
		          drawnChildLineParentPosition = new HashMap();
		          drawnChildLineYGridCount = new HashMap();

			        //再描画
			        getData();
			    }
			}
		};
		// 並列動作を行う
		task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}

    void getButtonLink() {
        // The fetch runs on a plain thread. View updates are posted to the main looper because
        // views may only be touched there.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                Map link = new HashMap();
                try {
                    HttpGet httpGet = new HttpGet("https://www.app-vendor.example/android/myojiFamilyTreeNippon/bannerLink.html");

                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(httpGet);

                    // Any non-200 status skips parsing. link stays empty, and the button stays in
                    // its layout state.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        throw new Exception("");
                    }

                    String result = EntityUtils.toString(
                            response.getEntity(), "UTF-8");
                    final Document doc = Jsoup.parse(result);
                    Elements elements = doc.select("div");

                    if (elements.size() != 0) {
                        for (Element element : elements) {
                            // Each div's id becomes a key and its text the value. A later div with
                            // the same id overwrites the earlier one.
                            link.put(element.id(), element.text());
                        }
                    }
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            final List bannerList = new ArrayList();
                            // Slots 1 to 3 are only used when their image is non-empty. url and
                            // analytics may still be null, and each is checked before use.
                            if (link.get("bannerFamilyTree1image") != null && ((String) link.get("bannerFamilyTree1image")).length() != 0) {
                                Map banner = new HashMap();
                                banner.put("image", (String) link.get("bannerFamilyTree1image"));
                                banner.put("url", (String) link.get("bannerFamilyTree1url"));
                                banner.put("analytics", (String) link.get("bannerFamilyTree1analytics"));
                                bannerList.add(banner);
                            }
                            if (link.get("bannerFamilyTree2image") != null && ((String) link.get("bannerFamilyTree2image")).length() != 0) {
                                Map banner = new HashMap();
                                banner.put("image", (String) link.get("bannerFamilyTree2image"));
                                banner.put("url", (String) link.get("bannerFamilyTree2url"));
                                banner.put("analytics", (String) link.get("bannerFamilyTree2analytics"));
                                bannerList.add(banner);
                            }
                            if (link.get("bannerFamilyTree3image") != null && ((String) link.get("bannerFamilyTree3image")).length() != 0) {
                                Map banner = new HashMap();
                                banner.put("image", (String) link.get("bannerFamilyTree3image"));
                                banner.put("url", (String) link.get("bannerFamilyTree3url"));
                                banner.put("analytics", (String) link.get("bannerFamilyTree3analytics"));
                                bannerList.add(banner);
                            }
                            if (!bannerList.isEmpty()) {
                                // Picks an index in [0, size-1]. For example, 3 banners and
                                // Math.random() = 0.7 give 2.1, which truncates to 2. rand is a
                                // field, and the click listener reads it at click time.
                                rand = (int) (Math.random() * bannerList.size());
                                ImageButton imageButton = (ImageButton) findViewById(R.id.familyTreeBannerButton);
                                imageButton.setVisibility(View.VISIBLE);
                                if (((Map) bannerList.get(rand)).get("image") != null && ((String) ((Map) bannerList.get(rand)).get("image")).length() != 0) {
                                    // GIFs go through Glide. Other images use Picasso with fit and
                                    // centerCrop.
                                    if (((String) ((Map) bannerList.get(rand)).get("image")).endsWith(".gif")) {
                                        Glide.with(FamilyTreeActivity.this).load(((String) ((Map) bannerList.get(rand)).get("image"))).into(imageButton);
                                    } else {
                                        Picasso.get().load(((String) ((Map) bannerList.get(rand)).get("image"))).fit().centerCrop().into(imageButton);
                                    }
                                }
                                if (((Map) bannerList.get(rand)).get("url") != null && ((String) ((Map) bannerList.get(rand)).get("url")).length() != 0) {
                                    imageButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            if (((Map) bannerList.get(rand)).get("analytics") != null && ((String) ((Map) bannerList.get(rand)).get("analytics")).length() != 0) {
                                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FamilyTreeActivity.this);
                                                Bundle bundle = new Bundle();
                                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, (String) ((Map) bannerList.get(rand)).get("analytics"));
                                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
                                                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "bannerFamilyTree");
                                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                            }

                                            // URLs naming these pages open in-app screens, after
                                            // hiding the keyboard. Any other URL is handed to
                                            // ACTION_VIEW.
                                            if (((String) ((Map) bannerList.get(rand)).get("url")).contains("referenceDownload.htm")) {
                                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                                Intent intent = new Intent(FamilyTreeActivity.this, SetFragmentActivity.class);
                                                intent.putExtra("fragment", ReferenceDownloadFragment.class.getName());
                                                startActivity(intent);
                                            } else if (((String) ((Map) bannerList.get(rand)).get("url")).contains("familyTreeRollIntro.htm")) {
                                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                                Intent intent = new Intent(FamilyTreeActivity.this, FamilyTreeRollActivity.class);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) ((Map) bannerList.get(rand)).get("url")));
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
            }}).start();
    }

    void deletePerson(final PersonView personView) {
        // Normal user deletion records an undo entry.
        deletePerson(personView, false);
    }

    void deletePerson(final PersonView personView, final boolean undo) {
        // Runs on the thread pool rather than the default serial executor, so it is not queued
        // behind other AsyncTasks.
        new AsyncTask<Void, Void, Void>() {
            Map m;
            String result = "";

            @Override
            protected void onPreExecute() {
                // Shown before the request and cancelled in onPostExecute, whatever the outcome.
                progressDialog = MyProgressFragment.newInstance("\u30c7\u30fc\u30bf\u53d6\u5f97\u4e2d\u2026");
                progressDialog.show(getSupportFragmentManager(), "Tag");

                m = personView.getPersonMap();

                // The undo entry is recorded before the request runs, so it exists whatever the
                // server answers. Replays pass undo=true so that undoing does not push a new
                // entry.
                if (!undo) {
                    Map hash = new HashMap();
                    // A deleted person is undone by adding them back, hence the "addPerson" kind.
                    hash.put("kind", "addPerson");
                    // These are copies, so the reset of the lists after a successful delete does
                    // not empty the snapshot. The copies are shallow: the same element objects are
                    // shared.
                    Map personMap = new HashMap(m);
                    hash.put("personMap", personMap);
                    hash.put("familyTreePersons", new ArrayList(familyTreePersons));
                    hash.put("familyTreeSpouse", new ArrayList(familyTreeSpouse));
                    Bitmap bitmap1;
                    if (m.get("image1") != null && m.get("image1").toString().length() != 0) {
                        // Assumes the view holds a BitmapDrawable whenever image1 is non-empty.
                        // Any other drawable type throws ClassCastException on the UI thread.
                        bitmap1 = ((BitmapDrawable) ((ImageView) personView.findViewById(R.id.personImageView)).getDrawable()).getBitmap();
                    } else {
                        bitmap1 = null;
                    }
                    Bitmap bitmap3;
                    if (m.get("image3") != null && m.get("image3").toString().length() != 0) {
                        bitmap3 = ((BitmapDrawable) ((ImageView) personView.findViewById(R.id.kamonImageView)).getDrawable()).getBitmap();
                    } else {
                        bitmap3 = null;
                    }
                    hash.put("image1", bitmap1);
                    hash.put("image2", null);
                    hash.put("image3", bitmap3);
                    undoManager.addUndoList(hash);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String url = getText(R.string.https).toString() + getText(R.string.serverUrl) + "/familyTree/updatePerson.htm";
                    HttpPost httpPost = new HttpPost(url);
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // The shared cookie store carries the session to the server.
                    httpClient.setCookieStore(store.cookieStore);

                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    // personId must be present. A null here throws inside the try, and the call
                    // ends as a failure.
                    nvps.add(new BasicNameValuePair("personId", m.get("personId").toString()));
                    nvps.add(new BasicNameValuePair("delFlg", "1"));
                    // Only a non-zero treeNo sends treeNo and selectedUserId; with 0, neither
                    // field is sent.
                    if (treeNo != 0) {
                        nvps.add(new BasicNameValuePair("treeNo", Integer.toString(treeNo)));
                        nvps.add(new BasicNameValuePair("selectedUserId", Integer.toString(selectedUserId)));
                    }
                    URLEncodedUtils.format(nvps, "UTF-8");

                    try {
                        httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // progressDialog may be null here.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }

                // Only a body exactly equal to this JSON counts as success. A swallowed exception
                // leaves result as "", so network errors and any other reply fall through to the
                // notice dialog.
                if (this.result != null && this.result.equals("{\"result\":\"deleted\"}")) {
                    // All layout state is rebuilt empty before getData() so the tree is redrawn
                    // from scratch. Stale grid or drawn-id entries would make the redraw skip or
                    // overlap people.
                    familyTreePersonMenCombo = new ArrayList();
                    familyTreePersonWomenCombo = new ArrayList();
                    familyTreeLink = new ArrayList();
                    familyTreePersons = new ArrayList();
                    familyTreeSpouse = new ArrayList();

                    max_y = 0;

                    usedGrid = new HashSet();
                    drawnPersonId = new HashSet();
                    spouseLineNum = 0;
                    childLineNum = 0;
                    drawnChildLine = new HashSet();
                    drawnChildLineParentPosition = new HashMap();
                    drawnChildLineYGridCount = new HashMap();

                    usedGrid = new HashSet();
                    drawnPersonId = new HashSet();
                    createdUserId = 0;
                    showMenu = false;
                    View animationView = personView.findViewById(R.id.animationView);
                    animationView.setAlpha(0f);
                    animationView.setAnimation(null);

                    if (menuButtonView != null) menuButtonView.findViewById(R.id.frameLayout).setVisibility(View.INVISIBLE);

                    // Failures here are ignored so the reload below still runs.
                    try {
                        Spotlight.with(FamilyTreeActivity.this).closeSpotlight();
                    } catch (Exception e) {
                    }

                    getData();
                } else {
                    // requestCode 100 identifies this notice to the MyDialogFragment.Callback.
                    new MyDialogFragment.
                            Builder(FamilyTreeActivity.this).
                            title("\u304a\u77e5\u3089\u305b").
                            message("\u4eba\u7269\u3092\u524a\u9664\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u3044\u305f\u3060\u304d\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002").
                            requestCode(100).
                            positive("OK").
                            show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Routes a dialog answer by requestCode. Result -1 matches DialogInterface.BUTTON_POSITIVE and
     * -3 matches BUTTON_NEUTRAL. Codes 110, 113 and 118 act whatever the answer. Every
     * success dialog raised here chains to another code: 110, 113, 117 or 118. Failure dialogs use
     * 100, which is left to the superclass.
     */
    @Override
    public void onMyDialogSucceeded(int requestCode, int result, Bundle param) {

        if(requestCode == 101){
            if(result == DialogInterface.BUTTON_POSITIVE){
                Intent intent = new Intent(this, SetFragmentActivity.class);
                intent.putExtra("fragment", JoinPremiumFragment.class.getName());
                startActivity(intent);
            }
        } else if(requestCode == 102){
            if(result == DialogInterface.BUTTON_POSITIVE){
                getFamilyTreeMulti(loginUserId);
            }
        } else if(requestCode == 103){
            if(result == DialogInterface.BUTTON_POSITIVE){
                deletePerson(selectedPersonView);
            }
        } else if(requestCode == 104){
            //undo the last recorded change
            if(result == DialogInterface.BUTTON_POSITIVE){
                // The entry's kind decides the reversing action. "addPerson" puts back a deleted
                // person, and "deletePerson" removes a person who was just added.
                Map map = undoManager.undo();
                if(map.get("kind").equals("addPerson")){
                    Map personMap = (Map)map.get("personMap");
                    Bitmap image1 = null;
                    Bitmap image2 = null;
                    Bitmap image3 = null;
                    if(map.get("image1") != null){
                        image1 = (Bitmap)map.get("image1");
                    }
                    if(map.get("image2") != null){
                        image2 = (Bitmap)map.get("image2");
                    }
                    if(map.get("image3") != null){
                        image3 = (Bitmap)map.get("image3");
                    }
                    // The images are restored only when the undo entry holds them, otherwise null
                    // is passed.
                    addPerson(personMap, (ArrayList)map.get("familyTreePersons"), (ArrayList)map.get("familyTreeSpouse"), image1, image2, image3);
                    // The cell is marked as taken again in the same "x,y" form, for example "3,2".
                    usedGrid.add(personMap.get("x") + "," + personMap.get("y"));
                    Toast toast = Toast.makeText(this,
                            "\u4eba\u7269\u524a\u9664\u3092\u53d6\u308a\u6d88\u3057\u307e\u3057\u305f", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if(map.get("kind").equals("deletePerson")){
                    // The id is taken from the string form of the stored value and compared
                    // against each shown view's id.
                    long personId = Long.parseLong(map.get("personId").toString());
                    FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
                    int cnt = frameLayout.getChildCount();
                    PersonView personView = null;
                    // The scan runs from the top child down and keeps overwriting, so with
                    // duplicates the lowest-index matching view is chosen.
                    for(int i=cnt-1; i>=0; i--){
                        View view = frameLayout.getChildAt(i);
                        if(view instanceof PersonView){
                            PersonView chk = (PersonView)view;
                            if(Integer.parseInt(chk.personMap.get("personId").toString()) == personId){
                                personView = chk;
                            }
                        }
                    }
                    // If no shown view matches, nothing is removed, but the toast still appears.
                    if(personView != null){
                        // The cell is freed before the view is deleted, so the grid bookkeeping
                        // matches the screen.
                        usedGrid.remove(personView.personMap.get("x") + "," + personView.personMap.get("y"));
                        deletePerson(personView, true);
                    }
                    Toast toast = Toast.makeText(this,
                            "\u4eba\u7269\u8ffd\u52a0\u3092\u53d6\u308a\u6d88\u3057\u307e\u3057\u305f", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if(map.get("kind").equals("move")){
                    // The stored offset is replayed through the three-argument move, then
                    // positions are saved and the tree is drawn again.
                    move(Integer.parseInt(map.get("x").toString()), Integer.parseInt(map.get("y").toString()), true);

                    setPersonPosition(true, true);

                    Toast toast = Toast.makeText(this,
                            "\u79fb\u52d5\u3092\u53d6\u308a\u6d88\u3057\u307e\u3057\u305f", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if(map.get("kind").equals("personMove")){
                    // The view saved in the undo entry may no longer be on screen, so the lookup
                    // below swaps in the live view for the same id.
                    PersonView personView = (PersonView)map.get("personView");

                    FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
                    int cnt = frameLayout.getChildCount();

                    //use the view currently shown for the same person
                    int personId = Integer.parseInt(personView.personMap.get("personId").toString());
                    for(int i=cnt-1; i>=0; i--){
                        View view = frameLayout.getChildAt(i);
                        if(view instanceof PersonView){
                            PersonView chk = (PersonView)view;
                            if(Integer.parseInt(chk.personMap.get("personId").toString()) == personId){
                                personView = chk;
                            }
                        }
                    }
                    // The old cell is freed and the restored cell taken, so usedGrid keeps exactly
                    // one key for this person.
                    usedGrid.remove(personView.personMap.get("x") + "," + personView.personMap.get("y"));
                    int x =  Integer.parseInt(map.get("x").toString());
                    int y =  Integer.parseInt(map.get("y").toString());
                    usedGrid.add(x + "," + y);
                    float density = getResources().getDisplayMetrics().density;

                    // The map is updated as well as the layout, so later redraws read the restored
                    // cell.
                    personView.personMap.put("x", x);
                    personView.personMap.put("y", y);
                    // In the horizontal layout x and y swap screen axes. At density 2, x=3 and y=2
                    // give a 204x100 px view at left 400 px and top 300 px.
                    if(isHorizontal){
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(102*density), (int)(50*density));
                        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                        layoutParams.setMargins((int)(y*gridSize_y*density),(int)((x * gridSize_x)*density),0,0);
                        personView.setLayoutParams(layoutParams);
                    } else{
                        // Vertical layout: at density 2, x=3 and y=2 give a 100x146 px view at
                        // left 300 px and top 400 px.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(50*density), (int)(73*density));
                        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                        layoutParams.setMargins((int)((x * gridSize_x)*density),(int)((y*gridSize_y)*density),0,0);
                        personView.setLayoutParams(layoutParams);
                    }

                    //remove the drawn lines before redrawing
                    for(int i=frameLayout.getChildCount()-1; i>=0; i--){
                        View view = frameLayout.getChildAt(i);
                        if(view.getTag() != null && view.getTag().equals("line")){
                            frameLayout.removeViewAt(i);
                        }
                    }

                    // Lines are drawn again from the updated positions after the old ones are
                    // gone.
                    setPersonPosition(true, true);

                    Toast toast = Toast.makeText(this,
                            "\u79fb\u52d5\u3092\u53d6\u308a\u6d88\u3057\u307e\u3057\u305f", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        } else if(requestCode == 105){
            //add a new person
            if(result == DialogInterface.BUTTON_POSITIVE){

                // The Bundle is held in a final local so the anonymous task can read it.
                final Bundle pa = param;
                AsyncTask<Void, Void, Void> waitThread = new AsyncTask<Void, Void, Void>() {

                    // These field initializers run when the task is built on the calling thread,
                    // so the dialog text is read into strings before doInBackground starts.
                    String relation = pa.getString("relation");
                    // May be null, empty or lack personId, in which case an empty selectedPersonId
                    // is sent.
                    HashMap selectedFamilyTreePerson = (HashMap) pa.getSerializable("selectedFamilyTreePerson");
                    String fatherId = pa.getString("fatherId");
                    String motherId = pa.getString("motherId");
                    String realFatherId = pa.getString("realFatherId");
                    String realMotherId = pa.getString("realMotherId");
                    String own = pa.getString("own");


                    String result = "";
                    String myojiKanji = ((EditText) dialog.findViewById(R.id.myojiKanjiText)).getText().toString();
                    String oldMyojiKanji = ((EditText) dialog.findViewById(R.id.oldMyojiKanjiText)).getText().toString();
                    String namae = ((EditText) dialog.findViewById(R.id.namaeText)).getText().toString();
                    // The radio button and checkboxes are kept as views and only read in
                    // doInBackground.
                    RadioButton rb0 = (RadioButton)dialog.findViewById(R.id.sexRadio0);
                    RadioGroup rg = (RadioGroup)dialog.findViewById(R.id.sexRadioGroup);
                    String birthYear = ((EditText) dialog.findViewById(R.id.birthYearText)).getText().toString();
                    String birthMonth = ((EditText) dialog.findViewById(R.id.birthMonthText)).getText().toString();
                    String birthDay = ((EditText) dialog.findViewById(R.id.birthDayText)).getText().toString();
                    String deathYear = ((EditText) dialog.findViewById(R.id.deathYearText)).getText().toString();
                    String deathMonth = ((EditText) dialog.findViewById(R.id.deathMonthText)).getText().toString();
                    String deathDay = ((EditText) dialog.findViewById(R.id.deathDayText)).getText().toString();
                    int country = ((Spinner) dialog.findViewById(R.id.birthCountrySpinner)).getSelectedItemPosition();
                    int prefecture = ((Spinner) dialog.findViewById(R.id.birthPrefectureSpinner)).getSelectedItemPosition();
                    String birthAddress = ((EditText) dialog.findViewById(R.id.birthAddressText)).getText().toString();

                    CheckBox privatecheckbox = (CheckBox) dialog.findViewById(R.id.privateCheckBox);
                    CheckBox adoptedcheckbox = (CheckBox) dialog.findViewById(R.id.adoptedCheckBox);

                    String job = ((EditText) dialog.findViewById(R.id.jobText)).getText().toString();
                    String comments = ((EditText) dialog.findViewById(R.id.commentsText)).getText().toString();
                    String relationship = ((EditText) dialog.findViewById(R.id.relationshipText)).getText().toString();
                    Spinner relationshipspinner = (Spinner)dialog.findViewById(R.id.relationshipSpinner);



                    @Override
                    protected void onPreExecute() {
                        progressDialog = MyProgressFragment.newInstance("\u30c7\u30fc\u30bf\u4fdd\u5b58\u4e2d\u2026");
                        progressDialog.show(getSupportFragmentManager(), "Tag");

                        // An empty surname is replaced by a fixed placeholder before the request
                        // is built.
                        if(myojiKanji.length() == 0){
                            myojiKanji = "\u4e0d\u660e";
                        }

                        // A missing relation becomes "" so the relation part is never built from
                        // null.
                        if(relation == null){
                            relation = "";
                        }
                        //without a typed relationship, take the one chosen in the spinner
                        if(relationship.length() == 0){
                            // The spinner position indexes relationshipStrings directly, so the
                            // spinner entries must stay in the same order as that array.
                            relationship = relationshipStrings[relationshipspinner.getSelectedItemPosition()];
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... params) {

                        try{
                            String url = getText(R.string.https)
                                    .toString() + getText(R.string.serverUrl).toString() + "/familyTree/insertPerson.htm";
                            DefaultHttpClient client = new DefaultHttpClient();
                            HttpPost post = new HttpPost(url);

                            post.setHeader("ClientName", "myojiAndroid");

                            //restore the session cookies
                            client.setCookieStore(store.cookieStore);

                            MultipartEntityBuilder multipartContent = MultipartEntityBuilder.create();
                            multipartContent.addPart("myojiKanji", new StringBody(myojiKanji,Charset.forName("UTF-8")));
                            multipartContent.addPart("oldMyojiKanji", new StringBody(oldMyojiKanji,Charset.forName("UTF-8")));
                            multipartContent.addPart("namae", new StringBody(namae,Charset.forName("UTF-8")));
                            // Sex is sent as "0" when the first radio button is checked and "1"
                            // otherwise.
                            if(rb0.isChecked()){
                                multipartContent.addPart("sex", new StringBody("0",Charset.forName("UTF-8")));
                            } else{
                                multipartContent.addPart("sex", new StringBody("1",Charset.forName("UTF-8")));
                            }

                            if(imageChanged1){
                                Bitmap tmpImage = bitmap1;
                                // The person image is scaled to 240 px wide with its aspect kept
                                // by integer division. For example 1200x900 becomes 240x180.
                                tmpImage = Bitmap.createScaledBitmap(tmpImage, 240, bitmap1.getHeight()*240 / bitmap1.getWidth(), false);
                                // The JPEG is written to a temp file in the app's files directory
                                // because the part is sent as a FileBody.
                                File cameraFile = File.createTempFile("temp", ".jpg", getFilesDir());

                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                // JPEG quality 60.
                                tmpImage.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                OutputStream outStream = new FileOutputStream(cameraFile);
                                outStream.write(out.toByteArray(), 0, out.toByteArray().length);

                                FileBody bin = new FileBody(cameraFile);
                                multipartContent.addPart("inputFile1", bin);
                                outStream.close();
                            }

                            if(imageChanged3){
                                Bitmap tmpImage = bitmap3;
                                // The crest is scaled to 200 px wide. For example 800x600 becomes
                                // 200x150.
                                tmpImage = Bitmap.createScaledBitmap(tmpImage, 200, bitmap3.getHeight()*200 / bitmap3.getWidth(), false);
                                File cameraFile = File.createTempFile("temp", ".jpg", getFilesDir());
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                //draw on white so transparent parts stay white in the JPEG
                                Bitmap bmpWhite = Bitmap.createBitmap(tmpImage.getWidth(), tmpImage.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bmpWhite);
                                canvas.drawColor(Color.parseColor("#ffffff"));
                                canvas.drawBitmap(tmpImage, 0, 0, null);
                                bmpWhite.compress(Bitmap.CompressFormat.JPEG, 60, out);

                                OutputStream outStream = new FileOutputStream(cameraFile);
                                outStream.write(out.toByteArray(), 0, out.toByteArray().length);
                                outStream.close();

                                FileBody bin = new FileBody(cameraFile);
                                multipartContent.addPart("inputFile3", bin);
                            }

                            multipartContent.addPart("birthYear", new StringBody(birthYear,Charset.forName("UTF-8")));
                            multipartContent.addPart("birthMonth", new StringBody(birthMonth,Charset.forName("UTF-8")));
                            multipartContent.addPart("birthDay", new StringBody(birthDay,Charset.forName("UTF-8")));
                            // The Japanese era fields are always sent empty.
                            multipartContent.addPart("birthEraJpn", new StringBody("",Charset.forName("UTF-8")));
                            multipartContent.addPart("birthYearJpn", new StringBody("",Charset.forName("UTF-8")));
                            multipartContent.addPart("deathYear", new StringBody(deathYear,Charset.forName("UTF-8")));
                            multipartContent.addPart("deathMonth", new StringBody(deathMonth,Charset.forName("UTF-8")));
                            multipartContent.addPart("deathDay", new StringBody(deathDay,Charset.forName("UTF-8")));
                            multipartContent.addPart("deathEraJpn", new StringBody("",Charset.forName("UTF-8")));
                            multipartContent.addPart("deathYearJpn", new StringBody("",Charset.forName("UTF-8")));
                            // The country spinner position indexes countryList, so both must list
                            // countries in the same order.
                            String countryValue = countryList.get(country).get("value");
                            multipartContent.addPart("birthCountry", new StringBody(countryValue,Charset.forName("UTF-8")));
                            // The prefecture spinner position is sent as two digits. Position 7
                            // becomes "07", 13 becomes "13", and 0 becomes "00".
                            multipartContent.addPart("birthPrefecture", new StringBody(String.format("%1$02d", prefecture),Charset.forName("UTF-8")));
                            multipartContent.addPart("birthAddress", new StringBody(birthAddress,Charset.forName("UTF-8")));
                            // The private and adopted parts are sent only when checked, never as
                            // "0".
                            if(privatecheckbox.isChecked()){
                                multipartContent.addPart("private", new StringBody("1",Charset.forName("UTF-8")));
                            }
                            if(adoptedcheckbox.isChecked()){
                                multipartContent.addPart("adopted", new StringBody("1",Charset.forName("UTF-8")));
                            }
                            multipartContent.addPart("job", new StringBody(job,Charset.forName("UTF-8")));
                            multipartContent.addPart("comments", new StringBody(comments,Charset.forName("UTF-8")));
                            multipartContent.addPart("own", new StringBody(own,Charset.forName("UTF-8")));
                            multipartContent.addPart("fatherId", new StringBody(fatherId,Charset.forName("UTF-8")));
                            multipartContent.addPart("motherId", new StringBody(motherId,Charset.forName("UTF-8")));
                            multipartContent.addPart("realFatherId", new StringBody(realFatherId,Charset.forName("UTF-8")));
                            multipartContent.addPart("realMotherId", new StringBody(realMotherId,Charset.forName("UTF-8")));
                            multipartContent.addPart("relation", new StringBody(relation, Charset.forName("UTF-8")));
                            multipartContent.addPart("relationship", new StringBody(relationship, Charset.forName("UTF-8")));

                            //the person the new one is added to
                            if(selectedFamilyTreePerson != null && selectedFamilyTreePerson.size() != 0 && selectedFamilyTreePerson.get("personId") != null){
                                multipartContent.addPart("selectedPersonId", new StringBody(selectedFamilyTreePerson.get("personId").toString(),
                                        Charset.forName("UTF-8")));
                            } else{
                                multipartContent.addPart("selectedPersonId", new StringBody("",
                                        Charset.forName("UTF-8")));
                            }
                            // Both flags are sent as the literal "true" on every insert.
                            multipartContent.addPart("newLogic", new StringBody("true", Charset.forName("UTF-8")));

                            //another user's tree
                            if(treeNo != 0){
                                multipartContent.addPart("selectedUserId", new StringBody(Integer.toString(selectedUserId), Charset.forName("UTF-8")));
                                multipartContent.addPart("treeNo", new StringBody(Integer.toString(treeNo), Charset.forName("UTF-8")));
                            }
                            multipartContent.addPart("nippon", new StringBody("true", Charset.forName("UTF-8")));

                            post.setEntity(multipartContent.build());

                            HttpResponse httpResponse = client.execute(post);

                            // Any status other than 200 leaves result as "", which onPostExecute
                            // treats as failure.
                            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                            }

                        } catch(Exception e){

                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void param) {

                        try{
                            // Failure means an empty body or exactly {"result":"fail"}. Any other
                            // body counts as success.
                            if(result == null || result.length() == 0 || result.equals("{\"result\":\"fail\"}")){
                                String message = "";
                                // When an image was sent, a format hint is appended to the failure
                                // message.
                                if(imageChanged1 || imageChanged3){
                                    message = "\u753b\u50cf\u306fjpg\u307e\u305f\u306fpng\u5f62\u5f0f\u306e\u307f\u4f7f\u7528\u3067\u304d\u307e\u3059\u3002";
                                }
                                new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                        .title("\u304a\u77e5\u3089\u305b")
                                        .message("\u4fdd\u5b58\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u3044\u305f\u3060\u304d\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002" + message)
                                        .requestCode(100).positive("OK")
                                        .show();
                            } else{
                                imageChanged1 = false;
                                imageChanged3 = false;
                                bitmap1 = null;
                                bitmap3 = null;

                                // The raw body is searched for "abnormal" before it is parsed as
                                // JSON.
                                if(result.contains("abnormal")){
                                    normalPosition = false;
                                }

                                JSONObject resObj = new JSONObject(result);
                                // A success body must be JSON with a numeric personId. Otherwise
                                // the exception is swallowed and neither the undo entry nor the
                                // success dialog appears.
                                long tmpPersonId = resObj.getLong("personId");
                                //undoing the addition deletes the person again
                                Map resultMap = new HashMap();
                                resultMap.put("kind", "deletePerson");
                                resultMap.put("personId", tmpPersonId);
                                // Undoing this addition deletes the person by the id the server
                                // returned.
                                undoManager.addUndoList(resultMap);

                                // Request 110 reloads the whole tree once this is acknowledged.
                                new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                        .title("\u304a\u77e5\u3089\u305b")
                                        .message("\u4fdd\u5b58\u3057\u307e\u3057\u305f")
                                        .requestCode(110).positive("OK")
                                        .show();

                                // The input dialog closes only on success, so a failed save keeps
                                // the typed values.
                                dialog.dismiss();


                            }
                            if(progressDialog != null){ progressDialog.cancel(); }
                        } catch(Exception e){

                        }
                    }
                };

                waitThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if(requestCode == 106){
            //update the selected person
            if(result == DialogInterface.BUTTON_POSITIVE){

                final Bundle pa = param;
                AsyncTask<Void, Void, Void> waitThread = new AsyncTask<Void, Void, Void>() {

                    // Must hold personId. The parent ids may be missing and are then sent empty.
                    HashMap selectedFamilyTreePerson = (HashMap) pa.getSerializable("selectedFamilyTreePerson");

                    String result = "";
                    String myojiKanji = ((EditText) dialog.findViewById(R.id.myojiKanjiText)).getText().toString();
                    String oldMyojiKanji = ((EditText) dialog.findViewById(R.id.oldMyojiKanjiText)).getText().toString();
                    String namae = ((EditText) dialog.findViewById(R.id.namaeText)).getText().toString();
                    RadioButton rb0 = (RadioButton)dialog.findViewById(R.id.sexRadio0);
                    RadioGroup rg = (RadioGroup)dialog.findViewById(R.id.sexRadioGroup);
                    String birthYear = ((EditText) dialog.findViewById(R.id.birthYearText)).getText().toString();
                    String birthMonth = ((EditText) dialog.findViewById(R.id.birthMonthText)).getText().toString();
                    String birthDay = ((EditText) dialog.findViewById(R.id.birthDayText)).getText().toString();
                    String deathYear = ((EditText) dialog.findViewById(R.id.deathYearText)).getText().toString();
                    String deathMonth = ((EditText) dialog.findViewById(R.id.deathMonthText)).getText().toString();
                    String deathDay = ((EditText) dialog.findViewById(R.id.deathDayText)).getText().toString();

                    int country = ((Spinner) dialog.findViewById(R.id.birthCountrySpinner)).getSelectedItemPosition();
                    int prefecture = ((Spinner) dialog.findViewById(R.id.birthPrefectureSpinner)).getSelectedItemPosition();
                    String birthAddress = ((EditText) dialog.findViewById(R.id.birthAddressText)).getText().toString();

                    // The delete checkboxes are read in doInBackground and send image1Delete or
                    // image3Delete as "1".
                    CheckBox delete1checkbox = (CheckBox) dialog.findViewById(R.id.delete1CheckBox);
                    CheckBox delete3checkbox = (CheckBox) dialog.findViewById(R.id.delete3CheckBox);
                    CheckBox privatecheckbox = (CheckBox) dialog.findViewById(R.id.privateCheckBox);
                    CheckBox adoptedcheckbox = (CheckBox) dialog.findViewById(R.id.adoptedCheckBox);

                    String job = ((EditText) dialog.findViewById(R.id.jobText)).getText().toString();
                    String comments = ((EditText) dialog.findViewById(R.id.commentsText)).getText().toString();
                    String relationship = ((EditText) dialog.findViewById(R.id.relationshipText)).getText().toString();
                    Spinner relationshipspinner = (Spinner)dialog.findViewById(R.id.relationshipSpinner);

                    @Override
                    protected void onPreExecute() {
                        progressDialog = MyProgressFragment.newInstance("\u30c7\u30fc\u30bf\u4fdd\u5b58\u4e2d\u2026");
                        progressDialog.show(getSupportFragmentManager(), "Tag");

                        if(myojiKanji.length() == 0){
                            myojiKanji = "\u4e0d\u660e";
                        }

                        //without a typed relationship, take the one chosen in the spinner
                        if(relationship.length() == 0){
                            relationship = relationshipStrings[relationshipspinner.getSelectedItemPosition()];
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... params) {

                        try{
                            String url = getText(R.string.https)
                                    .toString() + getText(R.string.serverUrl).toString() + "/familyTree/updatePerson.htm";
                            DefaultHttpClient client = new DefaultHttpClient();
                            HttpPost post = new HttpPost(url);

                            post.setHeader("ClientName", "myojiAndroid");

                            //restore the session cookies
                            client.setCookieStore(store.cookieStore);

                            MultipartEntityBuilder multipartContent = MultipartEntityBuilder.create();
                            multipartContent.addPart("myojiKanji", new StringBody(myojiKanji,Charset.forName("UTF-8")));
                            multipartContent.addPart("oldMyojiKanji", new StringBody(oldMyojiKanji,Charset.forName("UTF-8")));
                            multipartContent.addPart("namae", new StringBody(namae,Charset.forName("UTF-8")));
                            if(rb0.isChecked()){
                                multipartContent.addPart("sex", new StringBody("0",Charset.forName("UTF-8")));
                            } else{
                                multipartContent.addPart("sex", new StringBody("1",Charset.forName("UTF-8")));
                            }
                            // Same 240 px scaling as on insert, but under the part name
                            // inputFileUpdate1.
                            if(imageChanged1){
                                Bitmap tmpImage = bitmap1;
                                tmpImage = Bitmap.createScaledBitmap(tmpImage, 240, bitmap1.getHeight()*240 / bitmap1.getWidth(), false);
                                File cameraFile = File.createTempFile("temp", ".jpg", getFilesDir());

                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                tmpImage.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                OutputStream outStream = new FileOutputStream(cameraFile);
                                outStream.write(out.toByteArray(), 0, out.toByteArray().length);

                                FileBody bin = new FileBody(cameraFile);
                                multipartContent.addPart("inputFileUpdate1", bin);
                                outStream.close();
                            }
                            if(delete1checkbox.isChecked()){
                                multipartContent.addPart("image1Delete", new StringBody("1",Charset.forName("UTF-8")));
                            }
                            // Same 200 px crest scaling on white as on insert, under
                            // inputFileUpdate3.
                            if(imageChanged3){
                                Bitmap tmpImage = bitmap3;
                                tmpImage = Bitmap.createScaledBitmap(tmpImage, 200, bitmap3.getHeight()*200 / bitmap3.getWidth(), false);
                                File cameraFile = File.createTempFile("temp", ".jpg", getFilesDir());
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                //draw on white so transparent parts stay white in the JPEG
                                Bitmap bmpWhite = Bitmap.createBitmap(tmpImage.getWidth(), tmpImage.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bmpWhite);
                                canvas.drawColor(Color.parseColor("#ffffff"));
                                canvas.drawBitmap(tmpImage, 0, 0, null);
                                bmpWhite.compress(Bitmap.CompressFormat.JPEG, 60, out);

                                OutputStream outStream = new FileOutputStream(cameraFile);
                                outStream.write(out.toByteArray(), 0, out.toByteArray().length);
                                outStream.close();

                                FileBody bin = new FileBody(cameraFile);
                                multipartContent.addPart("inputFileUpdate3", bin);
                            }
                            if(delete3checkbox.isChecked()){
                                multipartContent.addPart("image3Delete", new StringBody("1",Charset.forName("UTF-8")));
                            }

                            multipartContent.addPart("birthYear", new StringBody(birthYear,Charset.forName("UTF-8")));
                            multipartContent.addPart("birthMonth", new StringBody(birthMonth,Charset.forName("UTF-8")));
                            multipartContent.addPart("birthDay", new StringBody(birthDay,Charset.forName("UTF-8")));
                            multipartContent.addPart("birthEraJpn", new StringBody("",Charset.forName("UTF-8")));
                            multipartContent.addPart("birthYearJpn", new StringBody("",Charset.forName("UTF-8")));
                            multipartContent.addPart("deathYear", new StringBody(deathYear,Charset.forName("UTF-8")));
                            multipartContent.addPart("deathMonth", new StringBody(deathMonth,Charset.forName("UTF-8")));
                            multipartContent.addPart("deathDay", new StringBody(deathDay,Charset.forName("UTF-8")));
                            multipartContent.addPart("deathEraJpn", new StringBody("",Charset.forName("UTF-8")));
                            multipartContent.addPart("deathYearJpn", new StringBody("",Charset.forName("UTF-8")));
                            String countryValue = countryList.get(country).get("value");
                            multipartContent.addPart("birthCountry", new StringBody(countryValue,Charset.forName("UTF-8")));
                            // Same two-digit prefecture code as on insert, for example 7 becomes
                            // "07".
                            multipartContent.addPart("birthPrefecture", new StringBody(String.format("%1$02d", prefecture)));
                            multipartContent.addPart("birthAddress", new StringBody(birthAddress,Charset.forName("UTF-8")));
                            if(privatecheckbox.isChecked()){
                                multipartContent.addPart("private", new StringBody("1",Charset.forName("UTF-8")));
                            }
                            if(adoptedcheckbox.isChecked()){
                                multipartContent.addPart("adopted", new StringBody("1",Charset.forName("UTF-8")));
                            }
                            multipartContent.addPart("job", new StringBody(job,Charset.forName("UTF-8")));
                            multipartContent.addPart("comments", new StringBody(comments,Charset.forName("UTF-8")));

                            // An update always sends delFlg "0".
                            multipartContent.addPart("delFlg", new StringBody("0",Charset.forName("UTF-8")));

                            // Throws if personId is missing, and the catch then leaves result
                            // empty.
                            multipartContent.addPart("personId", new StringBody(selectedFamilyTreePerson.get("personId").toString(),
                                    Charset.forName("UTF-8")));
                            // A null parent id is sent as "" rather than omitted, so each parent
                            // part is always present.
                            if(selectedFamilyTreePerson.get("fatherId") == null){
                                multipartContent.addPart("fatherId", new StringBody("",
                                        Charset.forName("UTF-8")));
                            } else{
                                multipartContent.addPart("fatherId", new StringBody(selectedFamilyTreePerson.get("fatherId").toString(),
                                        Charset.forName("UTF-8")));
                            }
                            if(selectedFamilyTreePerson.get("motherId") == null){
                                multipartContent.addPart("motherId", new StringBody("",
                                        Charset.forName("UTF-8")));
                            } else{
                                multipartContent.addPart("motherId", new StringBody(selectedFamilyTreePerson.get("motherId").toString(),
                                        Charset.forName("UTF-8")));
                            }
                            if(selectedFamilyTreePerson.get("realFatherId") == null){
                                multipartContent.addPart("realFatherId", new StringBody("",
                                        Charset.forName("UTF-8")));
                            } else{
                                multipartContent.addPart("realFatherId", new StringBody(selectedFamilyTreePerson.get("realFatherId").toString(),
                                        Charset.forName("UTF-8")));
                            }
                            if(selectedFamilyTreePerson.get("realMotherId") == null){
                                multipartContent.addPart("realMotherId", new StringBody("",
                                        Charset.forName("UTF-8")));
                            } else{
                                multipartContent.addPart("realMotherId", new StringBody(selectedFamilyTreePerson.get("realMotherId").toString(),
                                        Charset.forName("UTF-8")));
                            }

                            multipartContent.addPart("relationship", new StringBody(relationship,Charset.forName("UTF-8")));

                            //another user's tree
                            if(treeNo != 0){
                                multipartContent.addPart("selectedUserId", new StringBody(Integer.toString(selectedUserId), Charset.forName("UTF-8")));
                                multipartContent.addPart("treeNo", new StringBody(Integer.toString(treeNo), Charset.forName("UTF-8")));
                            }
                            multipartContent.addPart("nippon", new StringBody("true", Charset.forName("UTF-8")));

                            post.setEntity(multipartContent.build());

                            HttpResponse httpResponse = client.execute(post);

                            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                            }

                        } catch(Exception e){
                            // The failure is only logged, and result stays "" so the failure
                            // dialog shows.
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void param) {

                        if(result == null || result.length() == 0 || result.equals("{\"result\":\"fail\"}")){
                            String message = "";
                            if(imageChanged1 || imageChanged3){
                                message = "\u753b\u50cf\u306fjpg\u307e\u305f\u306fpng\u5f62\u5f0f\u306e\u307f\u4f7f\u7528\u3067\u304d\u307e\u3059\u3002";
                            }
                            new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                    .title("\u304a\u77e5\u3089\u305b")
                                    .message("\u4fdd\u5b58\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u3044\u305f\u3060\u304d\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002" + message)
                                    .requestCode(100).positive("OK")
                                    .show();
                        } else{
                            imageChanged1 = false;
                            imageChanged3 = false;
                            bitmap1 = null;
                            bitmap3 = null;

                            // Request 118 closes any spotlight and reloads the tree.
                            new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                    .title("\u304a\u77e5\u3089\u305b")
                                    .message("\u4fdd\u5b58\u3057\u307e\u3057\u305f")
                                    .requestCode(118).positive("OK")
                                    .show();

                            dialog.dismiss();
                        }
                        // The progress cancel has its own try so a failure there does not affect
                        // the dialogs above.
                        try{
                            if(progressDialog != null){ progressDialog.cancel(); }
                        } catch(Exception e){

                        }
                    }
                };

                waitThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if(requestCode == 107){
            //export the tree as PDF
            if(result == DialogInterface.BUTTON_POSITIVE){
                // Each checkbox becomes "1" or "0".
                CheckBox birthdayCheckBox = (CheckBox)dialog.findViewById(R.id.birthdayCheckBox);
                CheckBox ageCheckBox = (CheckBox)dialog.findViewById(R.id.ageCheckBox);
                String birthday = "0";
                if(birthdayCheckBox.isChecked()){
                    birthday = "1";
                }
                String age = "0";
                if(ageCheckBox.isChecked()){
                    age = "1";
                }
                // With BUTTON_POSITIVE openFlg is "", while the BUTTON_NEUTRAL branches send "1".
                String openFlg = "";
                getPDF(birthday, age, openFlg);
            } else if(result == DialogInterface.BUTTON_NEUTRAL){
                // From Android 10 the export runs without asking for storage permission.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    CheckBox birthdayCheckBox = (CheckBox)dialog.findViewById(R.id.birthdayCheckBox);
                    CheckBox ageCheckBox = (CheckBox)dialog.findViewById(R.id.ageCheckBox);
                    String birthday = "0";
                    if(birthdayCheckBox.isChecked()){
                        birthday = "1";
                    }
                    String age = "0";
                    if(ageCheckBox.isChecked()){
                        age = "1";
                    }
                    String openFlg = "1";
                    getPDF(birthday, age, openFlg);
                } else{
                    //storage permission is needed before Android 10
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // If a rationale is due, the dialog chains to request 119, which opens the
                        // app settings. Otherwise the system prompt is shown with request code 1.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            new MyDialogFragment.Builder(this)
                                    .title("\u304a\u77e5\u3089\u305b")
                                    .message("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u3092\u8a31\u53ef\u3057\u3066\u304f\u3060\u3055\u3044")
                                    .requestCode(119).positive("OK").negative("\u30ad\u30e3\u30f3\u30bb\u30eb").show();

                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                        // Returns without exporting, which also skips the super call at the end of
                        // this method.
                        return;
                    }
                    CheckBox birthdayCheckBox = (CheckBox)dialog.findViewById(R.id.birthdayCheckBox);
                    CheckBox ageCheckBox = (CheckBox)dialog.findViewById(R.id.ageCheckBox);
                    String birthday = "0";
                    if(birthdayCheckBox.isChecked()){
                        birthday = "1";
                    }
                    String age = "0";
                    if(ageCheckBox.isChecked()){
                        age = "1";
                    }
                    String openFlg = "1";
                    getPDF(birthday, age, openFlg);

                }
            }
        } else if(requestCode == 108){
            //shift all persons so that the smallest x and y become 1
            if(result == DialogInterface.BUTTON_POSITIVE){
                // The minimum search starts at 10000, so coordinates are taken to be below that.
                // With no persons both stay 10000.
                int x = 10000;
                int y = 10000;
                for(Iterator i = familyTreePersons.iterator(); i.hasNext();){
                    Map personMap = (Map)i.next();
                    if(Integer.parseInt(personMap.get("x").toString()) < x){ x = Integer.parseInt(personMap.get("x").toString()); }
                    if(Integer.parseInt(personMap.get("y").toString()) < y){ y = Integer.parseInt(personMap.get("y").toString()); }
                }
                // The offset is one minus each minimum. Minimums x=-2 and y=3 give move(3, -2), so
                // they become 1 and 1.
                move(x * -1 + 1, y * -1 + 1);
                setPersonPosition(false, true);
            }
        } else if(requestCode == 109){
            //open the app's settings screen
            if(result == DialogInterface.BUTTON_POSITIVE){
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData( Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        } else if(requestCode == 110){
            //reload the tree
            familyTreePersonMenCombo = new ArrayList();
            familyTreePersonWomenCombo = new ArrayList();
            familyTreeLink = new ArrayList();
            familyTreePersons = new ArrayList();
            familyTreeSpouse = new ArrayList();
            max_y = 0;
            usedGrid = new HashSet();
            drawnPersonId = new HashSet();
            spouseLineNum = 0;
            childLineNum = 0;
            drawnChildLine = new HashSet();
            drawnChildLineParentPosition = new HashMap();
            drawnChildLineYGridCount = new HashMap();
            getData();
        } else if(requestCode == 111){
            //add an event of the selected person
            if(result == DialogInterface.BUTTON_POSITIVE){
                // The dialog values are read on the calling thread into finals before the task
                // starts.
                final HashMap selectedFamilyTreePerson = (HashMap) param.getSerializable("selectedFamilyTreePerson");

                Spinner tmpS = (Spinner) dialog.findViewById(R.id.eventKindSpinner);
                final int eventKindPosition = tmpS.getSelectedItemPosition();
                EditText tmpE = (EditText) dialog.findViewById(R.id.eventNameText);
                final String eventName = tmpE.getText().toString();
                tmpS = (Spinner) dialog.findViewById(R.id.spouseSpinner);
                final int spousePosition = tmpS.getSelectedItemPosition();
                tmpE = (EditText) dialog.findViewById(R.id.eventYearText);
                final String eventYear = tmpE.getText().toString();
                tmpE = (EditText) dialog.findViewById(R.id.eventMonthText);
                final String eventMonth = tmpE.getText().toString();
                tmpE = (EditText) dialog.findViewById(R.id.eventDayText);
                final String eventDay = tmpE.getText().toString();

                CheckBox privateCheck = (CheckBox)dialog.findViewById(R.id.privateCheckBox);

                tmpE = (EditText) dialog.findViewById(R.id.commentsText);
                final String comments = tmpE.getText().toString();

                AsyncTask<Void, Void, Void> waitThread = new AsyncTask<Void, Void, Void>() {

                    String result = "";
                    @Override
                    protected void onPreExecute() {
                        progressDialog = MyProgressFragment.newInstance("\u30c7\u30fc\u30bf\u4fdd\u5b58\u4e2d\u2026");
                        progressDialog.show(getSupportFragmentManager(), "Tag");
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        try{

                            String spouse = "";
                            String url = getText(R.string.https)
                                    .toString() + getText(R.string.serverUrl).toString() + "/familyTree/insertPersonEvent.htm";
                            DefaultHttpClient client = new DefaultHttpClient();
                            HttpPost post = new HttpPost(url);

                            post.setHeader("ClientName", "myojiAndroid");

                            //restore the session cookies
                            client.setCookieStore(store.cookieStore);

                            MultipartEntityBuilder multipartContent = MultipartEntityBuilder.create();
                            // Spinner positions 0 to 5 map to kinds "01" to "06", and any other
                            // position maps to "99".
                            if(eventKindPosition == 0){
                                multipartContent.addPart("eventKind", new StringBody("01",Charset.forName("UTF-8")));
                            } else if(eventKindPosition == 1){
                                multipartContent.addPart("eventKind", new StringBody("02",Charset.forName("UTF-8")));
                            } else if(eventKindPosition == 2){
                                multipartContent.addPart("eventKind", new StringBody("03",Charset.forName("UTF-8")));
                            } else if(eventKindPosition == 3){
                                multipartContent.addPart("eventKind", new StringBody("04",Charset.forName("UTF-8")));
                            } else if(eventKindPosition == 4){
                                multipartContent.addPart("eventKind", new StringBody("05",Charset.forName("UTF-8")));
                            } else if(eventKindPosition == 5){
                                multipartContent.addPart("eventKind", new StringBody("06",Charset.forName("UTF-8")));
                            } else{
                                multipartContent.addPart("eventKind", new StringBody("99",Charset.forName("UTF-8")));
                            }

                            multipartContent.addPart("eventName", new StringBody(eventName,Charset.forName("UTF-8")));
                            //event kinds 05 and 06 carry the chosen spouse
                            if(eventKindPosition == 4 || eventKindPosition == 5){
                                // Spinner position 0 means no spouse. Position n picks entry n-1
                                // of the combo list.
                                if(spousePosition == 0){
                                    spouse = "";
                                } else{
                                    // Sex "1" takes the candidate from the men list, and any other
                                    // value takes it from the women list.
                                    if(selectedFamilyTreePerson.get("sex").toString().equals("1")){
                                        Iterator spouseMenKeys = ((Map)familyTreePersonMenCombo.get(spousePosition-1)).keySet().iterator();
                                        // The loop keeps the last key of the entry's map. For a
                                        // one-key map that key is the sent spouse value.
                                        while(spouseMenKeys.hasNext()){
                                            spouse = spouseMenKeys.next().toString();
                                        }

                                    } else{
                                        Iterator spouseWomenKeys = ((Map)familyTreePersonWomenCombo.get(spousePosition-1)).keySet().iterator();
                                        while(spouseWomenKeys.hasNext()){
                                            spouse = spouseWomenKeys.next().toString();
                                        }
                                    }
                                }
                            }
                            multipartContent.addPart("spouse", new StringBody(spouse,Charset.forName("UTF-8")));
                            multipartContent.addPart("eventYear", new StringBody(eventYear,Charset.forName("UTF-8")));
                            multipartContent.addPart("eventMonth", new StringBody(eventMonth,Charset.forName("UTF-8")));
                            multipartContent.addPart("eventDay", new StringBody(eventDay,Charset.forName("UTF-8")));
                            multipartContent.addPart("eventEraJpn", new StringBody("",Charset.forName("UTF-8")));
                            multipartContent.addPart("eventYearJpn", new StringBody("",Charset.forName("UTF-8")));

                            // The event image uses the same 240 px scaling as the person image,
                            // under inputFileEvent1.
                            if(imageChanged){
                                Bitmap tmpImage = bitmap;
                                tmpImage = Bitmap.createScaledBitmap(tmpImage, 240, bitmap.getHeight()*240 / bitmap.getWidth(), false);
                                File cameraFile = File.createTempFile("temp", ".jpg", getFilesDir());

                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                tmpImage.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                OutputStream outStream = new FileOutputStream(cameraFile);
                                outStream.write(out.toByteArray(), 0, out.toByteArray().length);
                                outStream.close();

                                FileBody bin = new FileBody(cameraFile);
                                multipartContent.addPart("inputFileEvent1", bin);
                            }
                            if(privateCheck.isChecked()){
                                multipartContent.addPart("private", new StringBody("1",Charset.forName("UTF-8")));
                            }
                            multipartContent.addPart("comments", new StringBody(comments,Charset.forName("UTF-8")));
                            multipartContent.addPart("personId", new StringBody(selectedFamilyTreePerson.get("personId").toString(), Charset.forName("UTF-8")));
                            multipartContent.addPart("sex", new StringBody(selectedFamilyTreePerson.get("sex").toString(), Charset.forName("UTF-8")));
                            //another user's tree
                            if(treeNo != 0){
                                // Unlike the other parts, these are built without an explicit
                                // charset.
                                multipartContent.addPart("selectedUserId", new StringBody(Integer.toString(selectedUserId)));
                                multipartContent.addPart("treeNo", new StringBody(Integer.toString(treeNo)));
                            }

                            post.setEntity(multipartContent.build());

                            HttpResponse httpResponse = client.execute(post);

                            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                            }

                        } catch(Exception e){

                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void param) {

                        if(result == null || result.length() == 0 || result.equals("{\"result\":\"fail\"}")){
                            String message = "";
                            if(imageChanged){
                                message = "\u753b\u50cf\u306fjpg\u307e\u305f\u306fpng\u5f62\u5f0f\u306e\u307f\u4f7f\u7528\u3067\u304d\u307e\u3059\u3002";
                            }
                            new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                    .title("\u304a\u77e5\u3089\u305b")
                                    .message("\u4fdd\u5b58\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u3044\u305f\u3060\u304d\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002" + message)
                                    .requestCode(100).positive("OK")
                                    .show();
                        } else{
                            imageChanged = false;
                            bitmap = null;

                            // Request 113 cancels the event dialog after this success dialog is
                            // acknowledged.
                            new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                    .title("\u304a\u77e5\u3089\u305b")
                                    .message("\u4fdd\u5b58\u3057\u307e\u3057\u305f")
                                    .requestCode(113).positive("OK")
                                    .show();
                        }
                        try{
                            if(progressDialog != null){ progressDialog.cancel(); }
                        } catch(Exception e){

                        }
                    }

                };
                waitThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if(requestCode == 112){
            //update an event of the selected person
            if(result == DialogInterface.BUTTON_POSITIVE){
                final HashMap selectedFamilyTreePerson = (HashMap) param.getSerializable("selectedFamilyTreePerson");
                // branchNo and delFlg come from the Bundle, not from the dialog views.
                final int branchNo = param.getInt("branchNo");
                final String delFlg = param.getString("delFlg");

                Spinner tmpS = (Spinner) dialog.findViewById(R.id.eventKindSpinner);
                final int eventKindPosition = tmpS.getSelectedItemPosition();
                EditText tmpE = (EditText) dialog.findViewById(R.id.eventNameText);
                final String eventName = tmpE.getText().toString();
                tmpS = (Spinner) dialog.findViewById(R.id.spouseSpinner);
                final int spousePosition = tmpS.getSelectedItemPosition();
                tmpE = (EditText) dialog.findViewById(R.id.eventYearText);
                final String eventYear = tmpE.getText().toString();
                tmpE = (EditText) dialog.findViewById(R.id.eventMonthText);
                final String eventMonth = tmpE.getText().toString();
                tmpE = (EditText) dialog.findViewById(R.id.eventDayText);
                final String eventDay = tmpE.getText().toString();

                CheckBox privateCheck = (CheckBox)dialog.findViewById(R.id.privateCheckBox);
                CheckBox deleteCheck = (CheckBox)dialog.findViewById(R.id.deleteCheckBox);

                tmpE = (EditText) dialog.findViewById(R.id.commentsText);
                final String comments = tmpE.getText().toString();

                AsyncTask<Void, Void, Void> waitThread = new AsyncTask<Void, Void, Void>() {

                    String result = "";
                    @Override
                    protected void onPreExecute() {
                        progressDialog = MyProgressFragment.newInstance("\u30c7\u30fc\u30bf\u4fdd\u5b58\u4e2d\u2026");
                        progressDialog.show(getSupportFragmentManager(), "Tag");
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        try{

                            String spouse = "";
                            String url = getText(R.string.https)
                                    .toString() + getText(R.string.serverUrl).toString() + "/familyTree/updatePersonEvent.htm";
                            DefaultHttpClient client = new DefaultHttpClient();
                            HttpPost post = new HttpPost(url);

                            post.setHeader("ClientName", "myojiAndroid");

                            //restore the session cookies
                            client.setCookieStore(store.cookieStore);

                            MultipartEntityBuilder multipartContent = MultipartEntityBuilder.create();
                            if(eventKindPosition == 0){
                                multipartContent.addPart("eventKind", new StringBody("01",Charset.forName("UTF-8")));
                            } else if(eventKindPosition == 1){
                                multipartContent.addPart("eventKind", new StringBody("02",Charset.forName("UTF-8")));
                            } else if(eventKindPosition == 2){
                                multipartContent.addPart("eventKind", new StringBody("03",Charset.forName("UTF-8")));
                            } else if(eventKindPosition == 3){
                                multipartContent.addPart("eventKind", new StringBody("04",Charset.forName("UTF-8")));
                            } else if(eventKindPosition == 4){
                                multipartContent.addPart("eventKind", new StringBody("05",Charset.forName("UTF-8")));
                            } else if(eventKindPosition == 5){
                                multipartContent.addPart("eventKind", new StringBody("06",Charset.forName("UTF-8")));
                            } else{
                                multipartContent.addPart("eventKind", new StringBody("99",Charset.forName("UTF-8")));
                            }

                            multipartContent.addPart("eventName", new StringBody(eventName,Charset.forName("UTF-8")));
                            //event kinds 05 and 06 carry the chosen spouse
                            if(eventKindPosition == 4 || eventKindPosition == 5){
                                if(spousePosition == 0){
                                    spouse = "";
                                } else{
                                    if(selectedFamilyTreePerson.get("sex").toString().equals("1")){
                                        Iterator spouseMenKeys = ((Map)familyTreePersonMenCombo.get(spousePosition-1)).keySet().iterator();
                                        while(spouseMenKeys.hasNext()){
                                            spouse = spouseMenKeys.next().toString();
                                        }

                                    } else{
                                        Iterator spouseWomenKeys = ((Map)familyTreePersonWomenCombo.get(spousePosition-1)).keySet().iterator();
                                        while(spouseWomenKeys.hasNext()){
                                            spouse = spouseWomenKeys.next().toString();
                                        }
                                    }
                                }
                            }
                            multipartContent.addPart("spouse", new StringBody(spouse,Charset.forName("UTF-8")));
                            multipartContent.addPart("eventYear", new StringBody(eventYear,Charset.forName("UTF-8")));
                            multipartContent.addPart("eventMonth", new StringBody(eventMonth,Charset.forName("UTF-8")));
                            multipartContent.addPart("eventDay", new StringBody(eventDay,Charset.forName("UTF-8")));
                            multipartContent.addPart("eventEraJpn", new StringBody("",Charset.forName("UTF-8")));
                            multipartContent.addPart("eventYearJpn", new StringBody("",Charset.forName("UTF-8")));

                            if(imageChanged){
                                Bitmap tmpImage = bitmap;
                                tmpImage = Bitmap.createScaledBitmap(tmpImage, 240, bitmap.getHeight()*240 / bitmap.getWidth(), false);
                                File cameraFile = File.createTempFile("temp", ".jpg", getFilesDir());

                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                tmpImage.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                OutputStream outStream = new FileOutputStream(cameraFile);
                                outStream.write(out.toByteArray(), 0, out.toByteArray().length);
                                outStream.close();
                                FileBody bin = new FileBody(cameraFile);
                                multipartContent.addPart("inputFileUpdateEvent1", bin);
                            }

                            // The event's image is deleted when the checkbox is checked, even if a
                            // new image was also sent.
                            if(deleteCheck.isChecked()){
                                multipartContent.addPart("image1Delete", new StringBody("1",Charset.forName("UTF-8")));
                            }

                            if(privateCheck.isChecked()){
                                multipartContent.addPart("private", new StringBody("1",Charset.forName("UTF-8")));
                            }
                            multipartContent.addPart("comments", new StringBody(comments,Charset.forName("UTF-8")));
                            multipartContent.addPart("personId", new StringBody(selectedFamilyTreePerson.get("personId").toString(), Charset.forName("UTF-8")));
                            multipartContent.addPart("sex", new StringBody(selectedFamilyTreePerson.get("sex").toString(), Charset.forName("UTF-8")));
                            multipartContent.addPart("branchNo", new StringBody(Integer.toString(branchNo), Charset.forName("UTF-8")));
                            multipartContent.addPart("delFlg", new StringBody(delFlg, Charset.forName("UTF-8")));
                            //on deletion the spouse is sent as well
                            if(delFlg.equals("1")){
                                multipartContent.addPart("spouseId", new StringBody(spouse));
                            }

                            //another user's tree
                            if(treeNo != 0){
                                multipartContent.addPart("selectedUserId", new StringBody(Integer.toString(selectedUserId)));
                                multipartContent.addPart("treeNo", new StringBody(Integer.toString(treeNo)));
                            }

                            post.setEntity(multipartContent.build());

                            HttpResponse httpResponse = client.execute(post);

                            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                            }

                        } catch(Exception e){

                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void param) {

                        if(result == null || result.length() == 0 || result.equals("{\"result\":\"fail\"}")){
                            String message = "";
                            if(imageChanged){
                                message = "\u753b\u50cf\u306fjpg\u307e\u305f\u306fpng\u5f62\u5f0f\u306e\u307f\u4f7f\u7528\u3067\u304d\u307e\u3059\u3002";
                            }
                            new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                    .title("\u304a\u77e5\u3089\u305b")
                                    .message("\u4fdd\u5b58\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u3044\u305f\u3060\u304d\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002" + message)
                                    .requestCode(100).positive("OK")
                                    .show();
                        } else{
                            imageChanged = false;
                            bitmap = null;

                            new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                    .title("\u304a\u77e5\u3089\u305b")
                                    .message("\u4fdd\u5b58\u3057\u307e\u3057\u305f")
                                    .requestCode(113).positive("OK")
                                    .show();
                        }
                        try{
                            if(progressDialog != null){ progressDialog.cancel(); }
                        } catch(Exception e){

                        }
                    }

                };
                waitThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if(requestCode == 113){
            try{
                // Any failure while cancelling is ignored.
                if(dialog != null){ dialog.cancel(); }
            } catch(Exception e){

            }
        } else if(requestCode == 114 && result == DialogInterface.BUTTON_POSITIVE){
            //save the parents and spouses of the selected person
            final ArrayList spouseArray = (ArrayList)param.getSerializable("spouseArray");

            AsyncTask<Void, Void, Void> waitThread = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    progressDialog = MyProgressFragment.newInstance("\u30c7\u30fc\u30bf\u4fdd\u5b58\u4e2d\u2026");
                    progressDialog.show(getSupportFragmentManager(), "Tag");
                }
                String result = "";
                @Override
                protected Void doInBackground(Void... params) {
                    try{
                        String urlString;

                        urlString = getText(R.string.https)
                                .toString() + getText(R.string.serverUrl) + "/familyTree/registPersonRelations.htm";
                        DefaultHttpClient client = new DefaultHttpClient();
                        //restore the session cookies
                        client.setCookieStore(store.cookieStore);

                        HttpPost post = new HttpPost(urlString);
                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                        // The parent fields are sent as they stand, with no check for an unset
                        // value.
                        nvps.add(new BasicNameValuePair("father", Integer.toString(fatherId)));
                        nvps.add(new BasicNameValuePair("mother", Integer.toString(motherId)));
                        nvps.add(new BasicNameValuePair("realFather", Integer.toString(realFatherId)));
                        nvps.add(new BasicNameValuePair("realMother", Integer.toString(realMotherId)));
                        nvps.add(new BasicNameValuePair("selectedPersonId", selectedPersonView.personMap.get("personId").toString()));

                        //spouse ids, comma separated
                        String spouseIds = "";
                        // Ids are joined with commas and no trailing comma. For example [12, 34,
                        // 56] becomes "12,34,56".
                        for(int i=0; i<spouseArray.size(); i++){
                            spouseIds += spouseArray.get(i);
                            if(i != spouseArray.size()-1){ spouseIds += ","; }
                        }
                        nvps.add(new BasicNameValuePair("spouse", spouseIds));

                        //another user's tree
                        if(treeNo != 0){
                            nvps.add(new BasicNameValuePair("selectedUserId", Integer.toString(selectedUserId)));
                            nvps.add(new BasicNameValuePair("treeNo", Integer.toString(treeNo)));
                        }
                        try {
                            post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The body is read whatever the HTTP status, so the failure test below
                        // sees only its content.
                        result = EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
                    }catch(Exception e){
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    if(result == null || result.length() == 0 || result.equals("{\"result\":\"fail\"}")){
                        String message = "";
                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                .title("\u304a\u77e5\u3089\u305b")
                                .message("\u4fdd\u5b58\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u3044\u305f\u3060\u304d\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002" + message)
                                .requestCode(100).positive("OK")
                                .show();
                    } else{
                        // Request 110 reloads the tree after this is acknowledged.
                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                .title("\u304a\u77e5\u3089\u305b")
                                .message("\u4fdd\u5b58\u3057\u307e\u3057\u305f\u3002")
                                .requestCode(110).positive("OK")
                                .show();

                        dialog.dismiss();
                    }
                    try{
                        if(progressDialog != null){ progressDialog.cancel(); }
                    } catch(Exception e){

                    }

                }
            };
            waitThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if(requestCode == RC_UNLINK){
            //set the state of the link between two persons to 9
            if(result == DialogInterface.BUTTON_POSITIVE){

                final int fromPersonId = param.getInt("fromPersonId");
                final int toPersonId = param.getInt("toPersonId");

                AsyncTask<Void, Void, Void> waitThread = new AsyncTask<Void, Void, Void>() {
                    String result = "";

                    @Override
                    protected void onPreExecute() {
                        progressDialog = MyProgressFragment.newInstance("\u30c7\u30fc\u30bf\u4fdd\u5b58\u4e2d\u2026");
                        progressDialog.show(getSupportFragmentManager(), "Tag");
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The URL ends in "?", so the encoded query follows directly. For
                            // example fromPersonId=5&toPersonId=8&stateFlg=9.
                            String url = getText(R.string.https)
                                    .toString() + getText(R.string.serverUrl).toString() + "/familyTree/updatePersonLink.htm?";

                            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                            paramsList.add(new BasicNameValuePair("fromPersonId", Integer.toString(fromPersonId)));
                            paramsList.add(new BasicNameValuePair("toPersonId", Integer.toString(toPersonId)));
                            paramsList.add(new BasicNameValuePair("stateFlg", "9"));

                            //another user's tree
                            if(treeNo != 0){
                                paramsList.add(new BasicNameValuePair("selectedUserId", Integer.toString(selectedUserId)));
                                paramsList.add(new BasicNameValuePair("treeNo", Integer.toString(treeNo)));
                            }

                            String paramsString = URLEncodedUtils.format(paramsList, "UTF-8");
                            HttpGet request = new HttpGet(url + paramsString);
                            request.setHeader("ClientName", "myojiAndroid");
                            BasicHttpParams httpParameters = new BasicHttpParams();
                            // 60000 ms applies to both the connect and the read timeout.
                            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
                            HttpConnectionParams.setSoTimeout(httpParameters, 60000);

                            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                            //restore the session cookies
                            client.setCookieStore(store.cookieStore);

                            HttpResponse httpResponse = client.execute(request);

                            //keep the session cookies
                            SerializableCookieStore.cookieStore = client.getCookieStore();
                            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                            } else {
                                // A non-200 status skips reading the body, so result stays "" and
                                // the failure dialog shows.
                                throw new Exception("");
                            }

                        } catch (Exception e) {
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void param) {

                        if(result == null || result.length() == 0 || result.equals("{\"result\":\"fail\"}")){
                            String message = "";
                            new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                    .title("\u304a\u77e5\u3089\u305b")
                                    .message("\u4fdd\u5b58\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u3044\u305f\u3060\u304d\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002" + message)
                                    .requestCode(100).positive("OK")
                                    .show();
                        } else{
                            // Request 117 closes the dialog and reloads the tree after this is
                            // acknowledged.
                            new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                    .title("\u304a\u77e5\u3089\u305b")
                                    .message("\u4fdd\u5b58\u3057\u307e\u3057\u305f\u3002")
                                    .requestCode(117).positive("OK")
                                    .show();

                            dialog.dismiss();
                        }
                        try {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                        } catch (Exception e) {

                        }
                    }
                };
                waitThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else if(requestCode == RC_LINK){
            //set the state of the link between two persons to 1
            if(result == DialogInterface.BUTTON_POSITIVE){

                final int fromPersonId = param.getInt("fromPersonId");
                final int toPersonId = param.getInt("toPersonId");

                AsyncTask<Void, Void, Void> waitThread = new AsyncTask<Void, Void, Void>() {
                    String result = "";

                    @Override
                    protected void onPreExecute() {
                        progressDialog = MyProgressFragment.newInstance("\u30c7\u30fc\u30bf\u4fdd\u5b58\u4e2d\u2026");
                        progressDialog.show(getSupportFragmentManager(), "Tag");
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Same request as 115, except stateFlg is "1".
                            String url = getText(R.string.https)
                                    .toString() + getText(R.string.serverUrl).toString() + "/familyTree/updatePersonLink.htm?";

                            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                            paramsList.add(new BasicNameValuePair("fromPersonId", Integer.toString(fromPersonId)));
                            paramsList.add(new BasicNameValuePair("toPersonId", Integer.toString(toPersonId)));
                            paramsList.add(new BasicNameValuePair("stateFlg", "1"));

                            //another user's tree
                            if(treeNo != 0){
                                paramsList.add(new BasicNameValuePair("selectedUserId", Integer.toString(selectedUserId)));
                                paramsList.add(new BasicNameValuePair("treeNo", Integer.toString(treeNo)));
                            }

                            String paramsString = URLEncodedUtils.format(paramsList, "UTF-8");
                            HttpGet request = new HttpGet(url + paramsString);
                            request.setHeader("ClientName", "myojiAndroid");
                            BasicHttpParams httpParameters = new BasicHttpParams();
                            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
                            HttpConnectionParams.setSoTimeout(httpParameters, 60000);

                            DefaultHttpClient client = new DefaultHttpClient(httpParameters);

                            //restore the session cookies
                            client.setCookieStore(store.cookieStore);

                            HttpResponse httpResponse = client.execute(request);

                            //keep the session cookies
                            SerializableCookieStore.cookieStore = client.getCookieStore();
                            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                            } else {
                                // A non-200 status leaves result as "" and shows the failure
                                // dialog.
                                throw new Exception("");
                            }

                        } catch (Exception e) {
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void param) {

                        if(result == null || result.length() == 0 || result.equals("{\"result\":\"fail\"}")){
                            String message = "";
                            new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                    .title("\u304a\u77e5\u3089\u305b")
                                    .message("\u4fdd\u5b58\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u3044\u305f\u3060\u304d\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002" + message)
                                    .requestCode(100).positive("OK")
                                    .show();
                        } else{
                            new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                    .title("\u304a\u77e5\u3089\u305b")
                                    .message("\u4fdd\u5b58\u3057\u307e\u3057\u305f\u3002")
                                    .requestCode(117).positive("OK")
                                    .show();

                            dialog.dismiss();
                        }
                        try {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                        } catch (Exception e) {

                        }
                    }
                };
                waitThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if(requestCode == 117){
            //close the open dialog and reload the tree
            if(result == DialogInterface.BUTTON_POSITIVE){
                // Only a dialog that is still showing is dismissed.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                // Same reset as request 110, done only on a -1 answer.
                familyTreePersonMenCombo = new ArrayList();
                familyTreePersonWomenCombo = new ArrayList();
                familyTreeLink = new ArrayList();
                familyTreePersons = new ArrayList();
                familyTreeSpouse = new ArrayList();
                max_y = 0;
                usedGrid = new HashSet();
                drawnPersonId = new HashSet();
                spouseLineNum = 0;
                childLineNum = 0;
                drawnChildLine = new HashSet();
                drawnChildLineParentPosition = new HashMap();
                drawnChildLineYGridCount = new HashMap();
                getData();
            }
        } else if(requestCode == 118){
            try{
                // Any failure while closing the spotlight is ignored so the reload below still
                // runs.
                Spotlight.with(this).closeSpotlight();
            } catch(Exception e){

            }
            //reload the tree
            familyTreePersonMenCombo = new ArrayList();
            familyTreePersonWomenCombo = new ArrayList();
            familyTreeLink = new ArrayList();
            familyTreePersons = new ArrayList();
            familyTreeSpouse = new ArrayList();
            max_y = 0;
            usedGrid = new HashSet();
            drawnPersonId = new HashSet();
            spouseLineNum = 0;
            childLineNum = 0;
            drawnChildLine = new HashSet();
            drawnChildLineParentPosition = new HashMap();
            drawnChildLineYGridCount = new HashMap();
            getData();
        } else if(requestCode == 119){
            //open the app's settings screen
            if(result == DialogInterface.BUTTON_POSITIVE){
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData( Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }

        // Runs for every request code except the permission path of 107, which returns early.
        super.onMyDialogSucceeded(requestCode, result, param);
    }

    @Override
    public void onMyDialogCancelled(int requestCode, Bundle params) {
        super.onMyDialogCancelled(requestCode, params);
    }

    /**
     * Shifts the whole tree and records the shift so it can be undone.
     */
    void move(int offsetX, int offsetY){
        move(offsetX, offsetY, false);
    }

    /**
     * isUndo is true when this call replays an undo entry. The entry is then not recorded again,
     * so undoing a move does not push a new move onto the undo list.
     */
    void move(int offsetX, int offsetY, boolean isUndo){

        if(!isUndo) {
            // Stores the opposite offset, so replaying this entry through move(x, y, true) returns
            // every person to where it was.
            Map moveMap = new HashMap();
            moveMap.put("kind", "move");
            moveMap.put("x", (-1) * offsetX);
            moveMap.put("y", (-1) * offsetY);

            undoManager.addUndoList(moveMap);
        }

        // Starts from an empty set and is refilled below from the views' new positions, so cells
        // freed by the shift do not stay marked as used.
        usedGrid = new HashSet();
        for (Object data : familyTreePersons) {
            Map personMap = (Map) data;
            // Coordinates are parsed from toString() because they may be stored as text or as
            // numbers. After this they are always Integers.
            personMap.put("x", Integer.parseInt(personMap.get("x").toString()) + offsetX);
            personMap.put("y", Integer.parseInt(personMap.get("y").toString()) + offsetY);
        }

        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        float scale = getResources().getDisplayMetrics().density;
        // Walks backwards because removeViewAt shifts the later children down. A forward loop
        // would skip the view that follows each removed line.
        for(int i = frameLayout.getChildCount() - 1 ; i >= 0; i--){
            View view = frameLayout.getChildAt(i);
            if(view.getTag() != null && view.getTag().equals("line")){
                frameLayout.removeViewAt(i);
            }else if(view instanceof PersonView){
                PersonView target = (PersonView)view;
                // Reads the coordinates just updated above, because target.personMap is expected
                // to be the same map object held in familyTreePersons.
                int x = Integer.parseInt(target.personMap.get("x").toString());
                int y = Integer.parseInt(target.personMap.get("y").toString());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (gridSize_x * scale), (int) (gridSize_y * scale));
                params.gravity = Gravity.LEFT|Gravity.TOP;
                // Margins are dp converted to pixels. For example, x=2, y=1 at density 2.0 gives a
                // left margin of (2*100+17)*2 = 434 px and a top margin of 1*100*2 = 200 px.
                params.setMargins((int)((x*gridSize+17)*scale), (int)((y*gridSize)*scale), 0, 0);
                target.setLayoutParams(params);
                usedGrid.add(x + "," + y);
            }
        }

        // Every line view was removed above, so the records of drawn lines are reset to match
        // before all lines are drawn again.
        drawnSpouseLineYGridCount = new HashMap();
        drawnSpouseLineId = new HashMap();
        drawnChildLine = new HashSet();
        childLineNum = 0;
        drawnChildLineParentPosition = new HashMap();
        drawnChildLineYGridCount = new HashMap();

        drawSpouseLine();
        drawChildLine(parentChildLinkList);
        if(familyTreeLink != null) {
            // Link lines are drawn only when a link list exists.
            drawLinkLine();
        }
    }

    /**
     * Builds the person dialog. If isNew is false, the fields are filled from personMap. own,
     * relationship and the parent ids are not shown in the dialog; they are handed on to the
     * confirm dialog.
     */
    void showPersonEditDialog(HashMap personMap, String own, boolean isNew, String sex, String relationship, int fatherId, int motherId ){

        dialog = new Dialog(FamilyTreeActivity.this);
        dialog.setContentView(R.layout.person_edit_dialog);
        final Spinner birthCountrySpinner = (Spinner)dialog.findViewById(R.id.birthCountrySpinner);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryStringsList.toArray(new String[0]));
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthCountrySpinner.setAdapter(countryAdapter);

        Spinner birthPrefectureSpinner = (Spinner)dialog.findViewById(R.id.birthPrefectureSpinner);
        ArrayAdapter<String> prefectureAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, prefectureStrings);
        prefectureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthPrefectureSpinner.setAdapter(prefectureAdapter);

        Spinner relationshipSpinner = (Spinner)dialog.findViewById(R.id.relationshipSpinner);
        ArrayAdapter<String> relationshipAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, relationshipStrings);
        relationshipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationshipSpinner.setAdapter(relationshipAdapter);

        final RadioButton sexRadio0 = (RadioButton)dialog.findViewById(R.id.sexRadio0);
        final RadioButton sexRadio1 = (RadioButton)dialog.findViewById(R.id.sexRadio1);
        CheckBox delete1CheckBox = (CheckBox)dialog.findViewById(R.id.delete1CheckBox);
        CheckBox delete3CheckBox = (CheckBox)dialog.findViewById(R.id.delete3CheckBox);

        final Spinner jpnBirthEraSpinner = (Spinner)dialog.findViewById(R.id.jpnBirthEraSpinner);
        ArrayAdapter<String> eraAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, jpnEraStringsList.toArray(new String[0]));
        eraAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jpnBirthEraSpinner.setAdapter(eraAdapter);

        final Spinner jpnDeathEraSpinner = (Spinner)dialog.findViewById(R.id.jpnDeathEraSpinner);
        // Both era spinners share one adapter, so their lists always hold the same eras.
        jpnDeathEraSpinner.setAdapter(eraAdapter);

         ((EditText) dialog.findViewById(R.id.jpnBirthYearText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the Japanese era year loses focus, it is converted with the era currently
                // selected into a Gregorian year, which overwrites the birth year field.
                if (!hasFocus) {
                    EditText text = (EditText)v;
                    if(text.getText().length() != 0 && StringUtil.isNumber(text.getText().toString())) {
                        int jpnIndex = jpnBirthEraSpinner.getSelectedItemPosition();
                        int jpnYear = Integer.parseInt(((EditText) dialog.findViewById(R.id.jpnBirthYearText)).getText().toString());

                        String greYearString = jpnToGre(jpnEraStringsList.get(jpnIndex), jpnYear);
                        ((EditText) dialog.findViewById(R.id.birthYearText)).setText(greYearString);
                    }
                }
            }
        });

        ((EditText) dialog.findViewById(R.id.birthYearText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText text = (EditText)v;
                    if(text.getText().length() != 0) {
                        EditText yearText = (EditText) dialog.findViewById(R.id.birthYearText);
                        EditText monthText = (EditText) dialog.findViewById(R.id.birthMonthText);
                        EditText dayText = (EditText) dialog.findViewById(R.id.birthDayText);
                        int year;
                        // Month and day default to 1 when empty or non-numeric. A year alone is
                        // therefore converted as of January 1 of that year.
                        int month = 1;
                        int day = 1;
                        if(yearText.getText().length() != 0 && StringUtil.isNumber(yearText.getText().toString())){
                            year = Integer.parseInt(yearText.getText().toString());
                        }else{
                            // An empty or non-numeric year leaves the era fields as they are.
                            return;
                        }
                        if(monthText.getText().length() != 0 && StringUtil.isNumber(monthText.getText().toString())){
                            month = Integer.parseInt(monthText.getText().toString());
                        }
                        if(dayText.getText().length() != 0 && StringUtil.isNumber(dayText.getText().toString())){
                            day = Integer.parseInt(dayText.getText().toString());
                        }
                        String jpnDateString = greToJpnEraYear(year, month, day);
                        // The result is read as "era,year". If it has no year part, only the era
                        // spinner changes and the era year field keeps its old text.
                        String[] jpnDateStrings = jpnDateString.split(",");
                        ((Spinner)dialog.findViewById(R.id.jpnBirthEraSpinner)).setSelection(jpnEraStringsList.indexOf(jpnDateStrings[0]));
                        if(jpnDateStrings.length >= 2){
                            ((EditText)dialog.findViewById(R.id.jpnBirthYearText)).setText(jpnDateStrings[1]);
                        }
                    }
                }
            }
        });

        ((EditText) dialog.findViewById(R.id.jpnDeathYearText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the birth-year conversion, for the death date.
                if (!hasFocus) {
                    EditText text = (EditText)v;
                    if(text.getText().length() != 0 && StringUtil.isNumber(text.getText().toString())) {
                        int jpnIndex = jpnDeathEraSpinner.getSelectedItemPosition();
                        int jpnYear = Integer.parseInt(((EditText) dialog.findViewById(R.id.jpnDeathYearText)).getText().toString());

                        String greYearString = jpnToGre(jpnEraStringsList.get(jpnIndex), jpnYear);
                        ((EditText) dialog.findViewById(R.id.deathYearText)).setText(greYearString);
                    }
                }
            }
        });

        ((EditText) dialog.findViewById(R.id.deathYearText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText text = (EditText)v;
                    if(text.getText().length() != 0) {
                        EditText yearText = (EditText) dialog.findViewById(R.id.deathYearText);
                        EditText monthText = (EditText) dialog.findViewById(R.id.deathMonthText);
                        EditText dayText = (EditText) dialog.findViewById(R.id.deathDayText);
                        int year;
                        // Same defaults as the birth date: a missing month or day counts as 1.
                        int month = 1;
                        int day = 1;
                        if(yearText.getText().length() != 0 && StringUtil.isNumber(yearText.getText().toString())){
                            year = Integer.parseInt(yearText.getText().toString());
                        }else{
                            return;
                        }
                        if(monthText.getText().length() != 0 && StringUtil.isNumber(monthText.getText().toString())){
                            month = Integer.parseInt(monthText.getText().toString());
                        }
                        if(dayText.getText().length() != 0 && StringUtil.isNumber(dayText.getText().toString())){
                            day = Integer.parseInt(dayText.getText().toString());
                        }
                        String jpnDateString = greToJpnEraYear(year, month, day);
                        String[] jpnDateStrings = jpnDateString.split(",");
                        ((Spinner)dialog.findViewById(R.id.jpnDeathEraSpinner)).setSelection(jpnEraStringsList.indexOf(jpnDateStrings[0]));
                        if(jpnDateStrings.length >= 2){
                            ((EditText)dialog.findViewById(R.id.jpnDeathYearText)).setText(jpnDateStrings[1]);
                        }
                    }
                }
            }
        });

        dialog.findViewById(R.id.image1Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without storage permission the picker is not opened. The user must tap again
                // once permission has been granted.
                if (ActivityCompat.checkSelfPermission(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale is due, the user is sent to this app's settings page to
                    // grant access there; otherwise the system permission prompt is shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(FamilyTreeActivity.this)
                                .setTitle("お知らせ")
                                .setMessage("ストレージへのアクセスを許可してください")
                                .setNegativeButton("キャンセル", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // アプリ情報表示で許可の設定を促す
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(FamilyTreeActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                    // Stops here so the picker does not start without permission.
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                // Both image picks use request code 1, so selectedImage tells the result handler
                // which image slot the chosen picture belongs to.
                selectedImage = 1;
            }
        });

        dialog.findViewById(R.id.image3Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(FamilyTreeActivity.this)
                        .setTitle("家紋を選択")
                        .setMessage("家紋をどこから選びますか？")
                        .setPositiveButton("カメラロールから", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Same permission gate as the first image button.
                                if (ActivityCompat.checkSelfPermission(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        new AlertDialog.Builder(FamilyTreeActivity.this)
                                                .setTitle("お知らせ")
                                                .setMessage("ストレージへのアクセスを許可してください")
                                                .setNegativeButton("キャンセル", null)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // アプリ情報表示で許可の設定を促す
                                                        Intent intent = new Intent();
                                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                                        startActivity(intent);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        ActivityCompat.requestPermissions(FamilyTreeActivity.this,
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                    }
                                    return;
                                }

                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, 1);
                                // The crest slot is 3, whether the image comes from the gallery
                                // (code 1) or from the crest search screen (code 2).
                                selectedImage = 3;
                            }
                        })
                        .setNeutralButton("家紋検索機能から", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(FamilyTreeActivity.this, FamilyTreeKamonSearchActivity.class);
                                startActivityForResult(intent, 2);
                                selectedImage = 3;
                            }
                        })
                        .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        if(!isNew) {
            ((TextView) dialog.findViewById(R.id.title)).setText("人物編集");
            setData(personMap, dialog);
        }else{
            ((TextView) dialog.findViewById(R.id.title)).setText("人物追加");
            // A new person has nothing to delete yet, so the delete options are hidden.
            delete1CheckBox.setVisibility(View.INVISIBLE);
            delete3CheckBox.setVisibility(View.INVISIBLE);

            // A preset sex of "0" or "1" is checked and locked. Any other value, including null,
            // leaves both choices open.
            if(sex != null && sex.equals("0")){
                sexRadio0.setChecked(true);
                sexRadio0.setEnabled(false);
                sexRadio1.setEnabled(false);
            }else if(sex != null && sex.equals("1")){
                sexRadio1.setChecked(true);
                sexRadio0.setEnabled(false);
                sexRadio1.setEnabled(false);
            }else{
                sexRadio0.setEnabled(true);
                sexRadio1.setEnabled(true);
            }
        }

        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText myojiKanjiText = (EditText)dialog.findViewById(R.id.myojiKanjiText);
                String myojiKanji = myojiKanjiText.getText().toString();
                EditText namaeText = (EditText)dialog.findViewById(R.id.namaeText);
                String namae = namaeText.getText().toString();

                EditText birthYearText = (EditText)dialog.findViewById(R.id.birthYearText);
                String birthYear = birthYearText.getText().toString();
                EditText birthMonthText = (EditText)dialog.findViewById(R.id.birthMonthText);
                String birthMonth = birthMonthText.getText().toString();
                EditText birthDayText = (EditText)dialog.findViewById(R.id.birthDayText);
                String birthDay = birthDayText.getText().toString();
                EditText deathYearText = (EditText)dialog.findViewById(R.id.deathYearText);
                String deathYear = deathYearText.getText().toString();
                EditText deathMonthText = (EditText)dialog.findViewById(R.id.deathMonthText);
                String deathMonth = deathMonthText.getText().toString();
                EditText deathDayText = (EditText)dialog.findViewById(R.id.deathDayText);
                String deathDay = deathDayText.getText().toString();

                CheckBox privateCheckBox = (CheckBox)findViewById(R.id.privateCheckBox);

                // The notice uses request code 100. Saving stops there, before the confirm dialog
                // below.
                if((!StringUtil.isNumber(birthYear) && birthYear.length() != 0)||(!StringUtil.isNumber(birthMonth) && birthMonth.length() != 0)||(!StringUtil.isNumber(birthDay) && birthDay.length() != 0)){
                    new MyDialogFragment.Builder(FamilyTreeActivity.this)
                            .title("お知らせ")
                            .message("日付は半角数字で入力してください")
                            .requestCode(100)
                            .positive("OK")
                            .show();
                    return;
                }
                if((!StringUtil.isNumber(deathYear) && deathYear.length() != 0)||(!StringUtil.isNumber(deathMonth) && deathMonth.length() != 0)||(!StringUtil.isNumber(deathDay) && deathDay.length() != 0)){
                    new MyDialogFragment.Builder(FamilyTreeActivity.this)
                            .title("お知らせ")
                            .message("日付は半角数字で入力してください")
                            .requestCode(100)
                            .positive("OK")
                            .show();
                    return;
                }

                // These params travel with the confirm dialog, and the save is done by whoever
                // handles its request code.
                Bundle params = new Bundle();
                params.putString("own", own);
                params.putString("relation", relationship);
                params.putSerializable("selectedFamilyTreePerson",personMap);
                // An id of 0 means no parent and is sent as an empty string. Any other value is
                // sent as its decimal text.
                if(fatherId == 0) {
                    params.putString("fatherId", "");
                }else{
                    params.putString("fatherId", Integer.toString(fatherId));
                }
                if(motherId == 0) {
                    params.putString("motherId", "");
                }else{
                    params.putString("motherId", Integer.toString(motherId));
                }
                // realFatherId and realMotherId come from the activity's fields, not from this
                // method's arguments.
                if(realFatherId == 0) {
                    params.putString("realFatherId", "");
                }else{
                    params.putString("realFatherId", Integer.toString(realFatherId));
                }
                if(realMotherId == 0) {
                    params.putString("realMotherId", "");
                }else{
                    params.putString("realMotherId", Integer.toString(realMotherId));
                }

                // Request code 105 confirms adding a new person and 106 confirms editing an
                // existing one; the params are the same for both.
                if(isNew){
                    new MyDialogFragment.Builder(FamilyTreeActivity.this)
                            .title("入力内容を確定")
                            .message("この内容で保存します" + "")
                            .requestCode(105)
                            .params(params)
                            .positive("OK")
                            .show();
                }else {
                    new MyDialogFragment.Builder(FamilyTreeActivity.this)
                            .title("入力内容を確定")
                            .message("この内容で保存します" + "")
                            .requestCode(106)
                            .params(params)
                            .positive("OK")
                            .show();
                }
            }
        });

        dialog.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the neutral button saves nothing.
                dialog.dismiss();
            }
        });

        // The window background is made transparent so only the layout's own background shows
        // around the dialog content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    /** 編集画面に既存データを追加 */
    void setData(Map person,Dialog dlg){

        // A progress dialog is shown while the fields are filled and is cancelled at the end.
        progressDialog=MyProgressFragment.newInstance("データ取得中…");
        progressDialog.show(getSupportFragmentManager(),"Tag");
        try {

            EditText myojiKanjiText=(EditText)dlg.findViewById(R.id.myojiKanjiText);
            // The stored value "不明" is shown as an empty field rather than as text.
            if(person.get("myojiKanji").toString().equals("不明")){
                myojiKanjiText.setText("");
            }else{
                myojiKanjiText.setText(person.get("myojiKanji").toString());
            }

            EditText oldMyojiKanjiText=(EditText)dlg.findViewById(R.id.oldMyojiKanjiText);
            oldMyojiKanjiText.setText(person.get("oldMyojiKanji").toString());

            EditText namaeText=(EditText)dlg.findViewById(R.id.namaeText);
            namaeText.setText(person.get("namae").toString());

            RadioGroup sexRadioGroup=(RadioGroup)dlg.findViewById(R.id.sexRadioGroup);
            // Cleared first so the previous person's choice does not remain. Only "0" selects
            // sexRadio0; any other value selects sexRadio1.
            sexRadioGroup.clearCheck();

            final RadioButton sexRadio0=(RadioButton)dlg.findViewById(R.id.sexRadio0);
            RadioButton sexRadio1=(RadioButton)dlg.findViewById(R.id.sexRadio1);
            if(person.get("sex").toString().equals("0")){
                sexRadio0.setChecked(true);
            }else{
                sexRadio1.setChecked(true);
            }

            if(null != person.get("image1") && person.get("image1").toString().length()!=0){

                // Image loading errors are swallowed here so a bad image name cannot stop the
                // remaining fields from being filled.
                try	{


                    String url=getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/";

                    url=url+person.get("image1").toString();
                    ImageView mImageView =(ImageView)dlg.findViewById(R.id.imageView1);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Picasso.get().load(url)
                            .fit().centerCrop()
                            .into(mImageView);
                }
                catch (Exception e) {
                }
            }else{
                ImageView mImageView =(ImageView)dlg.findViewById(R.id.imageView1);
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mImageView.setMaxHeight(30);
                mImageView.setImageResource(R.drawable.noimage);
            }

            if(null != person.get("image3") && person.get("image3").toString().length()!=0){
                try	{
                    String url=getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/";

                    url=url+person.get("image3").toString();
                    ImageView mImageView =(ImageView)dlg.findViewById(R.id.imageView3);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Picasso.get().load(url)
                            .fit().centerCrop()
                            .into(mImageView);
                }
                catch (Exception e) {
                }
            }else{
                ImageView mImageView =(ImageView)dlg.findViewById(R.id.imageView3);
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mImageView.setMaxHeight(30);
                mImageView.setImageResource(R.drawable.noimage);
            }

            // A year of 1 counts as unset and leaves the field blank, as does a month or day of 0.
            // A non-numeric value throws here and skips every field after it.
            if(Integer.parseInt(person.get("birthYear").toString())!=1){
                EditText birthYearText=(EditText)dlg.findViewById(R.id.birthYearText);
                birthYearText.setText(person.get("birthYear").toString());

            }

            if(Integer.parseInt(person.get("birthMonth").toString())!=0){
                EditText birthMonthText=(EditText)dlg.findViewById(R.id.birthMonthText);
                birthMonthText.setText(person.get("birthMonth").toString());
            }

            if(Integer.parseInt(person.get("birthDay").toString())!=0){
                EditText birthDayText=(EditText)dlg.findViewById(R.id.birthDayText);
                birthDayText.setText(person.get("birthDay").toString());
            }

            // 和暦の設定
            if(person.get("birthYear").toString().length()!=0&&StringUtil.isNumber(person.get("birthYear").toString())){
                int birthYear = Integer.parseInt(person.get("birthYear").toString());
                // A blank or non-numeric month or day defaults to 1, so the era lookup still gets
                // a full date from the year alone.
                int birthMonth=1;
                if(person.get("birthMonth").toString().length()!=0
                        &&StringUtil.isNumber(person.get("birthMonth").toString())){
                    birthMonth = Integer.parseInt(person.get("birthMonth").toString());
                }
                int birthDay=1;
                if(person.get("birthDay").toString().length()!=0
                        &&StringUtil.isNumber(person.get("birthDay").toString())){
                    birthDay = Integer.parseInt(person.get("birthDay").toString());
                }
                // The result is split on commas. Element 0 picks the era spinner entry and element
                // 1, when present, is the year within that era.
                String wGengou=greToJpnEraYear(birthYear,birthMonth,birthDay);
                String[] wGengouStr=wGengou.split(",");
                Spinner jpnBirthEraSpinner=(Spinner)dlg.findViewById(R.id.jpnBirthEraSpinner);
                // Spinner positions are assumed to follow the order of jpnEraStringsList.
                jpnBirthEraSpinner.setSelection(jpnEraStringsList.indexOf(wGengouStr[0]));
                if(wGengouStr.length>=2){
                    EditText jpnBirthYearText=(EditText)dlg.findViewById(R.id.jpnBirthYearText);
                    jpnBirthYearText.setText(wGengouStr[1]);
                }
            }

            EditText deathYearText=(EditText)dlg.findViewById(R.id.deathYearText);
            deathYearText.setText(person.get("deathYear").toString());
            EditText deathMonthText=(EditText)dlg.findViewById(R.id.deathMonthText);
            deathMonthText.setText(person.get("deathMonth").toString());
            EditText deathDayText=(EditText)dlg.findViewById(R.id.deathDayText);
            deathDayText.setText(person.get("deathDay").toString());

            // 和暦の設定
            if(person.get("deathYear").toString().length()!=0&&StringUtil.isNumber(person.get("deathYear").toString())){
                // This reads back the text just set from deathYear, so it parses the same value as
                // the check above.
                int deathYear = Integer.parseInt(deathYearText.getText().toString());
                int deathMonth=1;
                if(person.get("deathMonth").toString().length()!=0
                        &&StringUtil.isNumber(person.get("deathMonth").toString())){
                    deathMonth = Integer.parseInt(person.get("deathMonth").toString());
                }
                int deathDay=1;
                if(person.get("deathDay").toString().length()!=0
                        &&StringUtil.isNumber(person.get("deathDay").toString())){
                    deathDay = Integer.parseInt(person.get("deathDay").toString());
                }
                String wGengou=greToJpnEraYear(deathYear,deathMonth,deathDay);
                String[] wGengouStr=wGengou.split(",");
                Spinner jpnDeathEraSpinner=(Spinner)dlg.findViewById(R.id.jpnDeathEraSpinner);
                jpnDeathEraSpinner.setSelection(jpnEraStringsList.indexOf(wGengouStr[0]));
                if(wGengouStr.length>=2){
                    EditText jpnDeathYearText=(EditText)dlg.findViewById(R.id.jpnDeathYearText);
                    jpnDeathYearText.setText( wGengouStr[1]);
                }
            }

            // 出生
            EditText birthAddressText=(EditText)dlg.findViewById(R.id.birthAddressText);
            birthAddressText.setText(person.get("birthAddress").toString());

            CheckBox privateCheckBox=(CheckBox)dlg.findViewById(R.id.privateCheckBox);
            // Only "1" checks the box. Nothing here unchecks it.
            if(person.get("privateFlg").toString().equals("1")){
                privateCheckBox.setChecked(true);
            }
            CheckBox adoptedCheckBox=(CheckBox)dlg.findViewById(R.id.adoptedCheckBox);
            if(person.get("adoptedFlg").toString().equals("1")){
                adoptedCheckBox.setChecked(true);
            }

            EditText jobText=(EditText)dlg.findViewById(R.id.jobText);
            // Only job is null-checked. A missing value for any other key throws on toString() and
            // ends the fill early.
            if(null!= person.get("job")) {
                jobText.setText(person.get("job").toString());
            }

            EditText commentsText=(EditText)dlg.findViewById(R.id.commentsText);
            commentsText.setText(person.get("comments").toString());

            Spinner birthCountrySpinner=(Spinner)dlg.findViewById(R.id.birthCountrySpinner);

            // The first entry whose "value" equals birthCountry is selected. With no match, the
            // spinner keeps its current position.
            for(int intCount=0;intCount<countryList.size();intCount++){
                if( countryList.get(intCount).get("value").equals(person.get("birthCountry").toString())){
                    birthCountrySpinner.setSelection(intCount);
                    break;
                }
            }

            Spinner birthPrefectureSpinner=(Spinner)dlg.findViewById(R.id.birthPrefectureSpinner);
            // The stored prefecture number is used directly as the spinner position.
            birthPrefectureSpinner.setSelection(Integer.parseInt(
                    person.get("birthPrefecture").toString()));


            Spinner relationshipSpinner=(Spinner)dlg.findViewById(R.id.relationshipSpinner);
            String personRelationship = person.get("relationship").toString();
            if(personRelationship.length()!=0) {
                // Index 0 is skipped so that position 0 can mean "no listed match", which the
                // check below relies on.
                for (int intRow = 1; intRow < relationshipStrings.length; intRow++) {
                    if (personRelationship.equals(relationshipStrings[intRow])) {
                        relationshipSpinner.setSelection(intRow);
                        break;
                    }
                }
                // 一覧に無い続柄は自由入力欄に表示
                if(relationshipSpinner.getSelectedItemPosition()==0){
                    EditText relationshipText=(EditText)dlg.findViewById(R.id.relationshipText);
                    relationshipText.setText(personRelationship);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs outside the try, so the progress dialog is dismissed even when filling the
        // form fails partway.
        if(progressDialog!=null) {
            progressDialog.cancel();
        }
    }

    //個人イベント編集ダイアログ
    void showPersonEventEditDialog(HashMap selectedFamilyTreePerson, boolean newData, Map eventMap, int branchNo, int maxNo) {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.event_edit_dialog);

        //イベント種別Combo
        Spinner eventKindSpinner = dialog.findViewById(R.id.eventKindSpinner);
        ArrayAdapter<String> eventKindAdapter;
        eventKindAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, eventStrings);
        eventKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventKindSpinner.setAdapter(eventKindAdapter);

        //配偶者Combo
        Spinner spouseSpinner = dialog.findViewById(R.id.spouseSpinner);

        // Sex "0" offers the women combo as spouses; any other value offers the men combo. A null
        // sex value throws here.
        if (selectedFamilyTreePerson.get("sex").equals("0")) {
            ArrayList eventSpouseArray = new ArrayList();
            // The blank first entry means "no spouse" at position 0, so combo index j shows at
            // spinner position j + 1. That holds only while each combo map has exactly one entry.
            eventSpouseArray.add(" ");
            for (int i = 0; i < familyTreePersonWomenCombo.size(); i++) {
                for (Object women : ((Map) familyTreePersonWomenCombo.get(i)).values()) {
                    eventSpouseArray.add(women.toString());
                }
            }
            ArrayAdapter<String> spouseAdapter;
            spouseAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, (String[]) eventSpouseArray.toArray(new String[0]));
            spouseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spouseSpinner.setAdapter(spouseAdapter);
        } else {
            ArrayList eventSpouseArray = new ArrayList();
            eventSpouseArray.add(" ");
            for (int i = 0; i < familyTreePersonMenCombo.size(); i++) {
                for (Object men : ((Map) familyTreePersonMenCombo.get(i)).values()) {
                    eventSpouseArray.add(men.toString());
                }
            }
            ArrayAdapter<String> spouseAdapter;
            spouseAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, (String[]) eventSpouseArray.toArray(new String[0]));
            spouseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spouseSpinner.setAdapter(spouseAdapter);
        }

        //和暦元号コンボの作成
        Spinner jpnEventEraSpinner = dialog.findViewById(R.id.jpnEventEraSpinner);
        ArrayAdapter<String> jpnEraAdapter;
        jpnEraAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, jpnEraStringsList.toArray(new String[0]));
        jpnEraAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jpnEventEraSpinner.setAdapter(jpnEraAdapter);

        //和暦年EditTextにfocusOut時に西暦を自動セットする
        EditText jpnYearText = dialog.findViewById(R.id.jpnEventYearText);
        jpnYearText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (((EditText) v).getText().length() != 0 && StringUtil.isNumber(((EditText) v).getText().toString())) {
                        int jpnEraIndex = jpnEventEraSpinner.getSelectedItemPosition();
                        // The year is read through the dialog field, not through v.
                        int jpnYear = Integer.parseInt(((EditText) dialog.findViewById(R.id.jpnEventYearText)).getText().toString());
                        String greYearString = jpnToGre(jpnEraStringsList.get(jpnEraIndex), jpnYear);
                        ((EditText) dialog.findViewById(R.id.eventYearText)).setText(greYearString);
                    }
                }
            }
        });

        //西暦年EditTextにfocusOut時に和暦をセットする
        EditText greYearText = dialog.findViewById(R.id.eventYearText);
        greYearText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (((EditText) v).getText().length() != 0) {
                        EditText grePYearText = dialog.findViewById(R.id.eventYearText);
                        EditText pmonth = dialog.findViewById(R.id.eventMonthText);
                        EditText pday = dialog.findViewById(R.id.eventDayText);
                        int nenInt;
                        int getuInt;
                        int hiInt;
                        if (grePYearText.getText().length() != 0 && StringUtil.isNumber(grePYearText.getText().toString())) {
                            nenInt = Integer.parseInt(grePYearText.getText().toString());
                            // A blank or non-numeric month or day becomes 1, so the era can still
                            // be resolved from the year alone. For example, 1990 with empty month
                            // and day is converted as 1990-01-01.
                            getuInt = (pmonth.getText().length() != 0 && StringUtil.isNumber(pmonth.getText().toString())) ? Integer.parseInt(pmonth.getText().toString()) : 1;
                            hiInt = (pday.getText().length() != 0 && StringUtil.isNumber(pday.getText().toString())) ? Integer.parseInt(pday.getText().toString()) : 1;
                            String jpnDate = greToJpnEraYear(nenInt, getuInt, hiInt);
                            // The result is an era name, optionally followed by a comma and a
                            // year. With no year part, the Japanese year field is left unchanged.
                            String spl[] = jpnDate.split(",");
                            Spinner jpnEraSpinner = dialog.findViewById(R.id.jpnEventEraSpinner);
                            jpnEraSpinner.setSelection(jpnEraStringsList.indexOf(spl[0]));
                            if (spl.length >= 2) {
                                EditText jpnYearText = dialog.findViewById(R.id.jpnEventYearText);
                                jpnYearText.setText(spl[1]);
                            }
                        }
                    }
                }
            }
        });

        //画像選択ボタン
        Button image1Button;
        image1Button = dialog.findViewById(R.id.image1Button);
        image1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission, this tap only explains or requests it and returns
                // without opening the picker. The user has to tap again after granting.
                if (ActivityCompat.checkSelfPermission(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(FamilyTreeActivity.this)
                                .setTitle("お知らせ")
                                .setMessage("ストレージへのアクセスを許可してください")
                                .setNegativeButton("キャンセル", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The "package:" URI opens the settings page for this app.
                                        Uri uri = Uri.parse("package:" + getPackageName());
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    } else {
                        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(FamilyTreeActivity.this, permission, 1);
                    }
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 1 is also the code used for the permission request above.
                startActivityForResult(intent, 1);
                // The picked image is delivered later to the activity result. This value tells
                // that handler which image slot the result belongs to.
                selectedImage = 4;
            }
        });

        TextView titleTextView = dialog.findViewById(R.id.title);
        if (newData) {
            titleTextView.setText("イベント追加");
        } else {
            titleTextView.setText("イベント編集");

            //スピナーの表示内容をセットする
            if (eventMap.get("eventKind").toString().equals("01")) {//入学イベント
                eventKindSpinner.setSelection(0);

            } else if (eventMap.get("eventKind").toString().equals("02")) {//卒業イベント
                eventKindSpinner.setSelection(1);

            } else if (eventMap.get("eventKind").toString().equals("03")) {//就職イベント
                eventKindSpinner.setSelection(2);

            } else if (eventMap.get("eventKind").toString().equals("04")) {//退職イベント
                eventKindSpinner.setSelection(3);

            } else if (eventMap.get("eventKind").toString().equals("05")) {//結婚イベント
                eventKindSpinner.setSelection(4);

            } else if (eventMap.get("eventKind").toString().equals("06")) {//離婚イベント
                eventKindSpinner.setSelection(5);

            } else if (eventMap.get("eventKind").toString().equals("99")) {//その他イベント
                eventKindSpinner.setSelection(6);
            }
            EditText eventNameText = dialog.findViewById(R.id.eventNameText);
            eventNameText.setText(eventMap.get("eventName").toString());

            // A spouse is optional; a null or empty id leaves the blank entry selected.
            if ((eventMap.get("spouseId") != null) && (eventMap.get("spouseId").toString().length() != 0)) {
                //スピナーの表示内容をセットする
                if (selectedFamilyTreePerson.get("sex").equals("0")) {
                    for (int j = 0; j < familyTreePersonWomenCombo.size(); j++) {
                        if (((Map) familyTreePersonWomenCombo.get(j)).keySet().contains(eventMap.get("spouseId").toString())) {
                            // There is no break, so if several combo maps contain the spouse id,
                            // the last match decides the selection.
                            spouseSpinner.setSelection(j + 1);//要素１以降にセットされているはず
                        }
                    }
                } else {
                    for (int j = 0; j < familyTreePersonMenCombo.size(); j++) {
                        if (((Map) familyTreePersonMenCombo.get(j)).keySet().contains(eventMap.get("spouseId").toString())) {
                            spouseSpinner.setSelection(j + 1);//要素１以降にセットされているはず
                        }
                    }
                }
            }
            EditText eventYearText = dialog.findViewById(R.id.eventYearText);
            eventYearText.setText(eventMap.get("eventYear").toString());
            EditText eventMonthText = dialog.findViewById(R.id.eventMonthText);
            eventMonthText.setText(eventMap.get("eventMonth").toString());
            EditText eventDayText = dialog.findViewById(R.id.eventDayText);
            eventDayText.setText(eventMap.get("eventDay").toString());

            //年が空白でない
            if ((eventMap.get("eventYear").toString().length() != 0) && StringUtil.isNumber(eventMap.get("eventYear").toString())) {
                int eventYearInt = Integer.parseInt(eventMap.get("eventYear").toString());
                int eventMonthInt = (eventMap.get("eventMonth").toString().length() != 0 && StringUtil.isNumber(eventMap.get("eventMonth").toString())) ? Integer.parseInt(eventMap.get("eventMonth").toString()) : 1;
                int eventDayInt = (eventMap.get("eventDay").toString().length() != 0 && StringUtil.isNumber(eventMap.get("eventDay").toString())) ? Integer.parseInt(eventMap.get("eventDay").toString()) : 1;
                String jpnDateString = greToJpnEraYear(eventYearInt, eventMonthInt, eventDayInt);
                String spl[] = jpnDateString.split(",");
                jpnEventEraSpinner.setSelection(jpnEraStringsList.indexOf(spl[0]));
                if (spl.length >= 2) {
                    jpnYearText.setText(spl[1]);
                }
            }

            if ((eventMap.get("image1") != null) && (eventMap.get("image1").toString().length() != 0)) {
                try {
                    // Only a synchronous failure while building the URL or starting the load lands
                    // in this catch, so the dialog still opens. Picasso reports download errors
                    // later, not here.
                    String imageUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/";
                    ImageView image1View = dialog.findViewById(R.id.event1ImageView);
                    image1View.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Picasso.get().load(imageUrl + eventMap.get("image1").toString()).fit().centerCrop().into(image1View);
                } catch (Exception e) {
                }
            } else {
                ImageView image1View = dialog.findViewById(R.id.event1ImageView);
                image1View.setMaxHeight(30);
                image1View.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image1View.setImageResource(R.drawable.noimage);
            }
            EditText commentsText = dialog.findViewById(R.id.commentsText);
            commentsText.setText(eventMap.get("comments").toString());
            CheckBox privateCheckBox = dialog.findViewById(R.id.privateCheckBox);
            // Only "1" ticks the box; any other value keeps the layout default.
            if (eventMap.get("privateFlg").toString().equals("1")) {
                privateCheckBox.setChecked(true);
            }
        }
        //positive_button
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spinner eventKindUpSpinner = dialog.findViewById(R.id.eventKindSpinner);
                // Spinner.INVALID_POSITION (-1) means nothing is selected.
                int eventKindItemNo = eventKindUpSpinner.getSelectedItemPosition();//イベント種別(0-6の連番)
                EditText pyear = dialog.findViewById(R.id.eventYearText);
                EditText pmonth = dialog.findViewById(R.id.eventMonthText);
                EditText pday = dialog.findViewById(R.id.eventDayText);
                String nenString = (pyear.getText().toString());
                String getuString = (pmonth.getText().toString());
                String hiString = (pday.getText().toString());
                if (eventKindItemNo == -1) {
                    new MyDialogFragment.Builder(FamilyTreeActivity.this)
                            .title("お知らせ")
                            .message("イベントの種類は必須です")
                            .requestCode(100)
                            .positive("OK")
                            .show();
                } else if (nenString.length() == 0 || getuString.length() == 0 || hiString.length() == 0) {
                    new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ") // タイトル
                            .message("日付は必須です") // メッセージ
                            .requestCode(100) // ダイアログを識別するID
                            .positive("OK") //一番目のボタンをOKに
                            .show();
                } else if (!(StringUtil.isNumber(nenString)) || !(StringUtil.isNumber(getuString)) || !(StringUtil.isNumber(hiString))) {
                    new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("日付は半角数字で入力してください") // メッセージ
                            .requestCode(100) // ダイアログを識別するID
                            .positive("OK") //一番目のボタンをOKに
                            .show();
                } else {
                    // Field values are not copied into the bundle. They stay only in the dialog
                    // views, and this handler never dismisses the dialog. Request code 111 marks a
                    // new event and 112 an edit of an existing one.
                    Bundle bundle = new Bundle();
                    bundle.putInt("branchNo", branchNo);
                    bundle.putString("delFlg", "0");
                    bundle.putSerializable("selectedFamilyTreePerson", selectedFamilyTreePerson);
                    if (newData) {
                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                .title("入力内容を確定")
                                .message("この内容で保存します")
                                .requestCode(111)
                                .params(bundle)
                                .positive("OK")
                                .negative("キャンセル")
                                .show();

                    } else {
                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                .title("入力内容を確定")
                                .message("この内容で保存します")
                                .requestCode(112)
                                .params(bundle)
                                .positive("OK")
                                .negative("キャンセル")
                                .show();
                    }
                }
            }
        });
        //neutral_button
        dialog.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without saving anything.
                dialog.dismiss();
            }
        });

        // This replaces the default window background so only the layout's own drawing shows
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();//ダイアログ表示
    }
	/**
	 * Returns the era name followed by the year number within that era, with no suffix. For
	 * example, 1700 gives "元禄13" because 1700 - 1687 = 13. The first year of an era is written as
	 * 1, so 1868 gives "明治1". Years of 70 or below match no branch and give an empty string. The
	 * result is never null, so callers that need to detect "no era" must test for emptiness. Month
	 * and day affect the result only from 1868 onward. Before that, any month and day in the same
	 * year give the same label.
	 */
	String greToJpn(int year, int month, int day){
		// Stays empty if no branch below matches. This is the return value for years at or below
		// 70.
		String dateJpn = "";
		// Packs the date as yyyymmdd so one integer comparison orders whole dates. For example,
		// 1912, 7, 30 becomes 19120730. This only works while month and day are two digits each.
		// The values are not range-checked, so an out-of-range month or day just shifts the packed
		// number and can move a date across an era boundary. The product fits in an int only for
		// years below about 214748.
		int date = year*10000+month*100+day;

		if (year>70 && year<=130 ){dateJpn = "景行" + (year-70);
		} else if (year>130 && year<=191 ){dateJpn = "成務" + (year-130);
		} else if (year>191 && year<=200 ){dateJpn = "仲哀" + (year-191);
		} else if (year>200 && year<=269 ){dateJpn = "神功" + (year-200);
		} else if (year>269 && year<=312 ){dateJpn = "応神" + (year-269);
		} else if (year>312 && year<=399 ){dateJpn = "仁徳" + (year-312);
		} else if (year>399 && year<=405 ){dateJpn = "履中" + (year-399);
		} else if (year>405 && year<=411 ){dateJpn = "反正" + (year-405);
		} else if (year>411 && year<=453 ){dateJpn = "允恭" + (year-411);
		} else if (year>453 && year<=456 ){dateJpn = "安康" + (year-453);
		} else if (year>456 && year<=479 ){dateJpn = "雄略" + (year-456);
		} else if (year>479 && year<=484 ){dateJpn = "清寧" + (year-479);
		} else if (year>484 && year<=487 ){dateJpn = "顕宗" + (year-484);
		} else if (year>487 && year<=498 ){dateJpn = "仁賢" + (year-487);
		} else if (year>498 && year<=506 ){dateJpn = "武烈" + (year-498);
		} else if (year>506 && year<=533 ){dateJpn = "継体" + (year-506);
		} else if (year>533 && year<=535 ){dateJpn = "安閑" + (year-533);
		} else if (year>535 && year<=539 ){dateJpn = "宣化" + (year-535);
		} else if (year>539 && year<=571 ){dateJpn = "欽明" + (year-539);
		} else if (year>571 && year<=585 ){dateJpn = "敏達" + (year-571);
		} else if (year>585 && year<=587 ){dateJpn = "用明" + (year-585);
		} else if (year>587 && year<=592 ){dateJpn = "崇峻" + (year-587);
		} else if (year>592 && year<=628 ){dateJpn = "推古" + (year-592);
		} else if (year>628 && year<=641 ){dateJpn = "舒明" + (year-628);
		} else if (year>641 && year<=644 ){dateJpn = "皇極" + (year-641);
		} else if (year>644 && year<=649 ){dateJpn = "大化" + (year-644);
		} else if (year>649 && year<=654 ){dateJpn = "白雉" + (year-649);
		} else if (year>654 && year<=661 ){dateJpn = "斉明" + (year-654);
		} else if (year>661 && year<=671 ){dateJpn = "天智" + (year-661);
		} else if (year>671 && year<=685 ){dateJpn = "天武" + (year-671);
		} else if (year>685 && year<=686 ){dateJpn = "朱鳥" + (year-685);
		} else if (year>686 && year<=696 ){dateJpn = "持統" + (year-686);
		} else if (year>696 && year<=700 ){dateJpn = "文武" + (year-696);
		} else if (year>700 && year<=703 ){dateJpn = "大宝" + (year-700);
		} else if (year>703 && year<=707 ){dateJpn = "慶雲" + (year-703);
		} else if (year>707 && year<=714 ){dateJpn = "和銅" + (year-707);
		} else if (year>714 && year<=716 ){dateJpn = "霊亀" + (year-714);
		} else if (year>716 && year<=723 ){dateJpn = "養老" + (year-716);
		} else if (year>723 && year<=728 ){dateJpn = "神亀" + (year-723);
		} else if (year>728 && year<=748 ){dateJpn = "天平" + (year-728);
		} else if (year>748 && year<=756 ){dateJpn = "天平勝宝" + (year-748);
		} else if (year>756 && year<=764 ){dateJpn = "天平宝字" + (year-756);
		} else if (year>764 && year<=766 ){dateJpn = "天平神護" + (year-764);
		} else if (year>766 && year<=769 ){dateJpn = "神護景雲" + (year-766);
		} else if (year>769 && year<=780 ){dateJpn = "宝亀" + (year-769);
		} else if (year>780 && year<=781 ){dateJpn = "天応" + (year-780);
		} else if (year>781 && year<=805 ){dateJpn = "延暦" + (year-781);
		} else if (year>805 && year<=809 ){dateJpn = "大同" + (year-805);
		} else if (year>809 && year<=823 ){dateJpn = "弘仁" + (year-809);
		} else if (year>823 && year<=833 ){dateJpn = "天長" + (year-823);
		} else if (year>833 && year<=847 ){dateJpn = "承和" + (year-833);
		} else if (year>847 && year<=850 ){dateJpn = "嘉祥" + (year-847);
		} else if (year>850 && year<=853 ){dateJpn = "仁寿" + (year-850);
		} else if (year>853 && year<=856 ){dateJpn = "斉衡" + (year-853);
		} else if (year>856 && year<=858 ){dateJpn = "天安" + (year-856);
		} else if (year>858 && year<=876 ){dateJpn = "貞観" + (year-858);
		} else if (year>876 && year<=884 ){dateJpn = "元慶" + (year-876);
		} else if (year>884 && year<=888 ){dateJpn = "仁和" + (year-884);
		} else if (year>888 && year<=897 ){dateJpn = "寛平" + (year-888);
		} else if (year>897 && year<=900 ){dateJpn = "昌泰" + (year-897);
		} else if (year>900 && year<=922 ){dateJpn = "延喜" + (year-900);
		} else if (year>922 && year<=930 ){dateJpn = "延長" + (year-922);
		} else if (year>930 && year<=937 ){dateJpn = "承平" + (year-930);
		} else if (year>937 && year<=946 ){dateJpn = "天慶" + (year-937);
		} else if (year>946 && year<=956 ){dateJpn = "天暦" + (year-946);
		} else if (year>956 && year<=960 ){dateJpn = "天徳" + (year-956);
		} else if (year>960 && year<=963 ){dateJpn = "応和" + (year-960);
		} else if (year>963 && year<=967 ){dateJpn = "康保" + (year-963);
		} else if (year>967 && year<=969 ){dateJpn = "安和" + (year-967);
		} else if (year>969 && year<=972 ){dateJpn = "天禄" + (year-969);
		} else if (year>972 && year<=975 ){dateJpn = "天延" + (year-972);
		} else if (year>975 && year<=977 ){dateJpn = "貞元" + (year-975);
		} else if (year>977 && year<=982 ){dateJpn = "天元" + (year-977);
		} else if (year>982 && year<=984 ){dateJpn = "永観" + (year-982);
		} else if (year>984 && year<=986 ){dateJpn = "寛和" + (year-984);
		} else if (year>986 && year<=988 ){dateJpn = "永延" + (year-986);
		} else if (year>988 && year<=989 ){dateJpn = "永祚" + (year-988);
		} else if (year>989 && year<=994 ){dateJpn = "正暦" + (year-989);
		} else if (year>994 && year<=998 ){dateJpn = "長徳" + (year-994);
		} else if (year>998 && year<=1003){dateJpn = "長保" + (year-998);
		} else if (year>1003&& year<=1011){dateJpn = "寛弘" + (year-1003);
		} else if (year>1011&& year<=1016){dateJpn = "長和" + (year-1011);
		} else if (year>1016&& year<=1020){dateJpn = "寛仁" + (year-1016);
		} else if (year>1020&& year<=1023){dateJpn = "治安" + (year-1020);
		} else if (year>1023&& year<=1027){dateJpn = "万寿" + (year-1023);
		} else if (year>1027&& year<=1036){dateJpn = "長元" + (year-1027);
		} else if (year>1036&& year<=1039){dateJpn = "長暦" + (year-1036);
		} else if (year>1039&& year<=1043){dateJpn = "長久" + (year-1039);
		} else if (year>1043&& year<=1045){dateJpn = "寛徳" + (year-1043);
		} else if (year>1045&& year<=1052){dateJpn = "永承" + (year-1045);
		} else if (year>1052&& year<=1057){dateJpn = "天喜" + (year-1052);
		} else if (year>1057&& year<=1064){dateJpn = "康平" + (year-1057);
		} else if (year>1064&& year<=1068){dateJpn = "治暦" + (year-1064);
		} else if (year>1068&& year<=1073){dateJpn = "延久" + (year-1068);
		} else if (year>1073&& year<=1076){dateJpn = "承保" + (year-1073);
		} else if (year>1076&& year<=1080){dateJpn = "承暦" + (year-1076);
		} else if (year>1080&& year<=1083){dateJpn = "永保" + (year-1080);
		} else if (year>1083&& year<=1086){dateJpn = "応徳" + (year-1083);
		} else if (year>1086&& year<=1093){dateJpn = "寛治" + (year-1086);
		} else if (year>1093&& year<=1095){dateJpn = "嘉保" + (year-1093);
		} else if (year>1095&& year<=1096){dateJpn = "永長" + (year-1095);
		} else if (year>1096&& year<=1098){dateJpn = "承徳" + (year-1096);
		} else if (year>1098&& year<=1103){dateJpn = "康和" + (year-1098);
		} else if (year>1103&& year<=1105){dateJpn = "長治" + (year-1103);
		} else if (year>1105&& year<=1107){dateJpn = "嘉承" + (year-1105);
		} else if (year>1107&& year<=1109){dateJpn = "天仁" + (year-1107);
		} else if (year>1109&& year<=1112){dateJpn = "天永" + (year-1109);
		} else if (year>1112&& year<=1117){dateJpn = "永久" + (year-1112);
		} else if (year>1117&& year<=1119){dateJpn = "元永" + (year-1117);
		} else if (year>1119&& year<=1123){dateJpn = "保安" + (year-1119);
		} else if (year>1123&& year<=1125){dateJpn = "天治" + (year-1123);
		} else if (year>1125&& year<=1130){dateJpn = "大治" + (year-1125);
		} else if (year>1130&& year<=1131){dateJpn = "天承" + (year-1130);
		} else if (year>1131&& year<=1134){dateJpn = "長承" + (year-1131);
		} else if (year>1134&& year<=1140){dateJpn = "保延" + (year-1134);
		} else if (year>1140&& year<=1141){dateJpn = "永治" + (year-1140);
		} else if (year>1141&& year<=1143){dateJpn = "康治" + (year-1141);
		} else if (year>1143&& year<=1144){dateJpn = "天養" + (year-1143);
		} else if (year>1144&& year<=1150){dateJpn = "久安" + (year-1144);
		} else if (year>1150&& year<=1153){dateJpn = "仁平" + (year-1150);
		} else if (year>1153&& year<=1155){dateJpn = "久寿" + (year-1153);
		} else if (year>1155&& year<=1158){dateJpn = "保元" + (year-1155);
		} else if (year>1158&& year<=1159){dateJpn = "平治" + (year-1158);
		} else if (year>1159&& year<=1160){dateJpn = "永暦" + (year-1159);
		} else if (year>1160&& year<=1162){dateJpn = "応保" + (year-1160);
		} else if (year>1162&& year<=1164){dateJpn = "長寛" + (year-1162);
		} else if (year>1164&& year<=1165){dateJpn = "永万" + (year-1164);
		} else if (year>1165&& year<=1168){dateJpn = "仁安" + (year-1165);
		} else if (year>1168&& year<=1170){dateJpn = "嘉応" + (year-1168);
		} else if (year>1170&& year<=1174){dateJpn = "承安" + (year-1170);
		} else if (year>1174&& year<=1176){dateJpn = "安元" + (year-1174);
		} else if (year>1176&& year<=1180){dateJpn = "治承" + (year-1176);
		} else if (year>1180&& year<=1181){dateJpn = "養和" + (year-1180);
		} else if (year>1181&& year<=1183){dateJpn = "寿永" + (year-1181);
		} else if (year>1183&& year<=1184){dateJpn = "元暦" + (year-1183);
		} else if (year>1184&& year<=1189){dateJpn = "文治" + (year-1184);
		} else if (year>1189&& year<=1198){dateJpn = "建久" + (year-1189);
		} else if (year>1198&& year<=1200){dateJpn = "正治" + (year-1198);
		} else if (year>1200&& year<=1203){dateJpn = "建仁" + (year-1200);
		} else if (year>1203&& year<=1205){dateJpn = "元久" + (year-1203);
		} else if (year>1205&& year<=1206){dateJpn = "建永" + (year-1205);
		} else if (year>1206&& year<=1210){dateJpn = "承元" + (year-1206);
		} else if (year>1210&& year<=1212){dateJpn = "建暦" + (year-1210);
		} else if (year>1212&& year<=1218){dateJpn = "建保" + (year-1212);
		} else if (year>1218&& year<=1221){dateJpn = "承久" + (year-1218);
		} else if (year>1221&& year<=1223){dateJpn = "貞応" + (year-1221);
		} else if (year>1223&& year<=1224){dateJpn = "元仁" + (year-1223);
		} else if (year>1224&& year<=1226){dateJpn = "嘉禄" + (year-1224);
		} else if (year>1226&& year<=1228){dateJpn = "安貞" + (year-1226);
		} else if (year>1228&& year<=1231){dateJpn = "寛喜" + (year-1228);
		} else if (year>1231&& year<=1232){dateJpn = "貞永" + (year-1231);
		} else if (year>1232&& year<=1233){dateJpn = "天福" + (year-1232);
		} else if (year>1233&& year<=1234){dateJpn = "文暦" + (year-1233);
		} else if (year>1234&& year<=1237){dateJpn = "嘉禎" + (year-1234);
		} else if (year>1237&& year<=1238){dateJpn = "暦仁" + (year-1237);
		} else if (year>1238&& year<=1239){dateJpn = "延応" + (year-1238);
		} else if (year>1239&& year<=1242){dateJpn = "仁治" + (year-1239);
		} else if (year>1242&& year<=1246){dateJpn = "寛元" + (year-1242);
		} else if (year>1246&& year<=1248){dateJpn = "宝治" + (year-1246);
		} else if (year>1248&& year<=1255){dateJpn = "建長" + (year-1248);
		} else if (year>1255&& year<=1256){dateJpn = "康元" + (year-1255);
		} else if (year>1256&& year<=1258){dateJpn = "正嘉" + (year-1256);
		} else if (year>1258&& year<=1259){dateJpn = "正元" + (year-1258);
		} else if (year>1259&& year<=1260){dateJpn = "文応" + (year-1259);
		} else if (year>1260&& year<=1263){dateJpn = "弘長" + (year-1260);
		} else if (year>1263&& year<=1274){dateJpn = "文永" + (year-1263);
		} else if (year>1274&& year<=1277){dateJpn = "建治" + (year-1274);
		} else if (year>1277&& year<=1287){dateJpn = "弘安" + (year-1277);
		} else if (year>1287&& year<=1292){dateJpn = "正応" + (year-1287);
		} else if (year>1292&& year<=1298){dateJpn = "永仁" + (year-1292);
		} else if (year>1298&& year<=1301){dateJpn = "正安" + (year-1298);
		} else if (year>1301&& year<=1302){dateJpn = "乾元" + (year-1301);
		} else if (year>1302&& year<=1305){dateJpn = "嘉元" + (year-1302);
		} else if (year>1305&& year<=1307){dateJpn = "徳治" + (year-1305);
		} else if (year>1307&& year<=1310){dateJpn = "延慶" + (year-1307);
		} else if (year>1310&& year<=1311){dateJpn = "応長" + (year-1310);
		} else if (year>1311&& year<=1316){dateJpn = "正和" + (year-1311);
		} else if (year>1316&& year<=1318){dateJpn = "文保" + (year-1316);
		} else if (year>1318&& year<=1320){dateJpn = "元応" + (year-1318);
		} else if (year>1320&& year<=1323){dateJpn = "元亨" + (year-1320);
		} else if (year>1323&& year<=1325){dateJpn = "正中" + (year-1323);
		} else if (year>1325&& year<=1328){dateJpn = "嘉暦" + (year-1325);
		} else if (year>1328&& year<=1330){dateJpn = "元徳" + (year-1328);
		} else if (year>1330&& year<=1333){dateJpn = "元弘" + (year-1330);
		} else if (year>1333&& year<=1335){dateJpn = "建武" + (year-1333);
		} else if (year>1335&& year<=1339){dateJpn = "延元" + (year-1335);
		} else if (year>1339&& year<=1345){dateJpn = "興国" + (year-1339);
		} else if (year>1345&& year<=1369){dateJpn = "正平" + (year-1345);
		} else if (year>1369&& year<=1371){dateJpn = "建徳" + (year-1369);
		} else if (year>1371&& year<=1374){dateJpn = "文中" + (year-1371);
		} else if (year>1374&& year<=1380){dateJpn = "天授" + (year-1374);
		} else if (year>1380&& year<=1383){dateJpn = "弘和" + (year-1380);
		} else if (year>1383&& year<=1389){dateJpn = "元中" + (year-1383);
		} else if (year>1389&& year<=1393){dateJpn = "明徳" + (year-1389);
		} else if (year>1393&& year<=1427){dateJpn = "応永" + (year-1393);
		} else if (year>1427&& year<=1428){dateJpn = "正長" + (year-1427);
		} else if (year>1428&& year<=1440){dateJpn = "永享" + (year-1428);
		} else if (year>1440&& year<=1443){dateJpn = "嘉吉" + (year-1440);
		} else if (year>1443&& year<=1448){dateJpn = "文安" + (year-1443);
		} else if (year>1448&& year<=1451){dateJpn = "宝徳" + (year-1448);
		} else if (year>1451&& year<=1454){dateJpn = "享徳" + (year-1451);
		} else if (year>1454&& year<=1456){dateJpn = "康正" + (year-1454);
		} else if (year>1456&& year<=1459){dateJpn = "長禄" + (year-1456);
		} else if (year>1459&& year<=1465){dateJpn = "寛正" + (year-1459);
		} else if (year>1465&& year<=1466){dateJpn = "文正" + (year-1465);
		} else if (year>1466&& year<=1468){dateJpn = "応仁" + (year-1466);
		} else if (year>1468&& year<=1486){dateJpn = "文明" + (year-1468);
		} else if (year>1486&& year<=1488){dateJpn = "長享" + (year-1486);
		} else if (year>1488&& year<=1491){dateJpn = "延徳" + (year-1488);
		} else if (year>1491&& year<=1500){dateJpn = "明応" + (year-1491);
		} else if (year>1500&& year<=1503){dateJpn = "文亀" + (year-1500);
		} else if (year>1503&& year<=1520){dateJpn = "永正" + (year-1503);
		} else if (year>1520&& year<=1527){dateJpn = "大永" + (year-1520);
		} else if (year>1527&& year<=1531){dateJpn = "享禄" + (year-1527);
		} else if (year>1531&& year<=1554){dateJpn = "天文" + (year-1531);
		} else if (year>1554&& year<=1557){dateJpn = "弘治" + (year-1554);
		} else if (year>1557&& year<=1569){dateJpn = "永禄" + (year-1557);
		} else if (year>1569&& year<=1572){dateJpn = "元亀" + (year-1569);
		} else if (year>1572&& year<=1591){dateJpn = "天正" + (year-1572);
		} else if (year>1591&& year<=1595){dateJpn = "文禄" + (year-1591);
		} else if (year>1595&& year<=1614){dateJpn = "慶長" + (year-1595);
		} else if (year>1614&& year<=1623){dateJpn = "元和" + (year-1614);
		} else if (year>1623&& year<=1643){dateJpn = "寛永" + (year-1623);
		} else if (year>1643&& year<=1647){dateJpn = "正保" + (year-1643);
		} else if (year>1647&& year<=1651){dateJpn = "慶安" + (year-1647);
		} else if (year>1651&& year<=1654){dateJpn = "承応" + (year-1651);
		} else if (year>1654&& year<=1657){dateJpn = "明暦" + (year-1654);
		} else if (year>1657&& year<=1660){dateJpn = "万治" + (year-1657);
		} else if (year>1660&& year<=1672){dateJpn = "寛文" + (year-1660);
		} else if (year>1672&& year<=1680){dateJpn = "延宝" + (year-1672);
		} else if (year>1680&& year<=1683){dateJpn = "天和" + (year-1680);
		} else if (year>1683&& year<=1687){dateJpn = "貞享" + (year-1683);
		} else if (year>1687&& year<=1703){dateJpn = "元禄" + (year-1687);
		} else if (year>1703&& year<=1710){dateJpn = "宝永" + (year-1703);
		} else if (year>1710&& year<=1715){dateJpn = "正徳" + (year-1710);
		} else if (year>1715&& year<=1735){dateJpn = "享保" + (year-1715);
		} else if (year>1735&& year<=1740){dateJpn = "元文" + (year-1735);
		} else if (year>1740&& year<=1743){dateJpn = "寛保" + (year-1740);
		} else if (year>1743&& year<=1747){dateJpn = "延享" + (year-1743);
		} else if (year>1747&& year<=1750){dateJpn = "寛延" + (year-1747);
		} else if (year>1750&& year<=1763){dateJpn = "宝暦" + (year-1750);
		} else if (year>1763&& year<=1771){dateJpn = "明和" + (year-1763);
		} else if (year>1771&& year<=1780){dateJpn = "安永" + (year-1771);
		} else if (year>1780&& year<=1788){dateJpn = "天明" + (year-1780);
		} else if (year>1788&& year<=1800){dateJpn = "寛政" + (year-1788);
		} else if (year>1800&& year<=1803){dateJpn = "享和" + (year-1800);
		} else if (year>1803&& year<=1817){dateJpn = "文化" + (year-1803);
		} else if (year>1817&& year<=1829){dateJpn = "文政" + (year-1817);
		} else if (year>1829&& year<=1843){dateJpn = "天保" + (year-1829);
		} else if (year>1843&& year<=1847){dateJpn = "弘化" + (year-1843);
		} else if (year>1847&& year<=1853){dateJpn = "嘉永" + (year-1847);
		} else if (year>1853&& year<=1859){dateJpn = "安政" + (year-1853);
		} else if (year>1859&& year<=1860){dateJpn = "万延" + (year-1859);
		} else if (year>1860&& year<=1863){dateJpn = "文久" + (year-1860);
		} else if (year>1863&& year<=1864){dateJpn = "元治" + (year-1863);
		} else if (year>1864&& year<=1867){dateJpn = "慶應" + (year-1864);
		// from Meiji on, era boundaries are checked against the full date (yyyymmdd)
		} else if (year>1867&& date<=19120729){dateJpn = "明治" + (year - 1867);
		} else if (date>=19120730&& date<=19261224){dateJpn = "大正" + (year - 1911);
		} else if (date>=19261225&& date<=19890107){dateJpn = "昭和" + (year - 1925);
		} else if (date>=19890108&& date<=20190430){dateJpn = "平成" + (year - 1988);
		} else if (date>=20190501      ){dateJpn = "令和" + (year - 2018);
		}

		// The result is a plain label with no "年" appended. Callers that show it as a year must
		// add any suffix themselves. Because two eras can share a Gregorian year from Meiji on,
		// callers should pass the real month and day rather than placeholders when the date falls
		// in a transition year such as 1912, 1926, 1989 or 2019.
		return dateJpn;
	}
    /**
     * 年号計算
     */
    String greToJpnEraYear(int y, int m, int d){
        // Returns "label,year" with no space after the comma, for example "慶長,5". The first year
        // of every label comes back as the digit 1. Before 1868 only y decides the result, and m
        // and d are ignored. From 1868 on, the packed date below is compared so that a change
        // partway through a year falls on the right day. Branches are tried top to bottom and the
        // first range that contains the input wins. The method never returns null; input it cannot
        // place gives an empty string.
        int yyyymmdd = y * 10000 + m * 100 + d;
        // Start of the table. A year of 70 or less, including 0 and negatives, matches no range
        // and reaches the empty-string return at the bottom. Each range is open below and closed
        // above, as (lower, upper]. The lower bound of every branch must equal the upper bound of
        // the branch before it, or a year falls into a gap and returns an empty string.
        if ((y > 70) && (y <= 130)) {
            // Subtracting the lower bound makes the first year of the range come out as 1. For
            // example, 71 gives 景行,1 and 130 gives 景行,60. Every year-only branch below follows the
            // same pattern: the subtracted number equals the lower bound in its own condition. If
            // a bound moves, that offset must move with it, or the count starts at 0 or 2.
            y -= 70;
            return ("景行," + String.valueOf(y));
        } else if ((y > 130) && (y <= 191)) {
            y -= 130;
            return ("成務," + String.valueOf(y));
        } else if ((y > 191) && (y <= 200)) {
            y -= 191;
            return ("仲哀," + String.valueOf(y));
        } else if ((y > 200) && (y <= 269)) {
            y -= 200;
            return ("神功," + String.valueOf(y));
        } else if ((y > 269) && (y <= 312)) {
            y -= 269;
            return ("応神," + String.valueOf(y));
        } else if ((y > 312) && (y <= 399)) {
            y -= 312;
            return ("仁徳," + String.valueOf(y));
        } else if ((y > 399) && (y <= 405)) {
            y -= 399;
            return ("履中," + String.valueOf(y));
        } else if ((y > 405) && (y <= 411)) {
            y -= 405;
            return ("反正," + String.valueOf(y));
        } else if ((y > 411) && (y <= 453)) {
            y -= 411;
            return ("允恭," + String.valueOf(y));
        } else if ((y > 453) && (y <= 456)) {
            y -= 453;
            return ("安康," + String.valueOf(y));
        } else if ((y > 456) && (y <= 479)) {
            y -= 456;
            return ("雄略," + String.valueOf(y));
        } else if ((y > 479) && (y <= 484)) {
            y -= 479;
            return ("清寧," + String.valueOf(y));
        } else if ((y > 484) && (y <= 487)) {
            y -= 484;
            return ("顕宗," + String.valueOf(y));
        } else if ((y > 487) && (y <= 498)) {
            y -= 487;
            return ("仁賢," + String.valueOf(y));
        } else if ((y > 498) && (y <= 506)) {
            y -= 498;
            return ("武烈," + String.valueOf(y));
        } else if ((y > 506) && (y <= 533)) {
            y -= 506;
            return ("継体," + String.valueOf(y));
        } else if ((y > 533) && (y <= 535)) {
            y -= 533;
            return ("安閑," + String.valueOf(y));
        } else if ((y > 535) && (y <= 539)) {
            y -= 535;
            return ("宣化," + String.valueOf(y));
        } else if ((y > 539) && (y <= 571)) {
            y -= 539;
            return ("欽明," + String.valueOf(y));
        } else if ((y > 571) && (y <= 585)) {
            y -= 571;
            return ("敏達," + String.valueOf(y));
        } else if ((y > 585) && (y <= 587)) {
            y -= 585;
            return ("用明," + String.valueOf(y));
        } else if ((y > 587) && (y <= 592)) {
            y -= 587;
            return ("崇峻," + String.valueOf(y));
        } else if ((y > 592) && (y <= 628)) {
            y -= 592;
            return ("推古," + String.valueOf(y));
        } else if ((y > 628) && (y <= 641)) {
            y -= 628;
            return ("舒明," + String.valueOf(y));
        } else if ((y > 641) && (y <= 644)) {
            y -= 641;
            return ("皇極," + String.valueOf(y));
        } else if ((y > 644) && (y <= 649)) {
            y -= 644;
            // Example: 645 gives 大化,1 and 649 gives 大化,5, and then 650 starts 白雉 at 1.
            return ("大化," + String.valueOf(y));
        } else if ((y > 649) && (y <= 654)) {
            y -= 649;
            return ("白雉," + String.valueOf(y));
        } else if ((y > 654) && (y <= 661)) {
            y -= 654;
            return ("斉明," + String.valueOf(y));
        } else if ((y > 661) && (y <= 671)) {
            y -= 661;
            return ("天智," + String.valueOf(y));
        } else if ((y > 671) && (y <= 685)) {
            y -= 671;
            return ("天武," + String.valueOf(y));
        } else if ((y > 685) && (y <= 686)) {
            // One-year range. Only 686 lands here, as 朱鳥,1, and 687 starts 持統 at 1.
            y -= 685;
            return ("朱鳥," + String.valueOf(y));
        } else if ((y > 686) && (y <= 696)) {
            y -= 686;
            return ("持統," + String.valueOf(y));
        } else if ((y > 696) && (y <= 700)) {
            y -= 696;
            return ("文武," + String.valueOf(y));
        } else if ((y > 700) && (y <= 703)) {
            y -= 700;
            return ("大宝," + String.valueOf(y));
        } else if ((y > 703) && (y <= 707)) {
            y -= 703;
            return ("慶雲," + String.valueOf(y));
        } else if ((y > 707) && (y <= 714)) {
            y -= 707;
            return ("和銅," + String.valueOf(y));
        } else if ((y > 714) && (y <= 716)) {
            y -= 714;
            return ("霊亀," + String.valueOf(y));
        } else if ((y > 716) && (y <= 723)) {
            y -= 716;
            return ("養老," + String.valueOf(y));
        } else if ((y > 723) && (y <= 728)) {
            y -= 723;
            return ("神亀," + String.valueOf(y));
        } else if ((y > 728) && (y <= 748)) {
            y -= 728;
            return ("天平," + String.valueOf(y));
        } else if ((y > 748) && (y <= 756)) {
            y -= 748;
            return ("天平勝宝," + String.valueOf(y));
        } else if ((y > 756) && (y <= 764)) {
            y -= 756;
            return ("天平宝字," + String.valueOf(y));
        } else if ((y > 764) && (y <= 766)) {
            y -= 764;
            return ("天平神護," + String.valueOf(y));
        } else if ((y > 766) && (y <= 769)) {
            y -= 766;
            return ("神護景雲," + String.valueOf(y));
        } else if ((y > 769) && (y <= 780)) {
            y -= 769;
            return ("宝亀," + String.valueOf(y));
        } else if ((y > 780) && (y <= 781)) {
            y -= 780;
            return ("天応," + String.valueOf(y));
        } else if ((y > 781) && (y <= 805)) {
            y -= 781;
            return ("延暦," + String.valueOf(y));
        } else if ((y > 805) && (y <= 809)) {
            y -= 805;
            return ("大同," + String.valueOf(y));
        } else if ((y > 809) && (y <= 823)) {
            y -= 809;
            return ("弘仁," + String.valueOf(y));
        } else if ((y > 823) && (y <= 833)) {
            y -= 823;
            return ("天長," + String.valueOf(y));
        } else if ((y > 833) && (y <= 847)) {
            y -= 833;
            return ("承和," + String.valueOf(y));
        } else if ((y > 847) && (y <= 850)) {
            y -= 847;
            return ("嘉祥," + String.valueOf(y));
        } else if ((y > 850) && (y <= 853)) {
            y -= 850;
            return ("仁寿," + String.valueOf(y));
        } else if ((y > 853) && (y <= 856)) {
            y -= 853;
            return ("斉衡," + String.valueOf(y));
        } else if ((y > 856) && (y <= 858)) {
            y -= 856;
            return ("天安," + String.valueOf(y));
        } else if ((y > 858) && (y <= 876)) {
            y -= 858;
            return ("貞観," + String.valueOf(y));
        } else if ((y > 876) && (y <= 884)) {
            y -= 876;
            return ("元慶," + String.valueOf(y));
        } else if ((y > 884) && (y <= 888)) {
            y -= 884;
            return ("仁和," + String.valueOf(y));
        } else if ((y > 888) && (y <= 897)) {
            y -= 888;
            return ("寛平," + String.valueOf(y));
        } else if ((y > 897) && (y <= 900)) {
            y -= 897;
            return ("昌泰," + String.valueOf(y));
        } else if ((y > 900) && (y <= 922)) {
            y -= 900;
            return ("延喜," + String.valueOf(y));
        } else if ((y > 922) && (y <= 930)) {
            y -= 922;
            return ("延長," + String.valueOf(y));
        } else if ((y > 930) && (y <= 937)) {
            y -= 930;
            return ("承平," + String.valueOf(y));
        } else if ((y > 937) && (y <= 946)) {
            y -= 937;
            return ("天慶," + String.valueOf(y));
        } else if ((y > 946) && (y <= 956)) {
            y -= 946;
            return ("天暦," + String.valueOf(y));
        } else if ((y > 956) && (y <= 960)) {
            y -= 956;
            return ("天徳," + String.valueOf(y));
        } else if ((y > 960) && (y <= 963)) {
            y -= 960;
            return ("応和," + String.valueOf(y));
        } else if ((y > 963) && (y <= 967)) {
            y -= 963;
            return ("康保," + String.valueOf(y));
        } else if ((y > 967) && (y <= 969)) {
            y -= 967;
            return ("安和," + String.valueOf(y));
        } else if ((y > 969) && (y <= 972)) {
            y -= 969;
            return ("天禄," + String.valueOf(y));
        } else if ((y > 972) && (y <= 975)) {
            y -= 972;
            return ("天延," + String.valueOf(y));
        } else if ((y > 975) && (y <= 977)) {
            y -= 975;
            return ("貞元," + String.valueOf(y));
        } else if ((y > 977) && (y <= 982)) {
            y -= 977;
            return ("天元," + String.valueOf(y));
        } else if ((y > 982) && (y <= 984)) {
            y -= 982;
            return ("永観," + String.valueOf(y));
        } else if ((y > 984) && (y <= 986)) {
            y -= 984;
            return ("寛和," + String.valueOf(y));
        } else if ((y > 986) && (y <= 988)) {
            y -= 986;
            return ("永延," + String.valueOf(y));
        } else if ((y > 988) && (y <= 989)) {
            y -= 988;
            return ("永祚," + String.valueOf(y));
        } else if ((y > 989) && (y <= 994)) {
            y -= 989;
            return ("正暦," + String.valueOf(y));
        } else if ((y > 994) && (y <= 998)) {
            y -= 994;
            return ("長徳," + String.valueOf(y));
        } else if ((y > 998) && (y <= 1003)) {
            y -= 998;
            return ("長保," + String.valueOf(y));
        } else if ((y > 1003) && (y <= 1011)) {
            y -= 1003;
            return ("寛弘," + String.valueOf(y));
        } else if ((y > 1011) && (y <= 1016)) {
            y -= 1011;
            return ("長和," + String.valueOf(y));
        } else if ((y > 1016) && (y <= 1020)) {
            y -= 1016;
            return ("寛仁," + String.valueOf(y));
        } else if ((y > 1020) && (y <= 1023)) {
            y -= 1020;
            return ("治安," + String.valueOf(y));
        } else if ((y > 1023) && (y <= 1027)) {
            y -= 1023;
            return ("万寿," + String.valueOf(y));
        } else if ((y > 1027) && (y <= 1036)) {
            y -= 1027;
            return ("長元," + String.valueOf(y));
        } else if ((y > 1036) && (y <= 1039)) {
            y -= 1036;
            return ("長暦," + String.valueOf(y));
        } else if ((y > 1039) && (y <= 1043)) {
            y -= 1039;
            return ("長久," + String.valueOf(y));
        } else if ((y > 1043) && (y <= 1045)) {
            y -= 1043;
            return ("寛徳," + String.valueOf(y));
        } else if ((y > 1045) && (y <= 1052)) {
            y -= 1045;
            return ("永承," + String.valueOf(y));
        } else if ((y > 1052) && (y <= 1057)) {
            y -= 1052;
            return ("天喜," + String.valueOf(y));
        } else if ((y > 1057) && (y <= 1064)) {
            y -= 1057;
            return ("康平," + String.valueOf(y));
        } else if ((y > 1064) && (y <= 1068)) {
            y -= 1064;
            return ("治暦," + String.valueOf(y));
        } else if ((y > 1068) && (y <= 1073)) {
            y -= 1068;
            return ("延久," + String.valueOf(y));
        } else if ((y > 1073) && (y <= 1076)) {
            y -= 1073;
            return ("承保," + String.valueOf(y));
        } else if ((y > 1076) && (y <= 1080)) {
            y -= 1076;
            return ("承暦," + String.valueOf(y));
        } else if ((y > 1080) && (y <= 1083)) {
            y -= 1080;
            return ("永保," + String.valueOf(y));
        } else if ((y > 1083) && (y <= 1086)) {
            y -= 1083;
            return ("応徳," + String.valueOf(y));
        } else if ((y > 1086) && (y <= 1093)) {
            y -= 1086;
            return ("寛治," + String.valueOf(y));
        } else if ((y > 1093) && (y <= 1095)) {
            y -= 1093;
            return ("嘉保," + String.valueOf(y));
        } else if ((y > 1095) && (y <= 1096)) {
            y -= 1095;
            return ("永長," + String.valueOf(y));
        } else if ((y > 1096) && (y <= 1098)) {
            y -= 1096;
            return ("承徳," + String.valueOf(y));
        } else if ((y > 1098) && (y <= 1103)) {
            y -= 1098;
            return ("康和," + String.valueOf(y));
        } else if ((y > 1103) && (y <= 1105)) {
            y -= 1103;
            return ("長治," + String.valueOf(y));
        } else if ((y > 1105) && (y <= 1107)) {
            y -= 1105;
            return ("嘉承," + String.valueOf(y));
        } else if ((y > 1107) && (y <= 1109)) {
            y -= 1107;
            return ("天仁," + String.valueOf(y));
        } else if ((y > 1109) && (y <= 1112)) {
            y -= 1109;
            return ("天永," + String.valueOf(y));
        } else if ((y > 1112) && (y <= 1117)) {
            y -= 1112;
            return ("永久," + String.valueOf(y));
        } else if ((y > 1117) && (y <= 1119)) {
            y -= 1117;
            return ("元永," + String.valueOf(y));
        } else if ((y > 1119) && (y <= 1123)) {
            y -= 1119;
            return ("保安," + String.valueOf(y));
        } else if ((y > 1123) && (y <= 1125)) {
            y -= 1123;
            return ("天治," + String.valueOf(y));
        } else if ((y > 1125) && (y <= 1130)) {
            y -= 1125;
            return ("大治," + String.valueOf(y));
        } else if ((y > 1130) && (y <= 1131)) {
            y -= 1130;
            return ("天承," + String.valueOf(y));
        } else if ((y > 1131) && (y <= 1134)) {
            y -= 1131;
            return ("長承," + String.valueOf(y));
        } else if ((y > 1134) && (y <= 1140)) {
            y -= 1134;
            return ("保延," + String.valueOf(y));
        } else if ((y > 1140) && (y <= 1141)) {
            y -= 1140;
            return ("永治," + String.valueOf(y));
        } else if ((y > 1141) && (y <= 1143)) {
            y -= 1141;
            return ("康治," + String.valueOf(y));
        } else if ((y > 1143) && (y <= 1144)) {
            y -= 1143;
            return ("天養," + String.valueOf(y));
        } else if ((y > 1144) && (y <= 1150)) {
            y -= 1144;
            return ("久安," + String.valueOf(y));
        } else if ((y > 1150) && (y <= 1153)) {
            y -= 1150;
            return ("仁平," + String.valueOf(y));
        } else if ((y > 1153) && (y <= 1155)) {
            y -= 1153;
            return ("久寿," + String.valueOf(y));
        } else if ((y > 1155) && (y <= 1158)) {
            y -= 1155;
            return ("保元," + String.valueOf(y));
        } else if ((y > 1158) && (y <= 1159)) {
            y -= 1158;
            return ("平治," + String.valueOf(y));
        } else if ((y > 1159) && (y <= 1160)) {
            y -= 1159;
            return ("永暦," + String.valueOf(y));
        } else if ((y > 1160) && (y <= 1162)) {
            y -= 1160;
            return ("応保," + String.valueOf(y));
        } else if ((y > 1162) && (y <= 1164)) {
            y -= 1162;
            return ("長寛," + String.valueOf(y));
        } else if ((y > 1164) && (y <= 1165)) {
            y -= 1164;
            return ("永万," + String.valueOf(y));
        } else if ((y > 1165) && (y <= 1168)) {
            y -= 1165;
            return ("仁安," + String.valueOf(y));
        } else if ((y > 1168) && (y <= 1170)) {
            y -= 1168;
            return ("嘉応," + String.valueOf(y));
        } else if ((y > 1170) && (y <= 1174)) {
            y -= 1170;
            return ("承安," + String.valueOf(y));
        } else if ((y > 1174) && (y <= 1176)) {
            y -= 1174;
            return ("安元," + String.valueOf(y));
        } else if ((y > 1176) && (y <= 1180)) {
            y -= 1176;
            return ("治承," + String.valueOf(y));
        } else if ((y > 1180) && (y <= 1181)) {
            y -= 1180;
            return ("養和," + String.valueOf(y));
        } else if ((y > 1181) && (y <= 1183)) {
            y -= 1181;
            return ("寿永," + String.valueOf(y));
        } else if ((y > 1183) && (y <= 1184)) {
            y -= 1183;
            return ("元暦," + String.valueOf(y));
        } else if ((y > 1184) && (y <= 1189)) {
            y -= 1184;
            return ("文治," + String.valueOf(y));
        } else if ((y > 1189) && (y <= 1198)) {
            y -= 1189;
            return ("建久," + String.valueOf(y));
        } else if ((y > 1198) && (y <= 1200)) {
            y -= 1198;
            return ("正治," + String.valueOf(y));
        } else if ((y > 1200) && (y <= 1203)) {
            y -= 1200;
            return ("建仁," + String.valueOf(y));
        } else if ((y > 1203) && (y <= 1205)) {
            y -= 1203;
            return ("元久," + String.valueOf(y));
        } else if ((y > 1205) && (y <= 1206)) {
            y -= 1205;
            return ("建永," + String.valueOf(y));
        } else if ((y > 1206) && (y <= 1210)) {
            y -= 1206;
            return ("承元," + String.valueOf(y));
        } else if ((y > 1210) && (y <= 1212)) {
            y -= 1210;
            return ("建暦," + String.valueOf(y));
        } else if ((y > 1212) && (y <= 1218)) {
            y -= 1212;
            return ("建保," + String.valueOf(y));
        } else if ((y > 1218) && (y <= 1221)) {
            y -= 1218;
            return ("承久," + String.valueOf(y));
        } else if ((y > 1221) && (y <= 1223)) {
            y -= 1221;
            return ("貞応," + String.valueOf(y));
        } else if ((y > 1223) && (y <= 1224)) {
            y -= 1223;
            return ("元仁," + String.valueOf(y));
        } else if ((y > 1224) && (y <= 1226)) {
            y -= 1224;
            return ("嘉禄," + String.valueOf(y));
        } else if ((y > 1226) && (y <= 1228)) {
            y -= 1226;
            return ("安貞," + String.valueOf(y));
        } else if ((y > 1228) && (y <= 1231)) {
            y -= 1228;
            return ("寛喜," + String.valueOf(y));
        } else if ((y > 1231) && (y <= 1232)) {
            y -= 1231;
            return ("貞永," + String.valueOf(y));
        } else if ((y > 1232) && (y <= 1233)) {
            y -= 1232;
            return ("天福," + String.valueOf(y));
        } else if ((y > 1233) && (y <= 1234)) {
            y -= 1233;
            return ("文暦," + String.valueOf(y));
        } else if ((y > 1234) && (y <= 1237)) {
            y -= 1234;
            return ("嘉禎," + String.valueOf(y));
        } else if ((y > 1237) && (y <= 1238)) {
            y -= 1237;
            return ("暦仁," + String.valueOf(y));
        } else if ((y > 1238) && (y <= 1239)) {
            y -= 1238;
            return ("延応," + String.valueOf(y));
        } else if ((y > 1239) && (y <= 1242)) {
            y -= 1239;
            return ("仁治," + String.valueOf(y));
        } else if ((y > 1242) && (y <= 1246)) {
            y -= 1242;
            return ("寛元," + String.valueOf(y));
        } else if ((y > 1246) && (y <= 1248)) {
            y -= 1246;
            return ("宝治," + String.valueOf(y));
        } else if ((y > 1248) && (y <= 1255)) {
            y -= 1248;
            return ("建長," + String.valueOf(y));
        } else if ((y > 1255) && (y <= 1256)) {
            y -= 1255;
            return ("康元," + String.valueOf(y));
        } else if ((y > 1256) && (y <= 1258)) {
            y -= 1256;
            return ("正嘉," + String.valueOf(y));
        } else if ((y > 1258) && (y <= 1259)) {
            y -= 1258;
            return ("正元," + String.valueOf(y));
        } else if ((y > 1259) && (y <= 1260)) {
            y -= 1259;
            return ("文応," + String.valueOf(y));
        } else if ((y > 1260) && (y <= 1263)) {
            y -= 1260;
            return ("弘長," + String.valueOf(y));
        } else if ((y > 1263) && (y <= 1274)) {
            y -= 1263;
            return ("文永," + String.valueOf(y));
        } else if ((y > 1274) && (y <= 1277)) {
            y -= 1274;
            return ("建治," + String.valueOf(y));
        } else if ((y > 1277) && (y <= 1287)) {
            y -= 1277;
            return ("弘安," + String.valueOf(y));
        } else if ((y > 1287) && (y <= 1292)) {
            y -= 1287;
            return ("正応," + String.valueOf(y));
        } else if ((y > 1292) && (y <= 1298)) {
            y -= 1292;
            return ("永仁," + String.valueOf(y));
        } else if ((y > 1298) && (y <= 1301)) {
            y -= 1298;
            return ("正安," + String.valueOf(y));
        } else if ((y > 1301) && (y <= 1302)) {
            y -= 1301;
            return ("乾元," + String.valueOf(y));
        } else if ((y > 1302) && (y <= 1305)) {
            y -= 1302;
            return ("嘉元," + String.valueOf(y));
        } else if ((y > 1305) && (y <= 1307)) {
            y -= 1305;
            return ("徳治," + String.valueOf(y));
        } else if ((y > 1307) && (y <= 1310)) {
            y -= 1307;
            return ("延慶," + String.valueOf(y));
        } else if ((y > 1310) && (y <= 1311)) {
            y -= 1310;
            return ("応長," + String.valueOf(y));
        } else if ((y > 1311) && (y <= 1316)) {
            y -= 1311;
            return ("正和," + String.valueOf(y));
        } else if ((y > 1316) && (y <= 1318)) {
            y -= 1316;
            return ("文保," + String.valueOf(y));
        } else if ((y > 1318) && (y <= 1320)) {
            y -= 1318;
            return ("元応," + String.valueOf(y));
        } else if ((y > 1320) && (y <= 1323)) {
            y -= 1320;
            return ("元亨," + String.valueOf(y));
        } else if ((y > 1323) && (y <= 1325)) {
            y -= 1323;
            return ("正中," + String.valueOf(y));
        } else if ((y > 1325) && (y <= 1328)) {
            y -= 1325;
            return ("嘉暦," + String.valueOf(y));
        } else if ((y > 1328) && (y <= 1330)) {
            y -= 1328;
            return ("元徳," + String.valueOf(y));
        } else if ((y > 1330) && (y <= 1333)) {
            y -= 1330;
            return ("元弘," + String.valueOf(y));
        } else if ((y > 1333) && (y <= 1335)) {
            // Example: 1334 gives 建武,1 and 1335 gives 建武,2. Each year maps to a single label in
            // this table.
            y -= 1333;
            return ("建武," + String.valueOf(y));
        } else if ((y > 1335) && (y <= 1339)) {
            y -= 1335;
            return ("延元," + String.valueOf(y));
        } else if ((y > 1339) && (y <= 1345)) {
            y -= 1339;
            return ("興国," + String.valueOf(y));
        } else if ((y > 1345) && (y <= 1369)) {
            y -= 1345;
            return ("正平," + String.valueOf(y));
        } else if ((y > 1369) && (y <= 1371)) {
            y -= 1369;
            return ("建徳," + String.valueOf(y));
        } else if ((y > 1371) && (y <= 1374)) {
            y -= 1371;
            return ("文中," + String.valueOf(y));
        } else if ((y > 1374) && (y <= 1380)) {
            y -= 1374;
            return ("天授," + String.valueOf(y));
        } else if ((y > 1380) && (y <= 1383)) {
            y -= 1380;
            return ("弘和," + String.valueOf(y));
        } else if ((y > 1383) && (y <= 1389)) {
            y -= 1383;
            return ("元中," + String.valueOf(y));
        } else if ((y > 1389) && (y <= 1393)) {
            y -= 1389;
            return ("明徳," + String.valueOf(y));
        } else if ((y > 1393) && (y <= 1427)) {
            // Long range: 1394 gives 応永,1 and 1427 gives 応永,34.
            y -= 1393;
            return ("応永," + String.valueOf(y));
        } else if ((y > 1427) && (y <= 1428)) {
            y -= 1427;
            return ("正長," + String.valueOf(y));
        } else if ((y > 1428) && (y <= 1440)) {
            y -= 1428;
            return ("永享," + String.valueOf(y));
        } else if ((y > 1440) && (y <= 1443)) {
            y -= 1440;
            return ("嘉吉," + String.valueOf(y));
        } else if ((y > 1443) && (y <= 1448)) {
            y -= 1443;
            return ("文安," + String.valueOf(y));
        } else if ((y > 1448) && (y <= 1451)) {
            y -= 1448;
            return ("宝徳," + String.valueOf(y));
        } else if ((y > 1451) && (y <= 1454)) {
            y -= 1451;
            return ("享徳," + String.valueOf(y));
        } else if ((y > 1454) && (y <= 1456)) {
            y -= 1454;
            return ("康正," + String.valueOf(y));
        } else if ((y > 1456) && (y <= 1459)) {
            y -= 1456;
            return ("長禄," + String.valueOf(y));
        } else if ((y > 1459) && (y <= 1465)) {
            y -= 1459;
            return ("寛正," + String.valueOf(y));
        } else if ((y > 1465) && (y <= 1466)) {
            y -= 1465;
            return ("文正," + String.valueOf(y));
        } else if ((y > 1466) && (y <= 1468)) {
            y -= 1466;
            return ("応仁," + String.valueOf(y));
        } else if ((y > 1468) && (y <= 1486)) {
            y -= 1468;
            return ("文明," + String.valueOf(y));
        } else if ((y > 1486) && (y <= 1488)) {
            y -= 1486;
            return ("長享," + String.valueOf(y));
        } else if ((y > 1488) && (y <= 1491)) {
            y -= 1488;
            return ("延徳," + String.valueOf(y));
        } else if ((y > 1491) && (y <= 1500)) {
            y -= 1491;
            return ("明応," + String.valueOf(y));
        } else if ((y > 1500) && (y <= 1503)) {
            y -= 1500;
            return ("文亀," + String.valueOf(y));
        } else if ((y > 1503) && (y <= 1520)) {
            y -= 1503;
            return ("永正," + String.valueOf(y));
        } else if ((y > 1520) && (y <= 1527)) {
            y -= 1520;
            return ("大永," + String.valueOf(y));
        } else if ((y > 1527) && (y <= 1531)) {
            y -= 1527;
            return ("享禄," + String.valueOf(y));
        } else if ((y > 1531) && (y <= 1554)) {
            y -= 1531;
            return ("天文," + String.valueOf(y));
        } else if ((y > 1554) && (y <= 1557)) {
            y -= 1554;
            return ("弘治," + String.valueOf(y));
        } else if ((y > 1557) && (y <= 1569)) {
            y -= 1557;
            return ("永禄," + String.valueOf(y));
        } else if ((y > 1569) && (y <= 1572)) {
            y -= 1569;
            return ("元亀," + String.valueOf(y));
        } else if ((y > 1572) && (y <= 1591)) {
            y -= 1572;
            return ("天正," + String.valueOf(y));
        } else if ((y > 1591) && (y <= 1595)) {
            y -= 1591;
            return ("文禄," + String.valueOf(y));
        } else if ((y > 1595) && (y <= 1614)) {
            // Example: 1600 gives 慶長,5 and 1614 gives 慶長,19. The month is still ignored, so any
            // day of 1615 counts as 元和,1.
            y -= 1595;
            return ("慶長," + String.valueOf(y));
        } else if ((y > 1614) && (y <= 1623)) {
            y -= 1614;
            return ("元和," + String.valueOf(y));
        } else if ((y > 1623) && (y <= 1643)) {
            y -= 1623;
            return ("寛永," + String.valueOf(y));
        } else if ((y > 1643) && (y <= 1647)) {
            y -= 1643;
            return ("正保," + String.valueOf(y));
        } else if ((y > 1647) && (y <= 1651)) {
            y -= 1647;
            return ("慶安," + String.valueOf(y));
        } else if ((y > 1651) && (y <= 1654)) {
            y -= 1651;
            return ("承応," + String.valueOf(y));
        } else if ((y > 1654) && (y <= 1657)) {
            y -= 1654;
            return ("明暦," + String.valueOf(y));
        } else if ((y > 1657) && (y <= 1660)) {
            y -= 1657;
            return ("万治," + String.valueOf(y));
        } else if ((y > 1660) && (y <= 1672)) {
            y -= 1660;
            return ("寛文," + String.valueOf(y));
        } else if ((y > 1672) && (y <= 1680)) {
            y -= 1672;
            return ("延宝," + String.valueOf(y));
        } else if ((y > 1680) && (y <= 1683)) {
            y -= 1680;
            return ("天和," + String.valueOf(y));
        } else if ((y > 1683) && (y <= 1687)) {
            y -= 1683;
            return ("貞享," + String.valueOf(y));
        } else if ((y > 1687) && (y <= 1703)) {
            y -= 1687;
            return ("元禄," + String.valueOf(y));
        } else if ((y > 1703) && (y <= 1710)) {
            y -= 1703;
            return ("宝永," + String.valueOf(y));
        } else if ((y > 1710) && (y <= 1715)) {
            y -= 1710;
            return ("正徳," + String.valueOf(y));
        } else if ((y > 1715) && (y <= 1735)) {
            y -= 1715;
            return ("享保," + String.valueOf(y));
        } else if ((y > 1735) && (y <= 1740)) {
            y -= 1735;
            return ("元文," + String.valueOf(y));
        } else if ((y > 1740) && (y <= 1743)) {
            y -= 1740;
            return ("寛保," + String.valueOf(y));
        } else if ((y > 1743) && (y <= 1747)) {
            y -= 1743;
            return ("延享," + String.valueOf(y));
        } else if ((y > 1747) && (y <= 1750)) {
            y -= 1747;
            return ("寛延," + String.valueOf(y));
        } else if ((y > 1750) && (y <= 1763)) {
            y -= 1750;
            return ("宝暦," + String.valueOf(y));
        } else if ((y > 1763) && (y <= 1771)) {
            y -= 1763;
            return ("明和," + String.valueOf(y));
        } else if ((y > 1771) && (y <= 1780)) {
            y -= 1771;
            return ("安永," + String.valueOf(y));
        } else if ((y > 1780) && (y <= 1788)) {
            y -= 1780;
            return ("天明," + String.valueOf(y));
        } else if ((y > 1788) && (y <= 1800)) {
            y -= 1788;
            return ("寛政," + String.valueOf(y));
        } else if ((y > 1800) && (y <= 1803)) {
            y -= 1800;
            return ("享和," + String.valueOf(y));
        } else if ((y > 1803) && (y <= 1817)) {
            y -= 1803;
            return ("文化," + String.valueOf(y));
        } else if ((y > 1817) && (y <= 1829)) {
            y -= 1817;
            return ("文政," + String.valueOf(y));
        } else if ((y > 1829) && (y <= 1843)) {
            y -= 1829;
            return ("天保," + String.valueOf(y));
        } else if ((y > 1843) && (y <= 1847)) {
            y -= 1843;
            return ("弘化," + String.valueOf(y));
        } else if ((y > 1847) && (y <= 1853)) {
            y -= 1847;
            return ("嘉永," + String.valueOf(y));
        } else if ((y > 1853) && (y <= 1859)) {
            y -= 1853;
            return ("安政," + String.valueOf(y));
        } else if ((y > 1859) && (y <= 1860)) {
            y -= 1859;
            return ("万延," + String.valueOf(y));
        } else if ((y > 1860) && (y <= 1863)) {
            y -= 1860;
            return ("文久," + String.valueOf(y));
        } else if ((y > 1863) && (y <= 1864)) {
            y -= 1863;
            return ("元治," + String.valueOf(y));
        } else if ((y > 1864) && (y <= 1867)) {
            // Last year-only branch: 1867 gives 慶應,3 for any month and day.
            y -= 1864;
            return ("慶應," + String.valueOf(y));
        } else if (( y > 1867) && (yyyymmdd <= 19120729)) {
            y  -= 1867;
            return ("明治," + String.valueOf(y));
        } else if ((yyyymmdd >= 19120730) && (yyyymmdd <= 19261224)) {
            y  -= 1911;
            return  ("大正," + String.valueOf(y));
        } else if ((yyyymmdd >= 19261225) && (yyyymmdd <= 19890107)) {
            y  -= 1925;
            return ("昭和," + String.valueOf(y));
        } else if ((yyyymmdd >= 19890108) && (yyyymmdd <=	20190430)) {
            y  -= 1988;
            return ("平成," +  String.valueOf(y));
        } else if((yyyymmdd >= 20190501) ){
            y  -= 2018;
            return ("令和," +  String.valueOf(y));
        } else {
            // With m and d in their normal ranges, this line is reached only when y is 70 or less,
            // because every larger year matches one of the ranges above. The caller gets an empty
            // string here, not null, and the string has no comma to split on.
            return ("");
        }
    }

    //元号と年から西暦年を求める
    String jpnToGre(String era,int year){
        int index=jpnEraStringsList.indexOf(era);
        // Looks up the era's position in jpnEraStringsList and reads the same position in
        // jpnEraList, so the two lists must stay parallel. The result is the era's "value" plus
        // the year: a value of 1925 and year 10 gives "1935". An era name not in the list gives
        // index -1, and get(-1) throws.
        return Integer.toString(Integer.parseInt(jpnEraList.get(index).get("value").toString())+year);
    }

    private void confirmMarketMyojiAndroid(){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        builder.setTitle(R.string.myoji_android_not_installed);
        builder.setMessage(R.string.myoji_android_confirm_goto_market);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //イベント表示
    void getFamilyTreePersonEvent(final ListView lv){
        // Runs on the shared thread pool, so it can overlap other tasks of this activity that read
        // and replace store.cookieStore.
        new AsyncTask<Void, Void, Void>() {
            // Starts empty so that any exception before the body is read leaves onPostExecute with
            // nothing to refresh.
            String jsonString="";
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Void doInBackground(Void... params) {
                try{
                    String urlString=getText(R.string.https).toString()+getText(R.string.serverUrl).toString()+"/familyTree/familyTreePersonEventJSON.htm?";

                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    // Needs selectedPersonView with a "personId" entry. Otherwise the exception is
                    // swallowed and no request is made.
                    nvps.add(new BasicNameValuePair("personId",selectedPersonView.personMap.get("personId").toString()));
                    nvps.add(new BasicNameValuePair("userId",Integer.toString(loginUserId)));
                    nvps.add(new BasicNameValuePair("selectedUserId",Integer.toString(selectedUserId)));
                    nvps.add(new BasicNameValuePair("treeNo",Integer.toString(treeNo)));
                    String query=URLEncodedUtils.format(nvps, "UTF-8");
                    HttpGet request = new HttpGet(urlString+query);

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    //クッキー保存の為の設定開始
                    httpClient.setCookieStore(store.cookieStore);

                    HttpResponse response = httpClient.execute(request);
                    // Copies the client's cookies back so later requests in this activity reuse
                    // the same session.
                    store.cookieStore=httpClient.getCookieStore();

                    // A non-200 status jumps to the silent catch without touching the event list.
                    if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK){
                        throw new Exception("");
                    }
                    HttpEntity entity = response.getEntity();
                    jsonString= EntityUtils.toString(entity,"UTF-8");
                    // The list is replaced only after a 200 reply has been read. A failed request
                    // leaves the previous events in place. A "fail" body or an empty body leaves
                    // the list empty.
                    selectedFamilyTreePersonEvent = new ArrayList();
                    if(jsonString==null || jsonString.length()==0 ||jsonString.equals("{\"result\":\"fail\"}")){
                    }else{
                        JSONObject jObj = new JSONObject(jsonString);
                        JSONArray jArray=jObj.getJSONArray("list");
                        for(int i=0;i<jArray.length();i++){
                            Map map=new HashMap();
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Iterator<String> it = jsonObject.keys();
                            while(it.hasNext()){
                                String key=it.next().toString();
                                // JSON null becomes "", so every stored value is a non-null
                                // String.
                                map.put(key,(jArray.getJSONObject(i).get(key).equals(JSONObject.NULL))?"":jArray.getJSONObject(i).getString(key) );
                            }
                            selectedFamilyTreePersonEvent.add(map);
                        }
                    }
                }catch(Exception e){
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // Same test as in doInBackground, so the list view is refreshed only when a body
                // other than the fail marker arrived. A body that then failed to parse still
                // refreshes with whatever rows were added.
                if(jsonString==null || jsonString.length()==0 ||jsonString.equals("{\"result\":\"fail\"}")){
                }else{
                    lv.invalidateViews();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //家系図の設定を登録、更新する。
    void insertFamilyTreeSettings(Map settings){
        new AsyncTask<Void, Void, Void>() {
            String result="";
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Void doInBackground(Void... params) {
                try{
                    String urlString=getText(R.string.https).toString()+getText(R.string.serverUrl)+"/familyTree/insertFamilyTreeSettingsNippon.htm";

                    DefaultHttpClient client = new DefaultHttpClient();
                    //クッキー保存の為の設定開始
                    client.setCookieStore(store.cookieStore);
                    HttpPost httpPost = new HttpPost(urlString);

                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    // Each of these six keys must be present and non-null in settings. Otherwise
                    // toString throws, the request is never sent and the upload flags stay set.
                    builder.addPart("myoji",new StringBody(settings.get("myoji").toString(), Charset.forName("UTF-8")));
                    builder.addPart("horizontal",new StringBody(settings.get("horizontal").toString(),Charset.forName("UTF-8")));
                    builder.addPart("memo",new StringBody(settings.get("memo").toString(), Charset.forName("UTF-8")));
                    builder.addPart("del",new StringBody(settings.get("del").toString(), Charset.forName("UTF-8")));
                    builder.addPart("bgcolorId",new StringBody(settings.get("bgcolorId").toString(), Charset.forName("UTF-8")));
                    builder.addPart("paperId",new StringBody(settings.get("paperId").toString(), Charset.forName("UTF-8")));
                    // The file is attached only when it was changed since the last successful
                    // save.
                    if(uploadFileChanged && uploadFile!=null){
                        builder.addPart("inputFile1",new FileBody(uploadFile));
                    }
                    // With treeNo 0, selectedUserId and treeNo are left out of the request
                    // entirely.
                    if(treeNo!=0){
                        builder.addPart("selectedUserId",new StringBody(Integer.toString(selectedUserId),Charset.forName("UTF-8")));
                        builder.addPart("treeNo",new StringBody(Integer.toString(treeNo),Charset.forName("UTF-8")));
                    }

                    HttpEntity entity = builder.build();
                    httpPost.setEntity(entity);


                    HttpResponse response = client.execute(httpPost);
                    result= EntityUtils.toString(response.getEntity(),"UTF-8");

                    // Reached only when execute and reading the body do not throw. Only a 200 reply
                    // clears the pending file. A non-200 reply or an exception keeps it for the
                    // next save.
                    if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                        uploadFileChanged=false;
                        uploadFile=null;
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //家系図のPDF（または画像）を取得して保存する
    void getPDF(final String showBirthday,final String showAge,final String fileFormat){

        new AsyncTask<Void, Void, Void>() {
            int BUFFER_SIZE = 1024;
            File file;
            String result="";
            @Override
            protected void onPreExecute() {
                progressDialog = MyProgressFragment.newInstance("データ取得中…");
                progressDialog.show(getSupportFragmentManager(), "Tag");
            }
            @Override
            protected Void doInBackground(Void... params) {
                try{
                    String urlString=getText(R.string.https).toString()+getText(R.string.serverUrl).toString()+"/familyTree/familyTreePDF.htm?pageAction=onRenderPDF&nippon=true&fileFormat="+fileFormat;

                    if(treeNo!=0){
                        urlString+="&selectedUserId="+selectedUserId;
                    }
                    urlString+="&showBirthday="+showBirthday;
                    urlString+="&showAge="+showAge;

                    HttpGet request = new HttpGet(urlString);
                    request.setHeader("ClientName","myojiAndroid");

                    DefaultHttpClient client = new DefaultHttpClient();
                    //クッキー保存の為の設定開始
                    client.setCookieStore(store.cookieStore);

                    HttpResponse response = client.execute(request);
                    if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK){
                        throw new Exception("");
                    }

                    //キャッシュ内に保存
                    File tempCacheDir=getCacheDir();
                    // 14-digit second-resolution stamp. Two requests in the same second produce
                    // the same name, and the file opened with append=false below overwrites the
                    // earlier one.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if(fileFormat.equals("1")) {
                        file = new File(tempCacheDir, "familyTree" + sdf.format(new Date()) + ".jpg");
                    }else{
                        file = new File(tempCacheDir, "familyTree" + sdf.format(new Date()) + ".pdf");
                    }
                    InputStream inputStream = response.getEntity().getContent();
                    BufferedInputStream bis = new BufferedInputStream(inputStream, BUFFER_SIZE);
                    // append=false truncates any existing file with the same name.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file, false), BUFFER_SIZE);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int n = 0;
                    while ((n = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, n);
                    }
                    // Flushes the buffered tail before closing.
                    bos.flush();

                    bos.close();
                    bis.close();
                }catch(Exception e){
                    file = null;
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {

                if(progressDialog!=null){
                    progressDialog.cancel();
                }
                if(file==null){
                    new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("データを取得できませんでした。しばらくお待ちいただき、再度お試しください。").requestCode(100).positive("OK").show();
                    return;
                }

                // fileFormat "1" produced a .jpg above. Any other value produced a .pdf.
                if(fileFormat.equals("1")){
                    //jpeg等の画像を保存
                    if(Build.VERSION.SDK_INT>=29){
                        //Q以降
                        String fileName = file.getName(); //取得したファイル名
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME,fileName); //ファイル名をセット
                        values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg"); //mimeをセット
                        // IS_PENDING 1 keeps the new MediaStore entry hidden from other apps until
                        // the copy finishes. It is cleared to 0 after the stream is closed.
                        values.put(MediaStore.Images.Media.IS_PENDING, 1);
                        ContentResolver resolver = getApplicationContext().getContentResolver();
                        //Uriが返ってくる
                        Uri imageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),values);
                        //openOutputStreamの引数に渡し保存
                        try (OutputStream ops = getContentResolver().openOutputStream(imageUri)){
                            FileInputStream fin = null;
                            fin = new FileInputStream(file);
                            byte[] buf = new byte[256];
                            int i =0;
                            while ((i = fin.read(buf)) != -1) {
                                ops.write(buf, 0, i);
                            }
                            ops.flush();
                            ops.close();
                            fin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        values.clear();
                        // Publishes the image. This runs even when the copy threw, so a partly
                        // written entry can become visible.
                        values.put(MediaStore.Images.Media.IS_PENDING,0);
                        resolver.update(imageUri,values,null,null);
                    }else{

                        // Before API 29 the image goes to a "familyTree" folder at the root of
                        // external storage. mkdir creates only this last level.
                        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "familyTree" + "/");
                        if (!directory.exists()) {
                            directory.mkdir();
                        }
                        String path = directory.getAbsolutePath()+"/"+System.currentTimeMillis()+".jpg";
                        File file2=new File(path);
                        // Retries with a fresh millisecond stamp until the name is unused, so an
                        // existing image is never overwritten.
                        while (file2.exists()){
                            path = directory.getAbsolutePath()+"/"+System.currentTimeMillis()+".jpg";
                            file2=new File(path);
                        }

                        FileInputStream fin;
                        try {
                            fin = new FileInputStream(file);
                            FileOutputStream fos = new FileOutputStream(path);
                            byte[] buf = new byte[256];
                            int i =0;
                            while ((i = fin.read(buf)) != -1) {
                                fos.write(buf, 0, i);
                            }
                            fos.flush();
                            fos.close();
                            fin.close();

                            String[] paths = { path };
                            String[] mimeTypes = { "image/jpeg" };
                            // Asks the media scanner to index the copy so that galleries list it.
                            // The listener only logs completion.
                            MediaScannerConnection.scanFile(getApplicationContext(), paths, mimeTypes, mScanCompletedListener);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }else {

                    //PDFアプリを開く
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK starts the viewer in its own task, and RESET_TASK_IF_NEEDED clears
                    // any stale state in that task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // The file sits in the private cache dir, so it is shared through a
                    // FileProvider content URI. The authority is the package name plus
                    // ".provider".
                    intent.setDataAndType(FileProvider.getUriForFile(FamilyTreeActivity.this, getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                    // Without the URI grant, the viewer app could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Shown when no app handles application/pdf. The result comes back through
                        // the MyDialogFragment.Callback this activity implements, with requestCode
                        // 100.
                        new MyDialogFragment.Builder(FamilyTreeActivity.this).title("PDF作成完了").message("PDFファイルを保存しました。\nファイル名：" + file.getName()).requestCode(100).positive("OK").show();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    //人物を追加する
    void addPerson(Map personMap,ArrayList familyTreePerson,ArrayList familyTreeSpouse,Bitmap image1,Bitmap image2,Bitmap image3){

        // Shown on the calling thread before the task starts. It is dismissed in onPostExecute
        // whether or not the insert succeeded.
        progressDialog = MyProgressFragment.newInstance("処理中…");
        progressDialog.show(getSupportFragmentManager(), "Tag");

        new AsyncTask<Void, Void, Void>() {
            // Set when the person or a relation could not be saved.
            boolean failed = false;
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // insertPerson must put the new "personId" into personMap, because the next
                    // line parses it. A missing or non-numeric id throws and skips all relation
                    // updates.
                    insertPerson(personMap, image1, image2, image3);
                    //上の処理で、取得したpersonIdを使う
                    int personId = Integer.parseInt(personMap.get("personId").toString());

                    //追加した人物を父母、養父母に持つ人物の関係を登録し直す
                    for(Object obj:familyTreePerson){
                        Map person=(Map)obj;
                        // A missing or empty id counts as 0 in the kept slots passed to
                        // registPersonRelations.
                        int fatherId=( person.get("fatherId")==null|| person.get("fatherId").toString().length()==0 )?0:Integer.parseInt(person.get("fatherId").toString());
                        int motherId=( person.get("motherId")==null|| person.get("motherId").toString().length()==0 )?0:Integer.parseInt(person.get("motherId").toString());
                        int realFatherId=( person.get("realFatherId")==null|| person.get("realFatherId").toString().length()==0 )?0:Integer.parseInt(person.get("realFatherId").toString());
                        int realMotherId=( person.get("realMotherId")==null|| person.get("realMotherId").toString().length()==0 )?0:Integer.parseInt(person.get("realMotherId").toString());

                        // A child matching the new person in a slot is re-registered with that
                        // slot set to personId and the other three slots kept. A child matching
                        // several slots gets one registPersonRelations call per match.
                        if( person.get("fatherId")!=null && person.get("fatherId").toString().length()!=0 && Integer.parseInt(person.get("fatherId").toString())==personId){
                            registPersonRelations(Integer.parseInt(person.get("personId").toString()),personId,motherId,realFatherId,realMotherId,null);
                        }
                        if( person.get("motherId")!=null && person.get("motherId").toString().length()!=0 && Integer.parseInt(person.get("motherId").toString())==personId){
                            registPersonRelations(Integer.parseInt(person.get("personId").toString()),fatherId,personId,realFatherId,realMotherId,null);
                        }
                        if( person.get("realFatherId")!=null && person.get("realFatherId").toString().length()!=0 && Integer.parseInt(person.get("realFatherId").toString())==personId){
                            registPersonRelations(Integer.parseInt(person.get("personId").toString()),fatherId,motherId,personId,realMotherId,null);
                        }
                        if( person.get("realMotherId")!=null && person.get("realMotherId").toString().length()!=0 && Integer.parseInt(person.get("realMotherId").toString())==personId){
                            registPersonRelations(Integer.parseInt(person.get("personId").toString()),fatherId,motherId,realFatherId,personId,null);
                        }
                    }

                    ArrayList spouse=new ArrayList();
                    for(Object obj:familyTreeSpouse){
                        Map spouseMap=(Map)obj;
                        // husbandId and wifeId must both parse as integers. One bad row throws and
                        // skips the spouse registration for every pair.
                        int husbandId=Integer.parseInt(spouseMap.get("husbandId").toString());
                        if(husbandId==personId){
                            spouse.add(spouseMap.get("wifeId"));
                        }else if(Integer.parseInt(spouseMap.get("wifeId").toString())==personId){
                            spouse.add(spouseMap.get("husbandId"));
                        }
                    }
                    // Spouse relations are registered only when the new person appears in at least
                    // one pair. The four parent ids are passed as 0 in that call.
                    if(spouse.size()!=0){
                        registPersonRelations(personId,0,0,0,0,spouse);
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                //人物データを取得し直し、再描画

                if(progressDialog!=null){
                    progressDialog.cancel();
                }
                if(failed){
                    new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("保存できませんでした。しばらくお待ちいただき、再度お試しください。").requestCode(100).positive("OK").show();
                }

                // Every drawing-state collection is reset before getData(). Otherwise the redraw
                // would find grids, person ids and spouse or child lines already marked as drawn
                // from the previous layout.
                personList=new LinkedHashMap();
                //人物の描画に伴い、未完了の夫婦線について、Y軸グリッドカウントを記録する(夫婦間のY軸方向グリッド空間計算に使用）
                drawnSpouseLineYGridCount=new HashMap();
                //人物の描画に伴い、未完了の夫婦線について、夫婦線idを記録する
                drawnSpouseLineId = new HashMap();
                //子線打ち切りを記録する
                drawnChildLine = new HashSet();
                //子線を出力した回数を記録する
                childLineNum=0;
                //親がいる子供について子線を出力した回数を記録する
                drawnChildLineParentPosition = new HashMap();
                //子がいる人物について描画開始を行ったX,Y軸グリッドカウントを記録する
                drawnChildLineYGridCount = new HashMap();

                // Replaced with a LinkedHashMap, so after a reload iteration follows insertion
                // order.
                parentChildLinkList=new LinkedHashMap();
                familyTreeLink=new ArrayList();
                //人物情報表示済みグリッド番地を記録する
                usedGrid = new HashSet();
                //人物情報表示済み人物idを記録する
                drawnPersonId = new HashSet();

                // Reset with the drawing state so that getData starts from the same initial values
                // as a first load.
                createdUserId=0;

                // Qualified with FamilyTreeActivity.this because the familyTreeSpouse parameter
                // hides the field of the same name.
                FamilyTreeActivity.this.familyTreeSpouse=new ArrayList();

                getData();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    //入力したデータをサーバに送信
    void insertPerson(Map personMap, Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3){
        // Builds one multipart post from personMap and the photos. Keys read without a null check are
        // required. If one is missing, toString throws, the catch below takes it, and nothing is
        // sent.
        try{
            String enc = "UTF-8";

            String url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/insertPerson.htm";

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("ClientName", "myojiAndroid");
            // The shared static cookie store makes this request carry cookies set by earlier
            // requests.
            httpClient.setCookieStore(SerializableCookieStore.cookieStore);

            HttpEntity entity;

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addPart("undo", new StringBody("undo", Charset.forName(enc)));
            builder.addPart("personId", new StringBody(personMap.get("personId").toString(), Charset.forName(enc)));
            builder.addPart("x", new StringBody(personMap.get("x").toString(), Charset.forName(enc)));
            builder.addPart("y", new StringBody(personMap.get("y").toString(), Charset.forName(enc)));
            builder.addPart("myojiKanji", new StringBody(personMap.get("myojiKanji").toString(), Charset.forName(enc)));
            builder.addPart("oldMyojiKanji", new StringBody(personMap.get("oldMyojiKanji").toString(), Charset.forName(enc)));
            builder.addPart("namae", new StringBody(personMap.get("namae").toString(), Charset.forName(enc)));
            builder.addPart("sex", new StringBody(personMap.get("sex").toString(), Charset.forName(enc)));

            // Photos are scaled to 240 px wide, with the height kept in proportion by integer
            // division. For example, 1000x750 gives 240x180 and 1000x333 gives 240x79.
            if(bitmap1 != null) {
                //bitmapの追加
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap1, 240, 240 * bitmap1.getHeight() / bitmap1.getWidth(), false);
                File file = File.createTempFile("temp", ".jpg", getFilesDir());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                // The file is written and closed before execute, which reads it only when the
                // entity is streamed.
                OutputStream os = new FileOutputStream(file);
                os.write(baos.toByteArray(), 0, baos.toByteArray().length);
                builder.addPart("inputFile1", new FileBody(file));
                os.close();
            }

            // This bitmap3 is the parameter, which hides the field of the same name, so the field
            // has no effect on this request.
            if(bitmap3 != null) {
                //bitmapの追加
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap3, 240, 240 * bitmap3.getHeight() / bitmap3.getWidth(), false);
                File file = File.createTempFile("temp", ".jpg", getFilesDir());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                OutputStream os = new FileOutputStream(file);
                os.write(baos.toByteArray(), 0, baos.toByteArray().length);
                builder.addPart("inputFile3", new FileBody(file));
                os.close();
            }

            // Birth date parts are required. The death parts below may be absent and then go as
            // empty strings, and both era fields are always empty.
            builder.addPart("birthYear", new StringBody(personMap.get("birthYear").toString(), Charset.forName(enc)));
            builder.addPart("birthMonth", new StringBody(personMap.get("birthMonth").toString(), Charset.forName(enc)));
            builder.addPart("birthDay", new StringBody(personMap.get("birthDay").toString(), Charset.forName(enc)));
            builder.addPart("birthEraJpn", new StringBody("", Charset.forName(enc)));
            builder.addPart("birthYearJpn", new StringBody("", Charset.forName(enc)));
            if(personMap.get("deathYear") != null){
                builder.addPart("deathYear", new StringBody(personMap.get("deathYear").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("deathYear", new StringBody("", Charset.forName(enc)));
            }
            if(personMap.get("deathMonth") != null){
                builder.addPart("deathMonth", new StringBody(personMap.get("deathMonth").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("deathMonth", new StringBody("", Charset.forName(enc)));
            }
            if(personMap.get("deathDay") != null){
                builder.addPart("deathDay", new StringBody(personMap.get("deathDay").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("deathDay", new StringBody("", Charset.forName(enc)));
            }
            builder.addPart("deathEraJpn", new StringBody("", Charset.forName(enc)));
            builder.addPart("deathYearJpn", new StringBody("", Charset.forName(enc)));
            builder.addPart("birthCountry", new StringBody(personMap.get("birthCountry").toString(), Charset.forName(enc)));
            builder.addPart("birthPrefecture", new StringBody(personMap.get("birthPrefecture").toString(), Charset.forName(enc)));
            builder.addPart("birthAddress", new StringBody(personMap.get("birthAddress").toString(), Charset.forName(enc)));
            // The private, adopted and own flags go as "0" when absent from personMap.
            if(personMap.get("privateFlg") != null){
                builder.addPart("private", new StringBody(personMap.get("privateFlg").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("private", new StringBody("0", Charset.forName(enc)));
            }
            if(personMap.get("adoptedFlg") != null){
                builder.addPart("adopted", new StringBody(personMap.get("adoptedFlg").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("adopted", new StringBody("0", Charset.forName(enc)));
            }
            builder.addPart("job", new StringBody(personMap.get("job").toString(), Charset.forName(enc)));
            builder.addPart("comments", new StringBody(personMap.get("comments").toString(), Charset.forName(enc)));
            if(personMap.get("ownFlg") != null){
                builder.addPart("own", new StringBody(personMap.get("ownFlg").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("own", new StringBody("0", Charset.forName(enc)));
            }
            // Null and empty ids both go as an empty value, so each parent part is always present.
            if(personMap.get("fatherId") != null && personMap.get("fatherId").toString().length() != 0){
                builder.addPart("fatherId", new StringBody(personMap.get("fatherId").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("fatherId", new StringBody("", Charset.forName(enc)));
            }
            if(personMap.get("motherId") != null && personMap.get("motherId").toString().length() != 0){
                builder.addPart("motherId", new StringBody(personMap.get("motherId").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("motherId", new StringBody("", Charset.forName(enc)));
            }

            if(personMap.get("realFatherId") != null && personMap.get("realFatherId").toString().length() != 0){
                builder.addPart("realFatherId", new StringBody(personMap.get("realFatherId").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("realFatherId", new StringBody("", Charset.forName(enc)));
            }
            if(personMap.get("realMotherId") != null && personMap.get("realMotherId").toString().length() != 0){
                builder.addPart("realMotherId", new StringBody(personMap.get("realMotherId").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("realMotherId", new StringBody("", Charset.forName(enc)));
            }

            builder.addPart("relation", new StringBody(""));
            builder.addPart("relationship", new StringBody(personMap.get("relationship").toString(), Charset.forName(enc)));
            builder.addPart("selectedPersonId", new StringBody("", Charset.forName(enc)));
            builder.addPart("newLogic", new StringBody("true", Charset.forName(enc)));

            // These two parts are added only when treeNo is nonzero, and selectedUserId is not
            // sent otherwise.
            if(treeNo != 0) {
                builder.addPart("selectedUserId", new StringBody( Integer.toString(selectedUserId), Charset.forName(enc)));
                builder.addPart("treeNo", new StringBody(Integer.toString(treeNo), Charset.forName(enc)));
            }

            entity = builder.build();
            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost);

            // The body is read only on a 200 response and then dropped. Other statuses throw.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                //サーバからレスポンスを受け取る
                HttpEntity entity2 = response.getEntity();
                String responseText = EntityUtils.toString(entity2, "UTF-8");
            } else {
                throw new Exception("");
            }

        }catch(Exception ee){
            // Every failure ends here: missing personMap keys, I/O and network errors, and a non-200
            // status. It is passed on, so the caller can tell the user.
            throw new RuntimeException(ee);
        }
    }

    /**
     * Posts the parent ids and spouse list of selectedId as a UTF-8 form. Each id goes as decimal
     * text exactly as given.
     */
    void registPersonRelations(int selectedId, int fatherId, int motherId, int realFatherId, int realMotherId, ArrayList spouse){
        // Any exception in this method is passed on to the caller.
        try{
           String url = getText(R.string.https).toString() + getText(R.string.serverUrl) +  "/familyTree/registPersonRelations.htm";

            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.setCookieStore(SerializableCookieStore.cookieStore);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("father", Integer.toString(fatherId)));
            params.add(new BasicNameValuePair("mother", Integer.toString(motherId)));
            params.add(new BasicNameValuePair("realFather", Integer.toString(realFatherId)));
            params.add(new BasicNameValuePair("realMother", Integer.toString(realMotherId)));
            params.add(new BasicNameValuePair("selectedPersonId", Integer.toString(selectedId)));

            // Spouse entries are joined with commas in list order, so [12, 40] gives "12,40". A
            // null or empty list gives "", and the spouse part is still sent.
            String buff = "";
            if(spouse != null && spouse.size() != 0) {
                for(int i = 0; i < spouse.size(); ++i) {
                    buff = buff + spouse.get(i);
                    if(i != spouse.size() - 1) {
                        buff = buff + ",";
                    }
                }
            }
            params.add(new BasicNameValuePair("spouse", buff));
            params.add(new BasicNameValuePair("undo", "undo"));
            if(treeNo != 0) {
                params.add(new BasicNameValuePair("treeNo", Integer.toString(treeNo)));
                params.add(new BasicNameValuePair("selectedUserId", Integer.toString(selectedUserId)));
            }

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A non-200 status throws. Otherwise the body is printed to standard output.
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new Exception("");
            }

            //サーバからレスポンスを受け取る
            HttpEntity entity = response.getEntity();
            String responseText = EntityUtils.toString(entity, "UTF-8");

            System.out.println(responseText);

        }catch(Exception ee){
            throw new RuntimeException(ee);
        }
    }

    /**
     * Request codes let the shared MyDialogFragment callback tell an unlink confirmation from a
     * link confirmation.
     */
    private static final int RC_UNLINK = 115;
    private static final int RC_LINK = 116;



    /**
     * Fills the link dialog comparing two people: the "from" side comes from the locally loaded
     * familyTreePersons, and the "to" side is fetched from the server on a background thread. The
     * OK choices of the confirmations below come back through MyDialogFragment.Callback.
     */
    void showFamilyTreeLinkDialog(int fromPersonId, int toPersonId){

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.familytree_link_dialog);


        Map fromData = new HashMap();

        // fromPersonId must be in familyTreePersons. If it is absent, fromPerson stays an empty
        // map and the first toString() below throws. If it appears twice, the last match wins.
        for(int i=0; i<familyTreePersons.size(); i++){
            Map person = (Map)familyTreePersons.get(i);

            if(person.get("personId") != null &&  Integer.parseInt(person.get("personId").toString()) == fromPersonId){
                fromData = person;
            }
        }

        final Map fromPerson = fromData;

        ((TextView) dialog.findViewById(R.id.myojiKanjiFromText)).setText(fromPerson.get("myojiKanji").toString());
        ((TextView) dialog.findViewById(R.id.oldMyojiKanjiFromText)).setText(fromPerson.get("oldMyojiKanji").toString());
        ((TextView) dialog.findViewById(R.id.namaeFromText)).setText(fromPerson.get("namae").toString());
        TextView birthFromText = (TextView) dialog.findViewById(R.id.birthFromText);

        // A birth year of "1" with month/day both "1" or both "0" is the unknown-birth marker, so
        // it shows 不明 and skips age and era. Any other combination goes through the parse below,
        // so the fields must hold integers.
        if(!(fromPerson.get("birthYear").toString().equals("1") && fromPerson.get("birthMonth").toString().equals("1") && fromPerson.get("birthDay").toString().equals("1")) && !(fromPerson.get("birthYear").toString().equals("1") && fromPerson.get("birthMonth").toString().equals("0") && fromPerson.get("birthDay").toString().equals("0"))){
            String nengou = greToJpn(Integer.parseInt(fromPerson.get("birthYear").toString()), Integer.parseInt(fromPerson.get("birthMonth").toString()), Integer.parseInt(fromPerson.get("birthDay").toString()));
            //年齢の計算



            Calendar calBirth = new GregorianCalendar();
            // Calendar months are 0-based and the stored month is 1-based, hence the -1.
            calBirth.set(Integer.parseInt(fromPerson.get("birthYear").toString()), Math.max(Integer.parseInt(fromPerson.get("birthMonth").toString()), 1)-1, Math.max(Integer.parseInt(fromPerson.get("birthDay").toString()), 1));

            // This defaults to now, so a person with no death year gets their current age.
            Calendar calDeath = Calendar.getInstance();
            if(fromPerson.get("deathYear") != null && fromPerson.get("deathYear").toString().length() != 0){

                int deathMonth = 0;
                int deathDay = 0;

                if(fromPerson.get("deathMonth") != null && fromPerson.get("deathMonth").toString().length() != 0){
                    deathMonth = Integer.parseInt(fromPerson.get("deathMonth").toString());
                }else{
                    deathMonth = 1;
                }

                if(fromPerson.get("deathDay") != null && fromPerson.get("deathDay").toString().length() != 0){
                    deathDay = Integer.parseInt(fromPerson.get("deathDay").toString());
                }else{
                    deathDay = 1;
                }

                // deathMonth is 1-based like birthMonth, so it is shifted the same way before
                // going into Calendar.
                calDeath.set(Integer.parseInt(fromPerson.get("deathYear").toString()), deathMonth-1, deathDay);
            }

            // Counts whole years, then subtracts one if the anniversary has not been reached. For
            // example, born 1950-06-15 and died 2000-06-10 gives 50 - 1 = 49.
            int age = calDeath.get(Calendar.YEAR) - calBirth.get(Calendar.YEAR);
            if (calDeath.get(Calendar.MONTH) < calBirth.get(Calendar.MONTH)) {
                age--;
            } else if (calDeath.get(Calendar.MONTH) == calBirth.get(Calendar.MONTH) && calDeath.get(Calendar.DAY_OF_MONTH) < calBirth.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }


            String birthDate = "";

            // A year of "1" and a month or day of "0" mean that part is unknown, so it is left out
            // of the text.
            if(!fromPerson.get("birthYear").toString().equals("1")){
                birthDate += (fromPerson.get("birthYear") + "(" + nengou + ")年");
            }

            if(!fromPerson.get("birthMonth").toString().equals("0")){
                birthDate += (fromPerson.get("birthMonth") + "月");
            }

            if(!fromPerson.get("birthDay").toString().equals("0")){
                birthDate += (fromPerson.get("birthDay") + "日");
            }


            // The age is appended only when the birth year is known and either a death year exists
            // or no death field is set at all. With only a death month or day, calDeath would
            // still be "now", so no age is shown.
            if(!fromPerson.get("birthYear").toString().equals("1")
                    && ((fromPerson.get("deathYear") != null && fromPerson.get("deathYear").toString().length() != 0)
                    || ((fromPerson.get("deathYear") == null || fromPerson.get("deathYear").toString().length() == 0)
                    && (fromPerson.get("deathMonth") == null || fromPerson.get("deathMonth").toString().length() == 0)
                    &&  (fromPerson.get("deathDay") == null || fromPerson.get("deathDay").toString().length() == 0)))){
                birthDate += (" (" + age + "歳)");
            }

            birthFromText.setText(birthDate);
        }else{
            birthFromText.setText("不明");
        }

        RadioGroup sexFromRg =  (RadioGroup) dialog.findViewById(R.id.sexFromRadioGroup);
        // Clears any earlier check before one of the radios is set.
        sexFromRg.clearCheck();
        RadioButton sexFromMale = (RadioButton) dialog.findViewById(R.id.sexFromRadio0);
        RadioButton sexFromFemale = (RadioButton) dialog.findViewById(R.id.sexFromRadio1);
        // "0" is male and every other value is female. Both radios are disabled, so the dialog
        // only displays the value.
        if(fromPerson.get("sex").toString().equals("0")){
            sexFromMale.setChecked(true);
        }else{
            sexFromFemale.setChecked(true);
        }
        sexFromMale.setEnabled(false);
        sexFromFemale.setEnabled(false);

        // A non-empty image1 is a file name under the server's uploadImages path. An empty one
        // shows the bundled placeholder.
        if(fromPerson.get("image1") != null && fromPerson.get("image1").toString().length() != 0){
            try{
                String httpsString = getText(R.string.https).toString();
                String serverUrlString = getText(R.string.serverUrl).toString();
                String imageUrl = httpsString + serverUrlString + "/familyTree/uploadImages/";

                imageUrl += fromPerson.get("image1").toString();

                ImageView fromImageView1 = (ImageView) dialog.findViewById(R.id.fromImageView1);
                fromImageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                fromImageView1.setMaxHeight(30);

                Picasso.get()
                        .load(imageUrl)
                        .fit()
                        .centerCrop()
                        .into(fromImageView1);

            }catch (Exception e){
                //NOP
            }
        }else{
            ImageView fromImageView1 = (ImageView) dialog.findViewById(R.id.fromImageView1);
            fromImageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            fromImageView1.setMaxHeight(30);
            fromImageView1.setImageResource(R.drawable.noimage);
        }


        TextView deathFromText = (TextView) dialog.findViewById(R.id.deathFromText);
        // Death text is built if any one of the three death fields is set. Otherwise a dash is
        // shown.
        if((fromPerson.get("deathYear") != null && fromPerson.get("deathYear").toString().length() != 0)
                ||(fromPerson.get("deathMonth") != null && fromPerson.get("deathMonth").toString().length() != 0)
                ||(fromPerson.get("deathDay") != null && fromPerson.get("deathDay").toString().length() != 0)){
            String y;
            String m;
            String d;

            // Missing or zero parts become 1 only so greToJpn receives a usable date for the era
            // name. The text below still leaves those parts out.
            if(fromPerson.get("deathYear") != null && fromPerson.get("deathYear").toString().length() != 0 && Integer.parseInt(fromPerson.get("deathYear").toString()) != 0){
                y = fromPerson.get("deathYear").toString();
            }else{
                y = "1";
            }

            if(fromPerson.get("deathMonth") != null && fromPerson.get("deathMonth").toString().length() != 0 && Integer.parseInt(fromPerson.get("deathMonth").toString()) != 0){
                m = fromPerson.get("deathMonth").toString();
            }else{
                m = "1";
            }

            if(fromPerson.get("deathDay") != null && fromPerson.get("deathDay").toString().length() != 0 && Integer.parseInt(fromPerson.get("deathDay").toString()) != 0){
                d = fromPerson.get("deathDay").toString();
            }else{
                d = "1";
            }


            String nengou = greToJpn(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d));

            String deathDate = "";

            // Only non-empty, non-zero parts are printed. With a month but no year, the era name
            // is computed but not shown.
            if(fromPerson.get("deathYear") != null && fromPerson.get("deathYear").toString().length() != 0 && !fromPerson.get("deathYear").toString().equals("0")){
                deathDate += (fromPerson.get("deathYear") + "(" + nengou + ")年");
            }


            if(fromPerson.get("deathMonth") != null && fromPerson.get("deathMonth").toString().length() != 0 && !fromPerson.get("deathMonth").toString().equals("0")){
                deathDate += (fromPerson.get("deathMonth") + "月");
            }

            if(fromPerson.get("deathDay") != null && fromPerson.get("deathDay").toString().length() != 0 && !fromPerson.get("deathDay").toString().equals("0")){
                deathDate += (fromPerson.get("deathDay") + "日");
            }


            deathFromText.setText(deathDate);
        }else{
            deathFromText.setText("\u2015");
        }

        ((TextView) dialog.findViewById(R.id.birthAddressFromText)).setText(fromPerson.get("birthAddress").toString());
        ((TextView) dialog.findViewById(R.id.commentsFromText)).setText(fromPerson.get("comments").toString());


        // countryList maps a stored code ("value") to its display label ("key"). If no entry
        // matches, the country text keeps its layout default.
        for(int i=0; i<countryList.size(); i++){
            Map<String, String> co = countryList.get(i);
            if(co.get("value").equals(fromPerson.get("birthCountry").toString())){
                ((TextView) dialog.findViewById(R.id.birthCountryFromText)).setText(co.get("key").toString());
                break;
            }
        }


        ((TextView) dialog.findViewById(R.id.birthPrefectureFromText)).setText(prefectureStrings[Integer.parseInt(fromPerson.get("birthPrefecture").toString())]);





        // Final so the background thread can fill it and the UI runnable and click listener can
        // read it. It stays empty until the fetch finishes, or for good if the fetch fails.
        final Map toPerson = new HashMap();

        // Views may only be touched on the main thread, so results are posted through this
        // handler.
        final Handler handler = new Handler(Looper.getMainLooper());

        // 別スレッドにて取得して表示
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String httpsString = getText(R.string.https).toString();
                    String serverUrlString = getText(R.string.serverUrl).toString();
                    String url = httpsString + serverUrlString + "/familyTree/familyTreePersonJSON.htm?";

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("personId", Integer.toString(toPersonId)));
                    String paramString = URLEncodedUtils.format(params, "UTF-8");

                    HttpGet httpGet = new HttpGet(url + paramString);
                    DefaultHttpClient httpClient =
                            new DefaultHttpClient();
                    // Uses the shared static cookie store so the request carries the app's
                    // session. The store is written back afterwards so cookies set by this
                    // response are kept.
                    httpClient.setCookieStore(SerializableCookieStore.cookieStore);
                    HttpResponse response = httpClient.execute(httpGet);
                    SerializableCookieStore.cookieStore = httpClient.getCookieStore();


                    //レスポンスコードが200以外の場合　Exception
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        // A non-200 status is thrown into the outer catch and ignored. The "to"
                        // side then keeps its layout defaults.
                        throw new Exception("");
                    }

                    String responseString = EntityUtils.toString(response.getEntity(),"UTF-8");

                    // An empty body or exactly {"result":"fail"} leaves toPerson empty. The
                    // runnable below is still posted, and its first toString() throws into its own
                    // catch.
                    if(responseString != null && responseString.length()!=0 && !responseString.equals("{\"result\":\"fail\"}")){
                        JSONObject json = new JSONObject(responseString);

                        // Copies every top-level field into toPerson as a string, so the display
                        // code below reads it the same way as the "from" map.
                        @SuppressWarnings("unchecked")
                        Iterator<String> keys = json.keys();
                        String key;
                        String value;
                        while(keys.hasNext()){
                            key = keys.next();
                            // jsonのNullは空欄に置換
                            if(json.get(key).equals(JSONObject.NULL)){
                                value = "";
                            }else{
                                value = json.getString(key);
                            }
                            toPerson.put(key, value);
                        }
                    }


                    // Everything below mirrors the "from" side, with the same sentinels and rules,
                    // applied to the fetched person.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try{

                                ((TextView) dialog.findViewById(R.id.myojiKanjiToText)).setText(toPerson.get("myojiKanji").toString());
                                ((TextView) dialog.findViewById(R.id.oldMyojiKanjiToText)).setText(toPerson.get("oldMyojiKanji").toString());
                                ((TextView) dialog.findViewById(R.id.namaeToText)).setText(toPerson.get("namae").toString());


                                TextView birthToText = (TextView) dialog.findViewById(R.id.birthToText);
                                // Same unknown-birth marker as the "from" side: year "1" with
                                // month/day both "1" or both "0".
                                if(!(toPerson.get("birthYear").toString().equals("1") && toPerson.get("birthMonth").toString().equals("1") && toPerson.get("birthDay").toString().equals("1"))&& !(toPerson.get("birthYear").toString().equals("1") && toPerson.get("birthMonth").toString().equals("0") && toPerson.get("birthDay").toString().equals("0"))){
                                    String nengou = greToJpn(Integer.parseInt(toPerson.get("birthYear").toString()), Integer.parseInt(toPerson.get("birthMonth").toString()), Integer.parseInt(toPerson.get("birthDay").toString()));

                                    //年齢の計算



                                    Calendar calBirth = new GregorianCalendar();
                                    calBirth.set(Integer.parseInt(toPerson.get("birthYear").toString()), Math.max(Integer.parseInt(toPerson.get("birthMonth").toString()), 1)-1, Math.max(Integer.parseInt(toPerson.get("birthDay").toString()), 1));

                                    Calendar calDeath = Calendar.getInstance();
                                    if(toPerson.get("deathYear") != null && toPerson.get("deathYear").toString().length() != 0){

                                        int deathMonth = 0;
                                        int deathDay = 0;

                                        if(toPerson.get("deathMonth") != null && toPerson.get("deathMonth").toString().length() != 0){
                                            deathMonth = Integer.parseInt(toPerson.get("deathMonth").toString());
                                        }else{
                                            deathMonth = 1;
                                        }

                                        if(toPerson.get("deathDay") != null && toPerson.get("deathDay").toString().length() != 0){
                                            deathDay = Integer.parseInt(toPerson.get("deathDay").toString());
                                        }else{
                                            deathDay = 1;
                                        }

                                        calDeath.set(Integer.parseInt(toPerson.get("deathYear").toString()), deathMonth-1, deathDay);
                                    }

                                    int age = calDeath.get(Calendar.YEAR) - calBirth.get(Calendar.YEAR);
                                    if (calDeath.get(Calendar.MONTH) < calBirth.get(Calendar.MONTH)) {
                                        age--;
                                    } else if (calDeath.get(Calendar.MONTH) == calBirth.get(Calendar.MONTH) && calDeath.get(Calendar.DAY_OF_MONTH) < calBirth.get(Calendar.DAY_OF_MONTH)) {
                                        age--;
                                    }


                                    String birthDate = "";

                                    if(!toPerson.get("birthYear").toString().equals("1")){
                                        birthDate += (toPerson.get("birthYear") + "(" + nengou + ")年");
                                    }

                                    if(!toPerson.get("birthMonth").toString().equals("0")){
                                        birthDate += (toPerson.get("birthMonth") + "月");
                                    }

                                    if(!toPerson.get("birthDay").toString().equals("0")){
                                        birthDate += (toPerson.get("birthDay") + "日");
                                    }



                                    // As on the "from" side, the age is shown only with a known
                                    // birth year and either a death year or no death fields at
                                    // all.
                                    if(!toPerson.get("birthYear").toString().equals("1")
                                            && ((toPerson.get("deathYear") != null && toPerson.get("deathYear").toString().length() != 0)
                                            || ((toPerson.get("deathYear") == null || toPerson.get("deathYear").toString().length() == 0)
                                            && (toPerson.get("deathMonth") == null || toPerson.get("deathMonth").toString().length() == 0)
                                            && (toPerson.get("deathDay") == null || toPerson.get("deathDay").toString().length() == 0)))){
                                        birthDate += (" (" + age + "歳)");
                                    }

                                    birthToText.setText(birthDate);
                                }else{
                                    birthToText.setText("不明");
                                }

                                RadioGroup sexToRg =  (RadioGroup) dialog.findViewById(R.id.sexToRadioGroup);
                                sexToRg.clearCheck();
                                RadioButton sexToMale = (RadioButton) dialog.findViewById(R.id.sexToRadio0);
                                RadioButton sexToFemale = (RadioButton) dialog.findViewById(R.id.sexToRadio1);
                                if(toPerson.get("sex").toString().equals("0")){
                                    sexToMale.setChecked(true);
                                }else{
                                    sexToFemale.setChecked(true);
                                }
                                sexToMale.setEnabled(false);
                                sexToFemale.setEnabled(false);


                                if(toPerson.get("image1") != null && toPerson.get("image1").toString().length() != 0){
                                    try{
                                        String httpsString = getText(R.string.https).toString();
                                        String serverUrlString = getText(R.string.serverUrl).toString();
                                        String imageUrl = httpsString + serverUrlString + "/familyTree/uploadImages/";

                                        imageUrl += toPerson.get("image1").toString();

                                        ImageView toImageView1 = (ImageView) dialog.findViewById(R.id.toImageView1);
                                        toImageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        toImageView1.setMaxHeight(30);

                                        Picasso.get()
                                                .load(imageUrl)
                                                .fit()
                                                .centerCrop()
                                                .into(toImageView1);

                                    }catch (Exception e){
                                        //NOP
                                    }
                                }else{
                                    ImageView toImageView1 = (ImageView) dialog.findViewById(R.id.toImageView1);
                                    toImageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    toImageView1.setMaxHeight(30);
                                    toImageView1.setImageResource(R.drawable.noimage);
                                }


                                TextView deathToText = (TextView) dialog.findViewById(R.id.deathToText);
                                if((toPerson.get("deathYear") != null && toPerson.get("deathYear").toString().length() != 0)
                                        ||(toPerson.get("deathMonth") != null && toPerson.get("deathMonth").toString().length() != 0)
                                        ||(toPerson.get("deathDay") != null && toPerson.get("deathDay").toString().length() != 0)){

                                    String y;
                                    String m;
                                    String d;

                                    // Placeholders of 1 only feed the era lookup. The printed
                                    // parts below skip empty and zero values.
                                    if(toPerson.get("deathYear") != null && toPerson.get("deathYear").toString().length() != 0 && Integer.parseInt(toPerson.get("deathYear").toString()) != 0){
                                        y = toPerson.get("deathYear").toString();
                                    }else{
                                        y = "1";
                                    }

                                    if(toPerson.get("deathMonth") != null && toPerson.get("deathMonth").toString().length() != 0 && Integer.parseInt(toPerson.get("deathMonth").toString()) != 0){
                                        m = toPerson.get("deathMonth").toString();
                                    }else{
                                        m = "1";
                                    }

                                    if(toPerson.get("deathDay") != null && toPerson.get("deathDay").toString().length() != 0 && Integer.parseInt(toPerson.get("deathDay").toString()) != 0){
                                        d = toPerson.get("deathDay").toString();
                                    }else{
                                        d = "1";
                                    }


                                    String nengou = greToJpn(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d));


                                    String deathDate = "";


                                    if(toPerson.get("deathYear") != null && toPerson.get("deathYear").toString().length() != 0 && !toPerson.get("deathYear").toString().equals("0")){
                                        deathDate += (toPerson.get("deathYear") + "(" + nengou + ")年");
                                    }

                                    if(toPerson.get("deathMonth") != null && toPerson.get("deathMonth").toString().length() != 0 && !toPerson.get("deathMonth").toString().equals("0")){
                                        deathDate += (toPerson.get("deathMonth") + "月");
                                    }

                                    if(toPerson.get("deathDay") != null && toPerson.get("deathDay").toString().length() != 0 && !toPerson.get("deathDay").toString().equals("0")){
                                        deathDate += (toPerson.get("deathDay") + "日");
                                    }


                                    deathToText.setText(deathDate);
                                }else{
                                    deathToText.setText("\u2015");
                                }

                                ((TextView) dialog.findViewById(R.id.birthAddressToText)).setText(toPerson.get("birthAddress").toString());
                                ((TextView) dialog.findViewById(R.id.commentsToText)).setText(toPerson.get("comments").toString());


                                for(int i=0; i<countryList.size(); i++){
                                    Map<String, String> co = countryList.get(i);
                                    if(co.get("value").equals(toPerson.get("birthCountry").toString())){
                                        ((TextView) dialog.findViewById(R.id.birthCountryToText)).setText(co.get("key").toString());
                                        break;
                                    }
                                }


                                ((TextView) dialog.findViewById(R.id.birthPrefectureToText)).setText(prefectureStrings[Integer.parseInt(toPerson.get("birthPrefecture").toString())]);



                            }catch (Exception e){
                                // Any missing or non-numeric field stops the rest of the "to" side
                                // from being filled. Fields already set stay as they are.
                                e.printStackTrace();
                            }


                        }
                    });


                }catch (Exception e){
                    //NOP
                }

            }
        }).start();




        // Opens another FamilyTreeActivity centred on the "to" person, keeping the current user,
        // selection and tree number.
        dialog.findViewById(R.id.familyTreeButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent i = new Intent(FamilyTreeActivity.this, FamilyTreeActivity.class);
                i.putExtra("loginUserId", loginUserId);
                i.putExtra("selectedUserId", selectedUserId);
                i.putExtra("treeNo", treeNo);
                i.putExtra("personId", toPersonId);
                // Reads createdUserId from the fetched data. A tap before the fetch completes, or
                // after it fails, finds no value and does nothing.
                if(toPerson.get("createdUserId") == null){
                    return;
                }
                i.putExtra("createdUserId", Integer.parseInt(toPerson.get("createdUserId").toString()));
                startActivity(i);

            }
        });


        // Only asks for confirmation here. The ids travel in params and the unlink itself is
        // handled in the callback under RC_UNLINK.
        dialog.findViewById(R.id.unLinkButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Bundle params = new Bundle();
                params.putInt("fromPersonId", fromPersonId);
                params.putInt("toPersonId", toPersonId);

                new MyDialogFragment.Builder(FamilyTreeActivity.this)
                        .title("つながらない")
                        .message("遠縁と繋がるチャンスを失いますが、本当によろしいでしょうか？")
                        .requestCode(RC_UNLINK)
                        .params(params)
                        .positive("OK")
                        .negative("キャンセル")
                        .show();
            }
        });


        // Same pattern as unlink: confirm first, and the callback acts on RC_LINK with the ids
        // from params.
        dialog.findViewById(R.id.linkButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Bundle params = new Bundle();
                params.putInt("fromPersonId", fromPersonId);
                params.putInt("toPersonId", toPersonId);

                new MyDialogFragment.Builder(FamilyTreeActivity.this)
                        .title("つながる")
                        .message("遠縁の方の家系図がご自分の家系図とつながります。")
                        .requestCode(RC_LINK)
                        .params(params)
                        .positive("OK")
                        .negative("キャンセル")
                        .show();
            }
        });





        // Transparent window background so only the layout's own drawing is visible around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    //人の追加ダイアログ押下時
    public class PersonInsertDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //プレミアム会員に登録されていなければ、５０人以上はダメ！
            if (familyTreePersons.size() >= 50 &&
                    ((MyojiFamilyTreeNipponApplication) getApplication()).isPremium.equals("0")) {

                // Request code 101 marks the premium prompt, separate from the 100 used for plain
                // notices.
                new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("プレミアム会員になりますと、51人以上のご登録が可能になりますので、こちらよりプレミアム会員登録をお願いいたします。").requestCode(101).positive("プレミアム会員登録").negative("キャンセル").show();
                return;
            }
            switch(which) {
                case 0:  //父親
                    //親が居れば警告
                    if(selectedPersonView.personMap.get("fatherId") != null &&
                            selectedPersonView.personMap.get("fatherId").toString().length() != 0){
                        new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("父親はすでに登録されています。").requestCode(100).positive("OK").show();
                        break;
                    }
                    // Sex code "0" is used for fathers and "1" for mothers, matching the spouse
                    // rule below.
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "0","father", 0, 0);
                    break;
                case 1:  //母親
                    //親が居れば警告
                    if(selectedPersonView.personMap.get("motherId") != null &&
                            selectedPersonView.personMap.get("motherId").toString().length() != 0){
                        new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("母親はすでに登録されています。").requestCode(100).positive("OK").show();
                        break;
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "1","mother", 0, 0);
                    break;
                case 2:  //兄弟姉妹
                    // A sibling shares the target's parents. A parent id that is missing or empty
                    // is passed as 0.
                    int motherId = 0;
                    if(selectedPersonView.personMap.get("motherId") != null &&
                            selectedPersonView.personMap.get("motherId").toString().length() != 0) {
                         motherId = Integer.parseInt(selectedPersonView.personMap.get("motherId").toString());
                    }
                    int fatherId = 0;
                    if(selectedPersonView.personMap.get("fatherId") != null &&
                            selectedPersonView.personMap.get("fatherId").toString().length() != 0) {
                            fatherId = Integer.parseInt(selectedPersonView.personMap.get("fatherId").toString());
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "","sibling", fatherId, motherId);
                    break;
                case 3:  //夫or妻
                    //反対の性で登録
                    String targetSex = "0";
                    if(selectedPersonView.personMap.get("sex").equals("0")){
                        targetSex = "1";
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, targetSex,"spouse", 0, 0);
                    break;
                case 4: // 子供 FatherId motherId決定
                    int fatherId2 = 0;
                    int motherId2 = 0;
                    // For a male target, the target becomes the father and the mother is taken
                    // from his spouse records. If none matches, the mother id stays 0. The loop
                    // does not break, so the last matching record wins.
                    if(selectedPersonView.personMap.get("sex").equals("0")){ //対象者が男性なら父が対象者
                        fatherId2 = Integer.parseInt(selectedPersonView.personMap.get("personId").toString());
                       for(int i = 0; i < familyTreeSpouse.size(); i++){
                           Map currentSpouseMap = (Map)familyTreeSpouse.get(i);
                           //対象者の場合　＆＆　自分のID登録　　　　　　　　　　　　　　　　　　　　　または、選択している名前の登録人と一致
                           if(Integer.parseInt(currentSpouseMap.get("husbandId").toString()) ==
                                   Integer.parseInt(selectedPersonView.personMap.get("personId").toString()) &&
                                   ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId) ||
                                   Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)) {
                               motherId2 = Integer.parseInt(currentSpouseMap.get("wifeId").toString());
                           }
                       }
                    }else{ //対象者が女性なら母が対象者
                        // For any sex value other than "0", the target becomes the mother. The
                        // father is found the same way as the mother in the other branch.
                        motherId2 = Integer.parseInt(selectedPersonView.personMap.get("personId").toString());
                        for(int i = 0; i < familyTreeSpouse.size(); i++){
                            Map currentSpouseMap = (Map)familyTreeSpouse.get(i);
                            //対象者の場合　＆＆　自分のID登録　　　　　　　　　　　　　　　　　　　　　または、選択している名前の登録人と一致
                            if(Integer.parseInt(currentSpouseMap.get("wifeId").toString()) ==
                                    Integer.parseInt(selectedPersonView.personMap.get("personId").toString()) &&
                                    ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId) ||
                                            Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)) {
                                fatherId2 = Integer.parseInt(currentSpouseMap.get("husbandId").toString());
                            }
                        }
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "","child", fatherId2, motherId2);
                    break;
                case 5:  //実父
                    //親が居れば警告
                    if(selectedPersonView.personMap.get("realFatherId") != null &&
                            selectedPersonView.personMap.get("realFatherId").toString().length() != 0){
                        new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("実父はすでに登録されています。").requestCode(100).positive("OK").show();
                        break;
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "0","realFather", 0, 0);
                    break;
                case 6:  //実母
                    //親が居れば警告
                    if(selectedPersonView.personMap.get("realMotherId") != null &&
                            selectedPersonView.personMap.get("realMotherId").toString().length() != 0){
                        new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("実母はすでに登録されています。").requestCode(100).positive("OK").show();
                        break;
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "1","realMother", 0, 0);
                    break;
                default:
                    break;
            }
        }
    }
    //リンク一覧ダイアログ押下時
    public class LinkDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The long-press flag is cleared on every choice, before either branch returns.
            isTouched = false;
            //リンクを繋ぐ対象を抜き出す
            ArrayList connectingLinkArray = new ArrayList();
            for (int i = 0; i < familyTreeLink.size(); i++) {
                Map currentLinkMap = (Map) familyTreeLink.get(i);
                if (currentLinkMap.get("stateFlg").toString().equals("0")) {
                    connectingLinkArray.add(currentLinkMap);
                }
            }
            //その数より、１つ大きい数が来たら過去のリンク来歴を表示する。
            if(which == connectingLinkArray.size()) {
                // Items are built in the same order as familyTreeLink, so PastLinkDialogListener
                // can use which as a direct index into that list.
                CharSequence items[] = new CharSequence[familyTreeLink.size()];
                for (int i=0; i < familyTreeLink.size(); i++){
                    Map linkItemMap = (Map)familyTreeLink.get(i);
                    String myojiKanji = "";
                    // Each entry reads as the surname, then the old surname in parentheses when
                    // present, then the given name, then さん.
                    if ( linkItemMap.get("oldMyojiKanji").toString().length() != 0){
                        myojiKanji = "(" + linkItemMap.get("oldMyojiKanji").toString()+ ")";
                    }
                    items[i] = linkItemMap.get("myojiKanji").toString() + myojiKanji +  linkItemMap.get("namae").toString() + "さん";
                }
                PastLinkDialogListener listener = new PastLinkDialogListener();

                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);
                builder.setTitle("過去のつながりリスト")
                        .setItems(items, listener)
                        .setCancelable(true);
                AlertDialog dialog2 = builder.create();
                dialog2.show();
                return;
            }

            //プレミアム会員に登録されていなければ警告！
            if(((MyojiFamilyTreeNipponApplication) getApplication()).isPremium.equals("1")) {

                    // Here which indexes connectingLinkArray, which holds only the links whose
                    // stateFlg is "0", not familyTreeLink.
                    Map linkMap = (Map) connectingLinkArray.get(which);
                    showFamilyTreeLinkDialog(Integer.parseInt(linkMap.get("fromPersonId").toString()),
                            Integer.parseInt(linkMap.get("toPersonId").toString()));
            }else{

                    new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("プレミアム会員になりますと、繋がることができますので、こちらよりプレミアム会員登録をお願いいたします。").requestCode(101).positive("プレミアム会員登録").negative("キャンセル").show();
                    return;
            }
        }
    }

    //過去へのリンク一覧ダイアログ押下時
    public class PastLinkDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //プレミアム会員に登録されていなければ警告！
            if (((MyojiFamilyTreeNipponApplication) getApplication()).isPremium.equals("1")) {
                // Here which indexes all links, past and current, in list order.
                Map linkMap = (Map) familyTreeLink.get(which);
                showFamilyTreeLinkDialog(Integer.parseInt(linkMap.get("fromPersonId").toString()),
                        Integer.parseInt(linkMap.get("toPersonId").toString()));
            }else{
                new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("プレミアム会員になりますと、繋がることができますので、こちらよりプレミアム会員登録をお願いいたします。").requestCode(101).positive("プレミアム会員登録").negative("キャンセル").show();
                return;
            }
        }
    }
}
