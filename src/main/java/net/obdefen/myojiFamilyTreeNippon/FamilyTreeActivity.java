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

/**
 * Family tree screen. Holds the state fields for the tree and the listeners that let the
 * user switch between family trees or add a new one by name.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback  {
	private static final int CHOOSE_FILE_CODE = 3;
	static final int REQUEST_CODE = 1;
	Dialog dialog;
	View drawingView;
	int fatherId;
	GestureDetector gestureDetector;
	private ScaleGestureDetector mScaleDetector;
	View menuButtonView;
	int motherId;
	int rand;
	int realFatherId;
	int realMotherId;
	int selectedImage;
	PersonView selectedPersonView;
	int selectedUserId;
	SharedUndoManager undoManager;
	int treeNo = 0;
	ArrayList familyTreePersonMenCombo = new ArrayList();
	ArrayList familyTreePersonWomenCombo = new ArrayList();
	ArrayList familyTreeLink = new ArrayList();
	ArrayList familyTreePersons = new ArrayList();
	ArrayList familyTreeSpouse = new ArrayList();
	ArrayList unlinkPersons = new ArrayList();
	ArrayList familyTreeMulti = new ArrayList();
	HashMap<String,String> familyTreeSettings = new HashMap<String, String>();
	HashMap parentChildLinkList = new HashMap();
	HashSet usedGrid = new HashSet();
	HashSet drawnPersonId = new HashSet();
	Map drawnSpouseLineYGridCount = new HashMap();
	Map drawnSpouseLineId = new HashMap();
	HashSet drawnChildLine = new HashSet();
	int childLineNum = 0;
	Map drawnChildLineParentPosition = new HashMap();
	Map drawnChildLineYGridCount = new HashMap();
	LinkedHashMap personList = new LinkedHashMap();
	int max_y = 0;
	boolean newData = false;
	boolean normalPosition = true;
	int createdUserId = 0;
	int spouseLineNum = 0;
	private MyProgressFragment progressDialog;
	private SerializableCookieStore store = new SerializableCookieStore();
	private AdView adView;
	private float mScale = 1.0F;
	int gridSize = 100;
	int gridSize_x = 50;
	int gridSize_y = 100;
	int minX = 0;
	int minY = 0;
	int maxX = 0;
	int maxY = 0;
	boolean isTouched = false;
	boolean isHorizontal = false;
	boolean onMoving = false;
	boolean showMenu = false;
	int spouseCount = 0;
	ArrayList selectedFamilyTreePersonEvent = new ArrayList();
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
	ArrayList<Map<String, String>> jpnEraList = new ArrayList<Map<String, String>>();
	ArrayList<String> jpnEraStringsList = new ArrayList<String>();
	private String[] eventStrings = {"入学", "卒業", "就職", "退職", "結婚", "離婚", "その他"};
	File uploadFile = null;
	boolean uploadFileChanged = false;
	Bitmap bitmap = null;
	boolean imageChanged = false;
	Bitmap bitmap1 = null;
	boolean imageChanged1 = false;
	Bitmap bitmap3 = null;
	boolean imageChanged3 = false;


	View.OnClickListener familyTreeSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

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

				AlertDialog.Builder alert01 = new AlertDialog.Builder(FamilyTreeActivity.this);
				alert01.setTitle("家系図切り替え")
						.setItems((CharSequence[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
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
															api_url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/insertFamilyTreeMulti.htm?";

															List<NameValuePair> params = new ArrayList<NameValuePair>();
															params.add(new BasicNameValuePair("email", prefs.getString(getText(R.string.email).toString(), "")));
															params.add(new BasicNameValuePair("hashedPassword", prefs.getString(getText(R.string.hashedPassword).toString(), "")));
															params.add(new BasicNameValuePair("myoji", myoji));

															String paramString = URLEncodedUtils.format(params, "UTF-8");
															HttpGet httpGet = new HttpGet(api_url + paramString);
															HttpClient httpClient = new DefaultHttpClient();

															((DefaultHttpClient) httpClient).setCookieStore(store.cookieStore);
															HttpResponse httpResponse = httpClient.execute(httpGet);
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

				AlertDialog alertDialog01 = alert01.create();
				alertDialog01.show();
			}
		}
	};

	MediaScannerConnection.OnScanCompletedListener mScanCompletedListener =
			new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
					Log.v("OnScanCompletedListener", "Scan completed: path = " + path);
				}
			};
}
