package net.obdefen.myojiFamilyTreeNippon;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.obdefen.util.network.SerializableCookieStore;
import net.obdefen.util.widget.MyDialogFragment;
import net.obdefen.util.widget.MyProgressFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that loads family tree data from the server into the fields below and saves person
 * positions back. Every request shares the static cookie store, so all calls run in the same
 * server session.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity
implements MyDialogFragment.Callback{

	// ====================================================================================
	// ここから変数定義
	// ====================================================================================

	// 選択中のユーザー
	int selectedUserId;

	// 家系図選択
	int treeNo = 0;

	/**
	 * Each entry is a one-entry map from personId to its display label. Men and women are kept in
	 * separate lists.
	 */
	ArrayList familyTreePersonMenCombo = new ArrayList();		// 人物選択プルダウン 男
	ArrayList familyTreePersonWomenCombo = new ArrayList();		// 人物選択プルダウン 女

	/**
	 * Link rows as parsed from the server. The code reads their stateFlg, createdUserId and
	 * fromPersonId values.
	 */
	ArrayList familyTreeLink = new ArrayList();				// 他ユーザーの家系図リンク

	/**
	 * One map per person. Every value is a String, except the "newData" flag, which holds Boolean
	 * true.
	 */
	ArrayList familyTreePersons = new ArrayList();				// 家系図人物一覧
	ArrayList familyTreeSpouse = new ArrayList();
	ArrayList familyTreeMulti = new ArrayList();			// 複数家系図のユーザー一覧
	HashMap<String, String> familyTreeSettings = new HashMap<String, String>();			// 家系図設定項目
	/**
	 * The drawing state from here down to spouseLineNum is cleared together on reload, before
	 * getData() runs again.
	 */
	HashSet usedGrid = new HashSet();  //利用ずみのgrid
	HashSet drawnPersonId = new HashSet();
	HashSet drawnChildLine = new HashSet(); //利用済みの子の線
	int childLineNum = 0; //垂直線が何本引かれたか
	Map drawnChildLineParentPosition = new HashMap(); //親の位置を記録
	Map drawnChildLineYGridCount = new HashMap(); //x座標ごとにgrid count数を記録(寝ている線がかぶる場合用)
	int max_y = 0;

	boolean newData = false;		//登録ボタンから遷移してきたかのflg
	int spouseLineNum = 0;

    /**
     * Progressダイアログ
     */
    private MyProgressFragment progressDialog;

	/**
	 * The requests in this class read and write the static SerializableCookieStore.cookieStore,
	 * not this field.
	 */
	private SerializableCookieStore store = new SerializableCookieStore();
    // ====================================================================================
	// ここまで変数定義
	// ====================================================================================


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
					for(Map familyTree : (ArrayList<Map>)familyTreeLink){
						if(familyTree.get("stateFlg").equals("1")){
							Set<String> personIdSet = new HashSet<String>();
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

								if(Data3 != null && Data3.length() != 0 && !Data3.equals("fail")){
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
			String uri3 = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/familyTreeSpouseJSON.htm?";
			ArrayList<NameValuePair> params3 = new ArrayList<NameValuePair>();
			params3.add(new BasicNameValuePair("createdUserId", Integer.toString(userId)));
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

				for(int i3 = 0; i3 < list3.length(); i3++){
					Map map = new HashMap();
					// star フィールドをマップに追加
					Iterator iterator = list3.getJSONObject(i3).keys();
					while(iterator.hasNext()) {
						String key = iterator.next().toString();
						String value = list3.getJSONObject(i3).get(key).equals(JSONObject.NULL) ? "" : list3.getJSONObject(i3).getString(key);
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
					result =EntityUtils.toString(res.getEntity(), "UTF-8");
				}catch (Exception e){
					e.printStackTrace();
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
}
