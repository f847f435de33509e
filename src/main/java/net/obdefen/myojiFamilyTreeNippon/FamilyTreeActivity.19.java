package net.obdefen.myojiFamilyTreeNippon;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.SerializableCookieStore;
import net.obdefen.util.widget.MyDialogFragment;
import org.json.JSONObject;

public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback {

    int selectedUserId;
    int treeNo=0;

    /**
     * Request codes let the shared MyDialogFragment callback tell an unlink confirmation from a
     * link confirmation.
     */
    private static final int RC_UNLINK = 115;
    private static final int RC_LINK = 116;

    /**
     * Each element is a Map of one person's fields, keyed by name ("personId", "birthYear", …).
     * Values are read through toString().
     */
    ArrayList familyTreePersons = new ArrayList();
    Dialog dialog;

    private SerializableCookieStore store = new SerializableCookieStore();

    /**
     * Each entry holds "key" as the display label and "value" as the stored country code.
     */
    ArrayList<Map<String, String>> countryList = new ArrayList<Map<String, String>>();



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
            Map td = (Map)familyTreePersons.get(i);

            if(td.get("personId") != null &&  Integer.parseInt(td.get("personId").toString()) == fromPersonId){
                fromData = td;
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
            calBirth.set(Integer.parseInt(fromPerson.get("birthYear").toString()), Integer.parseInt(fromPerson.get("birthMonth").toString())-1, Integer.parseInt(fromPerson.get("birthDay").toString()));

            // This defaults to now, so a person with no death year gets their current age.
            Calendar calDeath = Calendar.getInstance();
            if(fromPerson.get("deathYear") != null && fromPerson.get("deathYear").toString().length() != 0){

                int startOffset = 0;
                int endOffset = 0;

                if(fromPerson.get("deathMonth") != null && fromPerson.get("deathMonth").toString().length() != 0){
                    startOffset = Integer.parseInt(fromPerson.get("deathMonth").toString());
                }else{
                    startOffset = 0;
                }

                if(fromPerson.get("deathDay") != null && fromPerson.get("deathDay").toString().length() != 0){
                    endOffset = Integer.parseInt(fromPerson.get("deathDay").toString());
                }else{
                    endOffset = 0;
                }

                // deathMonth is 1-based like birthMonth, so it is shifted the same way before
                // going into Calendar.
                calDeath.set(Integer.parseInt(fromPerson.get("deathYear").toString()), startOffset-1, endOffset);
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
                                    calBirth.set(Integer.parseInt(toPerson.get("birthYear").toString()), Integer.parseInt(toPerson.get("birthMonth").toString())-1, Integer.parseInt(toPerson.get("birthDay").toString()));

                                    Calendar calDeath = Calendar.getInstance();
                                    if(toPerson.get("deathYear") != null && toPerson.get("deathYear").toString().length() != 0){

                                        int startOffset = 0;
                                        int endOffset = 0;

                                        if(toPerson.get("deathMonth") != null && toPerson.get("deathMonth").toString().length() != 0){
                                            startOffset = Integer.parseInt(toPerson.get("deathMonth").toString());
                                        }else{
                                            startOffset = 0;
                                        }

                                        if(toPerson.get("deathDay") != null && toPerson.get("deathDay").toString().length() != 0){
                                            endOffset = Integer.parseInt(toPerson.get("deathDay").toString());
                                        }else{
                                            endOffset = 0;
                                        }

                                        calDeath.set(Integer.parseInt(toPerson.get("deathYear").toString()), startOffset-1, endOffset);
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
            public void onClick(View arg0) {


                Intent i = new Intent(FamilyTreeActivity.this, FamilyTreeActivity.class);
                i.putExtra("loginUserId", loginUserId);
                i.putExtra("selectedUserId", selectedUserId);
                i.putExtra("treeNo", treeNo);
                i.putExtra("personId", toPersonId);
                // Reads createdUserId from the fetched data. A tap before the fetch completes, or
                // after it fails, finds no value and throws.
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





}
