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
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import net.obdefen.util.string.StringUtil;
import net.obdefen.util.widget.MyDialogFragment;

/**
 * Screen that lays out family-tree persons as PersonViews on a grid inside a FrameLayout, draws
 * connecting lines between them, and opens the add and edit dialog for a person.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity  implements MyDialogFragment.Callback {

    ArrayList familyTreePersons = new ArrayList();
    HashMap parentChildLinkList = new HashMap();
    int selectedImage;
    Dialog dialog;
    ArrayList familyTreeLink = new ArrayList();
    /**
     * Holds the grid cells occupied by persons as "x,y" strings; move() rebuilds it from the
     * PersonViews after every shift.
     */
    HashSet usedGrid = new HashSet();

    Map drawnSpouseLineYGridCount = new HashMap();
    Map drawnSpouseLineId = new HashMap();
    HashSet drawnChildLine = new HashSet();
    int childLineNum = 0;
    Map drawnChildLineParentPosition = new HashMap();
    Map drawnChildLineYGridCount = new HashMap();
    /**
     * One grid step in dp. Both the horizontal and vertical offsets of a person are multiples of
     * this.
     */
    int gridSize = 100;
    /**
     * Width and height in dp of a single PersonView, not the grid spacing.
     */
    int gridSize_x = 50;
    int gridSize_y = 100;
    int realFatherId;
    int realMotherId;
    ArrayList<String> countryStringsList = new ArrayList<>();
    ArrayList<String> jpnEraStringsList = new ArrayList<>();
    SharedUndoManager undoManager;

    @Override
    public void onMyDialogCancelled(int requestCode, Bundle params) {
        super.onMyDialogCancelled(requestCode, params);
    }

    /**
     * Shifts the whole tree and records the shift so it can be undone.
     */
    void move(int offsetX, int offsetY){
        move(offsetX, offsetY, false);
    }

    /**
     * isUndo is true when this call replays an undo entry. The entry is then not recorded again,
     * so undoing a move does not push a new move onto the undo list.
     */
    void move(int offsetX, int offsetY, boolean isUndo){

        if(!isUndo) {
            // Stores the opposite offset, so replaying this entry through move(x, y, true) returns
            // every person to where it was.
            Map moveMap = new HashMap();
            moveMap.put("kind", "move");
            moveMap.put("x", (-1) * offsetX);
            moveMap.put("y", (-1) * offsetY);

            undoManager.addUndoList(moveMap);
        }

        // Starts from an empty set and is refilled below from the views' new positions, so cells
        // freed by the shift do not stay marked as used.
        usedGrid = new HashSet();
        for (Object data : familyTreePersons) {
            Map personMap = (Map) data;
            // Coordinates are parsed from toString() because they may be stored as text or as
            // numbers. After this they are always Integers.
            personMap.put("x", Integer.parseInt(personMap.get("x").toString()) + offsetX);
            personMap.put("y", Integer.parseInt(personMap.get("y").toString()) + offsetY);
        }

        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        float scale = getResources().getDisplayMetrics().density;
        // Walks backwards because removeViewAt shifts the later children down. A forward loop
        // would skip the view that follows each removed line.
        for(int i = frameLayout.getChildCount() - 1 ; i >= 0; i--){
            View view = frameLayout.getChildAt(i);
            if(view.getTag() != null && view.getTag().equals("line")){
                frameLayout.removeViewAt(i);
            }else if(view instanceof PersonView){
                PersonView target = (PersonView)view;
                // Reads the coordinates just updated above, because target.personMap is expected
                // to be the same map object held in familyTreePersons.
                int x = Integer.parseInt(target.personMap.get("x").toString());
                int y = Integer.parseInt(target.personMap.get("y").toString());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (gridSize_x * scale), (int) (gridSize_y * scale));
                params.gravity = Gravity.LEFT|Gravity.TOP;
                // Margins are dp converted to pixels. For example, x=2, y=1 at density 2.0 gives a
                // left margin of (2*100+17)*2 = 434 px and a top margin of 1*100*2 = 200 px.
                params.setMargins((int)((x*gridSize+17)*scale), (int)((y*gridSize)*scale), 0, 0);
                target.setLayoutParams(params);
                usedGrid.add(x + "," + y);
            }
        }

        // Every line view was removed above, so the records of drawn lines are reset to match
        // before all lines are drawn again.
        drawnSpouseLineYGridCount = new HashMap();
        drawnSpouseLineId = new HashMap();
        drawnChildLine = new HashSet();
        childLineNum = 0;
        drawnChildLineParentPosition = new HashMap();
        drawnChildLineYGridCount = new HashMap();

        drawSpouseLine();
        drawChildLine(parentChildLinkList);
        if(familyTreeLink != null) {
            // Link lines are drawn only when a link list exists.
            drawLinkLine();
        }
    }

    /**
     * Builds the person dialog. If isNew is false, the fields are filled from personMap. strX,
     * relationship and the parent ids are not shown in the dialog; they are handed on to the
     * confirm dialog.
     */
    void showPersonEditDialog(HashMap personMap, String strX, boolean isNew, String sex, String relationship, int fatherId, int motherId ){

        dialog = new Dialog(FamilyTreeActivity.this);
        dialog.setContentView(R.layout.person_edit_dialog);
        final Spinner birthCountrySpinner = (Spinner)dialog.findViewById(R.id.birthCountrySpinner);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryStringsList.toArray(new String[0]));
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthCountrySpinner.setAdapter(adapter1);

        Spinner birthPrefectureSpinner = (Spinner)dialog.findViewById(R.id.birthPrefectureSpinner);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, prefectureStrings);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthPrefectureSpinner.setAdapter(adapter2);

        Spinner relationshipSpinner = (Spinner)dialog.findViewById(R.id.relationshipSpinner);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, relationshipStrings);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationshipSpinner.setAdapter(adapter3);

        final RadioButton sexRadio0 = (RadioButton)dialog.findViewById(R.id.sexRadio0);
        final RadioButton sexRadio1 = (RadioButton)dialog.findViewById(R.id.sexRadio1);
        CheckBox delete1CheckBox = (CheckBox)dialog.findViewById(R.id.delete1CheckBox);
        CheckBox delete3CheckBox = (CheckBox)dialog.findViewById(R.id.delete3CheckBox);

        final Spinner jpnBirthEraSpinner = (Spinner)dialog.findViewById(R.id.jpnBirthEraSpinner);
        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, jpnEraStringsList.toArray(new String[0]));
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jpnBirthEraSpinner.setAdapter(adapter4);

        final Spinner jpnDeathEraSpinner = (Spinner)dialog.findViewById(R.id.jpnDeathEraSpinner);
        // Both era spinners share one adapter, so their lists always hold the same eras.
        jpnDeathEraSpinner.setAdapter(adapter4);

         ((EditText) dialog.findViewById(R.id.jpnBirthYearText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the Japanese era year loses focus, it is converted with the era currently
                // selected into a Gregorian year, which overwrites the birth year field.
                if (!hasFocus) {
                    EditText text = (EditText)v;
                    if(text.getText().length() != 0) {
                        int jpnIndex = jpnBirthEraSpinner.getSelectedItemPosition();
                        int jpnYear = Integer.parseInt(((EditText) dialog.findViewById(R.id.jpnBirthYearText)).getText().toString());

                        String greYearString = jpnToGre(jpnEraStringsList.get(jpnIndex), jpnYear);
                        ((EditText) dialog.findViewById(R.id.birthYearText)).setText(greYearString);
                    }
                }
            }
        });

        ((EditText) dialog.findViewById(R.id.birthYearText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText text = (EditText)v;
                    if(text.getText().length() != 0) {
                        EditText yearText = (EditText) dialog.findViewById(R.id.birthYearText);
                        EditText monthText = (EditText) dialog.findViewById(R.id.birthMonthText);
                        EditText dayText = (EditText) dialog.findViewById(R.id.birthDayText);
                        int year;
                        // Month and day default to 1 when empty or non-numeric. A year alone is
                        // therefore converted as of January 1 of that year.
                        int month = 1;
                        int day = 1;
                        if(yearText.getText().length() != 0 && StringUtil.isNumber(yearText.getText().toString())){
                            year = Integer.parseInt(yearText.getText().toString());
                        }else{
                            // An empty or non-numeric year leaves the era fields as they are.
                            return;
                        }
                        if(monthText.getText().length() != 0 && StringUtil.isNumber(monthText.getText().toString())){
                            month = Integer.parseInt(monthText.getText().toString());
                        }
                        if(dayText.getText().length() != 0 && StringUtil.isNumber(dayText.getText().toString())){
                            day = Integer.parseInt(dayText.getText().toString());
                        }
                        String jpnDateString = greToJpn2(year, month, day);
                        // The result is read as "era,year". If it has no year part, only the era
                        // spinner changes and the era year field keeps its old text.
                        String[] jpnDateStrings = jpnDateString.split(",");
                        ((Spinner)dialog.findViewById(R.id.jpnBirthEraSpinner)).setSelection(jpnEraStringsList.indexOf(jpnDateStrings[0]));
                        if(jpnDateStrings.length >= 2){
                            ((EditText)dialog.findViewById(R.id.jpnBirthYearText)).setText(jpnDateStrings[1]);
                        }
                    }
                }
            }
        });

        ((EditText) dialog.findViewById(R.id.jpnDeathYearText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the birth-year conversion, for the death date.
                if (!hasFocus) {
                    EditText text = (EditText)v;
                    if(text.getText().length() != 0) {
                        int jpnIndex = jpnDeathEraSpinner.getSelectedItemPosition();
                        int jpnYear = Integer.parseInt(((EditText) dialog.findViewById(R.id.jpnDeathYearText)).getText().toString());

                        String greYearString = jpnToGre(jpnEraStringsList.get(jpnIndex), jpnYear);
                        ((EditText) dialog.findViewById(R.id.deathYearText)).setText(greYearString);
                    }
                }
            }
        });

        ((EditText) dialog.findViewById(R.id.deathYearText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText text = (EditText)v;
                    if(text.getText().length() != 0) {
                        EditText yearText = (EditText) dialog.findViewById(R.id.deathYearText);
                        EditText monthText = (EditText) dialog.findViewById(R.id.deathMonthText);
                        EditText dayText = (EditText) dialog.findViewById(R.id.deathDayText);
                        int year;
                        // Same defaults as the birth date: a missing month or day counts as 1.
                        int month = 1;
                        int day = 1;
                        if(yearText.getText().length() != 0 && StringUtil.isNumber(yearText.getText().toString())){
                            year = Integer.parseInt(yearText.getText().toString());
                        }else{
                            return;
                        }
                        if(monthText.getText().length() != 0 && StringUtil.isNumber(monthText.getText().toString())){
                            month = Integer.parseInt(monthText.getText().toString());
                        }
                        if(dayText.getText().length() != 0 && StringUtil.isNumber(dayText.getText().toString())){
                            day = Integer.parseInt(dayText.getText().toString());
                        }
                        String jpnDateString = greToJpn2(year, month, day);
                        String[] jpnDateStrings = jpnDateString.split(",");
                        ((Spinner)dialog.findViewById(R.id.jpnDeathEraSpinner)).setSelection(jpnEraStringsList.indexOf(jpnDateStrings[0]));
                        if(jpnDateStrings.length >= 2){
                            ((EditText)dialog.findViewById(R.id.jpnDeathYearText)).setText(jpnDateStrings[1]);
                        }
                    }
                }
            }
        });

        ((Button) dialog.findViewById(R.id.image1Button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without storage permission the picker is not opened. The user must tap again
                // once permission has been granted.
                if (ActivityCompat.checkSelfPermission(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale is due, the user is sent to this app's settings page to
                    // grant access there; otherwise the system permission prompt is shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(FamilyTreeActivity.this)
                                .setTitle("お知らせ")
                                .setMessage("ストレージへのアクセスを許可してください")
                                .setNegativeButton("キャンセル", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // アプリ情報表示で許可の設定を促す
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(FamilyTreeActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                    // Stops here so the picker does not start without permission.
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                // Both image picks use request code 1, so selectedImage tells the result handler
                // which image slot the chosen picture belongs to.
                selectedImage = 1;
            }
        });

        ((Button) dialog.findViewById(R.id.image3Button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(FamilyTreeActivity.this)
                        .setTitle("家紋を選択")
                        .setMessage("家紋をどこから選びますか？")
                        .setPositiveButton("カメラロールから", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Same permission gate as the first image button.
                                if (ActivityCompat.checkSelfPermission(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(FamilyTreeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        new AlertDialog.Builder(FamilyTreeActivity.this)
                                                .setTitle("お知らせ")
                                                .setMessage("ストレージへのアクセスを許可してください")
                                                .setNegativeButton("キャンセル", null)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // アプリ情報表示で許可の設定を促す
                                                        Intent intent = new Intent();
                                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                                        startActivity(intent);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        ActivityCompat.requestPermissions(FamilyTreeActivity.this,
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                    }
                                    return;
                                }

                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, 1);
                                // The crest slot is 3, whether the image comes from the gallery
                                // (code 1) or from the crest search screen (code 2).
                                selectedImage = 3;
                            }
                        })
                        .setNeutralButton("家紋検索機能から", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(FamilyTreeActivity.this, FamilyTreeKamonSearchActivity.class);
                                startActivityForResult(intent, 2);
                                selectedImage = 3;
                            }
                        })
                        .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        if(!isNew) {
            ((TextView) dialog.findViewById(R.id.title)).setText("人物編集");
            setData(personMap, dialog);
        }else{
            ((TextView) dialog.findViewById(R.id.title)).setText("人物追加");
            // A new person has nothing to delete yet, so the delete options are hidden.
            delete1CheckBox.setVisibility(View.INVISIBLE);
            delete3CheckBox.setVisibility(View.INVISIBLE);

            // A preset sex of "0" or "1" is checked and locked. Any other value, including null,
            // leaves both choices open.
            if(sex != null && sex.equals("0")){
                sexRadio0.setChecked(true);
                sexRadio0.setEnabled(false);
                sexRadio1.setEnabled(false);
            }else if(sex != null && sex.equals("1")){
                sexRadio1.setChecked(true);
                sexRadio0.setEnabled(false);
                sexRadio1.setEnabled(false);
            }else{
                sexRadio0.setEnabled(true);
                sexRadio1.setEnabled(true);
            }
        }

        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText myojiKanjiText = (EditText)dialog.findViewById(R.id.myojiKanjiText);
                String myojiKanji = myojiKanjiText.getText().toString();
                EditText namaeText = (EditText)dialog.findViewById(R.id.namaeText);
                String namae = namaeText.getText().toString();

                EditText birthYearText = (EditText)dialog.findViewById(R.id.birthYearText);
                String birthYear = birthYearText.getText().toString();
                EditText birthMonthText = (EditText)dialog.findViewById(R.id.birthMonthText);
                String birthMonth = birthMonthText.getText().toString();
                EditText birthDayText = (EditText)dialog.findViewById(R.id.birthDayText);
                String birthDay = birthDayText.getText().toString();
                EditText deathYearText = (EditText)dialog.findViewById(R.id.deathYearText);
                String deathYear = deathYearText.getText().toString();
                EditText deathMonthText = (EditText)dialog.findViewById(R.id.deathMonthText);
                String deathMonth = deathMonthText.getText().toString();
                EditText deathDayText = (EditText)dialog.findViewById(R.id.deathDayText);
                String deathDay = deathDayText.getText().toString();

                CheckBox privateCheckBox = (CheckBox)findViewById(R.id.privateCheckBox);

                // The notice uses request code 100. Saving still goes on to the confirm dialog
                // below.
                if((!StringUtil.isNumber(birthYear) && birthYear.length() != 0)||(!StringUtil.isNumber(birthMonth) && birthMonth.length() != 0)||(!StringUtil.isNumber(birthDay) && birthDay.length() != 0)){
                    new MyDialogFragment.Builder(FamilyTreeActivity.this)
                            .title("お知らせ")
                            .message("日付は半角数字で入力してください")
                            .requestCode(100)
                            .positive("OK")
                            .show();
                }
                if((!StringUtil.isNumber(deathYear) && deathYear.length() != 0)||(!StringUtil.isNumber(deathMonth) && deathMonth.length() != 0)||(!StringUtil.isNumber(deathDay) && deathDay.length() != 0)){
                    new MyDialogFragment.Builder(FamilyTreeActivity.this)
                            .title("お知らせ")
                            .message("日付は半角数字で入力してください")
                            .requestCode(100)
                            .positive("OK")
                            .show();
                }

                // These params travel with the confirm dialog, and the save is done by whoever
                // handles its request code.
                Bundle params = new Bundle();
                params.putString("own", strX);
                params.putString("relation", relationship);
                params.putSerializable("selectedFamilyTreePerson",personMap);
                // An id of 0 means no parent and is sent as an empty string. Any other value is
                // sent as its decimal text.
                if(fatherId == 0) {
                    params.putString("fatherId", "");
                }else{
                    params.putString("fatherId", Integer.toString(fatherId));
                }
                if(motherId == 0) {
                    params.putString("motherId", "");
                }else{
                    params.putString("motherId", Integer.toString(motherId));
                }
                // realFatherId and realMotherId come from the activity's fields, not from this
                // method's arguments.
                if(realFatherId == 0) {
                    params.putString("realFatherId", "");
                }else{
                    params.putString("realFatherId", Integer.toString(realFatherId));
                }
                if(realMotherId == 0) {
                    params.putString("realMotherId", "");
                }else{
                    params.putString("realMotherId", Integer.toString(realMotherId));
                }

                // Request code 105 confirms adding a new person and 106 confirms editing an
                // existing one; the params are the same for both.
                if(isNew){
                    new MyDialogFragment.Builder(FamilyTreeActivity.this)
                            .title("入力内容を確定")
                            .message("この内容で保存します" + "")
                            .requestCode(105)
                            .params(params)
                            .positive("OK")
                            .show();
                }else {
                    new MyDialogFragment.Builder(FamilyTreeActivity.this)
                            .title("入力内容を確定")
                            .message("この内容で保存します" + "")
                            .requestCode(106)
                            .params(params)
                            .positive("OK")
                            .show();
                }
            }
        });

        dialog.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the neutral button saves nothing.
                dialog.dismiss();
            }
        });

        // The window background is made transparent so only the layout's own background shows
        // around the dialog content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

}
