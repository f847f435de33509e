package net.obdefen.myojiFamilyTreeNippon;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.ListView;
import androidx.core.content.FileProvider;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.SerializableCookieStore;
import net.obdefen.util.widget.MyDialogFragment;
import net.obdefen.util.widget.MyProgressFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Draws and edits a family tree and talks to the server through asynchronous tasks that share one
 * cookie store. Dialog results arrive through MyDialogFragment.Callback.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback{

    //選択した家系図の識別番号
    int treeNo=0;

    //動的描画
    //家系図上の関係を二次元(X,Y軸)グリッドで確保（親子関係　関係性を示す縦線に使う）
    ArrayList familyTreeLink=new ArrayList();
    //家系図上の関係を二次元(X,Y軸)グリッドで確保（夫婦関係　関係性を示す横線に使う)
    ArrayList familyTreeSpouse=new ArrayList();
    //親子関係を記録する
    HashMap parentChildLinkList = new HashMap();
    //人物情報表示済みグリッド番地を記録する
    HashSet usedGrid = new HashSet();
    //人物情報表示済み人物idを記録する
    HashSet drawnPersonId = new HashSet();
    //人物の描画に伴い、未完了の夫婦線について、Y軸グリッドカウントを記録する(夫婦間のY軸方向グリッド空間計算に使用）
    Map drawnSpouseLineYGridCount=new HashMap();
    //人物の描画に伴い、未完了の夫婦線について、夫婦線idを記録する
    Map drawnSpouseLineId = new HashMap();
    //子線打ち切りを記録する
    HashSet drawnChildLine = new HashSet();
    //子線を出力した回数を記録する
    int childLineNum=0;
    //親がいる子供について子線を出力した回数を記録する
    Map drawnChildLineParentPosition = new HashMap();
    //子がいる人物について描画開始を行ったX,Y軸グリッドカウントを記録する
    Map drawnChildLineYGridCount = new HashMap();



    /**
     * A LinkedHashMap, so persons are iterated in insertion order.
     */
    LinkedHashMap personList=new LinkedHashMap();

    PersonView selectedPersonView;

    int createdUserId=0;

    //選択中のユーザー
    int selectedUserId;

    //クッキー保存の為の設定開始
    private SerializableCookieStore store=new SerializableCookieStore();

    private MyProgressFragment progressDialog;

    ArrayList selectedFamilyTreePersonEvent=new ArrayList();

    //元号の一覧
    ArrayList<Map<String, String>> jpnEraList=new ArrayList<>();
    ArrayList<String> jpnEraStringsList=new ArrayList<>();

    //アップロードするファイル
    File uploadFile=null;
    boolean uploadFileChanged=false;

    //メディアスキャン完了時のログ出力
    MediaScannerConnection.OnScanCompletedListener mScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.v("OnScanCompletedListener", "Scan completed: path = " + path);
        }
    };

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
    void insertFamilyTreeSettings(Map personMap){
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
                    // Each of these six keys must be present and non-null in personMap. Otherwise
                    // toString throws, the request is never sent and the upload flags stay set.
                    builder.addPart("myoji",new StringBody(personMap.get("myoji").toString(), Charset.forName("UTF-8")));
                    builder.addPart("horizontal",new StringBody(personMap.get("horizontal").toString(),Charset.forName("UTF-8")));
                    builder.addPart("memo",new StringBody(personMap.get("memo").toString(), Charset.forName("UTF-8")));
                    builder.addPart("del",new StringBody(personMap.get("del").toString(), Charset.forName("UTF-8")));
                    builder.addPart("bgcolorId",new StringBody(personMap.get("bgcolorId").toString(), Charset.forName("UTF-8")));
                    builder.addPart("paperId",new StringBody(personMap.get("paperId").toString(), Charset.forName("UTF-8")));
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
                    HttpEntity entity2 = response.getEntity();
                    result= EntityUtils.toString(entity2,"UTF-8");

                    // Reached only when execute and reading the body do not throw. The status code
                    // is not checked, so a non-200 reply still clears the pending file. An
                    // exception keeps it for the next save.
                    uploadFileChanged=false;
                    uploadFile=null;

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
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {

                if(progressDialog!=null){
                    progressDialog.cancel();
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
                        Uri imageDeta = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),values);
                        //openOutputStreamの引数に渡し保存
                        try (OutputStream ops = getContentResolver().openOutputStream(imageDeta)){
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
                        resolver.update(imageDeta,values,null,null);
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
                        Map map2=(Map)obj;
                        // A missing or empty id counts as 0 in the kept slots passed to
                        // registPersonRelations.
                        int fatherId=( map2.get("fatherId")==null|| map2.get("fatherId").toString().length()==0 )?0:Integer.parseInt(map2.get("fatherId").toString());
                        int motherId=( map2.get("motherId")==null|| map2.get("motherId").toString().length()==0 )?0:Integer.parseInt(map2.get("motherId").toString());
                        int realFatherId=( map2.get("realFatherId")==null|| map2.get("realFatherId").toString().length()==0 )?0:Integer.parseInt(map2.get("realFatherId").toString());
                        int realMotherId=( map2.get("realMotherId")==null|| map2.get("realMotherId").toString().length()==0 )?0:Integer.parseInt(map2.get("realMotherId").toString());

                        // A child matching the new person in a slot is re-registered with that
                        // slot set to personId and the other three slots kept. A child matching
                        // several slots gets one registPersonRelations call per match.
                        if( map2.get("fatherId")!=null && map2.get("fatherId").toString().length()!=0 && Integer.parseInt(map2.get("fatherId").toString())==personId){
                            registPersonRelations(Integer.parseInt(map2.get("personId").toString()),personId,motherId,realFatherId,realMotherId,null);
                        }
                        if( map2.get("motherId")!=null && map2.get("motherId").toString().length()!=0 && Integer.parseInt(map2.get("motherId").toString())==personId){
                            registPersonRelations(Integer.parseInt(map2.get("personId").toString()),fatherId,personId,realFatherId,realMotherId,null);
                        }
                        if( map2.get("realFatherId")!=null && map2.get("realFatherId").toString().length()!=0 && Integer.parseInt(map2.get("realFatherId").toString())==personId){
                            registPersonRelations(Integer.parseInt(map2.get("personId").toString()),fatherId,motherId,personId,realMotherId,null);
                        }
                        if( map2.get("realMotherId")!=null && map2.get("realMotherId").toString().length()!=0 && Integer.parseInt(map2.get("realMotherId").toString())==personId){
                            registPersonRelations(Integer.parseInt(map2.get("personId").toString()),fatherId,motherId,realFatherId,personId,null);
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
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                //人物データを取得し直し、再描画

                if(progressDialog!=null){
                    progressDialog.cancel();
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
}
