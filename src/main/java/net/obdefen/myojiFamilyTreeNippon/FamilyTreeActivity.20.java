package net.obdefen.myojiFamilyTreeNippon;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.Map;
import net.obdefen.util.widget.MyDialogFragment;

public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback{

    //ツリーNo
    int treeNo = 0;

    //現在選択中の１人表示のView
    PersonView selectedPersonView;

    //現在選択中のユーザ
    int selectedUserId;

    //リンクリスト・人リスト
    ArrayList familyTreeLink = new ArrayList();
    ArrayList familyTreePersons = new ArrayList();
    ArrayList familyTreeSpouse = new ArrayList();

    //リンクに長押しタッチ検出ちえっく
    boolean isTouched = false;

    /**
     * Returning true from onDown claims the touch stream, so the later events of the gesture,
     * including the second tap, still reach the detector.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The double tap is consumed with no action.
            return true;
        }
    }

    /*
    描画用のView
     */
    public class DrawingView extends View {
        public DrawingView(Context context) {
            super(context);
        }

        //画面密度に応じた固定サイズで測定する
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float density = getResources().getDisplayMetrics().density;
            // EXACTLY ignores the parent's limits, so the canvas is always 8000 by 2500 dp. For
            // example, at a density of 2.0 that is 16000 by 5000 pixels.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)(800 * 10 * density), View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)(500 * 5 * density), View.MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    //人の追加ダイアログ押下時
    public class PersonInsertDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //プレミアム会員に登録されていなければ、５０人以上はダメ！
            if (familyTreePersons.size() >= 50 &&
                    ((MyojiFamilyTreeNipponApplication) getApplication()).isPremium.equals("0")) {

                // Request code 101 marks the premium prompt, separate from the 100 used for plain
                // notices.
                new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("プレミアム会員になりますと、51人以上のご登録が可能になりますので、こちらよりプレミアム会員登録をお願いいたします。").requestCode(101).positive("プレミアム会員登録").negative("キャンセル").show();
                return;
            }
            switch(which) {
                case 0:  //父親
                    //親が居れば警告
                    if(selectedPersonView.personMap.get("fatherId") != null &&
                            selectedPersonView.personMap.get("fatherId").toString().length() != 0){
                        new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("父親はすでに登録されています。").requestCode(100).positive("OK").show();
                        break;
                    }
                    // Sex code "0" is used for fathers and "1" for mothers, matching the spouse
                    // rule below.
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "0","father", 0, 0);
                    break;
                case 1:  //母親
                    //親が居れば警告
                    if(selectedPersonView.personMap.get("motherId") != null &&
                            selectedPersonView.personMap.get("motherId").toString().length() != 0){
                        new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("母親はすでに登録されています。").requestCode(100).positive("OK").show();
                        break;
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "1","mother", 0, 0);
                    break;
                case 2:  //兄弟姉妹
                    // A sibling shares the target's parents. A parent id that is missing or empty
                    // is passed as 0.
                    int motherId = 0;
                    if(selectedPersonView.personMap.get("motherId") != null &&
                            selectedPersonView.personMap.get("motherId").toString().length() != 0) {
                         motherId = Integer.parseInt(selectedPersonView.personMap.get("motherId").toString());
                    }
                    int fatherId = 0;
                    if(selectedPersonView.personMap.get("fatherId") != null &&
                            selectedPersonView.personMap.get("fatherId").toString().length() != 0) {
                            fatherId = Integer.parseInt(selectedPersonView.personMap.get("fatherId").toString());
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "","sibling", fatherId, motherId);
                    break;
                case 3:  //夫or妻
                    //反対の性で登録
                    String targetSex = "0";
                    if(selectedPersonView.personMap.get("sex").equals("0")){
                        targetSex = "1";
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, targetSex,"spouse", 0, 0);
                    break;
                case 4: // 子供 FatherId motherId決定
                    int fatherId2 = 0;
                    int motherId2 = 0;
                    // For a male target, the target becomes the father and the mother is taken
                    // from his spouse records. If none matches, the mother id stays 0. The loop
                    // does not break, so the last matching record wins.
                    if(selectedPersonView.personMap.get("sex").equals("0")){ //対象者が男性なら父が対象者
                        fatherId2 = Integer.parseInt(selectedPersonView.personMap.get("personId").toString());
                       for(int i = 0; i < familyTreeSpouse.size(); i++){
                           Map currentSpouseMap = (Map)familyTreeSpouse.get(i);
                           //対象者の場合　＆＆　自分のID登録　　　　　　　　　　　　　　　　　　　　　または、選択している名前の登録人と一致
                           if(Integer.parseInt(currentSpouseMap.get("husbandId").toString()) ==
                                   Integer.parseInt(selectedPersonView.personMap.get("personId").toString()) &&
                                   ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId) ||
                                   Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)) {
                               motherId2 = Integer.parseInt(currentSpouseMap.get("wifeId").toString());
                           }
                       }
                    }else{ //対象者が女性なら母が対象者
                        // For any sex value other than "0", the target becomes the mother. The
                        // father is found the same way as the mother in the other branch.
                        motherId2 = Integer.parseInt(selectedPersonView.personMap.get("personId").toString());
                        for(int i = 0; i < familyTreeSpouse.size(); i++){
                            Map currentSpouseMap = (Map)familyTreeSpouse.get(i);
                            //対象者の場合　＆＆　自分のID登録　　　　　　　　　　　　　　　　　　　　　または、選択している名前の登録人と一致
                            if(Integer.parseInt(currentSpouseMap.get("wifeId").toString()) ==
                                    Integer.parseInt(selectedPersonView.personMap.get("personId").toString()) &&
                                    ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId) ||
                                            Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)) {
                                fatherId2 = Integer.parseInt(currentSpouseMap.get("husbandId").toString());
                            }
                        }
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "","child", fatherId2, motherId2);
                    break;
                case 5:  //実父
                    //親が居れば警告
                    if(selectedPersonView.personMap.get("realFatherId") != null &&
                            selectedPersonView.personMap.get("realFatherId").toString().length() != 0){
                        new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("実父はすでに登録されています。").requestCode(100).positive("OK").show();
                        break;
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "0","realFather", 0, 0);
                    break;
                case 6:  //実母
                    //親が居れば警告
                    if(selectedPersonView.personMap.get("realMotherId") != null &&
                            selectedPersonView.personMap.get("realMotherId").toString().length() != 0){
                        new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("実母はすでに登録されています。").requestCode(100).positive("OK").show();
                        break;
                    }
                    showPersonEditDialog(selectedPersonView.personMap,"0",true, "1","realMother", 0, 0);
                    break;
                default:
                    break;
            }
        }
    }
    //リンク一覧ダイアログ押下時
    public class LinkDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The long-press flag is cleared on every choice, before either branch returns.
            isTouched = false;
            //リンクを繋ぐ対象を抜き出す
            ArrayList connectingLinkArray = new ArrayList();
            for (int i = 0; i < familyTreeLink.size(); i++) {
                Map currentLinkMap = (Map) familyTreeLink.get(i);
                if (currentLinkMap.get("stateFlg").toString().equals("0")) {
                    connectingLinkArray.add(currentLinkMap);
                }
            }
            //その数より、１つ大きい数が来たら過去のリンク来歴を表示する。
            if(which == connectingLinkArray.size()) {
                // Items are built in the same order as familyTreeLink, so PastLinkDialogListener
                // can use which as a direct index into that list.
                CharSequence items[] = new CharSequence[familyTreeLink.size()];
                for (int i=0; i < familyTreeLink.size(); i++){
                    Map linkItemMap = (Map)familyTreeLink.get(i);
                    String myojiKanji = "";
                    // Each entry reads as the surname, then the old surname in parentheses when
                    // present, then the given name, then さん.
                    if ( linkItemMap.get("oldMyojiKanji").toString().length() != 0){
                        myojiKanji = "(" + linkItemMap.get("oldMyojiKanji").toString()+ ")";
                    }
                    String str = linkItemMap.get("myojiKanji").toString() + myojiKanji +  linkItemMap.get("namae").toString() + "さん";
                    items[i] = str;
                }
                PastLinkDialogListener listener = new PastLinkDialogListener();

                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);
                builder.setTitle("過去のつながりリスト")
                        .setItems(items, listener)
                        .setCancelable(true);
                AlertDialog dialog2 = builder.create();
                dialog2.show();
                return;
            }

            //プレミアム会員に登録されていなければ警告！
            if(((MyojiFamilyTreeNipponApplication) getApplication()).isPremium.equals("1")) {

                    // Here which indexes connectingLinkArray, which holds only the links whose
                    // stateFlg is "0", not familyTreeLink.
                    Map linkMap = (Map) connectingLinkArray.get(which);
                    showFamilyTreeLinkDialog(Integer.parseInt(linkMap.get("fromPersonId").toString()),
                            Integer.parseInt(linkMap.get("toPersonId").toString()));
            }else{

                    new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("プレミアム会員になりますと、繋がることができますので、こちらよりプレミアム会員登録をお願いいたします。").requestCode(101).positive("プレミアム会員登録").negative("キャンセル").show();
                    return;
            }
        }
    }

    //過去へのリンク一覧ダイアログ押下時
    public class PastLinkDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //プレミアム会員に登録されていなければ警告！
            if (((MyojiFamilyTreeNipponApplication) getApplication()).isPremium.equals("1")) {
                // Here which indexes all links, past and current, in list order.
                Map linkMap = (Map) familyTreeLink.get(which);
                showFamilyTreeLinkDialog(Integer.parseInt(linkMap.get("fromPersonId").toString()),
                        Integer.parseInt(linkMap.get("toPersonId").toString()));
            }else{
                new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("プレミアム会員になりますと、繋がることができますので、こちらよりプレミアム会員登録をお願いいたします。").requestCode(101).positive("プレミアム会員登録").negative("キャンセル").show();
                return;
            }
        }
    }
}
