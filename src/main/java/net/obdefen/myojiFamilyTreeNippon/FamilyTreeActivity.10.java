package net.obdefen.myojiFamilyTreeNippon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.takusemba.spotlight.Spotlight;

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
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.SerializableCookieStore;
import net.obdefen.util.widget.MyDialogFragment;
import net.obdefen.util.widget.MyProgressFragment;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback {
	private SerializableCookieStore store = new SerializableCookieStore();
	private MyProgressFragment progressDialog;
	int selectedUserId;
	int treeNo = 0;
	int childLineNum = 0;
    View menuButtonView;
    Map drawnChildLineParentPosition = new HashMap();
	Map drawnChildLineYGridCount = new HashMap();
    int rand;
    SharedUndoManager undoManager;
    ArrayList familyTreePersonMenCombo = new ArrayList();
    ArrayList familyTreePersonWomenCombo = new ArrayList();
    ArrayList familyTreeLink = new ArrayList();
    ArrayList familyTreePersons = new ArrayList();
    ArrayList familyTreeSpouse = new ArrayList();
    HashSet usedGrid = new HashSet();
    HashSet drawnPersonId = new HashSet();
    HashSet drawnChildLine = new HashSet();
    int max_y = 0;
    int createdUserId = 0;
    int spouseLineNum = 0;
    boolean showMenu = false;
    Bitmap bitmap = null;
    Bitmap bitmap1 = null;

    // add banner --------------------------------------------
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

    // add delete person --------------------------------------------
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
                    Bitmap bitmap2;
                    if (m.get("image3") != null && m.get("image3").toString().length() != 0) {
                        bitmap2 = ((BitmapDrawable) ((ImageView) personView.findViewById(R.id.kamonImageView)).getDrawable()).getBitmap();
                    } else {
                        bitmap2 = null;
                    }
                    hash.put("image1", bitmap1);
                    hash.put("image2", null);
                    hash.put("image3", bitmap2);
                    undoManager.addUndoList((Map) hash);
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

                    menuButtonView.findViewById(R.id.frameLayout).setVisibility(View.INVISIBLE);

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
}
