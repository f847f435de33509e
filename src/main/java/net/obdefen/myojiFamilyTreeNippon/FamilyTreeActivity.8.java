package net.obdefen.myojiFamilyTreeNippon;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.SerializableCookieStore;
import net.obdefen.util.widget.MyDialogFragment;
import net.obdefen.util.widget.MyProgressFragment;
import org.json.JSONObject;

public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback {

    /** 進捗ダイアログのフラグメント */
    private MyProgressFragment progressDialog;

    View drawingView;
    int selectedUserId;
    /**
     * 0 selects the login user's tree. Other values select the tree of selectedUserId.
     */
    int treeNo = 0;
    ArrayList familyTreePersonMenCombo = new ArrayList<>();
    ArrayList familyTreePersonWomenCombo = new ArrayList<>();
    ArrayList familyTreeLink = new ArrayList<>();
    ArrayList familyTreePersons = new ArrayList<>();
    ArrayList familyTreeSpouse = new ArrayList<>();
    HashMap<String, String> familyTreeSettings = new HashMap<>();
    /**
     * This and the grid, line and count fields below are recreated at the start of every getData
     * call.
     */
    HashSet usedGrid = new HashSet<>();
    HashSet drawnPersonId = new HashSet<>();
    HashSet drawnChildLine = new HashSet<>();
    int childLineNum = 0;
    Map drawnChildLineParentPosition = new HashMap<>();
    Map drawnChildLineYGridCount = new HashMap<>();
    int max_y = 0;
    /**
     * 0 means unset. Any other value makes getFamilyTreeData load that user's tree.
     */
    int createdUserId = 0;
    int spouseLineNum = 0;
    private SerializableCookieStore store = new SerializableCookieStore();
    boolean isTouched = false;

    public class DrawingView extends View {
        public DrawingView(Context context) {
            super(context);
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float scale = getResources().getDisplayMetrics().density;
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (8000*scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (2500*scale), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Fetches on a new thread and then redraws on the main thread. Each call starts its own
     * thread, and the progress dialog is cancelled on every path that returns normally.
     */
    void getData(){
        String dialogMessage = "データ取得中…";
        progressDialog = MyProgressFragment.newInstance(dialogMessage);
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
                try {
                    // Any failure here is swallowed and the UI step still runs. The lists then
                    // stay as the empty ones created above, or null, and the tree is shown as
                    // empty.
                    getFamilyTreeData();
                } catch(Exception e){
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
     * an empty tree. A non-200 status loads nothing.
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
            }
            int familyTreePersonsSize = 0;
            if(familyTreePersons != null){
                familyTreePersonsSize = familyTreePersons.size();
            }
        } catch (Exception e) {
        }
    }

}
