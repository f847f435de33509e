/*
 * Builds one person card from a HashMap record. It inflates a vertical or horizontal layout and
 * picks frame, background and crest colors by sex, or gray ones when the record is private to
 * another user. It shows the name, with a length-based text size in the vertical layout, and loads
 * a photo and a crest image from the server upload path with Picasso. It fills a date text with
 * the birth date, death date and age, each gated by shared-preference switches. The keys sex,
 * privateFlg, myojiKanji, namae, birthYear, birthMonth and birthDay are dereferenced with toString
 * and must be non-null, while the image and death keys may be absent. greToJpn maps a Gregorian
 * date to an era name followed by the year number within that era.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import net.obdefen.util.widget.VTextView;

/**
 * A FrameLayout whose children come from a layout resource inflated into itself. After the map
 * constructor runs, its tag holds the record's personId value and personMap holds the record.
 */
public class PersonView extends FrameLayout {
    /**
     * Starts as an empty map, and the XML constructor leaves it that way. The map constructor
     * assigns the caller's map reference here, so later changes made through either reference are
     * seen by both.
     */
    public HashMap personMap = new HashMap();

    /**
     * Inflation constructor: it builds no child views and keeps the empty personMap, so a view
     * made this way shows nothing from a record.
     */
    public PersonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * currentUserId is compared with the record's createdUserId to decide whether a private record
     * is masked. horizontal selects the horizontal layout and background drawables, and uses a
     * plain TextView for the name instead of the vertical one.
     */
    public PersonView(Context context, HashMap personMap, int currentUserId, boolean horizontal) {
        super(context);
        View view;
        this.personMap = personMap;
        // The tag is the raw personId value from the map, with its type unchanged, so lookups by
        // tag must use a value equal to that object.
        this.setTag(personMap.get("personId"));
        // Screen density scales the vertical name text sizes below; for example, density 3.0 with
        // a factor of 4 gives 12.
        float density = this.getResources().getDisplayMetrics().density;

        final FrameLayout kamonFrameLayout;
        // Inflating with this as the root attaches the layout's children to this FrameLayout and
        // returns this view, so every findViewById below searches the card's own children.
        if(horizontal)      view = LayoutInflater.from(context).inflate(R.layout.person_view_horizontal, this);
        else{
            view = LayoutInflater.from(context).inflate(R.layout.person_view, this);
        }
        FrameLayout frameLayout = view.findViewById(R.id.personFrameLayout);
        final FrameLayout frameInnerLayout = view.findViewById(R.id.personInnerFrameLayout);
        kamonFrameLayout = view.findViewById(R.id.kamonFrameLayout);

        // Only the string "0" selects the man styling. Any other value, "1" included, gets the
        // woman frame, background and crest color.
        if (personMap.get("sex").toString().equals("0")) {
            frameLayout.setBackgroundResource(R.drawable.person_man_frame);
            if(horizontal){
                frameInnerLayout.setBackgroundResource(R.drawable.person_man_background_horizontal);
            }
            else {
                frameInnerLayout.setBackgroundResource(R.drawable.person_man_background);
            }
            kamonFrameLayout.setBackgroundColor(Color.parseColor("#5f62a0"));
        } else {
            frameLayout.setBackgroundResource(R.drawable.person_woman_frame);
            if(horizontal) {
                frameInnerLayout.setBackgroundResource(R.drawable.person_woman_background_horizontal);
            }
            else {
                frameInnerLayout.setBackgroundResource(R.drawable.person_woman_background);
            }
            kamonFrameLayout.setBackgroundColor(Color.parseColor("#c66d82"));
        }
        // Masking applies only when privateFlg is "1" and the viewer did not create the record.
        // Because it runs after the sex styling, it overwrites that styling. The &&
        // short-circuits, so createdUserId is parsed only for private records, and a non-numeric
        // value there throws NumberFormatException.
        if (personMap.get("privateFlg").toString().equals("1") && currentUserId != Integer.parseInt(personMap.get("createdUserId").toString())) {
            frameLayout.setBackgroundResource(R.drawable.person_invisible_frame);
            if(horizontal) {
                frameInnerLayout.setBackgroundResource(R.drawable.person_invisible_background_horizontal);
            }
            else {
                frameInnerLayout.setBackgroundResource(R.drawable.person_invisible_background);
            }
            kamonFrameLayout.setBackgroundColor(Color.parseColor("#808080"));
        }

        // When the surname is the placeholder 不明 and a given name exists, only the given name is
        // shown. Otherwise the surname and given name are joined with no separator. If the given
        // name is empty, 不明 itself is shown.
        if (horizontal) {
            TextView nameTextView = view.findViewById(R.id.nameTextView);
            if (personMap.get("myojiKanji").toString().equals("不明") && personMap.get("namae").toString().length() != 0) {
                nameTextView.setText(personMap.get("namae").toString());
            }
            else{
                nameTextView.setText(personMap.get("myojiKanji").toString() + personMap.get("namae").toString());
            }
        } else {
            // The vertical layout holds a VTextView under the same id, so the cast here depends on
            // which layout was inflated above.
            VTextView nameTextView = view.findViewById(R.id.nameTextView);

            // The text size factor falls as the joined surname plus given name grows: above 12
            // chars gives 2, 10–12 gives 3, 8–9 gives 4, 6–7 gives 5, exactly 5 gives 6, and 4 or
            // fewer gives 7. The factor is multiplied by density and truncated to an int. For
            // example, a 9-char name at density 2.625 gives 3 × 2.625 = 7.875, so 7. The length
            // counts the full joined name even when only the given name is displayed below.
            if ((personMap.get("myojiKanji").toString() + personMap.get("namae").toString()).length() > 12) {
                nameTextView.setTextSize((int) (density * 2.0F));
            } else if ((personMap.get("myojiKanji").toString() + personMap.get("namae").toString()).length() > 9) {
                nameTextView.setTextSize((int) (density * 3.0F));
            } else if ((personMap.get("myojiKanji").toString() + personMap.get("namae").toString()).length() > 7) {
                nameTextView.setTextSize((int) (density * 4.0F));
            } else if ((personMap.get("myojiKanji").toString() + personMap.get("namae").toString()).length() > 5) {
                nameTextView.setTextSize((int) (density * 5.0F));
            } else if ((personMap.get("myojiKanji").toString() + personMap.get("namae").toString()).length() > 4) {
                nameTextView.setTextSize((int) (density * 6.0F));
            } else {
                nameTextView.setTextSize((int) (density * 7.0F));
            }
            // The same 不明 rule as the horizontal branch, applied after the size was chosen from
            // the full joined name.
            if (personMap.get("myojiKanji").toString().equals("不明") && personMap.get("namae").toString().length() != 0) {
                nameTextView.setText(personMap.get("namae").toString());
            }
            else{
                nameTextView.setText(personMap.get("myojiKanji").toString() + personMap.get("namae").toString());
            }
        }
        ImageView personImageView = view.findViewById(R.id.personImageView);

        // A null or empty image1 falls back to a bundled placeholder picked by the same sex rule
        // as the frame. Otherwise the URL is built from the https and serverUrl string resources,
        // the fixed upload path and the stored file name. fit() and centerCrop() scale the picture
        // to the ImageView's measured bounds and crop the overflow.
        if (personMap.get("image1") != null && personMap.get("image1").toString().length() != 0) {
            String uri = context.getText(R.string.https).toString() + context.getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/" + personMap.get("image1").toString();
            Picasso.get()
                    .load(uri)
                    .fit()
                    .centerCrop()
                    .into(personImageView);
        } else {
            if (personMap.get("sex").toString().equals("0")) {
                personImageView.setImageResource(R.drawable.no_image_man);
            } else {
                personImageView.setImageResource(R.drawable.no_image_woman);
            }
        }
        // Private records of other users get the generic no_image picture regardless of image1,
        // using the same condition as the frame masking above.
        if (personMap.get("privateFlg").toString().equals("1") && currentUserId != Integer.parseInt(personMap.get("createdUserId").toString())) {
            personImageView.setImageResource(R.drawable.no_image);
        }
        ImageView kamonImageView = view.findViewById(R.id.kamonImageView);

        // The crest image comes from image3 through the same URL scheme. Without image3, both the
        // crest image and its colored frame are made INVISIBLE, which keeps their layout space but
        // draws nothing.
        if (personMap.get("image3") != null && personMap.get("image3").toString().length() != 0) {
            String uri = context.getText(R.string.https).toString() + context.getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/" + personMap.get("image3").toString();
            Picasso.get()
                    .load(uri)
                    .fit()
                    .centerCrop()
                    .into(kamonImageView);
        } else {
            kamonImageView.setVisibility(View.INVISIBLE);
            kamonFrameLayout.setVisibility(View.INVISIBLE);

        }
        String birthJapaneseEraStr = greToJpn(Integer.parseInt(personMap.get("birthYear").toString()), Integer.parseInt(personMap.get("birthMonth").toString()), Integer.parseInt(personMap.get("birthDay").toString()));
        // Starts as the current date and time. It is replaced by the death date below when a death
        // year exists, so the age is measured against whichever of the two applies.
        Calendar today = Calendar.getInstance();
        Calendar birth = new GregorianCalendar();
        // Stored months are 1-based, while Calendar months are 0-based, hence the minus one. An
        // unknown (0) month or day counts as 1, as in the death date's era conversion below, so
        // the year stays.
        birth.set(Integer.parseInt(personMap.get("birthYear").toString()), Math.max(Integer.parseInt(personMap.get("birthMonth").toString()), 1) - 1, Math.max(Integer.parseInt(personMap.get("birthDay").toString()), 1));

// 現在と比較して月日が大きい場合に-1する
        int deathMonth=0;
        int deathDay=0;
        // With a death year, "today" is moved to the death date, so the age is the age at death. A
        // missing or 0 (unknown) death month or day counts as 1, so the year stays.
        if (personMap.get("deathYear")!= null&&personMap.get("deathYear").toString().length() != 0) {
            if (personMap.get("deathMonth")!= null&&personMap.get("deathMonth").toString().length() != 0) {
                deathMonth= Integer.parseInt(personMap.get("deathMonth").toString())  ;
            }
            if (personMap.get("deathDay")!= null&&personMap.get("deathDay").toString().length() != 0) {
                deathDay= Integer.parseInt(personMap.get("deathDay").toString())  ;
            }
            today.set(Integer.parseInt(personMap.get("deathYear").toString()), Math.max(deathMonth, 1)-1, Math.max(deathDay, 1));
        }
        // Whole years between the dates, minus one when the month and day of the end date come
        // before those of the birth date. For example, birth 1950-08-15 and today 2024-08-14 gives
        // 74; the months are equal and 14 < 15, so the age becomes 73. With death year 2000 and an
        // unknown month and day, the end date is 2000-01-01, giving 50 − 1 = 49.
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)) {
            age--;
        } else if (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)) {
            if (today.get(Calendar.DATE) < birth.get(Calendar.DATE)) {
                age--;
            }
        }

        // A birth year of "1" is treated as unknown and left out, as are a month or day of "0".
        // For example, 1950/0/0 gives "1950年", and 1950/8/15 gives "1950年8月15日".
        String birthDayStr = "";
        if(!personMap.get("birthYear").toString().equals("1")) {
            birthDayStr = personMap.get("birthYear") + "年";
        }
        if(!personMap.get("birthMonth").toString().equals("0")) {
            birthDayStr = birthDayStr + personMap.get("birthMonth") + "月";
        }
        if(!personMap.get("birthDay").toString().equals("0")) {
            birthDayStr = birthDayStr + personMap.get("birthDay") + "日";
        }

        // The age is shown only when the birth year is not the unknown value "1", the age is under
        // 130, and either a death year exists or no death field has any value. A record with a
        // death month or day but no death year gets no age, since the age would have been counted
        // to today. For example, birth year 1850 with no death data gives about 174, which is
        // hidden.
        String ageStr = "";
        if(!personMap.get("birthYear").toString().equals("1")&&((personMap.get("deathYear")!= null&&personMap.get("deathYear").toString().length() != 0) || ((personMap.get("deathYear")== null||personMap.get("deathYear").toString().length() == 0)&&(personMap.get("deathMonth")== null||personMap.get("deathMonth").toString().length() == 0)&&(personMap.get("deathDay")== null||personMap.get("deathDay").toString().length() == 0))) && age<130) {
            ageStr = "(" + age + "歳)";
        }

        // The preference file name comes from a string resource. Both showBirthday and showAge
        // default to "1", so both are shown until a setting stores another value.
        SharedPreferences settings = context.getSharedPreferences(context.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        String info="";
        if (settings.getString("showBirthday", "1").equals("1")) {
            // A birth date of 1/1/1 or 1/0/0 is shown as the fixed unknown label. Other partial
            // dates print whatever parts survived above; for example, 1/0/5 prints only "5日".
            if((personMap.get("birthYear").toString().equals("1")&&personMap.get("birthMonth").toString().equals("1")&&personMap.get("birthDay").toString().equals("1")) || (personMap.get("birthYear").toString().equals("1")&&personMap.get("birthMonth").toString().equals("0")&&personMap.get("birthDay").toString().equals("0"))){
                info = info + "生年月日：不明" + "\n";
            }
            else{
                info = info + birthDayStr + "\n";
            }
        }
        // The death line is added when any one death field is non-empty. It reuses birthDayStr,
        // drops zero parts the same way, and follows the showBirthday switch rather than a
        // separate one.
        if((personMap.get("deathYear")!= null&&personMap.get("deathYear").toString().length() != 0) || (personMap.get("deathMonth")!= null&&personMap.get("deathMonth").toString().length() != 0) || (personMap.get("deathDay")!= null&&personMap.get("deathDay").toString().length() != 0) ){
            greToJpn( (personMap.get("deathYear")!= null&&personMap.get("deathYear").toString().length() != 0 && Integer.parseInt(personMap.get("deathYear").toString())!=0) ? Integer.parseInt(personMap.get("deathYear").toString()):1, (personMap.get("deathMonth")!= null&&personMap.get("deathMonth").toString().length() != 0 && Integer.parseInt(personMap.get("deathMonth").toString())!=0) ? Integer.parseInt(personMap.get("deathMonth").toString()):1, (personMap.get("deathDay")!= null&&personMap.get("deathDay").toString().length() != 0 && Integer.parseInt(personMap.get("deathDay").toString())!=0) ? Integer.parseInt(personMap.get("deathDay").toString()):1);
            birthDayStr = "";
            if (personMap.get("deathYear") != null && personMap.get("deathYear").toString().length() != 0 && !personMap.get("deathYear").toString().equals("0")) {
                birthDayStr = personMap.get("deathYear") + "年";
            }
            if (personMap.get("deathMonth") != null && personMap.get("deathMonth").toString().length() != 0 && !personMap.get("deathMonth").toString().equals("0")) {
                birthDayStr = birthDayStr + personMap.get("deathMonth") + "月";
            }
            if (personMap.get("deathDay") != null && personMap.get("deathDay").toString().length() != 0 && !personMap.get("deathDay").toString().equals("0")) {
                birthDayStr = birthDayStr + personMap.get("deathDay") + "日";
            }
            if (settings.getString("showBirthday", "1").equals("1")) {
                info = info + birthDayStr + "\n";
            }
        }
        // The age goes last with no trailing newline. It adds nothing when the rules above left
        // ageStr empty.
        if (settings.getString("showAge", "1").equals("1")) {
            info = info + ageStr;
        }
        TextView dateTextView = view.findViewById(R.id.dateTextView);

        // The info text can hold up to three parts in order: the birth line, the death line and
        // the age. Each part depends on the switches, and the text is empty when all are off.
        dateTextView.setText(info);

    }

    /**
     * Returns the field itself, not a copy, typed as a raw Map. It is the caller's original map
     * when the map constructor was used.
     */
    public Map getPersonMap() {
        return personMap;
    }
    // Converts a Gregorian date to a Japanese era name with the year in that era
    String greToJpn(int year,int month,int day){
        // Packs the date as yyyymmdd; for example, 1989-01-07 becomes 19890107. Only the branches
        // from Meiji onward use it, because those boundaries fall mid-year, while earlier eras are
        // chosen by year alone. A month or day of 0 sorts before every real date in its year, so
        // 1989/0/0 becomes 19890000 and falls in 昭和 as 64.
        int ymd=year*10000+month*100+day;
        // Stays empty when no branch matches, as for years of 70 or less, including the
        // placeholder year 1, so the caller gets "" rather than an exception.
        String s="";
        // Each pre-modern branch tests year > lower && year <= upper, so a boundary year belongs
        // to the era that ends there. For example, 644 gives 皇極3 (644 − 641), and 645 gives 大化1
        // (645 − 644). The number after the era name is the year minus the lower bound.
        if(year>70&&year<=130){
            s="景行"+(year-70);
        } else if(year>130&&year<=191){
            s="成務"+(year-130);
        }else if(year>191&&year<=200){
            s="仲哀"+(year-191);
        }else if(year>200&&year<=269){
            s="神功"+(year-200);
        }else if(year>269&&year<=312){
            s="応神"+(year-269);
        }else if(year>312&&year<=399){
            s="仁徳"+(year-312);
        }else if(year>399&&year<=405){
            s="履中"+(year-399);
        }else if(year>405&&year<=411){
            s="反正"+(year-405);
        }else if(year>411&&year<=453){
            s="允恭"+(year-411);
        }else if(year>453&&year<=456){
            s="安康"+(year-453);
        }else if(year>456&&year<=479){
            s="雄略"+(year-456);
        }else if(year>479&&year<=484){
            s="清寧"+(year-479);
        }else if(year>484&&year<=487){
            s="顕宗"+(year-484);
        }else if(year>487&&year<=498){
            s="仁賢"+(year-487);
        }else if(year>498&&year<=506){
            s="武烈"+(year-498);
        }else if(year>506&&year<=533){
            s="継体"+(year-506);
        }else if(year>533&&year<=535){
            s="安閑"+(year-533);
        }else if(year>535&&year<=539){
            s="宣化"+(year-535);
        }else if(year>539&&year<=571){
            s="欽明"+(year-539);
        }else if(year>571&&year<=585){
            s="敏達"+(year-571);
        }else if(year>585&&year<=587){
            s="用明"+(year-585);
        }else if(year>587&&year<=592){
            s="崇峻"+(year-587);
        }else if(year>592&&year<=628){
            s="推古"+(year-592);
        }else if(year>628&&year<=641){
            s="舒明"+(year-628);
        }else if(year>641&&year<=644){
            s="皇極"+(year-641);
        }else if(year>644&&year<=649){
            s="大化"+(year-644);
        }else if(year>649&&year<=654){
            s="白雉"+(year-649);
        }else if(year>654&&year<=661){
            s="斉明"+(year-654);
        }else if(year>661&&year<=671){
            s="天智"+(year-661);
        }else if(year>671&&year<=685){
            s="天武"+(year-671);
        }else if(year>685&&year<=686){
            s="朱鳥"+(year-685);
        }else if(year>686&&year<=696){
            s="持統"+(year-686);
        }else if(year>696&&year<=700){
            s="文武"+(year-696);
        }else if(year>700&&year<=703){
            s="大宝"+(year-700);
        }else if(year>703&&year<=707){
            s="慶雲"+(year-703);
        }else if(year>707&&year<=714){
            s="和銅"+(year-707);
        }else if(year>714&&year<=716){
            s="霊亀"+(year-714);
        }else if(year>716&&year<=723){
            s="養老"+(year-716);
        }else if(year>723&&year<=728){
            s="神亀"+(year-723);
        }else if(year>728&&year<=748){
            s="天平"+(year-728);
        }else if(year>748&&year<=756){
            s="天平勝宝"+(year-748);
        }else if(year>756&&year<=764){
            s="天平宝字"+(year-756);
        }else if(year>764&&year<=766){
            s="天平神護"+(year-764);
        }else if(year>766&&year<=769){
            s="神護景雲"+(year-766);
        }else if(year>769&&year<=780){
            s="宝亀"+(year-769);
        }else if(year>780&&year<=781){
            s="天応"+(year-780);
        }else if(year>781&&year<=805){
            s="延暦"+(year-781);
        }else if(year>805&&year<=809){
            s="大同"+(year-805);
        }else if(year>809&&year<=823){
            s="弘仁"+(year-809);
        }else if(year>823&&year<=833){
            s="天長"+(year-823);
        }else if(year>833&&year<=847){
            s="承和"+(year-833);
        }else if(year>847&&year<=850){
            s="嘉祥"+(year-847);
        }else if(year>850&&year<=853){
            s="仁寿"+(year-850);
        }else if(year>853&&year<=856){
            s="斉衡"+(year-853);
        }else if(year>856&&year<=858){
            s="天安"+(year-856);
        }else if(year>858&&year<=876){
            s="貞観"+(year-858);
        }else if(year>876&&year<=884){
            s="元慶"+(year-876);
        }else if(year>884&&year<=888){
            s="仁和"+(year-884);
        }else if(year>888&&year<=897){
            s="寛平"+(year-888);
        }else if(year>897&&year<=900){
            s="昌泰"+(year-897);
        }else if(year>900&&year<=922){
            s="延喜"+(year-900);
        }else if(year>922&&year<=930){
            s="延長"+(year-922);
        }else if(year>930&&year<=937){
            s="承平"+(year-930);
        }else if(year>937&&year<=946){
            s="天慶"+(year-937);
        }else if(year>946&&year<=956){
            s="天暦"+(year-946);
        }else if(year>956&&year<=960){
            s="天徳"+(year-956);
        }else if(year>960&&year<=963){
            s="応和"+(year-960);
        }else if(year>963&&year<=967){
            s="康保"+(year-963);
        }else if(year>967&&year<=969){
            s="安和"+(year-967);
        }else if(year>969&&year<=972){
            s="天禄"+(year-969);
        }else if(year>972&&year<=975){
            s="天延"+(year-972);
        }else if(year>975&&year<=977){
            s="貞元"+(year-975);
        }else if(year>977&&year<=982){
            s="天元"+(year-977);
        }else if(year>982&&year<=984){
            s="永観"+(year-982);
        }else if(year>984&&year<=986){
            s="寛和"+(year-984);
        }else if(year>986&&year<=988){
            s="永延"+(year-986);
        }else if(year>988&&year<=989){
            s="永祚"+(year-988);
        }else if(year>989&&year<=994){
            s="正暦"+(year-989);
        }else if(year>994&&year<=998){
            s="長徳"+(year-994);
        }else if(year>998&&year<=1003){
            s="長保"+(year-998);
        }else if(year>1003&&year<=1011){
            s="寛弘"+(year-1003);
        }else if(year>1011&&year<=1016){
            s="長和"+(year-1011);
        }else if(year>1016&&year<=1020){
            s="寛仁"+(year-1016);
        }else if(year>1020&&year<=1023){
            s="治安"+(year-1020);
        }else if(year>1023&&year<=1027){
            s="万寿"+(year-1023);
        }else if(year>1027&&year<=1036){
            s="長元"+(year-1027);
        }else if(year>1036&&year<=1039){
            s="長暦"+(year-1036);
        }else if(year>1039&&year<=1043){
            s="長久"+(year-1039);
        }else if(year>1043&&year<=1045){
            s="寛徳"+(year-1043);
        }else if(year>1045&&year<=1052){
            s="永承"+(year-1045);
        }else if(year>1052&&year<=1057){
            s="天喜"+(year-1052);
        }else if(year>1057&&year<=1064){
            s="康平"+(year-1057);
        }else if(year>1064&&year<=1068){
            s="治暦"+(year-1064);
        }else if(year>1068&&year<=1073){
            s="延久"+(year-1068);
        }else if(year>1073&&year<=1076){
            s="承保"+(year-1073);
        }else if(year>1076&&year<=1080){
            s="承暦"+(year-1076);
        }else if(year>1080&&year<=1083){
            s="永保"+(year-1080);
        }else if(year>1083&&year<=1086){
            s="応徳"+(year-1083);
        }else if(year>1086&&year<=1093){
            s="寛治"+(year-1086);
        }else if(year>1093&&year<=1095){
            s="嘉保"+(year-1093);
        }else if(year>1095&&year<=1096){
            s="永長"+(year-1095);
        }else if(year>1096&&year<=1098){
            s="承徳"+(year-1096);
        }else if(year>1098&&year<=1103){
            s="康和"+(year-1098);
        }else if(year>1103&&year<=1105){
            s="長治"+(year-1103);
        }else if(year>1105&&year<=1107){
            s="嘉承"+(year-1105);
        }else if(year>1107&&year<=1109){
            s="天仁"+(year-1107);
        }else if(year>1109&&year<=1112){
            s="天永"+(year-1109);
        }else if(year>1112&&year<=1117){
            s="永久"+(year-1112);
        }else if(year>1117&&year<=1119){
            s="元永"+(year-1117);
        }else if(year>1119&&year<=1123){
            s="保安"+(year-1119);
        }else if(year>1123&&year<=1125){
            s="天治"+(year-1123);
        }else if(year>1125&&year<=1130){
            s="大治"+(year-1125);
        }else if(year>1130&&year<=1131){
            s="天承"+(year-1130);
        }else if(year>1131&&year<=1134){
            s="長承"+(year-1131);
        }else if(year>1134&&year<=1140){
            s="保延"+(year-1134);
        }else if(year>1140&&year<=1141){
            s="永治"+(year-1140);
        }else if(year>1141&&year<=1143){
            s="康治"+(year-1141);
        }else if(year>1143&&year<=1144){
            s="天養"+(year-1143);
        }else if(year>1144&&year<=1150){
            s="久安"+(year-1144);
        }else if(year>1150&&year<=1153){
            s="仁平"+(year-1150);
        }else if(year>1153&&year<=1155){
            s="久寿"+(year-1153);
        }else if(year>1155&&year<=1158){
            s="保元"+(year-1155);
        }else if(year>1158&&year<=1159){
            s="平治"+(year-1158);
        }else if(year>1159&&year<=1160){
            s="永暦"+(year-1159);
        }else if(year>1160&&year<=1162){
            s="応保"+(year-1160);
        }else if(year>1162&&year<=1164){
            s="長寛"+(year-1162);
        }else if(year>1164&&year<=1165){
            s="永万"+(year-1164);
        }else if(year>1165&&year<=1168){
            s="仁安"+(year-1165);
        }else if(year>1168&&year<=1170){
            s="嘉応"+(year-1168);
        }else if(year>1170&&year<=1174){
            s="承安"+(year-1170);
        }else if(year>1174&&year<=1176){
            s="安元"+(year-1174);
        }else if(year>1176&&year<=1180){
            s="治承"+(year-1176);
        }else if(year>1180&&year<=1181){
            s="養和"+(year-1180);
        }else if(year>1181&&year<=1183){
            s="寿永"+(year-1181);
        }else if(year>1183&&year<=1184){
            s="元暦"+(year-1183);
        }else if(year>1184&&year<=1189){
            s="文治"+(year-1184);
        }else if(year>1189&&year<=1198){
            s="建久"+(year-1189);
        }else if(year>1198&&year<=1200){
            s="正治"+(year-1198);
        }else if(year>1200&&year<=1203){
            s="建仁"+(year-1200);
        }else if(year>1203&&year<=1205){
            s="元久"+(year-1203);
        }else if(year>1205&&year<=1206){
            s="建永"+(year-1205);
        }else if(year>1206&&year<=1210){
            s="承元"+(year-1206);
        }else if(year>1210&&year<=1212){
            s="建暦"+(year-1210);
        }else if(year>1212&&year<=1218){
            s="建保"+(year-1212);
        }else if(year>1218&&year<=1221){
            s="承久"+(year-1218);
        }else if(year>1221&&year<=1223){
            s="貞応"+(year-1221);
        }else if(year>1223&&year<=1224){
            s="元仁"+(year-1223);
        }else if(year>1224&&year<=1226){
            s="嘉禄"+(year-1224);
        }else if(year>1226&&year<=1228){
            s="安貞"+(year-1226);
        }else if(year>1228&&year<=1231){
            s="寛喜"+(year-1228);
        }else if(year>1231&&year<=1232){
            s="貞永"+(year-1231);
        }else if(year>1232&&year<=1233){
            s="天福"+(year-1232);
        }else if(year>1233&&year<=1234){
            s="文暦"+(year-1233);
        }else if(year>1234&&year<=1237){
            s="嘉禎"+(year-1234);
        }else if(year>1237&&year<=1238){
            s="暦仁"+(year-1237);
        }else if(year>1238&&year<=1239){
            s="延応"+(year-1238);
        }else if(year>1239&&year<=1242){
            s="仁治"+(year-1239);
        }else if(year>1242&&year<=1246){
            s="寛元"+(year-1242);
        }else if(year>1246&&year<=1248){
            s="宝治"+(year-1246);
        }else if(year>1248&&year<=1255){
            s="建長"+(year-1248);
        }else if(year>1255&&year<=1256){
            s="康元"+(year-1255);
        }else if(year>1256&&year<=1258){
            s="正嘉"+(year-1256);
        }else if(year>1258&&year<=1259){
            s="正元"+(year-1258);
        }else if(year>1259&&year<=1260){
            s="文応"+(year-1259);
        }else if(year>1260&&year<=1263){
            s="弘長"+(year-1260);
        }else if(year>1263&&year<=1274){
            s="文永"+(year-1263);
        }else if(year>1274&&year<=1277){
            s="建治"+(year-1274);
        }else if(year>1277&&year<=1287){
            s="弘安"+(year-1277);
        }else if(year>1287&&year<=1292){
            s="正応"+(year-1287);
        }else if(year>1292&&year<=1298){
            s="永仁"+(year-1292);
        }else if(year>1298&&year<=1301){
            s="正安"+(year-1298);
        }else if(year>1301&&year<=1302){
            s="乾元"+(year-1301);
        }else if(year>1302&&year<=1305){
            s="嘉元"+(year-1302);
        }else if(year>1305&&year<=1307){
            s="徳治"+(year-1305);
        }else if(year>1307&&year<=1310){
            s="延慶"+(year-1307);
        }else if(year>1310&&year<=1311){
            s="応長"+(year-1310);
        }else if(year>1311&&year<=1316){
            s="正和"+(year-1311);
        }else if(year>1316&&year<=1318){
            s="文保"+(year-1316);
        }else if(year>1318&&year<=1320){
            s="元応"+(year-1318);
        }else if(year>1320&&year<=1323){
            s="元亨"+(year-1320);
        }else if(year>1323&&year<=1325){
            s="正中"+(year-1323);
        }else if(year>1325&&year<=1328){
            s="嘉暦"+(year-1325);
        }else if(year>1328&&year<=1330){
            s="元徳"+(year-1328);
        }else if(year>1330&&year<=1333){
            s="元弘"+(year-1330);
        }else if(year>1333&&year<=1335){
            s="建武"+(year-1333);
        }else if(year>1335&&year<=1339){
            s="延元"+(year-1335);
        }else if(year>1339&&year<=1345){
            s="興国"+(year-1339);
        }else if(year>1345&&year<=1369){
            s="正平"+(year-1345);
        }else if(year>1369&&year<=1371){
            s="建徳"+(year-1369);
        }else if(year>1371&&year<=1374){
            s="文中"+(year-1371);
        }else if(year>1374&&year<=1380){
            s="天授"+(year-1374);
        }else if(year>1380&&year<=1383){
            s="弘和"+(year-1380);
        }else if(year>1383&&year<=1389){
            s="元中"+(year-1383);
        }else if(year>1389&&year<=1393){
            s="明徳"+(year-1389);
        }else if(year>1393&&year<=1427){
            s="応永"+(year-1393);
        }else if(year>1427&&year<=1428){
            s="正長"+(year-1427);
        }else if(year>1428&&year<=1440){
            s="永享"+(year-1428);
        }else if(year>1440&&year<=1443){
            s="嘉吉"+(year-1440);
        }else if(year>1443&&year<=1448){
            s="文安"+(year-1443);
        }else if(year>1448&&year<=1451){
            s="宝徳"+(year-1448);
        }else if(year>1451&&year<=1454){
            s="享徳"+(year-1451);
        }else if(year>1454&&year<=1456){
            s="康正"+(year-1454);
        }else if(year>1456&&year<=1459){
            s="長禄"+(year-1456);
        }else if(year>1459&&year<=1465){
            s="寛正"+(year-1459);
        }else if(year>1465&&year<=1466){
            s="文正"+(year-1465);
        }else if(year>1466&&year<=1468){
            s="応仁"+(year-1466);
        }else if(year>1468&&year<=1486){
            s="文明"+(year-1468);
        }else if(year>1486&&year<=1488){
            s="長享"+(year-1486);
        }else if(year>1488&&year<=1491){
            s="延徳"+(year-1488);
        }else if(year>1491&&year<=1500){
            s="明応"+(year-1491);
        }else if(year>1500&&year<=1503){
            s="文亀"+(year-1500);
        }else if(year>1503&&year<=1520){
            s="永正"+(year-1503);
        }else if(year>1520&&year<=1527){
            s="大永"+(year-1520);
        }else if(year>1527&&year<=1531){
            s="享禄"+(year-1527);
        }else if(year>1531&&year<=1554){
            s="天文"+(year-1531);
        }else if(year>1554&&year<=1557){
            s="弘治"+(year-1554);
        }else if(year>1557&&year<=1569){
            s="永禄"+(year-1557);
        }else if(year>1569&&year<=1572){
            s="元亀"+(year-1569);
        }else if(year>1572&&year<=1591){
            s="天正"+(year-1572);
        }else if(year>1591&&year<=1595){
            s="文禄"+(year-1591);
        }else if(year>1595&&year<=1614){
            s="慶長"+(year-1595);
        }else if(year>1614&&year<=1623){
            s="元和"+(year-1614);
        }else if(year>1623&&year<=1643){
            s="寛永"+(year-1623);
        }else if(year>1643&&year<=1647){
            s="正保"+(year-1643);
        }else if(year>1647&&year<=1651){
            s="慶安"+(year-1647);
        }else if(year>1651&&year<=1654){
            s="承応"+(year-1651);
        }else if(year>1654&&year<=1657){
            s="明暦"+(year-1654);
        }else if(year>1657&&year<=1660){
            s="万治"+(year-1657);
        }else if(year>1660&&year<=1672){
            s="寛文"+(year-1660);
        }else if(year>1672&&year<=1680){
            s="延宝"+(year-1672);
        }else if(year>1680&&year<=1683){
            s="天和"+(year-1680);
        }else if(year>1683&&year<=1687){
            s="貞享"+(year-1683);
        }else if(year>1687&&year<=1703){
            s="元禄"+(year-1687);
        }else if(year>1703&&year<=1710){
            s="宝永"+(year-1703);
        }else if(year>1710&&year<=1715){
            s="正徳"+(year-1710);
        }else if(year>1715&&year<=1735){
            s="享保"+(year-1715);
        }else if(year>1735&&year<=1740){
            s="元文"+(year-1735);
        }else if(year>1740&&year<=1743){
            s="寛保"+(year-1740);
        }else if(year>1743&&year<=1747){
            s="延享"+(year-1743);
        }else if(year>1747&&year<=1750){
            s="寛延"+(year-1747);
        }else if(year>1750&&year<=1763){
            s="宝暦"+(year-1750);
        }else if(year>1763&&year<=1771){
            s="明和"+(year-1763);
        }else if(year>1771&&year<=1780){
            s="安永"+(year-1771);
        }else if(year>1780&&year<=1788){
            s="天明"+(year-1780);
        }else if(year>1788&&year<=1800){
            s="寛政"+(year-1788);
        }else if(year>1800&&year<=1803){
            s="享和"+(year-1800);
        }else if(year>1803&&year<=1817){
            s="文化"+(year-1803);
        }else if(year>1817&&year<=1829){
            s="文政"+(year-1817);
        }else if(year>1829&&year<=1843){
            s="天保"+(year-1829);
        }else if(year>1843&&year<=1847){
            s="弘化"+(year-1843);
        }else if(year>1847&&year<=1853){
            s="嘉永"+(year-1847);
        }else if(year>1853&&year<=1859){
            s="安政"+(year-1853);
        }else if(year>1859&&year<=1860){
            s="万延"+(year-1859);
        }else if(year>1860&&year<=1863){
            s="文久"+(year-1860);
        }else if(year>1863&&year<=1864){
            s="元治"+(year-1863);
        }else if(year>1864&&year<=1867){
            s="慶應"+(year-1864);
        }else if(year>1867&&ymd<=19120729){
            s="明治"+(year-1867);
        }else if(ymd>=19120730&&ymd<=19261224){
            s="大正"+(year-1911);
        }else if(ymd>=19261225&&ymd<=19890107){
            s="昭和"+(year-1925);
        }else if(ymd>=19890108&&ymd<=20190430){
            s="平成"+(year-1988);
        }else if(ymd>=20190501){
            s="令和"+(year-2018);
        }
        // The era name and in-era year are joined with no separator, such as 大正15, or "" for years
        // with no matching branch.
        return s;
    }
}
