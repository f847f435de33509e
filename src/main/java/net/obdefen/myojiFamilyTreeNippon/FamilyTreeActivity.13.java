package net.obdefen.myojiFamilyTreeNippon;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.Map;
import net.obdefen.util.string.StringUtil;
import net.obdefen.util.widget.MyDialogFragment;
import net.obdefen.util.widget.MyProgressFragment;

public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback{
    ArrayList<Map<String, String>> countryList = new ArrayList<>();
    ArrayList<String> jpnEraStringsList = new ArrayList<>();
   private MyProgressFragment progressDialog;
    /** 編集画面に既存データを追加 */
    void setData(Map person,Dialog dlg){

        // A progress dialog is shown while the fields are filled and is cancelled at the end.
        progressDialog=MyProgressFragment.newInstance("データ取得中…");
        progressDialog.show(getSupportFragmentManager(),"Tag");
        try {

            EditText myojiKanjiText=(EditText)dlg.findViewById(R.id.myojiKanjiText);
            // The stored value "不明" is shown as an empty field rather than as text.
            if(person.get("myojiKanji").toString().equals("不明")){
                myojiKanjiText.setText("");
            }else{
                myojiKanjiText.setText(person.get("myojiKanji").toString());
            }

            EditText oldMyojiKanjiText=(EditText)dlg.findViewById(R.id.oldMyojiKanjiText);
            oldMyojiKanjiText.setText(person.get("oldMyojiKanji").toString());

            EditText namaeText=(EditText)dlg.findViewById(R.id.namaeText);
            namaeText.setText(person.get("namae").toString());

            RadioGroup sexRadioGroup=(RadioGroup)dlg.findViewById(R.id.sexRadioGroup);
            // Cleared first so the previous person's choice does not remain. Only "0" selects
            // sexRadio0; any other value selects sexRadio1.
            sexRadioGroup.clearCheck();

            final RadioButton sexRadio0=(RadioButton)dlg.findViewById(R.id.sexRadio0);
            RadioButton sexRadio1=(RadioButton)dlg.findViewById(R.id.sexRadio1);
            if(person.get("sex").toString().equals("0")){
                sexRadio0.setChecked(true);
            }else{
                sexRadio1.setChecked(true);
            }

            if(null != person.get("image1") && person.get("image1").toString().length()!=0){

                // Image loading errors are swallowed here so a bad image name cannot stop the
                // remaining fields from being filled.
                try	{


                    String url=getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/";

                    url=url+person.get("image1").toString();
                    ImageView mImageView =(ImageView)dlg.findViewById(R.id.imageView1);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Picasso.get().load(url)
                            .fit().centerCrop()
                            .into(mImageView);
                }
                catch (Exception e) {
                }
            }else{
                ImageView mImageView =(ImageView)dlg.findViewById(R.id.imageView1);
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mImageView.setMaxHeight(30);
                mImageView.setImageResource(R.drawable.noimage);
            }

            if(null != person.get("image3") && person.get("image3").toString().length()!=0){
                try	{
                    String url=getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/";

                    url=url+person.get("image3").toString();
                    ImageView mImageView =(ImageView)dlg.findViewById(R.id.imageView3);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Picasso.get().load(url)
                            .fit().centerCrop()
                            .into(mImageView);
                }
                catch (Exception e) {
                }
            }else{
                ImageView mImageView =(ImageView)dlg.findViewById(R.id.imageView3);
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mImageView.setMaxHeight(30);
                mImageView.setImageResource(R.drawable.noimage);
            }

            // A year of 1 counts as unset and leaves the field blank, as does a month or day of 0.
            // A non-numeric value throws here and skips every field after it.
            if(Integer.parseInt(person.get("birthYear").toString())!=1){
                EditText birthYearText=(EditText)dlg.findViewById(R.id.birthYearText);
                birthYearText.setText(person.get("birthYear").toString());

            }

            if(Integer.parseInt(person.get("birthMonth").toString())!=0){
                EditText birthMonthText=(EditText)dlg.findViewById(R.id.birthMonthText);
                birthMonthText.setText(person.get("birthMonth").toString());
            }

            if(Integer.parseInt(person.get("birthDay").toString())!=0){
                EditText birthDayText=(EditText)dlg.findViewById(R.id.birthDayText);
                birthDayText.setText(person.get("birthDay").toString());
            }

            // 和暦の設定
            if(person.get("birthYear").toString().length()!=0&&StringUtil.isNumber(person.get("birthYear").toString())){
                int birthYear = Integer.parseInt(person.get("birthYear").toString());
                // A blank or non-numeric month or day defaults to 1, so the era lookup still gets
                // a full date from the year alone.
                int birthMonth=1;
                if(person.get("birthMonth").toString().length()!=0
                        &&StringUtil.isNumber(person.get("birthMonth").toString())){
                    birthMonth = Integer.parseInt(person.get("birthMonth").toString());
                }
                int birthDay=1;
                if(person.get("birthDay").toString().length()!=0
                        &&StringUtil.isNumber(person.get("birthDay").toString())){
                    birthDay = Integer.parseInt(person.get("birthDay").toString());
                }
                // The result is split on commas. Element 0 picks the era spinner entry and element
                // 1, when present, is the year within that era.
                String wYearYear=greToJpn2(birthYear,birthMonth,birthDay);
                String[] wGengouStr=wYearYear.split(",");
                Spinner jpnBirthEraSpinner=(Spinner)dlg.findViewById(R.id.jpnBirthEraSpinner);
                // Spinner positions are assumed to follow the order of jpnEraStringsList.
                jpnBirthEraSpinner.setSelection(jpnEraStringsList.indexOf(wGengouStr[0]));
                if(wGengouStr.length>=2){
                    EditText jpnBirthYearText=(EditText)dlg.findViewById(R.id.jpnBirthYearText);
                    jpnBirthYearText.setText(wGengouStr[1]);
                }
            }

            EditText deathYearText=(EditText)dlg.findViewById(R.id.deathYearText);
            deathYearText.setText(person.get("deathYear").toString());
            EditText deathMonthText=(EditText)dlg.findViewById(R.id.deathMonthText);
            deathMonthText.setText(person.get("deathMonth").toString());
            EditText deathDayText=(EditText)dlg.findViewById(R.id.deathDayText);
            deathDayText.setText(person.get("deathDay").toString());

            // 和暦の設定
            if(person.get("deathYear").toString().length()!=0&&StringUtil.isNumber(person.get("deathYear").toString())){
                // This reads back the text just set from deathYear, so it parses the same value as
                // the check above.
                int deathYear = Integer.parseInt(deathYearText.getText().toString());
                int deathMonth=1;
                if(person.get("deathMonth").toString().length()!=0
                        &&StringUtil.isNumber(person.get("deathMonth").toString())){
                    deathMonth = Integer.parseInt(person.get("deathMonth").toString());
                }
                int deathDay=1;
                if(person.get("deathDay").toString().length()!=0
                        &&StringUtil.isNumber(person.get("deathDay").toString())){
                    deathDay = Integer.parseInt(person.get("deathDay").toString());
                }
                String wGengou=greToJpn2(deathYear,deathMonth,deathDay);
                String[] wGengouStr=wGengou.split(",");
                Spinner jpnDeathEraSpinner=(Spinner)dlg.findViewById(R.id.jpnDeathEraSpinner);
                int positon = jpnEraStringsList.indexOf(wGengouStr[0]);
                jpnDeathEraSpinner.setSelection(positon);
                if(wGengouStr.length>=2){
                    EditText jpnDeathYearText=(EditText)dlg.findViewById(R.id.jpnDeathYearText);
                    jpnDeathYearText.setText( wGengouStr[1]);
                }
            }

            // 出生
            EditText birthAddressText=(EditText)dlg.findViewById(R.id.birthAddressText);
            birthAddressText.setText(person.get("birthAddress").toString());

            CheckBox privateCheckBox=(CheckBox)dlg.findViewById(R.id.privateCheckBox);
            // Only "1" checks the box. Nothing here unchecks it.
            if(person.get("privateFlg").toString().equals("1")){
                privateCheckBox.setChecked(true);
            }
            CheckBox adoptedCheckBox=(CheckBox)dlg.findViewById(R.id.adoptedCheckBox);
            if(person.get("adoptedFlg").toString().equals("1")){
                adoptedCheckBox.setChecked(true);
            }

            EditText jobText=(EditText)dlg.findViewById(R.id.jobText);
            // Only job is null-checked. A missing value for any other key throws on toString() and
            // ends the fill early.
            if(null!= person.get("job")) {
                jobText.setText(person.get("job").toString());
            }

            EditText commentsText=(EditText)dlg.findViewById(R.id.commentsText);
            commentsText.setText(person.get("comments").toString());

            Spinner birthCountrySpinner=(Spinner)dlg.findViewById(R.id.birthCountrySpinner);

            // The first entry whose "value" equals birthCountry is selected. With no match, the
            // spinner keeps its current position.
            for(int intCount=0;intCount<countryList.size();intCount++){
                if( countryList.get(intCount).get("value").equals(person.get("birthCountry").toString())){
                    birthCountrySpinner.setSelection(intCount);
                    break;
                }
            }

            Spinner birthPrefectureSpinner=(Spinner)dlg.findViewById(R.id.birthPrefectureSpinner);
            // The stored prefecture number is used directly as the spinner position.
            birthPrefectureSpinner.setSelection(Integer.parseInt(
                    person.get("birthPrefecture").toString()));


            Spinner relationshipSpinner=(Spinner)dlg.findViewById(R.id.relationshipSpinner);
            String personRelationship = person.get("relationship").toString();
            if(personRelationship.length()!=0) {
                // Index 0 is skipped so that position 0 can mean "no listed match", which the
                // check below relies on.
                for (int intRow = 1; intRow < relationshipStrings.length; intRow++) {
                    if (personRelationship.equals(relationshipStrings[intRow])) {
                        relationshipSpinner.setSelection(intRow);
                        break;
                    }
                }
                // 一覧に無い続柄は自由入力欄に表示
                if(relationshipSpinner.getSelectedItemPosition()==0){
                    EditText relationshipText=(EditText)dlg.findViewById(R.id.relationshipText);
                    relationshipText.setText(personRelationship);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs outside the try, so the progress dialog is dismissed even when filling the
        // form fails partway.
        if(progressDialog!=null) {
            progressDialog.cancel();
        }
    }

}
