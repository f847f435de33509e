/*
 * Base activity that fetches the signed-in user's premium status, reports in-app purchases to the
 * server, logs button-link taps, and handles Back for embedded web views. On creation it reads the
 * stored email and hashed password from shared preferences. If both are present, it calls
 * getUserData on a background thread. It then creates the BillingManager on the main thread, so
 * the server status is already written before billing callbacks run. Billing callbacks and
 * getUserData both write the isPremium and isSuperPremium strings on the application object, and
 * getUserData never lowers a value that is already "1". getAdSize sizes adaptive banners to the
 * screen width.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdSize;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.obdefen.util.billing.BillingManager;
import net.obdefen.util.network.SerializableCookieStore;

import org.json.JSONObject;

public class TemplateActivity extends AppCompatActivity {

	/**
	 * Stays 0 until getUserData reads "userId" from the server response or setLoginUserId is
	 * called.
	 */
	int loginUserId = 0;
	private SerializableCookieStore store = new SerializableCookieStore();

	private BillingManager mBillingManager;

	/**
	 * Product ids matched in onPurchasesUpdated: the month and year ids set isPremium, and the
	 * super month id sets isSuperPremium.
	 */
	static final String SKU_PREMIUM_MONTH = "00201";
	static final String SKU_PREMIUM_YEAR = "00202";
	static final String SKU_PREMIUM_3YEAR = "00203";
	static final String SKU_PREMIUM_SUPER_MONTH = "00204";

	/**
	 * Becomes true only when the billing client reports its setup finished through UpdateListener.
	 */
	boolean isBillingManagerActive = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		// On Lollipop and later the round launcher icon is shown as the up indicator; from Ice
		// Cream Sandwich up to Lollipop only the home button is enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.mipmap.ic_launcher_round);
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				actionBar.setHomeButtonEnabled(true);
			}
		}

		AsyncTask<Void, Void, Void> ait = new AsyncTask<Void, Void, Void>(){		
			@Override
			protected void onPreExecute() {
			};
			@Override
			protected Void doInBackground(Void... none) {
				try{
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
					String email = prefs.getString(getText(R.string.email).toString(), "");
					String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
					// With no stored email or hashed password the status lookup is skipped, but
					// onPostExecute still runs, so billing is set up for signed-out users too.
					if(email.length() == 0 || hashedPassword.length() == 0){
						return null;
					}
					getUserData();
				}catch(Exception e){
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result){
				// Runs on the main thread only after doInBackground returns, so any server status
				// from getUserData is in place before billing updates can set the flags.
				try {
					mUpdateListener = new UpdateListener();
					mBillingManager = new BillingManager(TemplateActivity.this, mUpdateListener);
				}catch(Exception e){
				}
			}
		};
		ait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	};

	private class UpdateListener implements BillingManager.BillingUpdatesListener {
		@Override
		public void onBillingClientSetupFinished() {
			isBillingManagerActive = true;
		}

		@Override
		public void onConsumeFinished(String token, int result) {
			//購入処理完了
		}

		@Override
		public void onPurchasesUpdated(List<Purchase> purchases) {
			// The switch uses the same product ids as the constants; ids that match no case change
			// no flag.
			for (Purchase purchase : purchases) {
				switch (purchase.getSku()) {
					case SKU_PREMIUM_MONTH:
						((MyojiFamilyTreeNipponApplication)getApplication()).isPremium = "1";
						break;
					case SKU_PREMIUM_YEAR:
						((MyojiFamilyTreeNipponApplication)getApplication()).isPremium = "1";
						break;
					case SKU_PREMIUM_SUPER_MONTH:
						((MyojiFamilyTreeNipponApplication)getApplication()).isSuperPremium = "1";
						break;
				}

				// Every purchase in the list is posted to the server with the stored credentials,
				// whatever its product id.
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				String email = prefs.getString(getText(R.string.email).toString(), "");
				String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
				String orderId = purchase.getOrderId();
				String productId = purchase.getSku();
				long purchaseTime = purchase.getPurchaseTime();
				String signedData = purchase.getOriginalJson();
				String signature = purchase.getSignature();

				// The captured values are effectively final locals of this loop pass, so each task
				// posts only its own purchase.
				AsyncTask<Void, Void, Void> ait = new AsyncTask<Void, Void, Void>() {
					String result = "";
					@Override
					protected void onPreExecute() {
					};
					@Override
					protected Void doInBackground(Void... arg0) {
						try{
							String url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/purchaseFamilyTreeNipponGooglePlay.htm";
							HttpClient httpClient = new DefaultHttpClient();
							HttpPost httpPost = new HttpPost(url);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("email", email));
							params.add(new BasicNameValuePair("hashedPassword", hashedPassword));
							params.add(new BasicNameValuePair("orderId", orderId));
							params.add(new BasicNameValuePair("productId", productId));
							params.add(new BasicNameValuePair("purchaseTime", Long.toString(purchaseTime)));
							params.add(new BasicNameValuePair("signedData", signedData));
							params.add(new BasicNameValuePair("signature", signature));
							try {
								// If encoding fails the post is sent with no body; the stack trace
								// is the only trace of it.
								httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// The response body is kept in result; any exception leaves result as
							// "".
							HttpResponse res = httpClient.execute(httpPost);
							String user_json = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
							result = user_json;
						}catch(Exception e) {
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						// The body "{\"result\":\"fail\"}" means the server refused the purchase
						// record; an empty body means the request failed or returned nothing.
						if(this.result == null || this.result.length() == 0){
						}else if(this.result.equals("{\"result\":\"fail\"}")){
						}else{
							//購入記録データベースに保存も完了
						}
					}
				};
				ait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	/**
	 * Held in a field so the listener given to BillingManager lives as long as the activity.
	 */
	private UpdateListener mUpdateListener;

	@Override
	public void onDestroy(){
		// mBillingManager is still null if the activity is destroyed before the creation task's
		// onPostExecute runs.
		if(mBillingManager != null){
			mBillingManager.destroy();
		}
		super.onDestroy();  // super の処理を後に
	}


	/**
	 * The home item opens TopActivity; every item, home included, then goes on to the default
	 * handling in super.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction trans = mgr.beginTransaction();
		switch (item.getItemId()) {
		case android.R.id.home: 
			Intent intent = new Intent(TemplateActivity.this, TopActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	};


	/**
	 * Starts the logging request and returns false at once, before the request finishes, so the
	 * caller never sees the server's answer.
	 */
	public boolean buttonLinkClick(final String buttonName){
		AsyncTask<Void, Void, Void> ait = new AsyncTask<Void, Void, Void>(){	
			String result = "";
			// The date is taken when the task is built and sent without zero padding: MONTH is
			// zero-based, so month 2 is sent as "3", and day 5 is sent as "5".
			Calendar cal = Calendar.getInstance();
			@Override
			protected void onPreExecute() {
			};
			@Override
			protected Void doInBackground(Void... none) {

				// With no connected network nothing is sent and result stays "".
				ConnectivityManager manager = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info == null || !info.isConnected()){
					//ネットワークに接続されていません
					return null;
				}else{
					result = buttonLinkAccessUpdate(buttonName,
							cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE));
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void none){
				if(result != null){
					if(result.equals("success")){
					}else{
					}
				}else{
				}
			}
		};
		ait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return false;
	}
	
	/**
	 * Blocking GET that must run off the main thread. It returns the response body on HTTP 200 and
	 * null on any other status or exception.
	 */
	public String buttonLinkAccessUpdate(String buttonName, String accessDate){
		String url = "http://" + getText(R.string.serverUrl) + "/mapp/buttonLinkAccessUpdate.htm?";
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appName", "myojiFamilyTree2"));
			params.add(new BasicNameValuePair("buttonName", buttonName));
			params.add(new BasicNameValuePair("accessDate", accessDate));
			// The encoded pairs are appended after the "?" already at the end of url.
			String paramsStr = URLEncodedUtils.format(params, "UTF-8");
			HttpGet request = new HttpGet(url + paramsStr);
			request.setHeader("ClientName","myojiAndroid");
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() != 200) {
				// A non-200 status is thrown only so that the catch returns null.
				throw new Exception("");
			} else {
				HttpEntity entity = response.getEntity();
				return EntityUtils.toString(entity, "utf-8");
			}
		} catch(Exception e) {
			return null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentByTag("JoinPremiumFragment");
		if (fragment != null && fragment.isVisible()) {
			((JoinPremiumFragment)fragment).onActivityResult(requestCode, resultCode, data);
		}else{
			fragment = manager.findFragmentByTag("UserMyPageFragment");
			if (fragment != null && fragment.isVisible()) {
				((UserMyPageFragment)fragment).onActivityResult(requestCode, resultCode, data);
			}else{
				fragment = manager.findFragmentByTag("PreferenceFragment");
				if (fragment != null && fragment.isVisible()) {
					((PreferenceFragment)fragment).onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
	@Override
	public void onBackPressed(){
		try{
			// Only the first of these web views found in the layout decides what Back does.
			if(findViewById(R.id.referenceDownloadWebView) != null){
				final WebView activityFragmentWebView = (WebView)findViewById(R.id.referenceDownloadWebView);
				if(activityFragmentWebView.canGoBack()){
					activityFragmentWebView.goBack();
					return;
				}else{
					// At the start of its history and away from the reference-download page, Back
					// reloads that page and clears history once it has loaded. A later Back from
					// that page then finds no history and falls through to super.onBackPressed.
					if(!activityFragmentWebView.getUrl().contains("referenceDownload")){
						activityFragmentWebView.loadUrl("https://surname-app.example/mapp/referenceDownload.htm");
						// setWebViewClient replaces whatever client the web view had.
						activityFragmentWebView.setWebViewClient(new WebViewClient(){
							@Override
							public void onPageFinished(WebView view, String url){
								super.onPageFinished(view, url);
								if(activityFragmentWebView.getUrl().contains("referenceDownload")){
									activityFragmentWebView.clearHistory();
								}
							}
						});
						return;
					}
				}
			}else if(findViewById(R.id.userRegistWebView) != null){
				final WebView webView = (WebView)findViewById(R.id.userRegistWebView);
				if(webView.canGoBack()){
					webView.goBack();
					return;
				}
			}else if(findViewById(R.id.howToUseWebView) != null){
				final WebView webView = (WebView)findViewById(R.id.howToUseWebView);
				if(webView.canGoBack()){
					webView.goBack();
					return;
				}
			}
			// Reached when no web view is present or the present one has no page to go back to.
			super.onBackPressed();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setLoginUserId(int loginUserId) {
		this.loginUserId = loginUserId;
	}
	/**
	 * Blocking call, run from the onCreate background task. It sends the stored credentials and
	 * copies the server's premium flags and user id into shared state.
	 */
	public void getUserData(){
		try{
			HttpClient httpClient;
			HttpResponse res;
			String user_json;

			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
			String url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/isPremiumJSON.htm?";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", prefs.getString(getText(R.string.email).toString(), "")));
			params.add(new BasicNameValuePair("hashedPassword", prefs.getString(getText(R.string.hashedPassword).toString(), "")));
			String paramsStr = URLEncodedUtils.format(params, "UTF-8");
			HttpGet request = new HttpGet(url + paramsStr);
			request.setHeader("ClientName","myojiAndroid");
			httpClient = new DefaultHttpClient(); 

			res = httpClient.execute(request);
			// The cookie store is published to the static field before the status check, so
			// cookies from a non-200 response are kept as well.
			SerializableCookieStore.cookieStore = ((AbstractHttpClient)httpClient).getCookieStore();

			if (res.getStatusLine().getStatusCode() != 200) {
				throw new Exception("");
			}
			//  ③レスポンスの取得
			HttpEntity entity = res.getEntity();
			user_json = EntityUtils.toString(entity, "UTF-8");
			if (user_json != null && user_json.length() != 0) {
				// The plain body "fail" leaves every flag and loginUserId unchanged.
				if(user_json.equals("fail")){
					return;
				}else{
					JSONObject json = new JSONObject(user_json);
					// A flag already "1", for example one set by a purchase callback, is not
					// replaced by the server value.
					if(!((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("1")){
						((MyojiFamilyTreeNipponApplication)getApplication()).isPremium = ((JSONObject)json).getString("isPremium");
					}
					if(!((MyojiFamilyTreeNipponApplication)getApplication()).isSuperPremium.equals("1")){
						((MyojiFamilyTreeNipponApplication)getApplication()).isSuperPremium = ((JSONObject)json).getString("isSuperPremium");
					}
					// A missing key throws JSONException into the catch; fields written before it
					// keep their new values.
					loginUserId = json.getInt("userId");
				}
			}else{
				return;
			}
			// Reached only after a parsed response, so the early returns for "fail" or an empty
			// body also skip this stored in-app-billing override.
			if(prefs.getBoolean(getText(R.string.isPremiumIAB).toString(), false)){
				((MyojiFamilyTreeNipponApplication)getApplication()).isPremium = "1";
			}
		}catch(Exception e){
		}
	}

	/**
	 * Width in dp is pixels divided by density and truncated: 1080 px at density 2.75 gives 392.7,
	 * sent as 392.
	 */
	public AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
}
