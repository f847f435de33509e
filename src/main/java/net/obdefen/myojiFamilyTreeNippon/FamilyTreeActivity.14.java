package net.obdefen.myojiFamilyTreeNippon;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import net.obdefen.util.string.StringUtil;
import net.obdefen.util.widget.MyDialogFragment;

public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback {

    Dialog dialog;
    int selectedImage;//選択したイメージをセットする用

    //家族メンバー選択コンボ用
    ArrayList familyTreePersonMenCombo = new ArrayList();
    /**
     * Each element is a Map. Its values are shown as spouse labels, and its keys are matched
     * against an event's spouseId.
     */
    ArrayList familyTreePersonWomenCombo = new ArrayList();

    //和暦元号コンボ用
    ArrayList<String> jpnEraStringsList = new ArrayList<>();

    /**
     * The order is fixed: positions 0 to 5 pair with event kind codes "01" to "06", and position 6
     * pairs with "99", when an existing event is loaded.
     */
    private String[] eventStrings = {"入学", "卒業", "就職", "退職", "結婚", "離婚", "その他"};

    //個人イベント編集ダイアログ
    void showPersonEventEditDialog(HashMap selectedFamilyTreePerson, boolean newData, Map eventMap, int branchNo, int maxNo) {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.event_edit_dialog);

        //イベント種別Combo
        Spinner eventKindSpinner = dialog.findViewById(R.id.eventKindSpinner);
        ArrayAdapter<String> eventKindAdapter;
        eventKindAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, eventStrings);
        eventKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventKindSpinner.setAdapter(eventKindAdapter);

        //配偶者Combo
        Spinner spouseSpinner = dialog.findViewById(R.id.spouseSpinner);

        // Sex "0" offers the women combo as spouses; any other value offers the men combo. A null
        // sex value throws here.
        if (selectedFamilyTreePerson.get("sex").equals("0")) {
            ArrayList eventSpouseArray = new ArrayList();
            // The blank first entry means "no spouse" at position 0, so combo index j shows at
            // spinner position j + 1. That holds only while each combo map has exactly one entry.
            eventSpouseArray.add(" ");
            for (int i = 0; i < familyTreePersonWomenCombo.size(); i++) {
                for (Object women : ((Map) familyTreePersonWomenCombo.get(i)).values()) {
                    eventSpouseArray.add(women.toString());
                }
            }
            ArrayAdapter<String> spouseAdapter;
            spouseAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, (String[]) eventSpouseArray.toArray(new String[0]));
            spouseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spouseSpinner.setAdapter(spouseAdapter);
        } else {
            ArrayList eventSpouseArray = new ArrayList();
            eventSpouseArray.add(" ");
            for (int i = 0; i < familyTreePersonMenCombo.size(); i++) {
                for (Object men : ((Map) familyTreePersonMenCombo.get(i)).values()) {
                    eventSpouseArray.add(men.toString());
                }
            }
            ArrayAdapter<String> spouseAdapter;
            spouseAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, (String[]) eventSpouseArray.toArray(new String[0]));
            spouseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spouseSpinner.setAdapter(spouseAdapter);
        }

        //和暦元号コンボの作成
        Spinner jpnEventEraSpinner = dialog.findViewById(R.id.jpnEventEraSpinner);
        ArrayAdapter<String> jpnEraAdapter;
        jpnEraAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, jpnEraStringsList.toArray(new String[0]));
        jpnEraAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jpnEventEraSpinner.setAdapter(jpnEraAdapter);

        //和暦年EditTextにfocusOut時に西暦を自動セットする
        EditText jpnYearText = dialog.findViewById(R.id.jpnEventYearText);
        jpnYearText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (((EditText) v).getText().length() != 0) {
                        int jpnEraIndex = jpnEventEraSpinner.getSelectedItemPosition();
                        // The year is read through the dialog field, not through v.
                        int jpnYear = Integer.parseInt(((EditText) dialog.findViewById(R.id.jpnEventYearText)).getText().toString());
                        String greYearString = jpnToGre(jpnEraStringsList.get(jpnEraIndex), jpnYear);
                        ((EditText) dialog.findViewById(R.id.eventYearText)).setText(greYearString);
                    }
                }
            }
        });

        //西暦年EditTextにfocusOut時に和暦をセットする
        EditText greYearText = dialog.findViewById(R.id.eventYearText);
        greYearText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (((EditText) v).getText().length() != 0) {
                        EditText grePYearText = dialog.findViewById(R.id.eventYearText);
                        EditText pmonth = dialog.findViewById(R.id.eventMonthText);
                        EditText pday = dialog.findViewById(R.id.eventDayText);
                        int nenInt;
                        int getuInt;
                        int hiInt;
                        if (grePYearText.getText().length() != 0 && StringUtil.isNumber(grePYearText.getText().toString())) {
                            nenInt = Integer.parseInt(grePYearText.getText().toString());
                            // A blank or non-numeric month or day becomes 1, so the era can still
                            // be resolved from the year alone. For example, 1990 with empty month
                            // and day is converted as 1990-01-01.
                            getuInt = (pmonth.getText().length() != 0 && StringUtil.isNumber(pmonth.getText().toString())) ? Integer.parseInt(pmonth.getText().toString()) : 1;
                            hiInt = (pday.getText().length() != 0 && StringUtil.isNumber(pday.getText().toString())) ? Integer.parseInt(pday.getText().toString()) : 1;
                            String jpnDate = greToJpn2(nenInt, getuInt, hiInt);
                            // The result is an era name, optionally followed by a comma and a
                            // year. With no year part, the Japanese year field is left unchanged.
                            String spl[] = jpnDate.split(",");
                            Spinner jpnEraSpinner = dialog.findViewById(R.id.jpnEventEraSpinner);
                            jpnEraSpinner.setSelection(jpnEraStringsList.indexOf(spl[0]));
                            if (spl.length >= 2) {
                                EditText jpnYearText = dialog.findViewById(R.id.jpnEventYearText);
                                jpnYearText.setText(spl[1]);
                            }
                        }
                    }
                }
            }
        });

        //画像選択ボタン
        Button image1Button;
        image1Button = dialog.findViewById(R.id.image1Button);
        image1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission, this tap only explains or requests it and returns
                // without opening the picker. The user has to tap again after granting.
                if (ActivityCompat.checkSelfPermission(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(FamilyTreeActivity.this)
                                .setTitle("お知らせ")
                                .setMessage("ストレージへのアクセスを許可してください")
                                .setNegativeButton("キャンセル", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The "package:" URI opens the settings page for this app.
                                        Uri uri = Uri.parse("package:" + getPackageName());
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    } else {
                        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(FamilyTreeActivity.this, permission, 1);
                    }
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 1 is also the code used for the permission request above.
                startActivityForResult(intent, 1);
                // The picked image is delivered later to the activity result. This value tells
                // that handler which image slot the result belongs to.
                selectedImage = 4;
            }
        });

        TextView titleTextView = dialog.findViewById(R.id.title);
        if (newData) {
            titleTextView.setText("イベント追加");
        } else {
            titleTextView.setText("イベント編集");

            //スピナーの表示内容をセットする
            if (eventMap.get("eventKind").toString().equals("01")) {//入学イベント
                eventKindSpinner.setSelection(0);

            } else if (eventMap.get("eventKind").toString().equals("02")) {//卒業イベント
                eventKindSpinner.setSelection(1);

            } else if (eventMap.get("eventKind").toString().equals("03")) {//就職イベント
                eventKindSpinner.setSelection(2);

            } else if (eventMap.get("eventKind").toString().equals("04")) {//退職イベント
                eventKindSpinner.setSelection(3);

            } else if (eventMap.get("eventKind").toString().equals("05")) {//結婚イベント
                eventKindSpinner.setSelection(4);

            } else if (eventMap.get("eventKind").toString().equals("06")) {//離婚イベント
                eventKindSpinner.setSelection(5);

            } else if (eventMap.get("eventKind").toString().equals("99")) {//その他イベント
                eventKindSpinner.setSelection(6);
            }
            EditText eventNameText = dialog.findViewById(R.id.eventNameText);
            eventNameText.setText(eventMap.get("eventName").toString());

            // A spouse is optional; a null or empty id leaves the blank entry selected.
            if ((eventMap.get("spouseId") != null) && (eventMap.get("spouseId").toString().length() != 0)) {
                //スピナーの表示内容をセットする
                if (selectedFamilyTreePerson.get("sex").equals("0")) {
                    for (int j = 0; j < familyTreePersonWomenCombo.size(); j++) {
                        if (((Map) familyTreePersonWomenCombo.get(j)).keySet().contains(eventMap.get("spouseId").toString())) {
                            // There is no break, so if several combo maps contain the spouse id,
                            // the last match decides the selection.
                            spouseSpinner.setSelection(j + 1);//要素１以降にセットされているはず
                        }
                    }
                } else {
                    for (int j = 0; j < familyTreePersonMenCombo.size(); j++) {
                        if (((Map) familyTreePersonMenCombo.get(j)).keySet().contains(eventMap.get("spouseId").toString())) {
                            spouseSpinner.setSelection(j + 1);//要素１以降にセットされているはず
                        }
                    }
                }
            }
            EditText eventYearText = dialog.findViewById(R.id.eventYearText);
            eventYearText.setText(eventMap.get("eventYear").toString());
            EditText eventMonthText = dialog.findViewById(R.id.eventMonthText);
            eventMonthText.setText(eventMap.get("eventMonth").toString());
            EditText eventDayText = dialog.findViewById(R.id.eventDayText);
            eventDayText.setText(eventMap.get("eventDay").toString());

            //年が空白でない
            if ((eventMap.get("eventYear").toString().length() != 0) && StringUtil.isNumber(eventMap.get("eventYear").toString())) {
                int eventYearInt = Integer.parseInt(eventMap.get("eventYear").toString());
                int eventMonthInt = (eventMap.get("eventMonth").toString().length() != 0 && StringUtil.isNumber(eventMap.get("eventMonth").toString())) ? Integer.parseInt(eventMap.get("eventMonth").toString()) : 1;
                int eventDayInt = (eventMap.get("eventDay").toString().length() != 0 && StringUtil.isNumber(eventMap.get("eventDay").toString())) ? Integer.parseInt(eventMap.get("eventDay").toString()) : 1;
                String jpnDateString = greToJpn2(eventYearInt, eventMonthInt, eventDayInt);
                String spl[] = jpnDateString.split(",");
                jpnEventEraSpinner.setSelection(jpnEraStringsList.indexOf(spl[0]));
                if (spl.length >= 2) {
                    jpnYearText.setText(spl[1]);
                }
            }

            if ((eventMap.get("image1") != null) && (eventMap.get("image1").toString().length() != 0)) {
                try {
                    // Only a synchronous failure while building the URL or starting the load lands
                    // in this catch, so the dialog still opens. Picasso reports download errors
                    // later, not here.
                    String imageUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/";
                    ImageView image1View = dialog.findViewById(R.id.event1ImageView);
                    image1View.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Picasso.get().load(imageUrl + eventMap.get("image1").toString()).fit().centerCrop().into(image1View);
                } catch (Exception e) {
                }
            } else {
                ImageView image1View = dialog.findViewById(R.id.event1ImageView);
                image1View.setMaxHeight(30);
                image1View.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image1View.setImageResource(R.drawable.noimage);
            }
            EditText commentsText = dialog.findViewById(R.id.commentsText);
            commentsText.setText(eventMap.get("comments").toString());
            CheckBox privateCheckBox = dialog.findViewById(R.id.privateCheckBox);
            // Only "1" ticks the box; any other value keeps the layout default.
            if (eventMap.get("privateFlg").toString().equals("1")) {
                privateCheckBox.setChecked(true);
            }
        }
        //positive_button
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spinner eventKindUpSpinner = dialog.findViewById(R.id.eventKindSpinner);
                // Spinner.INVALID_POSITION (-1) means nothing is selected.
                int eventKindItemNo = eventKindUpSpinner.getSelectedItemPosition();//イベント種別(0-6の連番)
                EditText pyear = dialog.findViewById(R.id.eventYearText);
                EditText pmonth = dialog.findViewById(R.id.eventMonthText);
                EditText pday = dialog.findViewById(R.id.eventDayText);
                String nenString = (pyear.getText().toString());
                String getuString = (pmonth.getText().toString());
                String hiString = (pday.getText().toString());
                if (eventKindItemNo == -1) {
                    new MyDialogFragment.Builder(FamilyTreeActivity.this)
                            .title("お知らせ")
                            .message("イベントの種類は必須です")
                            .requestCode(100)
                            .positive("OK")
                            .show();
                } else if (nenString.length() == 0 || getuString.length() == 0 || hiString.length() == 0) {
                    new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ") // タイトル
                            .message("日付は必須です") // メッセージ
                            .requestCode(100) // ダイアログを識別するID
                            .positive("OK") //一番目のボタンをOKに
                            .show();
                } else if (!(StringUtil.isNumber(nenString)) || !(StringUtil.isNumber(getuString)) || !(StringUtil.isNumber(hiString))) {
                    new MyDialogFragment.Builder(FamilyTreeActivity.this).title("お知らせ").message("日付は半角数字で入力してください") // メッセージ
                            .requestCode(100) // ダイアログを識別するID
                            .positive("OK") //一番目のボタンをOKに
                            .show();
                } else {
                    // Field values are not copied into the bundle. They stay only in the dialog
                    // views, and this handler never dismisses the dialog. Request code 111 marks a
                    // new event and 112 an edit of an existing one.
                    Bundle bundle = new Bundle();
                    bundle.putInt("branchNo", branchNo);
                    bundle.putString("delFlg", "0");
                    bundle.putSerializable("selectedFamilyTreePerson", selectedFamilyTreePerson);
                    if (newData) {
                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                .title("入力内容を確定")
                                .message("この内容で保存します")
                                .requestCode(111)
                                .params(bundle)
                                .positive("OK")
                                .negative("キャンセル")
                                .show();

                    } else {
                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                .title("入力内容を確定")
                                .message("この内容で保存します")
                                .requestCode(112)
                                .params(bundle)
                                .positive("OK")
                                .negative("キャンセル")
                                .show();
                    }
                }
            }
        });
        //neutral_button
        dialog.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without saving anything.
                dialog.dismiss();
            }
        });

        // This replaces the default window background so only the layout's own drawing shows
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();//ダイアログ表示
    }
}
