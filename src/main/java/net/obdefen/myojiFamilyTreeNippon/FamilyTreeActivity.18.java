package net.obdefen.myojiFamilyTreeNippon;

import android.graphics.Bitmap;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.SerializableCookieStore;
import net.obdefen.util.widget.MyDialogFragment;

/**
 * Sends family-tree edits to the server over HTTP. Both requests share the static cookie store and
 * send the tree selection only when treeNo is nonzero.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback {
    int selectedUserId;
    /**
     * While this is zero, treeNo and selectedUserId are left out of both requests.
     */
    int treeNo = 0;

    Bitmap bitmap3 = null;


    //入力したデータをサーバに送信
    void insertPerson(Map dto3, Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3){
        // Builds one multipart post from dto3 and the photos. Keys read without a null check are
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
            builder.addPart("personId", new StringBody(dto3.get("personId").toString(), Charset.forName(enc)));
            builder.addPart("x", new StringBody(dto3.get("x").toString(), Charset.forName(enc)));
            builder.addPart("y", new StringBody(dto3.get("y").toString(), Charset.forName(enc)));
            builder.addPart("myojiKanji", new StringBody(dto3.get("myojiKanji").toString(), Charset.forName(enc)));
            builder.addPart("oldMyojiKanji", new StringBody(dto3.get("oldMyojiKanji").toString(), Charset.forName(enc)));
            builder.addPart("namae", new StringBody(dto3.get("namae").toString(), Charset.forName(enc)));
            builder.addPart("sex", new StringBody(dto3.get("sex").toString(), Charset.forName(enc)));

            // Photos are scaled to 240 px wide, with the height kept in proportion by integer
            // division. For example, 1000x750 gives 240x180 and 1000x333 gives 240x79.
            if(bitmap1 != null) {
                //bitmapの追加
                Bitmap bitmap4 = Bitmap.createScaledBitmap(bitmap1, 240, 240 * bitmap1.getHeight() / bitmap1.getWidth(), false);
                File file = File.createTempFile("temp", ".jpg", getFilesDir());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap4.compress(Bitmap.CompressFormat.JPEG, 60, baos);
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
                Bitmap bitmap5 = Bitmap.createScaledBitmap(bitmap3, 240, 240 * bitmap3.getHeight() / bitmap3.getWidth(), false);
                File file = File.createTempFile("temp", ".jpg", getFilesDir());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap5.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                OutputStream os2 = new FileOutputStream(file);
                os2.write(baos.toByteArray(), 0, baos.toByteArray().length);
                builder.addPart("inputFile3", new FileBody(file));
                os2.close();
            }

            // Birth date parts are required. The death parts below may be absent and then go as
            // empty strings, and both era fields are always empty.
            builder.addPart("birthYear", new StringBody(dto3.get("birthYear").toString(), Charset.forName(enc)));
            builder.addPart("birthMonth", new StringBody(dto3.get("birthMonth").toString(), Charset.forName(enc)));
            builder.addPart("birthDay", new StringBody(dto3.get("birthDay").toString(), Charset.forName(enc)));
            builder.addPart("birthEraJpn", new StringBody("", Charset.forName(enc)));
            builder.addPart("birthYearJpn", new StringBody("", Charset.forName(enc)));
            if(dto3.get("deathYear") != null){
                builder.addPart("deathYear", new StringBody(dto3.get("deathYear").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("deathYear", new StringBody("", Charset.forName(enc)));
            }
            if(dto3.get("deathMonth") != null){
                builder.addPart("deathMonth", new StringBody(dto3.get("deathMonth").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("deathMonth", new StringBody("", Charset.forName(enc)));
            }
            if(dto3.get("deathDay") != null){
                builder.addPart("deathDay", new StringBody(dto3.get("deathDay").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("deathDay", new StringBody("", Charset.forName(enc)));
            }
            builder.addPart("deathEraJpn", new StringBody("", Charset.forName(enc)));
            builder.addPart("deathYearJpn", new StringBody("", Charset.forName(enc)));
            builder.addPart("birthCountry", new StringBody(dto3.get("birthCountry").toString(), Charset.forName(enc)));
            builder.addPart("birthPrefecture", new StringBody(dto3.get("birthPrefecture").toString(), Charset.forName(enc)));
            builder.addPart("birthAddress", new StringBody(dto3.get("birthAddress").toString(), Charset.forName(enc)));
            // The private, adopted and own flags go as "0" when absent from dto3.
            if(dto3.get("private") != null){
                builder.addPart("private", new StringBody(dto3.get("private").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("private", new StringBody("0", Charset.forName(enc)));
            }
            if(dto3.get("adopted") != null){
                builder.addPart("adopted", new StringBody(dto3.get("adopted").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("adopted", new StringBody("0", Charset.forName(enc)));
            }
            builder.addPart("job", new StringBody(dto3.get("job").toString(), Charset.forName(enc)));
            builder.addPart("comments", new StringBody(dto3.get("comments").toString(), Charset.forName(enc)));
            if(dto3.get("own") != null){
                builder.addPart("own", new StringBody(dto3.get("own").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("own", new StringBody("0", Charset.forName(enc)));
            }
            // Null and empty ids both go as an empty value, so each parent part is always present.
            if(dto3.get("fatherId") != null && dto3.get("fatherId").toString().length() != 0){
                builder.addPart("fatherId", new StringBody(dto3.get("fatherId").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("fatherId", new StringBody("", Charset.forName(enc)));
            }
            if(dto3.get("motherId") != null && dto3.get("motherId").toString().length() != 0){
                builder.addPart("motherId", new StringBody(dto3.get("motherId").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("motherId", new StringBody("", Charset.forName(enc)));
            }

            if(dto3.get("realFatherId") != null && dto3.get("realFatherId").toString().length() != 0){
                builder.addPart("realFatherId", new StringBody(dto3.get("realFatherId").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("realFatherId", new StringBody("", Charset.forName(enc)));
            }
            if(dto3.get("realMotherId") != null && dto3.get("realMotherId").toString().length() != 0){
                builder.addPart("realMotherId", new StringBody(dto3.get("realMotherId").toString(), Charset.forName(enc)));
            }else{
                builder.addPart("realMotherId", new StringBody("", Charset.forName(enc)));
            }

            builder.addPart("relation", new StringBody(""));
            builder.addPart("relationship", new StringBody(dto3.get("relationship").toString(), Charset.forName(enc)));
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

            // The body is read only on a 200 response and then dropped. Other statuses end without
            // any notice.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                //サーバからレスポンスを受け取る
                HttpEntity entity2 = response.getEntity();
                String responseText = EntityUtils.toString(entity2, "UTF-8");
            }

        }catch(Exception ee){
            // Every failure ends here with only a stack trace. This covers missing dto3 keys, I/O
            // and network errors, and the caller is not told.
            ee.printStackTrace();
        }
    }

    /**
     * Posts the parent ids and spouse list of selectedId as a UTF-8 form. Each id goes as decimal
     * text exactly as given.
     */
    void registPersonRelations(int selectedId, int fatherId, int motherId, int realFatherId, int realMotherId, ArrayList spouse2){
        // Any exception in this method is discarded without a trace.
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
            if(spouse2 != null && spouse2.size() != 0) {
                for(int i = 0; i < spouse2.size(); ++i) {
                    buff = buff + spouse2.get(i);
                    if(i != spouse2.size() - 1) {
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
            // Unlike insertPerson, the body is read whatever the status and printed to standard
            // output.
            HttpResponse response = httpClient.execute(httpPost);

            //サーバからレスポンスを受け取る
            HttpEntity entity = response.getEntity();
            String responseText = EntityUtils.toString(entity, "UTF-8");

            System.out.println(responseText);

        }catch(Exception ee){
        }
    }

}
