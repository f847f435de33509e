package net.obdefen.myojiFamilyTreeNippon;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import com.takusemba.spotlight.Spotlight;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.util.EntityUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.SerializableCookieStore;
import net.obdefen.util.widget.MyDialogFragment;
import net.obdefen.util.widget.MyProgressFragment;
import org.json.JSONObject;

/**
 * Screen that draws a family tree and acts on dialog answers by request code. Most branches either
 * post an edit to the server or clear the layout state and reload it through getData.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback{

    /**
     * The person the open dialog acts on. Request 114 reads its personId, so it must be set before
     * that dialog is answered.
     */
    PersonView selectedPersonView;
    int selectedUserId;
    /**
     * Zero means the signed-in user's own tree. Any other value makes every request below also
     * send selectedUserId and treeNo.
     */
    int treeNo = 0;
    //men and women offered as spouse choices
    ArrayList familyTreePersonMenCombo = new ArrayList();
    ArrayList familyTreePersonWomenCombo = new ArrayList();
    /**
     * Layout state filled while the tree is drawn. Requests 110, 117 and 118 replace all of these
     * before getData, so nothing from the old layout carries into the redraw.
     */
    ArrayList familyTreeLink = new ArrayList();
    ArrayList familyTreePersons = new ArrayList();
    ArrayList familyTreeSpouse = new ArrayList();
    //grid cells taken by persons, as "x,y"
    HashSet usedGrid = new HashSet();
    /**
     * Ids of persons already placed, kept so a person is drawn only once per layout pass.
     */
    HashSet drawnPersonId = new HashSet();
    HashSet drawnChildLine = new HashSet();
    int childLineNum = 0;
    Map drawnChildLineParentPosition = new HashMap();
    Map drawnChildLineYGridCount = new HashMap();
    int max_y = 0;
    /**
     * Cleared when the server's answer to an added person contains "abnormal". It is never set
     * back to true here.
     */
    boolean normalPosition = true;
    int spouseLineNum = 0;
    /**
     * The cookieStore read through this instance is the same static field that requests 115 and
     * 116 assign through the class name.
     */
    private SerializableCookieStore store = new SerializableCookieStore();
    //grid size between persons
    int gridSize_x = 50;
    int gridSize_y = 100;
    boolean isHorizontal = false;
    //countries for the birthplace
    ArrayList<Map<String, String>> countryList = new ArrayList<Map<String, String>>();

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

    /**
     * The dialog whose input views the handlers below read. It must still be the dialog that
     * raised the request code being handled.
     */
    Dialog dialog;
    /**
     * Parent ids sent as they are by request 114.
     */
    int fatherId;
    int motherId;
    int realFatherId;
    int realMotherId;
    /**
     * Shared by every save task. Each onPreExecute replaces it and each onPostExecute cancels it,
     * so two tasks running together cancel only the later one.
     */
    private MyProgressFragment progressDialog;
    /**
     * Each entry is a map whose "kind" names the action that reverses a change, not the change
     * itself.
     */
    SharedUndoManager undoManager;

    /**
     * Routes a dialog answer by requestCode. Result -1 matches DialogInterface.BUTTON_POSITIVE and
     * -3 matches BUTTON_NEUTRAL. Codes 110, 113, 114, 118 and 119 act whatever the answer. Every
     * success dialog raised here chains to another code: 110, 113, 117 or 118. Failure dialogs use
     * 100, which is left to the superclass.
     */
    @Override
    public void onMyDialogSucceeded(int requestCode, int result, Bundle param) {

        if(requestCode == 101){
            if(result == -1){
                Intent inte = new Intent(this, SetFragmentActivity.class);
                inte.putExtra("fragment", JoinPremiumFragment.class.getName());
                startActivity(inte);
            }
        } else if(requestCode == 102){
            if(result == -1){
                getFamilyTreeMulti(loginUserId);
            }
        } else if(requestCode == 103){
            if(result == -1){
                deletePerson(selectedPersonView);
            }
        } else if(requestCode == 104){
            //undo the last recorded change
            if(result == -1){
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
                    Map personMap = (Map)map.get("personMap");
                    // The id is taken from the string form of the stored value and compared
                    // against each shown view's id.
                    long personId = Long.parseLong(((Map)personMap.get("personId")).toString());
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
                        deletePerson(personView);
                    }
                    Toast toast = Toast.makeText(this,
                            "\u4eba\u7269\u8ffd\u52a0\u3092\u53d6\u308a\u6d88\u3057\u307e\u3057\u305f", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if(map.get("kind").equals("move")){
                    // The stored offset is replayed through the three-argument move, then
                    // positions are recomputed.
                    move(Integer.parseInt(map.get("x").toString()), Integer.parseInt(map.get("y").toString()), true);

                    setPersonPosition(true, false);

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
                        FrameLayout.LayoutParams youtubeViewLayoutParams = new FrameLayout.LayoutParams((int)(102*density), (int)(50*density));
                        youtubeViewLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                        youtubeViewLayoutParams.setMargins((int)(y*gridSize_y*density),(int)((x * gridSize_x)*density),0,0);
                        personView.setLayoutParams(youtubeViewLayoutParams);
                    } else{
                        // Vertical layout: at density 2, x=3 and y=2 give a 100x146 px view at
                        // left 300 px and top 400 px.
                        FrameLayout.LayoutParams youtubeViewLayoutParams = new FrameLayout.LayoutParams((int)(50*density), (int)(73*density));
                        youtubeViewLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                        youtubeViewLayoutParams.setMargins((int)((x * gridSize_x)*density),(int)((y*gridSize_y)*density),0,0);
                        personView.setLayoutParams(youtubeViewLayoutParams);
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
            if(result == -1){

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
            if(result == -1){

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
            if(result == -1){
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
                // With -1 openFlg is "", while the -3 branches send "1".
                String openFlg = "";
                getPDF(birthday, age, openFlg);
            } else if(result == -3){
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
            if(result == -1){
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
            if(result == -1){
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
            if(result == -1){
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
            if(result == -1){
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
        } else if(requestCode == 114){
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

        } else if(requestCode == 115){
            //set the state of the link between two persons to 9
            if(result == -1){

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

        } else if(requestCode == 116){
            //set the state of the link between two persons to 1
            if(result == -1){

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
            if(result == -1){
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
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData( Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }

        // Runs for every request code except the permission path of 107, which returns early.
        super.onMyDialogSucceeded(requestCode, result, param);
    }
}
