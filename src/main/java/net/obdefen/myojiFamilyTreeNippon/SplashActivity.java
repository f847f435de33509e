/*
 * Shows the splash layout for one second, then opens TopActivity and closes itself. At the same
 * time, a background task checks SharedPreferences: when both an email and a hashed password are
 * stored, it calls getUserData. That method asks the server for the membership flags and writes
 * isPremium and isSuperPremium onto the shared application object. The mobile ads SDK is also
 * initialized, with a request configuration listing test device IDs. Nothing makes the one-second
 * timer wait for the background task, so TopActivity may start before the flags are updated.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obdefen.util.network.SerializableCookieStore;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    private SerializableCookieStore store = new SerializableCookieStore();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //タイトルバー非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //レイアウト設定
        setContentView(R.layout.splash);

        // Uses the thread pool executor so the blocking HTTP call in getUserData runs off the main
        // thread. The pre and post hooks are empty and the task's result is discarded.
        AsyncTask<Void, Void, Void> effectAsyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... none) {
                try {
                    //Prefsから認証情報の取得
                    SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                    String email = prefs.getString(getText(R.string.email).toString(), "");
                    String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
                    // Only a stored login, with both values non-empty, triggers the server check.
                    // If either value is missing, the flags on the application object keep
                    // whatever values they already hold.
                    if(email.length() != 0 && hashedPassword.length() != 0) {
                        getUserData();
                    }
                } catch (Exception e) {
                    // 例外時の処理なし
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //AdMobの設定
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //テストデバイスIDの設定
        List<String> testDeviceIds = Arrays.asList("B51E16706BC2A4CEC17B9566E584EF9A","A1FF1F4D492EF4EA539E43442701BBD2");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        //1000ミリ秒処理を待つ
        Handler handler = new Handler();
        // After 1000 ms, splashHandler runs on the main thread, whether or not the user-data task
        // has finished.
        handler.postDelayed(new splashHandler(), 1000);
    }

    //メイン画面へ移動する
    class splashHandler implements Runnable{
        /**
         * Finishing this activity after starting TopActivity keeps the splash screen off the back
         * stack.
         */
        public void run(){
            //スプラッシュ終了後に実施
            Intent intent = new Intent(getApplication(), TopActivity.class);
            //メイン画面へ遷移
            startActivity(intent);
            //自画面を閉じる
            finish();
        }
    }

    public void getUserData(){
        try {
            SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
            String getUri = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/isPremiumJSON.htm?";

            List<NameValuePair> getParamsList = new ArrayList<>();

            getParamsList.add(new BasicNameValuePair("email", prefs.getString(getText(R.string.email).toString(), "")));
            getParamsList.add(new BasicNameValuePair("hashedPassword", prefs.getString(getText(R.string.hashedPassword).toString(), "")));

            String getParams = URLEncodedUtils.format(getParamsList, "UTF-8");
            HttpGet getMethod = new HttpGet(getUri + getParams);
            getMethod.setHeader("ClientName", "myojiAndroid");

            DefaultHttpClient getHttp = new DefaultHttpClient();
            HttpResponse getResponse = getHttp.execute(getMethod);
            // The static cookie store is replaced right after the request, before the status code
            // is examined, so it is updated even when the status is not 200.
            SerializableCookieStore.cookieStore = getHttp.getCookieStore();
            int status = getResponse.getStatusLine().getStatusCode();
            // Any status other than 200 throws, which jumps to the catch and also skips the in-app
            // billing override below.
            if(status == 200) {
                HttpEntity entity = getResponse.getEntity();
                String jsonString = EntityUtils.toString(entity, "UTF-8");

                // An empty body or the literal text fail returns early, which also skips the
                // in-app billing override.
                if (jsonString == null || jsonString.length() == 0) {
                    return;
                } else if (jsonString.equals("fail")) {
                    return;
                } else {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // A flag that is already "1" is never lowered. Otherwise the server value
                    // replaces it, so "0" can become "1" here, but "1" never becomes "0". A
                    // missing JSON key makes getString throw, which ends the method through the
                    // catch.
                    if(!((MyojiFamilyTreeNipponApplication)SplashActivity.this.getApplication()).isPremium.equals("1")) {
                        ((MyojiFamilyTreeNipponApplication) SplashActivity.this.getApplication()).isPremium = jsonObject.getString("isPremium");
                    }
                    if(!((MyojiFamilyTreeNipponApplication)SplashActivity.this.getApplication()).isSuperPremium.equals("1")) {
                        ((MyojiFamilyTreeNipponApplication) SplashActivity.this.getApplication()).isSuperPremium = jsonObject.getString("isSuperPremium");
                    }
                }
            }else{
                throw new Exception("");
            }

            // IABでisPremiumがtrueの場合は上書きする
            if(prefs.getBoolean(getText(R.string.isPremiumIAB).toString(),false)){
                ((MyojiFamilyTreeNipponApplication)SplashActivity.this.getApplication()).isPremium = "1";
            }

        }catch(Exception e){
        }
    }
}
